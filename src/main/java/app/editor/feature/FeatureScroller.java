/*
 * Builds a horizontal strip of feature tabs, one per EffectType, inside the LinearLayout that is
 * the scroll view's first child, and tracks which tab is highlighted and centred. Tapping a tab
 * scrolls it to the middle of the scroll view and reports old and new index to the
 * ItemSelectionListener when the centred tab changes. The constructor inflates the tabs; setItems
 * updates the badges of the existing tabs and re-centres the selected one through
 * ScrollerPostRunnable. Both hide the strip and defer highlight and centerItem by two posts, so
 * centerItem reads screen positions after the tabs are laid out.
 */
package app.editor.feature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.effects.catalog.EffectType;

import com.valrerex.photovideomaker.videomaker.CustomView.ResponsiveFeatureHorizontalScrollView;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.TouchEffectListener;

import java.util.ArrayList;
import java.util.List;

public class FeatureScroller implements View.OnClickListener, ResponsiveFeatureHorizontalScrollView.ScrollChangeListener {

    public interface ItemSelectionListener {
        /**
         * oldItemPosition is -1 on the first report.
         */
        void onFeatureSelected(int oldItemPosition, int selectedItemPosition, EffectType type);
    }

    public ResponsiveFeatureHorizontalScrollView scrollView;

    public List<EffectType> features;

    public LinearLayout container;

    public int selectedIndex;

    /**
     * -1 until a tab is highlighted.
     */
    public int highlightedIndex;

    /**
     * -1 before any tab is centred; compared in centerItem to suppress repeat reports.
     */
    public int lastCenteredIndex;

    public ItemSelectionListener listener;

    public int selectedColor;

    public int normalColor;

    public FeatureScroller(ResponsiveFeatureHorizontalScrollView scrollView, List<EffectType> features, EffectType selectedFeature, ItemSelectionListener listener, final Context context) {

        this.features = new ArrayList<>();
        selectedIndex = 0;
        highlightedIndex = -1;
        lastCenteredIndex = -1;

        if (this.features != null && this.features.size() != 0) {
            this.features.clear();
            scrollView.removeAllViews();
        }

        this.scrollView = scrollView;
        this.listener = listener;

        final ResponsiveFeatureHorizontalScrollView scroller = this.scrollView;
        scroller.setScrollListener(this);

        // The scroll view's first child must be a LinearLayout; it holds the tabs.
        container = (LinearLayout) scroller.getChildAt(0);

        selectedColor = scroller.getContext().getResources().getColor(R.color.orange);
        normalColor = scroller.getContext().getResources().getColor(R.color.text_color_bright_gray);

        this.features = features;

        // The last matching index wins; if selectedFeature is not in the list, selectedIndex stays
        // 0.
        for (int i = 0; i < features.size(); ++i) {
            if (selectedFeature == features.get(i)) {
                selectedIndex = i;
            }
        }

        for (int i = 0; i < features.size(); ++i) {
            EffectType type = features.get(i);

            LayoutInflater inflater = LayoutInflater.from(scroller.getContext());

            View view = inflater.inflate(R.layout.feature_scroller_item, container, false);

            container.addView(view);

            TextView beta = view.findViewById(R.id.tv_beta);
            // PARTICLE and FRAME tabs show the badge when either frame dimension differs from 640,
            // FRAME with replaced text; every other tab hides it.
            if (type == EffectType.PARTICLE) {
                if (ThisApplication.frameHeight != 640.0F || ThisApplication.frameWidth != 640.0F) beta.setVisibility(View.VISIBLE);
                else beta.setVisibility(View.INVISIBLE);
            } else if (type == EffectType.FRAME) {
                if (ThisApplication.frameHeight != 640.0F || ThisApplication.frameWidth != 640.0F) {
                    beta.setVisibility(View.VISIBLE);
                    beta.setText("1:1 only");
                } else beta.setVisibility(View.INVISIBLE);
            } else beta.setVisibility(View.INVISIBLE);


            TextView name = view.findViewById(R.id.name_text);

            name.setText(features.get(i).title.toUpperCase());
            // Every tab starts in normalColor; highlight recolours the chosen one.
            name.setTextColor(normalColor);

            ImageView iconView = view.findViewById(R.id.iv_icon);
            iconView.setImageDrawable(context.getDrawable(features.get(i).iconRes));
            iconView.setColorFilter(normalColor);
            view.setOnTouchListener(new TouchEffectListener());
            view.setOnClickListener(this);

            hideNewIndicator(i);
        }

        // Hidden until the selected tab is highlighted and centred in the nested posts below.
        scroller.setVisibility(View.INVISIBLE);
        scroller.post(new Runnable() {
            @Override
            public void run() {
                FeatureScroller.this.container.setPadding(0, 0, 0, 0);
                // The nested post runs after the layout triggered by the padding change.
                scroller.post(new Runnable() {
                    @Override
                    public void run() {
                        FeatureScroller.this.highlight(FeatureScroller.this.selectedIndex);
                        FeatureScroller.this.centerItem(FeatureScroller.this.selectedIndex);
                        scroller.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    public final void hideNewIndicator(int i) {
        // -1 is ignored; any other index must name an existing tab.
        if (i != -1) container.getChildAt(i).findViewById(R.id.new_indicator).setVisibility(View.INVISIBLE);
    }


    @Override
    public void onScrollStateChanged(ResponsiveFeatureHorizontalScrollView scrollView, int scrollState) {
    }

    @Override
    public void onScrolled(ResponsiveFeatureHorizontalScrollView scrollView, int x, int y) {
    }

    /**
     * Takes an untyped list of EffectType matched to the existing tabs by index; it adds no views,
     * so the list must not be longer than the tab count.
     */
    public void setItems(List list, EffectType effectType) {
        container = (LinearLayout) scrollView.getChildAt(0);

        selectedColor = scrollView.getContext().getResources().getColor(R.color.orange);
        normalColor = scrollView.getContext().getResources().getColor(R.color.text_color_bright_gray);

        for (int i = 0; i < list.size(); ++i) {
            if (effectType == list.get(i)) {
                selectedIndex = i;
            }
        }

        for (int i = 0; i < list.size(); ++i) {
            EffectType type = (EffectType) list.get(i);

            View view = container.getChildAt(i);
            TextView beta = view.findViewById(R.id.tv_beta);
            if (type == EffectType.PARTICLE) {
                if (ThisApplication.frameHeight != 640.0F || ThisApplication.frameWidth != 640.0F) beta.setVisibility(View.VISIBLE);
                else beta.setVisibility(View.INVISIBLE);
            } else if (type == EffectType.FRAME) {
                if (ThisApplication.frameHeight != 640.0F || ThisApplication.frameWidth != 640.0F) {
                    beta.setVisibility(View.VISIBLE);
                    beta.setText("1:1 only");
                } else beta.setVisibility(View.INVISIBLE);
            } else beta.setVisibility(View.INVISIBLE);
        }

        // Reset so the posted highlight call recolours selectedIndex even when it equals the
        // previous value.
        highlightedIndex = -1;
        scrollView.setVisibility(View.INVISIBLE);
        scrollView.post(new ScrollerPostRunnable(this));
    }

    /**
     * Returns early for the current index; otherwise the old tab returns to normalColor and the
     * new one takes selectedColor. An out-of-range index leaves highlightedIndex unchanged.
     */
    public void highlight(int index) {
        if (index == this.highlightedIndex) return;
        if (container.getChildCount() > 0) {
            int oldItemPosition = this.highlightedIndex;
            if (oldItemPosition >= 0 && oldItemPosition < container.getChildCount()) {
                View oldChild = container.getChildAt(this.highlightedIndex);
                TextView name = oldChild.findViewById(R.id.name_text);
                name.setTextColor(normalColor);

                ImageView iconView = oldChild.findViewById(R.id.iv_icon);
                iconView.setColorFilter(normalColor);
            }

            if (index >= 0 && index < this.container.getChildCount()) {
                View child = container.getChildAt(index);
                TextView nameText = child.findViewById(R.id.name_text);

                nameText.setTextColor(selectedColor);

                ImageView iconView = child.findViewById(R.id.iv_icon);
                iconView.setColorFilter(selectedColor);

                this.highlightedIndex = index;
            }
        }
    }

    /**
     * Scroll distance is the tab's centre minus the scroll view's centre in screen coordinates: a
     * 100 px tab at x = 700 (centre 750) in a 1080 px view at x = 0 (centre 540) scrolls by 210.
     */
    public void centerItem(int index) {
        if (container.getChildCount() <= 0) return;
        if (index < 0 || index >= container.getChildCount()) return;

        View selectedChild = this.container.getChildAt(index);
        int[] scrollerPos = new int[2];
        int[] selectedChildPos = new int[2];

        scrollView.getLocationOnScreen(scrollerPos);
        selectedChild.getLocationOnScreen(selectedChildPos);

        float itemCenterX = (selectedChildPos[0] + selectedChild.getWidth() / 2.0F);
        float scrollerCenterX = (scrollerPos[0] + scrollView.getWidth() / 2.0F);
        int pos = Math.round(itemCenterX - scrollerCenterX);

        scrollView.smoothScrollBy(pos, 0);

        // Reports only a change of centred tab, except that re-centring FRAME reports again when
        // either frame dimension differs from 640; lastCenteredIndex is updated either way.
        if (index != this.lastCenteredIndex) {
            if (listener != null)
                listener.onFeatureSelected(this.lastCenteredIndex, index, features.get(index));
        } else if (features.get(index) == EffectType.FRAME) {
            if (ThisApplication.frameWidth != 640.0F || ThisApplication.frameHeight != 640.0F) {
                if (listener != null)
                    listener.onFeatureSelected(this.lastCenteredIndex, index, features.get(index));
            }
        }
        this.lastCenteredIndex = index;
    }

    @Override
    public void onClick(View view) {
        // indexOfChild returns -1 for a view not in the container, which centerItem ignores.
        int index = container.indexOfChild(view);
        centerItem(index);
    }
}
