package com.valrerex.photovideomaker.videomaker.engine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the preview phase: the ticker's listener starts the next one, after the ending animator
 * has finished its own work.
 */
public class TickEndListener extends AnimatorListenerAdapter {
    private final FrameTicker ticker;

    public TickEndListener(FrameTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ticker.handler.post(new Runnable() {
            @Override
            public void run() {
                FrameTicker.OnCycleListener listener = ticker.cycleListener;
                if (listener != null) listener.onCycleEnd();
            }
        });
    }
}
