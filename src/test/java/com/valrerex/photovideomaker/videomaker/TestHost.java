package com.valrerex.photovideomaker.videomaker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The device's part that Robolectric leaves out: the content server on this machine, the connectivity broadcasts, time passing. */
public final class TestHost {
    private static HttpServer server;

    private TestHost() {
    }

    /** Starts the content-server stand-in once per JVM, on the port that remote_config_defaults.xml names. */
    public static synchronized void startContentServer() throws Exception {
        if (server == null) {
            try {
                server = contentserver.ContentServer.start(8089, Paths.get("stubs/content-server"));
            } catch (java.net.BindException e) {
                // Already serving: a test class with another Robolectric config loads its own copy of this class.
            }
        }
    }

    /** Starts the content server and points the app at it: its GraphQL url, user secret and asset url. */
    public static ThisApplication useContentServer() throws Exception {
        startContentServer();
        ThisApplication app = (ThisApplication) RuntimeEnvironment.getApplication();
        ThisApplication.baseUrl = "http://127.0.0.1:8089/v1/graphql";
        app.setUserSecret("local-secret");
        app.setAssetUrl("http://127.0.0.1:8089/assets/");
        return app;
    }

    /** Writes the ad config the splash saves: the placements as JSON. */
    public static void setAdData(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ThisAppPreference", 0).edit().putString("ad_data", json).commit();
    }

    /** Sets the device online or offline and sends the sticky connectivity broadcast a device sends. */
    public static void setOnline(boolean online) {
        setNetwork(online);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Sets the device online or offline, with no broadcast yet. */
    public static void setNetwork(boolean online) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Lets the main looper run for the given time, with real waits so that background threads (network, files) can answer. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for stepMs at a time, up to tries times, until done holds (checked before each step). */
    public static void runUntil(BooleanSupplier done, int tries, long stepMs) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            run(stepMs);
        }
    }

    /** Saves a PNG of the activity's decor view. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream os = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** The device's media store: the audio and images tables, each read and written through its EXTERNAL_CONTENT_URI. */
    public static class MediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, _display_name TEXT, duration INTEGER, is_music INTEGER)");
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        /** content://media/external/audio/media reads "audio", content://media/external/images/media reads "images". */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
