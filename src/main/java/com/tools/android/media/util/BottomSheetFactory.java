package com.tools.android.media.util;

import android.app.Dialog;
import android.content.Context;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.dialog.ConnectionCallback;

/** The app's dialog helpers and small shared helpers (confirm sheets, the no-connection dialog, file kinds, lerp). */
public class BottomSheetFactory {

    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /** Builds, without showing, the "no internet connection" dialog; Retry closes it and calls onRetry. */
    public static Dialog createConnectionDialog(Context context, ConnectionCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onRetry();
        });
        return dialog;
    }
}
