/*
 * Lets the user reorder the children of a horizontal row by dragging. A touch down posts a
 * DragStarter to run after the long-press timeout; moving past the touch slop, lifting or
 * cancelling first removes it. Once dragging is true, the layout takes the gesture. Each move
 * slides the DragState's drawn copy and reports its screen bounds to the DropListener, and
 * swapIfCrossed moves the child one slot when the copy's centre passes a neighbour's slot centre,
 * then tells the MoveListener. endDrag clears the drag, stops any AutoScroller and restores the
 * dragged child's alpha to 1.
 */
package com.valrerex.photovideomaker.videomaker.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.ui.overlay.DragStarter;

/**
 * A horizontal LinearLayout whose children can be reordered: a long press starts a drag
 * (DragStarter), moving past a neighbour's centre swaps the two (MoveListener), and lifting the
 * finger drops the item (DropListener).
 */
public class RearrangeLinearLayout extends LinearLayout {
    public interface DropListener {
        void onDragStarted(int index);

        /** The dragged copy's bounds in screen coordinates. */
        void updateDragPosition(float xStart, float yStart, float xEnd, float yEnd);

        void onDragEnded(int index);

        void showIndicator();
    }

    public interface MoveListener {
        void onItemMoved(int from, int to);
    }

    public class ItemHolder {
        public final View view;
        public final Rect bounds;
        public final float alpha;

        public ItemHolder(View view) {
            this.view = view;
            // The bounds and alpha are a snapshot taken at construction; later layout or alpha
            // changes do not update them.
            bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            alpha = view.getAlpha();
        }
    }

    public class DragState {
        public final Rect startBounds;
        public final Rect bounds;
        public final int startX, startY;
        public final BitmapDrawable drawable;
        public final RearrangeLinearLayout owner = RearrangeLinearLayout.this;
        public boolean finished;

        public DragState(Rect bounds, int startX, int startY, BitmapDrawable drawable) {
            // startBounds keeps the original rectangle and bounds is the moving one, so each move
            // starts from the same origin instead of adding offsets together.
            this.startBounds = new Rect(bounds);
            this.bounds = new Rect(bounds);
            this.startX = startX;
            this.startY = startY;
            this.drawable = drawable;
        }

        public void start() {
            moveTo(startX, startY);
        }

        public void moveTo(int x, int y) {
            bounds.set(startBounds);
            // Only the horizontal offset is applied and y is ignored, so the copy slides along the
            // row. Example: startBounds.left 100 and startX 150, then a touch at x 190 moves left
            // to 140.
            bounds.offset(x - startX, 0);
            drawable.setBounds(bounds);
            int[] location = new int[2];
            // The layout's on-screen position is added so the listener gets screen coordinates
            // rather than layout-relative ones.
            getLocationOnScreen(location);
            if (dropListener != null) {
                dropListener.updateDragPosition(location[0] + bounds.left, location[1] + bounds.top,
                        location[0] + bounds.right, location[1] + bounds.bottom);
            }
            // Redrawing lets dispatchDraw paint the copy at its new bounds.
            invalidate();
        }
    }

    /** Scrolls the parent a step at a time while the dragged item is held at its edge. */
    public class AutoScroller implements Runnable {
        public final View scrollView;
        public final boolean forward;

        public AutoScroller(View scrollView, boolean forward) {
            this.scrollView = scrollView;
            this.forward = forward;
        }

        @Override
        public void run() {
            if (!dragging || dragState == null) {
                return;
            }
            // The step is 8 dp per run, for example 16 px at density 2.
            int step = (int) (8 * getResources().getDisplayMetrics().density);
            // visibleLeft is the viewport's left edge in this layout's coordinates. Example:
            // scrollX 300 and left 20 give 280, and the copy is past the right edge when its right
            // side exceeds 280 plus the scroll view's width.
            int visibleLeft = scrollView.getScrollX() - getLeft();
            if (dragState.bounds.right > visibleLeft + scrollView.getWidth() && scrollView.canScrollHorizontally(1)) {
                scrollView.scrollBy(step, 0);
            } else if (dragState.bounds.left < visibleLeft && scrollView.canScrollHorizontally(-1)) {
                scrollView.scrollBy(-step, 0);
            }
            // The runnable re-posts itself every 16 ms. It stops only when dragging is false, when
            // dragState is null, or when endDrag removes it.
            postDelayed(this, 16);
        }
    }

    /**
     * swapIfCrossed reads items by child index, so items must hold one holder per child; each
     * holder's bounds mark a slot position.
     */
    public List<ItemHolder> items = new ArrayList<>();
    public Point touchPoint = new Point();
    /**
     * -1 means no child is being dragged.
     */
    public int dragIndex = -1;
    public DragState dragState;
    public AutoScroller autoScroller;
    public boolean dragging;
    public DropListener dropListener;
    public MoveListener moveListener;
    public boolean dragItemDrawingEnabled = true;
    public ViewGroup parentScrollableView;
    public DragStarter pendingStart;

    public RearrangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragStateListener(DropListener listener) {
        dropListener = listener;
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void setDragItemDrawingEnabled(boolean enabled) {
        dragItemDrawingEnabled = enabled;
    }

    public void setParentScrollableView(ViewGroup view) {
        parentScrollableView = view;
    }

    public ViewGroup getParentScrollableView() {
        return parentScrollableView;
    }

    /**
     * canScrollDown checks direction 1 (scrolling right) and canScrollUp checks direction -1
     * (scrolling left).
     */
    public boolean canScrollDown() {
        return parentScrollableView != null && parentScrollableView.canScrollHorizontally(1);
    }

    public boolean canScrollUp() {
        return parentScrollableView != null && parentScrollableView.canScrollHorizontally(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set((int) event.getX(), (int) event.getY());
                dragIndex = -1;
                pendingStart = new DragStarter(this);
                // Each touch down replaces pendingStart, which runs only if the press is held for
                // the system long-press timeout without being removed below.
                postDelayed(pendingStart, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Moving farther than the touch slop on either axis before a drag begins cancels
                // the pending start, so a moving finger does not start one.
                if (!dragging && (Math.abs(event.getX() - touchPoint.x) > slop || Math.abs(event.getY() - touchPoint.y) > slop)) {
                    removeCallbacks(pendingStart);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(pendingStart);
                break;
            default:
                break;
        }
        // Returning dragging takes the rest of the gesture from the children once a drag is under
        // way; until then they receive touches as usual.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            // Without a drag, touches get the ordinary LinearLayout handling.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The copy is moved before swapIfCrossed so the comparison uses its new centre.
                dragState.moveTo((int) event.getX(), (int) event.getY());
                swapIfCrossed();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /** Swaps the dragged child with a neighbour whose centre the dragged copy's centre passed. */
    public void swapIfCrossed() {
        // Only one neighbour is checked per call, the right one first. Example: dragIndex 2, copy
        // centre 350 and slot 3 centre 300 give target 3, so the child moves from index 2 to index
        // 3 and the listener gets (2, 3). A farther move needs a later event.
        int center = dragState.bounds.centerX();
        int target = dragIndex;
        if (dragIndex + 1 < getChildCount() && center > items.get(dragIndex + 1).bounds.centerX()) {
            target = dragIndex + 1;
        } else if (dragIndex > 0 && center < items.get(dragIndex - 1).bounds.centerX()) {
            target = dragIndex - 1;
        }
        if (target == dragIndex) {
            return;
        }
        View child = getChildAt(dragIndex);
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        // The child is re-added with its own layout params so its size and weight carry over.
        removeViewAt(dragIndex);
        addView(child, target, params);
        // items keeps the slots in place: slot i's bounds stay where child i now is.
        int from = dragIndex;
        dragIndex = target;
        if (moveListener != null) {
            moveListener.onItemMoved(from, target);
        }
    }

    public void endDrag() {
        dragging = false;
        if (autoScroller != null) {
            removeCallbacks(autoScroller);
            autoScroller = null;
        }
        if (dragState != null) {
            // finished lets anything still holding this DragState see that the drag ended, since
            // the field is cleared below.
            dragState.finished = true;
        }
        if (dragIndex != -1) {
            // dragIndex has followed every swap, so it points at the dragged child's current slot.
            getChildAt(dragIndex).setAlpha(1f);
            if (dropListener != null) {
                dropListener.onDragEnded(dragIndex);
                dropListener.showIndicator();
            }
        }
        // Clearing both fields stops dispatchDraw from painting the copy and marks no item as
        // dragged.
        dragState = null;
        dragIndex = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragItemDrawingEnabled && dragState != null) {
            // The copy is drawn after the children so it appears on top of them.
            dragState.drawable.draw(canvas);
        }
    }
}
