package com.valrerex.photovideomaker.videomaker;

import android.view.MotionEvent;
import android.view.View;

/** Press feedback for buttons: the view shrinks and dims while it is held. The touch goes on to the click listener. */
public class TouchEffectListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(0.92f).scaleY(0.92f).alpha(0.7f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(100).start();
                break;
            default:
                break;
        }
        return false;
    }
}
