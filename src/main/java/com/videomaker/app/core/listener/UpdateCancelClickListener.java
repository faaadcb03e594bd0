/*
 * Reaches the dialog through the splash activity's updateDialog field when clicked, so that field
 * must be set before the button shows; no update starts.
 */
package com.videomaker.app.core.listener;

import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.SplashActivity;

/** "Cancel" on the update dialog closes it. */
public class UpdateCancelClickListener implements View.OnClickListener {
    public final SplashActivity activity;

    public UpdateCancelClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateDialog.dismiss();
    }
}
