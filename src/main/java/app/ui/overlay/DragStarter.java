/*
 * Starts a drag in a reorderable linear layout when run. It first builds an item holder for every
 * child and picks the child whose bounds contain the layout's stored touch point. It then turns
 * that child into a floating bitmap drag state. All state belongs to the layout: the runnable
 * reads the touch point and writes back the items list, drag index, drag state, auto-scroller and
 * dragging flag.
 */
package app.ui.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.valrerex.photovideomaker.videomaker.CustomView.RearrangeLinearLayout;

public class DragStarter implements Runnable {

    public final RearrangeLinearLayout layout;

    public DragStarter(RearrangeLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // Clearing first rebuilds the holder list so that each holder's index matches its child
        // index, which dragIndex relies on.
        if (layout.items != null) {
            layout.items.clear();
        }

        for (int i = 0; i < layout.getChildCount(); i++) {
            final RearrangeLinearLayout.ItemHolder itemHolder = layout.new ItemHolder(layout.getChildAt(i));
            layout.items.add(itemHolder);

            // If several children contain the point, the last one wins. If none does, dragIndex
            // keeps whatever value it had.
            if (itemHolder.bounds.contains(layout.touchPoint.x, layout.touchPoint.y)) {
                layout.dragIndex = i;
            }
        }

        // A value of -1 means no child is under the touch, and then nothing further happens.
        if (layout.dragIndex != -1) {
            // Both the scrollable ancestor and the direct parent are told not to intercept, so
            // later move events reach this layout instead of scrolling it.
            if (layout.getParentScrollableView() != null) {
                layout.getParentScrollableView().requestDisallowInterceptTouchEvent(true);
            }

            if (layout.getParent() != null) {
                layout.getParent().requestDisallowInterceptTouchEvent(true);
            }

            final RearrangeLinearLayout.ItemHolder itemHolder = layout.items.get(layout.dragIndex);
            // The real child goes invisible while a bitmap copy of it is drawn and moved, so the
            // item looks lifted out of the list.
            itemHolder.view.setAlpha(0f);

            // createBitmap throws if the child has zero width or height.
            final Bitmap drawableBitmap = Bitmap.createBitmap(
                    itemHolder.view.getWidth(),
                    itemHolder.view.getHeight(),
                    Bitmap.Config.ARGB_8888
            );

            final Canvas canvas = new Canvas(drawableBitmap);
            itemHolder.view.draw(canvas);

            layout.dragState = layout.new DragState(
                    itemHolder.bounds,
                    layout.touchPoint.x,
                    layout.touchPoint.y,
                    new BitmapDrawable(layout.getResources(), drawableBitmap)
            );

            if (layout.dragState.drawable != null) {
                // Item alpha is a 0–1 float and Drawable alpha is 0–255; for example, 0.5 becomes
                // 127.
                layout.dragState.drawable.setAlpha((int) (itemHolder.alpha * 255f));
            }

            if (!layout.dragState.finished) {
                // The listener hears the drag index before the drag state starts.
                if (layout.dragState.owner.dropListener != null) {
                    layout.dragState.owner.dropListener.onDragStarted(layout.dragState.owner.dragIndex);
                }
                layout.dragState.start();
            }

            // Scroll direction is chosen once here: down if the layout can still scroll down,
            // otherwise up if it can scroll up. If neither is possible, autoScroller is left
            // untouched.
            if (layout.canScrollDown()) {
                layout.autoScroller = layout.new AutoScroller(layout.getParentScrollableView(), true);
            } else if (layout.canScrollUp()) {
                layout.autoScroller = layout.new AutoScroller(layout.getParentScrollableView(), false);
            }

            layout.dragging = true;
        }
    }
}
