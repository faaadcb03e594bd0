/*
 * When the premium dialog is closed, each setting whose pending flag is set is copied from the
 * activity's saved settings back into renderModel. That covers theme, animation id and sub-id, and
 * frame effect. The dialog is then dismissed.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.app.Dialog;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

/** Closes the premium dialog without the item: the preview model takes the current choices back. */
public class PremiumCloseListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final Dialog dialog;

    public PremiumCloseListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only the pending kinds are reverted, and the pending flags themselves are left
        // unchanged.
        if (activity.pendingFrameSelected) {
            activity.renderModel.theme = activity.settings.theme;
        }
        if (activity.pendingAnimationSelected) {
            activity.renderModel.animationId = activity.settings.animationId;
            activity.renderModel.animationSubId = activity.settings.animationSubId;
        }
        if (activity.pendingFilterSelected) {
            activity.renderModel.frameEffect = activity.settings.frameEffect;
        }
        dialog.dismiss();
    }
}
