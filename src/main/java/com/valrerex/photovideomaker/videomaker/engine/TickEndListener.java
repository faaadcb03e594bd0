package com.valrerex.photovideomaker.videomaker.engine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Ends the preview phase: the ticker's listener starts the next one. */
public class TickEndListener extends AnimatorListenerAdapter {
    private final FrameTicker ticker;

    public TickEndListener(FrameTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        FrameTicker.OnCycleListener listener = ticker.cycleListener;
        if (listener != null) listener.onCycleEnd();
    }
}
