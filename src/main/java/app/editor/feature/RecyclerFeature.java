/*
 * Puts a horizontal RecyclerView into a given parent and fills it with one of several adapters,
 * chosen by which constructor is used: audio, music, theme items, effects, or transitions and
 * animations. Most constructors first look up the group and position of the effect whose effectId
 * and direction match the given values, and show a passed-in view that they hide again when there
 * is data to list. The transition constructor also wires scroll handling so an indicator view can
 * follow the selected group; onOptionSelected, setPreviewState, showPreview and hideIndicator
 * share autoScroll, scrolled and indicatorView for that. setPreviewState must run before any path
 * that touches the indicator or toastHelper.
 */
package app.editor.feature;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.effects.catalog.Effect;
import app.effects.catalog.EffectCategory;
import app.effects.catalog.EffectGroup;
import app.effects.catalog.EffectType;
import app.gallery.adapter.EffectAdapter;
import app.gallery.adapter.GalleryHost;

import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.ToastHelper;
import com.valrerex.photovideomaker.videomaker.adapter.AnimationAdapter;
import com.valrerex.photovideomaker.videomaker.adapter.SubItemAdapter;
import com.valrerex.photovideomaker.videomaker.adapter.ThemeAdapter;
import com.valrerex.photovideomaker.videomaker.model.EffectItem;
import com.valrerex.photovideomaker.videomaker.model.FrameAsset;
import com.valrerex.photovideomaker.videomaker.model.MusicItem;
import com.valrerex.photovideomaker.videomaker.model.ThemeItem;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

import java.util.ArrayList;

/**
 * Events from FeatureAdapter come in through onOptionSelected and onSubItemClicked and are passed
 * on to the nested FeatureListener.
 */
public class RecyclerFeature extends BaseFeature implements FeatureAdapter.FeatureListener {
    // 1. 回调接口
    // $ 通过接口注册， 将多个方法封装
    public static interface FeatureListener {
        /**
         * One listener instance is shared: most constructors also hand it to their adapter
         * directly, besides keeping it in the listener field.
         */
        void onAnimationItemClicked(AnimationAdapter.AnimationViewHolder viewHolder, int groupIndex, int childIndex, EffectType effectType, Effect effect, boolean sameAsBefore);

        void onOptionSelected(EffectType effectType, int effectId, int direction, boolean reselected);

        void onThemeItemClicked(RecyclerView recyclerView, int position, ThemeItem theme);

        void onEffectSubItemClicked(SubItemAdapter.SubItemViewHolder holder, int groupIndex, EffectItem clip, int subIndex);

        void onMusicItemClicked(int groupIndex, VideoProject videoProject, int subIndex);

        void onAspectSelected(ArrayList<String> filePaths, Integer ratioIndex, String ratioLabel, Activity activity);

        void openSongPicker();

        void onReshuffleDisabled();
    }

    /**
     * Chooses the adapter in the transition constructor and in notifyAdapter, and gates the -50
     * handling in onOptionSelected and setPreviewState.
     */
    public EffectType category;
    public RecyclerView recyclerView; // 主渲染View
    public FeatureListener listener; // [回调实例]
    /**
     * Each constructor fills only one of the adapter fields below and leaves the rest null, so
     * notifyAdapter must only be called with a category that matches the constructor used.
     */
    public ThemeAdapter themeAdapter;
    public SubItemAdapter subItemAdapter;
    public FeatureAdapter itemAdapter;
    public EffectAdapter effectAdapter;
    public GalleryHost musicAdapter;
    public AnimationAdapter animationAdapter;
    public int categoryIndex; // ^ 表示加载视图的GroupPosition, 与AnimationAdapter.Holder viewHolder中的“viewHolder”无关
    public int itemIndex; // ^ 表示加载视图的ChildPosition（每个类型的特效默认的内容序列位置）, 与AnimationAdapter.Holder viewHolder中的“viewHolder”无关
    public int initialPosition = 0; // ^ 初始正在编辑的特效
    public ThisApplication app = ThisApplication.getInstance(); // * [获取App单例]
    /**
     * When true, choosing option -50 in ANIMATION shows the indicator; it is cleared when that
     * option is chosen again.
     */
    public boolean autoScroll;
    /**
     * Null until setPreviewState runs, so showPreview and hideIndicator must not run before it.
     */
    public View indicatorView;
    public ToastHelper toastHelper; // ~ 编辑状态
    /**
     * True while the indicator was last shown by the preview path; the idle-scroll handler uses it
     * to put the indicator back after a drag hid it.
     */
    public boolean scrolled = false;

    /**
     * Create audio adapter
     */
    public RecyclerFeature(RelativeLayout parent, EffectType category, int selectedPosition, int childPosition, Context context, ArrayList<FrameAsset> audios,
                           final FeatureListener listener, View anchor) {
        this.listener = listener;
        this.recyclerView = new RecyclerView(parent.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        parent.addView(this.recyclerView);
        // Shown here and hidden at the end only if audios is non-empty, so an empty list leaves it
        // visible.
        anchor.setVisibility(View.VISIBLE);

        this.category = category;
        this.initialPosition = selectedPosition;

        // getCategory must return a category here, since its groups are read directly.
        ThisApplication app = (ThisApplication) parent.getContext().getApplicationContext();
        EffectCategory effectCategory = app.getCategory(category);
        // Finds the first effect whose effectId and direction both match, then leaves both loops.
        // When nothing matches, categoryIndex and itemIndex keep their default of 0.
        boolean found = false;
        for (int g = 0; g < effectCategory.groups.size(); g++) {
            EffectGroup group = effectCategory.groups.get(g);
            for (int i = 0; i < group.effects.size(); i++) {
                Effect effect = group.effects.get(i);
                if (selectedPosition == effect.effectId && childPosition == effect.direction) {
                    // For example, a match as the third effect of the second group sets
                    // categoryIndex 1 and itemIndex 2.
                    this.categoryIndex = g;
                    this.itemIndex = i;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        if (audios.size() != 0) {
            anchor.setVisibility(View.GONE);
        }

        // The adapter is given the caller's listener directly rather than this object.
        this.subItemAdapter = new SubItemAdapter(audios, context, this.recyclerView);
        this.subItemAdapter.listener = listener;
        this.recyclerView.setAdapter(this.subItemAdapter);

    }

    /**
     * Create music adapter
     */
    public RecyclerFeature(RelativeLayout layout, EffectType effectType, int selectedPosition, int childPosition, ArrayList<MusicItem> idList,
                           Context context, FeatureListener listener, View noPermissionView) {
        this.listener = listener;
        this.category = effectType;

        this.recyclerView = new RecyclerView(layout.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        layout.addView(this.recyclerView);
        // Same layout, lookup and empty-state handling as the audio constructor, with
        // noPermissionView as the view shown until idList turns out non-empty.
        noPermissionView.setVisibility(View.VISIBLE);

        this.initialPosition = selectedPosition;
        ThisApplication app = (ThisApplication) layout.getContext().getApplicationContext();
        EffectCategory effectCategory = app.getCategory(effectType);
        boolean found = false;
        for (int g = 0; g < effectCategory.groups.size(); g++) {
            EffectGroup group = effectCategory.groups.get(g);
            for (int j = 0; j < group.effects.size(); j++) {
                Effect effect = group.effects.get(j);
                if (selectedPosition == effect.effectId && childPosition == effect.direction) {
                    this.categoryIndex = g;
                    this.itemIndex = j;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        if (idList.size() != 0) {
            noPermissionView.setVisibility(View.GONE);
        }

        this.musicAdapter = new GalleryHost(idList, context, this.recyclerView);
        GalleryHost audioAdapter = this.musicAdapter;
        audioAdapter.listener = listener;
        this.recyclerView.setAdapter(audioAdapter);

    }

    /**
     * Create photo adapter
     */
    public RecyclerFeature(RelativeLayout layout, EffectType effectType, int selectedPosition, int childPosition, Context context,
                           FeatureListener listener, ArrayList<ThemeItem> photos, View anchor) {
        this.listener = listener;

        this.recyclerView = new RecyclerView(layout.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        layout.addView(this.recyclerView);
        anchor.setVisibility(View.VISIBLE);

        this.category = effectType;
        this.initialPosition = selectedPosition;
        ThisApplication app = (ThisApplication) layout.getContext().getApplicationContext();
        EffectCategory effectCategory = app.getCategory(effectType);
        boolean found = false;
        for (int g = 0; g < effectCategory.groups.size(); g++) {
            EffectGroup group = effectCategory.groups.get(g);
            for (int j = 0; j < group.effects.size(); j++) {
                Effect effect = group.effects.get(j);
                if (selectedPosition == effect.effectId && childPosition == effect.direction) {
                    this.categoryIndex = g;
                    this.itemIndex = j;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        if (photos.size() != 0) {
            anchor.setVisibility(View.GONE);
        }

        this.themeAdapter = new ThemeAdapter(context, photos, this.recyclerView);
        ThemeAdapter adapter = this.themeAdapter;
        adapter.listener = listener;
        // Uses the singleton held in the app field, not the local app read from the layout's
        // context.
        adapter.applySetting(this.app.getPhotoSetting());
        this.recyclerView.setAdapter(this.themeAdapter);

    }

    /**
     * Create effect adapter
     */
    public RecyclerFeature(RelativeLayout relativeLayout, EffectType effectType, int[] subCategoryGroundIDs, int[] imageResourceIDs, String[] destinationStrings,
                           VideoEditActivity videoEditActivity, FeatureListener featureListener) {
        // No effect lookup and no empty-state view here: categoryIndex, itemIndex and
        // initialPosition all stay 0.
        this.listener = featureListener;
        this.category = effectType;

        this.recyclerView = new RecyclerView(relativeLayout.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        relativeLayout.addView(this.recyclerView);

        this.effectAdapter = new EffectAdapter(subCategoryGroundIDs, imageResourceIDs, destinationStrings, videoEditActivity);
        EffectAdapter effectAdapter = this.effectAdapter;
        effectAdapter.listener = featureListener;
        recyclerView.setAdapter(effectAdapter);
    }

    /**
     * Create transition or animation adapter
     *
     * @param parent
     * @param category
     * @param initialPosition
     * @param childPosition
     * @param listener
     * @param anchor
     */
    public RecyclerFeature(RelativeLayout parent, EffectType category, int initialPosition,
                           int childPosition, FeatureListener listener, View anchor) {
        // * 1. 对象创建
        this.listener = listener;
        this.recyclerView = new RecyclerView(parent.getContext());
        // Shown before the lookup and hidden below once the category turns out to have groups.
        anchor.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        parent.addView(this.recyclerView);

        // ^ 赋值
        this.category = category; // $ 是理解category的关键参数 [EffectType]
        this.initialPosition = initialPosition;

        ThisApplication app = (ThisApplication) parent.getContext().getApplicationContext();
        EffectCategory effectCategory = app.getCategory(category);
        boolean found = false;

        for (int g = 0; g < effectCategory.groups.size(); g++) {
            EffectGroup group = effectCategory.groups.get(g);
            for (int i = 0; i < group.effects.size(); i++) {
                Effect effect = group.effects.get(i);
                if (initialPosition == effect.effectId && childPosition == effect.direction) {
                    this.categoryIndex = g;
                    this.itemIndex = i;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }


        // * 2. 集合Adapter回调对象
        if (category == EffectType.ANIMATION) {
            // * 1. 梳理渲染链条
            if (effectCategory.groups.size() != 0) {
                // Emptiness is judged by the number of groups here, not by the effects inside
                // them.
                anchor.setVisibility(View.GONE);
            }
            // * 2. 设置Adapter
            AnimationAdapter adapter = new AnimationAdapter(this.recyclerView, category, effectCategory);
            // Only the group index is applied; itemIndex is not passed to this adapter.
            this.animationAdapter = adapter;
            adapter.applySetting(this.categoryIndex);
            // This branch uses a callback instead of adapter.listener, so animation picks reach
            // onOptionSelected only for effect -50.
            adapter.callback = new AnimationAdapter.Callback() {
                @Override
                public void onItemPrepared(AnimationAdapter.AnimationViewHolder viewHolder, int groupIndex, int childIndex, EffectType category, Effect effect, boolean sameAsBefore) {
                    FeatureListener featureListener = RecyclerFeature.this.listener;
                    // Random goes through onOptionSelected too, for its bubble and toast.
                    if (effect.effectId == -50) {
                        // For -50 the caller's listener gets onOptionSelected, from inside that
                        // method, before onAnimationItemClicked below.
                        onOptionSelected(category, effect.effectId, effect.direction, sameAsBefore);
                    }
                    if (featureListener != null) {
                        featureListener.onAnimationItemClicked(viewHolder, groupIndex, childIndex, category, effect, sameAsBefore);
                    }
                }
            };
            this.recyclerView.setAdapter(adapter);
            RecyclerView recyclerView2 = this.recyclerView;
            recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    ((LinearLayoutManager) recyclerView2.getLayoutManager()).findFirstVisibleItemPosition();
                    ((LinearLayoutManager) recyclerView2.getLayoutManager()).findLastVisibleItemPosition();
                }
            });
        }

        // ^ recyclerView -> itemAdapter
        else {
            // * 2.1 前期工作
            // ^ 梳理渲染链条
            if (effectCategory.groups.size() != 0) {
                anchor.setVisibility(View.GONE);
            }

            // * 2.2 循环结构
            // 锁定当前渲染过程中的实例
            FeatureAdapter adapter = new FeatureAdapter(this.recyclerView, category, effectCategory);
            this.itemAdapter = adapter;
            // Points the adapter at this object, so its picks pass through onOptionSelected and
            // onSubItemClicked before reaching the caller.
            adapter.listener = this;
            this.recyclerView.setAdapter(adapter);
            // Given 0 and 0 when no effect matched the given id and direction.
            adapter.restoreState(this.categoryIndex, this.itemIndex);
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // A drag hides the indicator; when scrolling settles and the preview was
                    // showing, showPreview puts it back over the group's new screen position, or
                    // leaves it hidden if that holder is off screen.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // ! 当滚动模式为RecyclerView.SCROLL_STATE_DRAGGING时，隐藏指示视图
                        hideIndicator();
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                        showPreview();
                    }
                }
            });
        }
    }


    @Override
    public void onOptionSelected(EffectType category, int optionId, int direction, boolean reselected) {
        // Option -50 in ANIMATION is handled here. When it finishes, autoScroll is cleared first,
        // so the check below always hides the indicator. toastHelper must already have been set
        // through setPreviewState.
        if (category == EffectType.ANIMATION && optionId == -50) {
            if (reselected) {
                autoScroll = false;
                this.toastHelper.show("Slides reshuffled");
                FeatureListener dataListener = this.listener;
                if (dataListener != null) {
                    dataListener.onReshuffleDisabled();
                }
            }
            // Trace with autoScroll true: the first pick of -50 has reselected false, so the
            // indicator shows and scrolled becomes true; picking it again clears autoScroll, so it
            // hides and scrolled becomes false.
            if (autoScroll) {
                showPreview();
                scrolled = true;
            } else {
                hideIndicator();
                scrolled = false;
            }
        } else {
            // Any other option, or any category besides ANIMATION, hides the indicator and stops
            // idle scrolls from bringing it back.
            hideIndicator();
            scrolled = false;
        }

        // The caller is told last, after the indicator state is settled, on every path.
        FeatureListener dataListener = this.listener;
        if (dataListener != null) {
            dataListener.onOptionSelected(category, optionId, direction, reselected);
        }
    }


    @Override
    public void onSubItemClicked(FeatureAdapter featureAdapter, EffectType category, EffectCategory effectCategory, int groupIndex, int childIndex) {
        // categoryIndex is updated even when the click opens the song picker instead of selecting.
        this.categoryIndex = groupIndex;

        // Only group 1 of MUSIC opens the song picker; every other group and category marks the
        // clicked item selected.
        if (category != EffectType.MUSIC || groupIndex != 1) {
            featureAdapter.selectOption(groupIndex, childIndex);
            return;
        }
        FeatureListener featureListener = this.listener;
        if (featureListener != null) {
            featureListener.openSongPicker();
        }
    }

    /**
     * The choice depends on EffectType's declaration order. Ordinals 0, 5, 7 and 8 use
     * itemAdapter, 4 uses subItemAdapter, 6 uses musicAdapter, and the rest do nothing.
     * Reordering the enum changes which adapter is used.
     */
    public void notifyAdapter() {
        // 按类型序号选择要通知的Adapter
        int ordinal = category.ordinal();
        if (ordinal != 0) {
            switch (ordinal) {
                // 音频选择
                case 4:
                    subItemAdapter.setSelectedItem(1, 0);
                    return;
                case 5:
                case 7:
                case 8:
                    break;
                // 音乐选择
                case 6:
                    musicAdapter.selectItem(1, 0);
                    return;
                default:
                    return;
            }
        }
        // 效果选择
        itemAdapter.selectOption(1, 0);
    }

    /**
     * Must be called after construction and before onOptionSelected or the scroll handler touch
     * the indicator, since it supplies indicatorView and toastHelper.
     */
    public void setPreviewState(boolean autoScroll, View indicator, ToastHelper toastHelper) {
        this.autoScroll = autoScroll;
        this.indicatorView = indicator;
        this.toastHelper = toastHelper;
        // When the list opens on option -50 in ANIMATION with autoScroll on, the indicator is
        // shown after a post, by which time the RecyclerView has had a chance to lay out and
        // create the holder showPreview looks for.
        if (this.category == EffectType.ANIMATION && this.initialPosition == -50 && autoScroll) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    showPreview();
                    scrolled = true;
                }
            });
        }
    }

    @Override
    public View getView() {
        return this.recyclerView;
    }

    public void showPreview() {
        // Looks up the holder at adapter position categoryIndex, the group index, and does nothing
        // if it is not currently bound, for example when scrolled off screen.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(categoryIndex);
        if (viewHolder != null) {
            indicatorView.setVisibility(View.VISIBLE);

            View view = indicatorView;
            View itemView = viewHolder.itemView; // ^ 列表项的视图对象
            // cx and cy pick a point at 77.5% of the indicator's width and 79.7% of its height; it
            // serves both as the alignment point and as the pivot the scale animation grows from.
            float cx = view.getWidth() * 0.775f;
            float cy = view.getHeight() * 0.797f;

            int[] locations = new int[2];
            itemView.getLocationOnScreen(locations); // $ 填充长度为2的数组，location[0]为 x坐标, location[1]为 y坐标
            int ix = locations[0];
            // Example: an indicator width of 200 gives cx 155; an item at screen x 300 with width
            // 120 has its center at 360, so x is 205.
            float x = (ix + (itemView.getWidth() / 2)) - cx;
            int iy = locations[1];

            view.setX(x);
            view.setPivotX(cx);
            view.setPivotY(cy);
            // Starting from scale 0 at the pivot, the indicator grows to full size over 300 ms
            // each time it is shown.
            view.setScaleX(0.0f);
            view.setScaleY(0.0f);
            view.setVisibility(View.VISIBLE);
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).start();

        }
    }

    public void hideIndicator() {
        // INVISIBLE keeps the indicator's space in the layout; scrolled is left for the caller to
        // manage.
        indicatorView.setVisibility(View.INVISIBLE);
    }
}
