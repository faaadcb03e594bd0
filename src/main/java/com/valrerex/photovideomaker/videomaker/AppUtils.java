package com.valrerex.photovideomaker.videomaker;

import android.content.Context;

import java.io.File;
import java.util.Locale;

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

    /** The folder where the app writes its own results, e.g. the picked song's clip. */
    public static File getOutputDirectory(Context context) {
        return assetDir(context, "output");
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** A duration in ms as "mm:ss", or "h:mm:ss" when it has hours or withHours is set. */
    public static String formatDuration(long ms, boolean withHours) {
        long seconds = ms / 1000;
        if (withHours || seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static File assetDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
