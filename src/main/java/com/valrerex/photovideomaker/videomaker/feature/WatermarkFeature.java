/*
 * Controls the preview watermark's visibility and pulse. Visibility changes only when updateState
 * runs with refreshPending set. startAnimation pulses the alpha between 1 and 0.6 until the
 * animator is stopped.
 */
package com.valrerex.photovideomaker.videomaker.feature;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.valrerex.photovideomaker.videomaker.editor.WatermarkHolder;

/** The watermark over the preview: shown and pulsing only in preview-only mode. */
public class WatermarkFeature extends WatermarkHolder {
    public ValueAnimator animator;
    public boolean refreshPending;
    public boolean previewOnly;

    public WatermarkFeature(FrameLayout watermarkView) {
        this.watermarkView = watermarkView;
    }

    public void updateState() {
        // The flag is cleared first, so each requested refresh applies once. previewOnly decides
        // whether the watermark is shown or gone.
        if (refreshPending) {
            refreshPending = false;
            watermarkView.setVisibility(previewOnly ? View.VISIBLE : View.GONE);
        }
    }

    public void startAnimation() {
        // Full opacity down to 0.6 over 800 ms, then back again, repeating without end.
        animator = ValueAnimator.ofFloat(1f, 0.6f);
        animator.setDuration(800);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                watermarkView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
