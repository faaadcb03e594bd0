package com.valrerex.photovideomaker.videomaker.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.ThisApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.ArrayList;

import app.gallery.core.common.picker.SelectedPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditActivityTest {
    static final int[] COLORS = {Color.RED, Color.rgb(0, 160, 0), Color.BLUE};

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(40));
        TestHost.startContentServer();
        ThisApplication app = (ThisApplication) RuntimeEnvironment.getApplication();
        ThisApplication.baseUrl = "http://127.0.0.1:8089/v1/graphql";
        app.setUserSecret("local-secret");
        app.setAssetUrl("http://127.0.0.1:8089/assets/");
        app.getSharedPreferences("ThisAppPreference", 0).edit().putString("base_url", ThisApplication.baseUrl)
                .putString("user_secret", "local-secret").putString("asset_url", "http://127.0.0.1:8089/assets/").putString("ad_data", "[]").apply();
        ThisApplication.frameWidth = 640;
        ThisApplication.frameHeight = 640;
        PhotoSelectionActivity.selectedPhotos = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            SelectedPhoto photo = new SelectedPhoto("photo" + i + ".jpg", "photo" + i, null);
            photo.bitmap = photo(COLORS[i], i);
            PhotoSelectionActivity.selectedPhotos.add(photo);
        }
    }

    static Bitmap photo(int color, int index) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(100 + 100 * index, 150, 60, paint);
        return bitmap;
    }

    VideoEditActivity open(boolean online) throws Exception {
        TestHost.setOnline(online);
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class).setup();
        TestHost.run(1500);
        return controller.get();
    }

    @Test
    public void opensOnTheSelectionAndPlaysThePreview() throws Exception {
        VideoEditActivity editor = open(true);
        assertEquals(3, editor.originalBitmaps.length);
        assertEquals(640, editor.originalBitmaps[0].getWidth());
        assertNotNull(editor.currentFeatureView);
        TestHost.run(1000);
        TestHost.screenshot(editor, "target/editor.png");
        editor.animationView.performClick();
        assertTrue(editor.animationPaused);
        editor.animationView.performClick();
        assertEquals(false, editor.animationPaused);
    }
}
