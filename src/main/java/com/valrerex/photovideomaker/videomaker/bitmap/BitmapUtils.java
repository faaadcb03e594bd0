package com.valrerex.photovideomaker.videomaker.bitmap;

import android.graphics.Bitmap;

/** Scales a photo to cover a frame, then cuts the frame out of its centre. */
public class BitmapUtils {
    /** The bitmap scaled, keeping its shape, so that it covers width x height. */
    public static Bitmap resizeBitmap(Bitmap source, int width, int height) {
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        return Bitmap.createScaledBitmap(source, Math.max(width, Math.round(source.getWidth() * scale)),
                Math.max(height, Math.round(source.getHeight() * scale)), true);
    }

    /** The centre width x height of resized, a new bitmap. */
    public static Bitmap cropBitmap(Bitmap source, Bitmap resized, int width, int height) {
        return Bitmap.createBitmap(resized, (resized.getWidth() - width) / 2, (resized.getHeight() - height) / 2, width, height).copy(Bitmap.Config.ARGB_8888, true);
    }
}
