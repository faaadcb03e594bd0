/*
 * Back dismisses the update dialog and finishes the splash activity, so declining the update by
 * key ends the app's start.
 */
package com.videomaker.app.core.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valrerex.photovideomaker.videomaker.activity.SplashActivity;

/** Back on the non-cancelable update dialog closes it and leaves the app. */
public class UpdateDialogKeyListener implements DialogInterface.OnKeyListener {
    public final SplashActivity activity;

    public UpdateDialogKeyListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.finish();
        }
        // Returning true for every key, Back or not, consumes them all, so the dialog's own key
        // handling never runs.
        return true;
    }
}
