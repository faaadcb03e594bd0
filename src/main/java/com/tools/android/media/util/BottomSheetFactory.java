package com.tools.android.media.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.app.common.base.dialog.ConfirmCallback;

/** The app's dialog helpers and small shared helpers (confirm sheets, the no-connection dialog, file kinds, lerp). */
public class BottomSheetFactory {

    /** Shows a two-button dialog; the callback gets 1 for the positive button and 0 for the negative one. */
    public static void showConfirmDialog(Context context, String title, String msg, String pos, String neg, ConfirmCallback callback) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(pos, (dialog, which) -> callback.onButtonClick(1))
                .setNegativeButton(neg, (dialog, which) -> callback.onButtonClick(0))
                .setCancelable(false).show();
    }

    public static float lerp(float start, float end, float t) {
        return start + (end - start) * t;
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
}
