/*
 * Builds a horizontal strip of photo thumbnails that scrolls so the selected photo sits at the
 * screen's center, and lets the user reorder photos by dragging. The constructor adds one item per
 * bitmap plus a link icon between neighbouring items, then jumps to selectedIndex. When scrolling
 * reaches state 2 or a drag ends, updateSelectedIndex picks the item under the center and
 * scrollToItem snaps to selectedIndex * itemSpacing before the listener gets onSeekChanged. Drag
 * callbacks move a snapshot in dragImage over container and fade the indicator and links
 * meanwhile.
 */
package app.editor.feature;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.util.log.LogMessageBuilder;

import com.tools.android.media.util.BottomSheetFactory;
import com.valrerex.photovideomaker.videomaker.AppUtils;

import com.valrerex.photovideomaker.videomaker.CustomView.RearrangeLinearLayout;
import com.valrerex.photovideomaker.videomaker.CustomView.ResponsiveFeatureHorizontalScrollView;
import com.valrerex.photovideomaker.videomaker.R;

public class PhotoFeature extends BaseFeature implements RearrangeLinearLayout.DropListener, RearrangeLinearLayout.MoveListener {
    /**
     * Events sent out to the owner: index changes, requests to edit an item, touches that should
     * pause playback, and reorders.
     */
    public static interface PhotoFeatureListener {
        void onSeekChanged(int selectedIndex);

        void openPhotoEditor(int itemIndex);

        void onPlaybackPaused();

        void onItemMoved(int fromIndex, int toIndex);
    }

    public View rootView;
    public ViewGroup itemHolderParent;
    public RearrangeLinearLayout itemHolder; // item_holder
    public FrameLayout clipHolder; // item_clip_holder
    public ResponsiveFeatureHorizontalScrollView scrollView;
    public View indicator;
    public PhotoFeatureListener motionListener;
    /**
     * Index of the centered item; set from the scroll position by updateSelectedIndex and read by
     * scrollToItem.
     */
    public int selectedIndex;
    public int itemSpacing; // 表示每个item沿X轴的宽度+左右外边距
    /**
     * The snap animator, kept so a new snap can cancel one still running.
     */
    public ValueAnimator viewAnimator;
    /**
     * Floating copy of the dragged item; created once, added to container at drag start and
     * removed at drag end.
     */
    public ImageView dragImage;
    public ViewGroup container;

    public PhotoFeature(RelativeLayout parentLayout, ViewGroup container, Bitmap[] photoBitmaps, int selectedIndex, PhotoFeatureListener motionListener) {
        // 1. 提取容器组件
        this.container = container;

        // 2. 赋值
        this.motionListener = motionListener;
        this.selectedIndex = selectedIndex;

        // 3. 上下文
        Context context = parentLayout.getContext();
        // $ LayoutInflater object can read the xml layout file in res/layout, and instantiate it as a View object
        LayoutInflater inflater = LayoutInflater.from(context);

        // 4. 加入布局 (rootView <- parentLayout)
        rootView = inflater.inflate(R.layout.photo_feature_view, parentLayout, false);
        // $ 该函数将 R.layout.photo_feature_view 的实际布局加载到实例化的视图层次结构中，此处返回实例化的根视图
        // $ 但这个根视图此时还不是真正的视图层次结构

        parentLayout.addView(rootView);
        // $ addView := 通过这个函数, rootView成为 真正的布局 <- parentLayout

        // 5. 从 rootView 中提取关键视图组件
        itemHolder = rootView.findViewById(R.id.item_holder);
        clipHolder = rootView.findViewById(R.id.item_clip_holder);
        itemHolderParent = rootView.findViewById(R.id.item_holder_parent);
        scrollView = rootView.findViewById(R.id.item_scroll_view);
        indicator = rootView.findViewById(R.id.current_image_indicator);

        // 6. 重组回调设置
        itemHolder.setDragStateListener(this);
        // * 设施上下文只有一个: this -> PhotoFeature -> implements RearrangeLinearLayout.DropListener, RearrangeLinearLayout.MoveListener
        // * 2个监听重载函数均有实现

        itemHolder.setMoveListener(this);
        // Drawing of the dragged item by the holder is turned off; the copy in dragImage, moved by
        // updateDragPosition, is what shows during a drag.
        itemHolder.setDragItemDrawingEnabled(false);
        // ? 此时重组回调设置完成

        // 7. 关联滑动
        itemHolder.setParentScrollableView(scrollView);

        // 8. 初始化 dragImage
        dragImage = new ImageView(context); // ! 实例创建了，但默认没有图片

        // 9. 距离计算
        int itemSize = (int) context.getResources().getDimension(R.dimen.photo_feature_item_size);
        int itemMargin = (int) context.getResources().getDimension(R.dimen.photo_feature_item_left_right_margin);
        // For example, a 64 px item with 4 px margins gives itemSpacing 72.
        itemSpacing = itemSize + itemMargin * 2; // ~ 每个照片占用的宽度（含左右外边距）

        // With a 1080 px screen and itemSpacing 72 this is 540 - 36 = 504, so at scrollX 0 the
        // first item is centered and at scrollX i * itemSpacing item i is; scrollToItem relies on
        // this.
        int initPadding = (int) (AppUtils.getScreenSize(context).x / 2d - itemSpacing / 2f);
        itemHolderParent.setPadding(initPadding, 0, initPadding, 0); // * 设置左右内距使照片出现在中心位置
        // $ AppUtils.getScreenSize(context).x := 屏幕宽度
        // $ itemSpacing / 2f := itemSpacing的一半
        // ^ 所以, initPadding := 屏幕中心点 与 itemHolder中第一个照片左边缘的X距离

        int clipWidth = (int) context.getResources().getDimension(R.dimen.clip_width);
        int clipHeight = (int) context.getResources().getDimension(R.dimen.clip_height);
        // Children are added in array order, so child i of itemHolder shows photoBitmaps[i]; an
        // empty array leaves the strip empty.
        for (int i = 0; i < photoBitmaps.length; i++) {
            View photoItem = inflater.inflate(R.layout.photo_feature_item, itemHolder, false); // $ 将photo_feature_item的视图加载到实例化的视图层次结构中

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            itemParams.leftMargin = itemMargin;
            itemParams.rightMargin = itemMargin;

            itemHolder.addView(photoItem, itemParams);
            // ^ 每次循环都进行该操作
            // ^ 即将每个photo压入 itemHolder中

            // * 3. 点击设置
            final PhotoFeatureListener listener = this.motionListener;
            // 挂载监听
            photoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoFeatureListener motionListener = listener;
                    if (motionListener != null) {
                        // The index is looked up at click time, so it is still right after items
                        // have been reordered by dragging.
                        motionListener.openPhotoEditor(itemHolder.indexOfChild(v));
                    }
                }
            });

            // * 4. 触摸设置
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View itemParent, MotionEvent motionEvent) {
                    PhotoFeatureListener motionListener = listener;
                    if (motionListener != null) {
                        motionListener.onPlaybackPaused();
                    }
                    // Returning false leaves the event unconsumed, so clicks and scrolling still
                    // work after the pause callback.
                    return false;
                }
            };
            photoItem.setOnTouchListener(onTouchListener);
            // Set again on each pass; the handlers are alike, so whichever is set last behaves the
            // same.
            scrollView.setOnTouchListener(onTouchListener); // $ 共用同一个触摸监听

            // ^ 添入 clipHolder中的链接
            if (i < photoBitmaps.length - 1) {
                ImageView linkImageView = new ImageView(context);
                linkImageView.setImageResource(R.drawable.link_1);
                linkImageView.setColorFilter(context.getResources().getColor(R.color.white));
                // With itemSpacing 72 and clipWidth 20, the first link (i = 0) gets 72 - 10 = 62,
                // putting its center at 72.
                int margin = (int) (itemSpacing * (i + 1) - clipWidth / 2f);
                // $ 链接图标居中放在第i与第i+1张照片的交界处
                FrameLayout.LayoutParams linkParams = new FrameLayout.LayoutParams(clipWidth, clipHeight);
                linkParams.leftMargin = margin;
                clipHolder.addView(linkImageView, linkParams);
            }

            // ^ 将bitmap设置到image视图中
            setItemBitmap(photoBitmaps[i], i);
            // $ photoBitmaps[i] , 其中 i 是照片序号, 索引从0开始
        }
        // ? 此时视图层次结构被构建完毕

        // 10. 滚动同步监听
        scrollView.setScrollListener(new ResponsiveFeatureHorizontalScrollView.ScrollChangeListener() {
            @Override
            public void onScrolled(ResponsiveFeatureHorizontalScrollView responsiveFeatureHorizontalScrollView, int scrollX, int scrollY) {

            }

            @Override
            public void onScrollStateChanged(ResponsiveFeatureHorizontalScrollView responsiveFeatureHorizontalScrollView, int state) {
                // Only state 2 snaps and reports a new index; states 0 and 1 and any other value
                // are ignored.
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        // ^ 更新选定索引
                        updateSelectedIndex();
                        scrollToItem(true);
                        PhotoFeatureListener motionListener = PhotoFeature.this.motionListener;
                        if (motionListener != null) {
                            motionListener.onSeekChanged(selectedIndex);
                        }
                        break;
                }
            }
        });

        // 11. 滚动到对应 item的位置
        scrollView.setVisibility(View.INVISIBLE);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollToItem(false);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 滚动到 第selectedIndex个照片的位置
     */
    public void scrollToItem(boolean needAnimation) {
        if (viewAnimator != null) {
            viewAnimator.cancel(); // $ cancel()方法用于停止当前正在执行的动画
        }

        // * 原滚动位置scrollX
        final int originX = scrollView.getScrollX();
        // Matches the padding set in the constructor: index 3 with itemSpacing 72 gives 216, which
        // centers item 3.
        final int targetX = selectedIndex * itemSpacing;

        // * 生成动画
        viewAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // With needAnimation false the duration is 0, so the animator goes straight to its end
        // fraction of 1.0.
        viewAnimator.setDuration(needAnimation ? 150L : 0L);
        viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame sets scrollX from originX, targetX and the current fraction through
                // BottomSheetFactory.lerp; originX and targetX are fixed when the snap starts.
                scrollView.setScrollX((int) BottomSheetFactory.lerp(originX, targetX, (Float) valueAnimator.getAnimatedValue()));
                // $ 按比例的滑动
            }
        });

        // * 启动动画
        viewAnimator.start();
    }

    /**
     * A null bitmap leaves the item unchanged; index must name an existing child of itemHolder,
     * and that child must contain an ImageView with id image.
     */
    public void setItemBitmap(Bitmap bitmap, int index) {
        if (bitmap != null) {
            try {
                ((ImageView) itemHolder.getChildAt(index).findViewById(R.id.image)).setImageBitmap(bitmap);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                ((ImageView) itemHolder.getChildAt(index).findViewById(R.id.image)).setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Walks the items left to right and keeps the last one whose left edge, margin included, lies
     * left of the scroll view's on-screen center. For example, with the center at x 540 and items
     * starting at 504 and 576, item 0 passes, item 1 fails and the loop stops, giving 0. If no
     * item lies left of the center, the result is 0.
     */
    public void updateSelectedIndex() {
        int[] location = new int[2];
        scrollView.getLocationOnScreen(location); // $ 获取 location 数组的元素, 并将其与scrollView的屏幕坐标对应起来
        // $ 编程解释 location[0] 是scrollView的X坐标
        // $ 编程解释 location[1] 是scrollView的Y坐标

        int centerX = location[0] + scrollView.getWidth() / 2;
        int centerY = location[1] + scrollView.getHeight() / 2;

        // ! 初始化
        int nearestItem = 0;

        for (int i = 0; i < itemHolder.getChildCount(); i++) {
            View itemParent = itemHolder.getChildAt(i);
            LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) itemParent.getLayoutParams();

            // ^ 获取每个itemParent在屏幕上的位置, 并将其与location数组的元素对应起来
            int[] position = new int[2];
            itemParent.getLocationOnScreen(position);
            int leftX = position[0] - leftParams.leftMargin;
            if (centerX > leftX) {
                nearestItem = i;
            } else {
                break; // $ 找到一个目标后就不再循环
            }
        }

        selectedIndex = nearestItem;
    }

    // INTERFACE-IMPL

    // 1. com.valrerex.photovideomaker.videomaker.CustomView.DropListener
    @Override
    public void onDragStarted(int index) {
        // Any exception here is printed and swallowed, so a failed snapshot leaves the drag going
        // without a finished copy.
        try {
            // Turning off splitting keeps touches from being split among container's children
            // while the drag is under way; onDragEnded turns it back on.
            container.setMotionEventSplittingEnabled(false);
            container.addView(dragImage);

            // The child at index must be a CardView; its radius is reused so the copy has the same
            // rounded corners.
            CardView cardView = (CardView) itemHolder.getChildAt(index);
            Resources res = cardView.getContext().getResources();
            Bitmap viewBitmap = AppUtils.captureView(cardView);
            RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(res, viewBitmap);
            bitmapDrawable.setCornerRadius(cardView.getRadius());
            dragImage.setImageDrawable(bitmapDrawable);
            // Size 0 keeps the copy from showing until the first updateDragPosition gives it a
            // real size.
            dragImage.getLayoutParams().width = 0;
            dragImage.getLayoutParams().height = 0;
            dragImage.requestLayout();
            // The indicator and links fade out over 200 ms; showIndicator brings them back.
            indicator.animate().alpha(0.0f).setDuration(200L).start();
            clipHolder.animate().alpha(0.0f).setDuration(200L).start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void updateDragPosition(float xStart, float yStart, float xEnd, float yEnd) {
        // The four values are screen coordinates of the dragged item's box, made relative to
        // container by subtracting its screen position; yStart 1500 with container at screen y
        // 1200 gives y 300.
        try {
            int[] location = new int[2];
            container.getLocationOnScreen(location);
            float targetX = xStart - location[0];
            float targetY = yStart - location[1];
            int width = (int) (xEnd - xStart);
            int height = (int) (yEnd - yStart);
            dragImage.setX(targetX);
            dragImage.setY(targetY);
            if (dragImage.getLayoutParams().width != width || dragImage.getLayoutParams().height != height) {
                dragImage.getLayoutParams().width = width;
                dragImage.getLayoutParams().height = height;
                dragImage.requestLayout();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDragEnded(int index) {
        container.removeView(dragImage);
        container.setMotionEventSplittingEnabled(true);
        if (this.motionListener != null) {
            // Posted so the index is measured after the holder has had a turn to lay out the moved
            // item; it then snaps and reports the index as the scroll handler does.
            itemHolder.post(new Runnable() {
                @Override
                public void run() {
                    updateSelectedIndex();
                    scrollToItem(true);
                    PhotoFeatureListener motionListener = PhotoFeature.this.motionListener;
                    if (motionListener != null) {
                        motionListener.onSeekChanged(selectedIndex);
                    }
                    container.setMotionEventSplittingEnabled(true);
                }
            });

        } else {
            container.setMotionEventSplittingEnabled(true);
        }
    }

    /**
     * Undoes the fade from onDragStarted: the links return to alpha 1 over 200 ms, and the
     * indicator goes through LogMessageBuilder.animateAlpha with the same values.
     */
    @Override
    public void showIndicator() {
        LogMessageBuilder.animateAlpha(indicator, 1.0f, 200L);
        clipHolder.animate().alpha(1.0f).setDuration(200L).start();
    }

    // 2. view.MoveListener
    @Override
    public void onItemMoved(int from, int to) {
        // Indices are passed on unchanged; the owner must reorder its own photo data to match the
        // new child order.
        PhotoFeatureListener motionListener = this.motionListener;
        if (motionListener != null) {
            motionListener.onItemMoved(from, to);
        }
    }
}
