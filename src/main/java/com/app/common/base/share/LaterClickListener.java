package com.app.common.base.share;

import android.app.Dialog;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.ShareAndSavePage.ShareActivity;

/** Rate dialog's "no thanks" button: closes the dialog; it comes back the next time the screen opens. */
public class LaterClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public LaterClickListener(ShareActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
