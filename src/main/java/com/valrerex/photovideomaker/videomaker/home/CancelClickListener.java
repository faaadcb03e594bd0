package com.valrerex.photovideomaker.videomaker.home;

import android.app.Dialog;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;

/** Cancel of the exit dialog: closes the dialog and stays. */
public class CancelClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public CancelClickListener(HomeActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
