/*
 * Holds the splash activity only to reach its appUpdateManager at click time; completeUpdate asks
 * Play Core to install the update it has already downloaded.
 */
package com.videomaker.app.core.listener;

import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.SplashActivity;

/** The snackbar's RESTART action installs the downloaded update. */
public class RestartUpdateClickListener implements View.OnClickListener {
    public final SplashActivity activity;

    public RestartUpdateClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.appUpdateManager.completeUpdate();
    }
}
