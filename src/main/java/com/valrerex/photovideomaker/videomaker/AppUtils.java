package com.valrerex.photovideomaker.videomaker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.tools.android.media.util.BottomSheetFactory;

import org.json.JSONObject;

import app.media.format.AspectPreset;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    private static File assetDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** The root of the saved creations ("memories"): one folder per creation, holding its video and info.txt. */
    public static File getMemoriesDir(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "memories");
        dir.mkdirs();
        return dir;
    }

    /** The aspect preset of a saved creation: the "preset" code in its info.txt, FREE_STYLE when there is none. */
    public static AspectPreset readPreset(File folder) {
        try {
            String text = new String(Files.readAllBytes(new File(folder, "info.txt").toPath()), StandardCharsets.UTF_8);
            return AspectPreset.fromCode(new JSONObject(text).optInt("preset", AspectPreset.FREE_STYLE.code));
        } catch (Exception e) {
            return AspectPreset.FREE_STYLE;
        }
    }

    /** Whether the folder holds a video file. */
    public static boolean hasVideo(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (BottomSheetFactory.isVideoFile(file.getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** Milliseconds as "mm:ss". */
    public static String formatDuration(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void applyButtonStyle(Context context, Button button) {
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setAllCaps(false);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
