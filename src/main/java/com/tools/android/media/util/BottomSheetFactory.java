package com.tools.android.media.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.dialog.ConnectionCallback;

/** The app's dialog helpers and small shared helpers (confirm sheets, the no-connection dialog, file kinds, lerp). */
public class BottomSheetFactory {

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
    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /** The light-to-dark colours of a tile label's gradient. */
    public static int[] createGradientColors(int textSize) {
        return new int[]{Color.WHITE, Color.rgb(0xDD, 0xDD, 0xDD)};
    }

    /** Swaps the editor's bottom panel: the new one fades in, the old one fades out and goes. */
    public static void swapPanels(View scroller, final RelativeLayout container, final View oldView, View newView) {
        newView.setAlpha(0f);
        newView.animate().alpha(1f).setDuration(200).start();
        oldView.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                container.removeView(oldView);
            }
        }).start();
    }
}
