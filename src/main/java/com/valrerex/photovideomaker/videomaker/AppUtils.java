package com.valrerex.photovideomaker.videomaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Point screenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** False when the process was restarted on an inner screen: the splash has not set the app up. */
    public static boolean isAppReady(Activity activity) {
        return ThisApplication.getInstance() != null && ThisApplication.baseUrl != null;
    }

    /** How far the scroll view can scroll: its content's width less its own, never below 0. */
    public static int maxScrollX(HorizontalScrollView scrollView) {
        if (scrollView.getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, scrollView.getChildAt(0).getWidth() - scrollView.getWidth());
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursive(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** The view's bounds in window coordinates. */
    public static Rect getViewBounds(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** Moves the view so that its top-left corner lies at (x, y) in window coordinates. */
    public static void setPosition(View view, int x, int y) {
        Rect bounds = getViewBounds(view);
        view.setX(view.getX() + x - bounds.left);
        view.setY(view.getY() + y - bounds.top);
    }

    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Writes one JSON object {keys[i]: values[i]} to the file. */
    public static void writeJson(String[] keys, String[] values, File file) throws IOException {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            object.addProperty(keys[i], values[i]);
        }
        Files.write(file.toPath(), object.toString().getBytes(StandardCharsets.UTF_8));
    }
}
