/*
 * Tracks the angle from pointer 0 to pointer 1 across events and sends each change to the
 * callback. lastAngle is NaN while no pair is being tracked, so the first two-finger event only
 * sets the base angle.
 */
package app.ui;

import android.view.MotionEvent;

/** Two-finger rotation detector: reports the change of the angle between the first two pointers. */
public class GestureHelper {
    private final GestureCallback callback;
    private float lastAngle = Float.NaN;

    public GestureHelper(GestureCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Resetting here when a pointer lifts keeps a new pair from jumping by the old angle.
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = Float.NaN;
            return false;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (!Float.isNaN(lastAngle)) {
            // The reported value is positive when the angle falls: 30 degrees followed by 20
            // degrees reports 10.
            callback.onRotate(lastAngle - angle);
        }
        lastAngle = angle;
        return true;
    }

    public interface GestureCallback {
        void onRotate(float deltaDegrees);
    }
}
