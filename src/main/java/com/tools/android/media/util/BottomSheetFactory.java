package com.tools.android.media.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import com.app.common.base.dialog.ConfirmCallback;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.dialog.ConnectionCallback;
import java.util.Locale;

/** The app's dialog helpers and small shared helpers (confirm sheets, the no-connection dialog, file kinds, lerp). */
public class BottomSheetFactory {
    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /** A message with one button that closes it. */
    public static AlertDialog showMessageDialog(Context context, String title, String message, String ok) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(ok, null).show();
    }

    /** Asks a question; the callback gets 1 for the positive button, 0 for the negative one. */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive, String negative, final ConfirmCallback callback) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onButtonClick(1);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onButtonClick(0);
                    }
                }).show();
    }

    /** Opens the system settings page of this app (where the user can grant a permission). */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Builds, without showing, the "no internet connection" dialog; Retry closes it and calls onRetry. */
    public static Dialog createConnectionDialog(Context context, ConnectionCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onRetry();
            }
        });
        return dialog;
    }

    /** Whether the path names a video file, by its extension. */
    public static boolean isVideoFile(String path) {
        return path.toLowerCase(Locale.US).matches(".*\\.(mp4|3gp|mkv|webm|mov)");
    }

    /** Whether the path names an image file that the app can decode, by its extension. */
    public static boolean isSupportedFile(String path) {
        return path.toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|webp|bmp)");
    }

    /** Maps v linearly from inMin..inMax to outMin..outMax. */
    public static float mapRange(float v, float inMin, float inMax, float outMin, float outMax) {
        return outMin + (v - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /** Draws layer over a copy of base with the mode (null = normal) at the given opacity. */
    public static Bitmap blend(Bitmap base, Bitmap layer, PorterDuff.Mode mode, float opacity) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(255 * opacity));
        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        new Canvas(result).drawBitmap(layer, 0, 0, paint);
        return result;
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
