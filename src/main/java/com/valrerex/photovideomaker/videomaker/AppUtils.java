package com.valrerex.photovideomaker.videomaker;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.media.format.AspectPreset;
import com.google.gson.JsonObject;
import com.tools.android.media.util.BottomSheetFactory;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import org.json.JSONObject;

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

    /** The folder where the app writes its own results, e.g. the picked song's clip. */
    public static File getOutputDirectory(Context context) {
        return assetDir(context, "output");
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

    /** The storage permissions that reading the user's photos needs on this Android version. */
    public static String[] storagePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermissions(context, storagePermissions());
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, storagePermissions(), requestCode);
    }

    /** The auto-start settings screens of the phone makers that have one. */
    private static final ComponentName[] AUTO_START_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
    };

    /** Whether this phone has an auto-start settings screen; with open, that screen is started too. */
    public static boolean isAutoStartAvailable(Context context, boolean open) {
        for (ComponentName screen : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                if (open) {
                    context.startActivity(intent);
                }
                return true;
            }
        }
        return false;
    }

    public static void applyButtonStyle(Context context, Button button) {
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setAllCaps(false);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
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

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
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
            String text = readText(new File(folder, "info.txt"));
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

    /** Milliseconds as "mm:ss". */
    public static String formatDuration(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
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
        try (InputStream in = new FileInputStream(file)) {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        }
    }

    /** Everything left in the stream, which stays open. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes one JSON object {keys[i]: values[i]} to the file. */
    public static void writeJson(String[] keys, String[] values, File file) throws IOException {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            object.addProperty(keys[i], values[i]);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(object.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The folder of one creation, named by its session. */
    public static File getMemoryDir(Context context, String name) {
        File dir = new File(getMemoriesDir(context), name);
        dir.mkdirs();
        return dir;
    }

    /** A bitmap of the view as it is drawn now. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Buttons keep the theme's font; the call marks where the app styles its dialog buttons. */
    public static void applyFont(Context context, Button button) {
        button.setAllCaps(false);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
