/*
 * Forwards each ValueAnimator frame's animated fraction, 0 to 1, to the FrameTicker's current
 * cycle listener.
 */
package com.valrerex.photovideomaker.videomaker.engine;

import android.animation.ValueAnimator;

/** Hands each preview animation step to the ticker's listener. */
public class TickUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FrameTicker ticker;

    public TickUpdateListener(FrameTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Read once into a local because the field is volatile and may be cleared between the
        // check and the call.
        FrameTicker.OnCycleListener listener = ticker.cycleListener;
        if (listener != null) listener.onUpdate(animation.getAnimatedFraction());
    }
}
