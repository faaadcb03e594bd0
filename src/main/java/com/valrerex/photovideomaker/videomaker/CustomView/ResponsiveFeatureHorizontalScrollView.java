/*
 * Tracks a horizontal scroll view's touches and scroll changes and tells a listener about them. It
 * reports 1 when the user starts dragging the view, 2 and then 0 when movement after the lift has
 * stopped, and every new scroll position. The moved flag links these steps: the first scroll
 * change while touching sets it, a lift with moved set posts settleCheck, and settleCheck clears
 * it.
 */
package com.valrerex.photovideomaker.videomaker.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports its scrolling: state 1 while the finger drags it, state 2
 * once the scroll has come to rest after the finger left, then 0.
 */
public class ResponsiveFeatureHorizontalScrollView extends HorizontalScrollView {
    public interface ScrollChangeListener {
        void onScrollStateChanged(ResponsiveFeatureHorizontalScrollView scrollView, int state);

        void onScrolled(ResponsiveFeatureHorizontalScrollView scrollView, int x, int y);
    }

    public ScrollChangeListener scrollListener;
    public int lastScrollX;
    public boolean moved, touching;
    /**
     * Polls every 50 ms and reports rest once the scroll position is the same on two polls in a
     * row, which covers any fling after the lift.
     */
    public final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() != lastScrollX) {
                lastScrollX = getScrollX();
                postDelayed(this, 50);
            } else {
                moved = false;
                report(2);
                report(0);
            }
        }
    };

    public ResponsiveFeatureHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollChangeListener listener) {
        scrollListener = listener;
    }

    public void report(int state) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels a pending check. moved stays true, so state 1 is not
                // reported again and the next lift starts a fresh check.
                removeCallbacks(settleCheck);
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (moved) {
                    // -1 differs from any scroll position of 0 or more, so the first poll only
                    // records the position, and at least two polls 50 ms apart are needed.
                    lastScrollX = -1;
                    postDelayed(settleCheck, 50);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll changes with no finger down never report state 1.
        if (touching && !moved) {
            moved = true;
            report(1);
        }
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t);
        }
    }
}
