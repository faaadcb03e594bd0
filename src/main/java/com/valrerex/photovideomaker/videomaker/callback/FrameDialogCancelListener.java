/*
 * Cancel in the frame-ratio dialog: it closes the dialog and moves the feature strip back onto the
 * tab that is still current.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.app.Dialog;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

/** Cancel in the "Frame is 1:1 only" dialog: the strip goes back to the current tab. */
public class FrameDialogCancelListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final Dialog dialog;

    public FrameDialogCancelListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The current feature's index in the strip becomes the centred one, so the strip's record
        // matches the tab actually shown.
        activity.featureSelector.lastCenteredIndex = activity.featureSelector.features.indexOf(activity.currentFeature);
        // Centring is posted to the scroll view, so it runs on a later pass of the main thread
        // after this click returns.
        activity.featureSelector.scrollView.post(new Runnable() {
            @Override
            public void run() {
                activity.featureSelector.centerItem(activity.featureSelector.lastCenteredIndex);
            }
        });
    }
}
