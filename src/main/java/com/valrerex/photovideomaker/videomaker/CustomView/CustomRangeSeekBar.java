/*
 * Draws a track with two round thumbs and lets a drag move whichever thumb is nearer the touch,
 * keeping selectedMin no greater than selectedMax. toX and toValue convert between values in
 * absoluteMin..absoluteMax and pixels, leaving a margin of one thumb radius at each end. Touch
 * events change the selection through move. The listener is told either on every move or once when
 * the finger lifts, depending on notifyWhileDragging.
 */
package com.valrerex.photovideomaker.videomaker.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A bar with two thumbs that pick a range (min..max) of a value span, e.g. milliseconds of a song. */
public class CustomRangeSeekBar extends View {

    public interface RangeChangeListener {
        void onRangeSeekBarValuesChanged(CustomRangeSeekBar bar, Object minValue, Object maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float absoluteMin = 0f;
    private float absoluteMax = 100f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    private int pressedThumb; // 0 none, 1 min, 2 max
    private boolean notifyWhileDragging;
    private RangeChangeListener listener;

    public CustomRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setRangeValues(Float min, Float max) {
        // A new range also resets the selection to the whole range.
        absoluteMin = selectedMin = min;
        absoluteMax = selectedMax = max;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    private float toX(float value) {
        float span = absoluteMax - absoluteMin;
        // Example: range 0..100, width 500 and radius 24 give value 50 at x = 24 + 0.5 × 452 =
        // 250. An empty span puts both thumbs at the left margin.
        return thumbRadius + (span == 0 ? 0 : (value - absoluteMin) / span) * (getWidth() - 2 * thumbRadius);
    }

    private float toValue(float x) {
        float fraction = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        // The fraction is clamped to 0..1, so touches beyond either end give absoluteMin or
        // absoluteMax.
        return absoluteMin + Math.max(0f, Math.min(1f, fraction)) * (absoluteMax - absoluteMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is three thumb radii, which leaves room around the circles.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(255, 64, 129));
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        paint.setColor(pressedThumb == 1 ? Color.DKGRAY : Color.rgb(63, 81, 181));
        canvas.drawCircle(toX(selectedMin), y, thumbRadius, paint);
        paint.setColor(pressedThumb == 2 ? Color.DKGRAY : Color.rgb(63, 81, 181));
        canvas.drawCircle(toX(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer to x is picked. Because the comparison is strict, a tie goes to
                // the max thumb.
                pressedThumb = Math.abs(x - toX(selectedMin)) < Math.abs(x - toX(selectedMax)) ? 1 : 2;
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the gesture while a thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                move(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                invalidate();
                // Without live notification, the listener hears the final values once, on lift or
                // cancel.
                if (!notifyWhileDragging && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
                }
                return true;
            default:
                return false;
        }
    }

    private void move(float x) {
        float value = toValue(x);
        if (pressedThumb == 1) {
            // Each thumb is clamped against the other, so the min thumb stops at the max thumb and
            // the max thumb stops at the min thumb.
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        if (notifyWhileDragging && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
        }
    }
}
