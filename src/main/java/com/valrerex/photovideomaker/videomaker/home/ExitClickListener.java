package com.valrerex.photovideomaker.videomaker.home;

import android.app.Dialog;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;

/** Exit of the exit dialog: closes the dialog and leaves the app. */
public class ExitClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final Dialog dialog;

    public ExitClickListener(HomeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.finishAffinity();
    }
}
