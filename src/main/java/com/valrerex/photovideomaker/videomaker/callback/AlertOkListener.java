/*
 * Dismisses the editor's alert when OK is pressed; the stored activity is not used in the click.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.content.DialogInterface;

import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

/** OK in the editor's alert: closes it. */
public class AlertOkListener implements DialogInterface.OnClickListener {
    public final VideoEditActivity activity;

    public AlertOkListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
