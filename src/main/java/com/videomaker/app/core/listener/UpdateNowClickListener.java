/*
 * Keeps the AppUpdateInfo from the check that found the update, so the click can start the flow
 * with that same info right after closing the dialog.
 */
package com.videomaker.app.core.listener;

import android.view.View;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.valrerex.photovideomaker.videomaker.activity.SplashActivity;

/** "Update" on the update dialog closes it and starts the immediate update flow. */
public class UpdateNowClickListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final AppUpdateInfo updateInfo;

    public UpdateNowClickListener(SplashActivity activity, AppUpdateInfo updateInfo) {
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(View view) {
        activity.updateDialog.dismiss();
        // The second argument is passed on unchanged to the activity's startUpdateFlow, which
        // decides what it selects.
        activity.startUpdateFlow(updateInfo, 1);
    }
}
