package com.valrerex.photovideomaker.videomaker;

import android.content.Context;

import java.io.File;

/** The app's static helpers: asset folders, files, permissions, network and screen. */
public class AppUtils {

    public static File getFrameDir(Context context) {
        return assetDir(context, "frames");
    }

    public static File getMusicDir(Context context) {
        return assetDir(context, "music");
    }

    public static File getEffectDir(Context context) {
        return assetDir(context, "effects");
    }

    public static File getTransitionDir(Context context) {
        return assetDir(context, "transitions");
    }

    /** Milliseconds as "mm:ss". */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static File assetDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
