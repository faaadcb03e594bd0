/*
 * Finishes the slider reset: when its animation ends, it writes every default into the fragment's
 * values, refreshes the preview and turns input back on, which the reset click had turned off.
 */
package image.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ResetAnimationListener extends AnimatorListenerAdapter {
    public final AdjustmentFragment fragment;

    public ResetAnimationListener(AdjustmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        AdjustmentFragment.resetValues(this.fragment.adjustmentValues);
        this.fragment.updatePreview();
        this.fragment.activity.setInputEnabled(true);
    }
}
