/*
 * Robolectric tests, with native graphics, of the animated photo preview and its frame export.
 * play() builds a 200 x 200 AnimationView beside the thumb, duration text and watermark views that
 * the listener hands out. It then feeds in three solid-colour photos and an AnimationModel, and
 * runs 300 ms. The Choreographer is paused with a 40 ms frame delay, so frames advance only as
 * TestHost.run moves the main looper's clock. Tests tell which photo shows by reading pixel
 * colours from captureBitmap. The listener callbacks fill progress and shown, and the export test
 * drives the view's video mode frame by frame.
 */
package com.valrerex.photovideomaker.videomaker.VideoAnimation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.editor.WatermarkHolder;
import com.valrerex.photovideomaker.videomaker.engine.AnimationModel;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationViewTest {
    /**
     * Photo i is filled with COLORS[i], so red, green and blue mark photos 0, 1 and 2 in every
     * pixel check.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    Activity activity;
    AnimationView view;
    /**
     * Filled by onProgress and onImageShown; play() never clears these lists, so they build up
     * over all plays within one test.
     */
    final List<Float> progress = new ArrayList<>();
    final List<Integer> shown = new ArrayList<>();

    @Before
    public void framesFollowTheClock() {
        // Paused, the choreographer fires frame callbacks only as looper time passes, one every 40
        // ms, so animation time follows the fake clock and not wall time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(40));
    }

    /** The editor's frame: the thumb, the duration text, the watermark and the preview, 200 x 200. */
    AnimationView play(int animationId, int direction, boolean motion) throws Exception {
        // Each call builds a new bare activity; the view reaches the thumb and duration text
        // through the listener's getActivity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        final ImageView thumb = new ImageView(activity);
        // These ids let the view find the thumb and duration text; the tests later expect the
        // thumb to be GONE and the text set.
        thumb.setId(R.id.animation_thumb);
        final TextView durationText = new TextView(activity);
        durationText.setId(R.id.video_animation_duration_text);
        final WatermarkHolder watermark = new WatermarkHolder();
        watermark.watermarkView = new View(activity);
        root.addView(thumb);
        root.addView(durationText);
        root.addView(watermark.watermarkView, new FrameLayout.LayoutParams(50, 50));
        view = new AnimationView(activity, null);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        Bitmap[] photos = new Bitmap[3];
        for (int i = 0; i < 3; i++) {
            photos[i] = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            photos[i].eraseColor(COLORS[i]);
        }
        // animationId picks the transition and animationSubId its variant; motionEnabled turns
        // zoom and pan on, as motionZoomsAndPansOnlyWhenOn checks.
        AnimationModel model = new AnimationModel();
        model.animationId = animationId;
        model.animationSubId = direction;
        model.motionEnabled = motion;
        view.setAnimationListener(new AnimationView.AnimationListener() {
            public Activity getActivity() { return activity; }
            public void onProgress(AnimationView v, float p) { progress.add(p); }
            public WatermarkHolder getWatermarkHolder() { return watermark; }
            public void onImageShown(int index) { shown.add(index); }
        });
        // Photos and model are set before prepare(), and the layout listener is attached after it;
        // the 300 ms run lets layout and the first frames happen.
        view.setAnimatingBitmaps(photos);
        view.setAnimationModel(model);
        view.prepare();
        view.attachLayoutListener();
        TestHost.run(300);
        return view;
    }

    int pixel(int x, int y) {
        // Captures a new 200 x 200 bitmap on each call, so every read sees the current frame.
        return view.captureBitmap(200, 200).getPixel(x, y);
    }

    @Test
    public void playsEachPhotoInTurnWithItsTransition() throws Exception {
        // Three photos with no motion give "00:05" in the duration text, and starting playback
        // hides the thumb.
        play(1, 2, false); // move left
        assertEquals(Color.RED, pixel(100, 100));
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.video_animation_duration_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.animation_thumb).getVisibility());

        // At 1275 ms after setup the left edge is still red and the right edge already green, so
        // photo 1 comes in from the right; shown has recorded index 1 by then.
        TestHost.run(1275); // half way through the first transition
        Bitmap frame = view.captureBitmap(200, 200);
        // Saves the mid-transition frame as a PNG under target so it can be inspected by eye.
        try (FileOutputStream out = new FileOutputStream("target/animation-mid-transition.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Color.RED, frame.getPixel(20, 100));
        assertEquals(Color.GREEN, frame.getPixel(180, 100));
        assertEquals(1, (int) shown.get(0));

        // Further runs reach green, then blue, then red again, so the cycle wraps around; progress
        // has gone above 0.9 somewhere in that cycle.
        TestHost.run(700);
        assertEquals(Color.GREEN, pixel(100, 100));
        TestHost.run(1700);
        assertEquals(Color.BLUE, pixel(100, 100));
        TestHost.run(2000); // the last photo leads back to the first
        assertEquals(Color.RED, pixel(100, 100));
        assertTrue(Collections.max(progress) > 0.9f);
    }

    @Test
    public void everyTransitionShowsBothPhotosHalfWay() throws Exception {
        // Pairs of animationId and variant. Each one is played, paused, set to run backward and
        // fixed at progress 0.5 through the controller, so no clock is involved.
        int[][] transitions = {{1, 1}, {2, 3}, {3, 0}, {5, 1}, {7, 0}, {8, 0}, {9, 0}, {10, 0}, {11, 0},
                {12, 1}, {15, 0}, {16, 0}, {17, 0}, {18, 0}, {19, 0}, {20, 0}, {23, 0}, {25, 0},
                {27, 0}, {29, 0}, {30, 0}, {32, 0}};
        for (int[] transition : transitions) {
            play(transition[0], transition[1], false);
            view.pause();
            view.controller.forward = false;
            view.controller.updateFrame(0.5f);
            Bitmap frame = view.captureBitmap(200, 200);
            boolean red = false, green = false;
            // Samples every fourth pixel starting at 2. A pixel counts as red only with red above
            // 100 and green below 60, and the other way round for green, so a blend of the two
            // counts as neither.
            for (int x = 2; x < 200; x += 4) {
                for (int y = 2; y < 200; y += 4) {
                    int c = frame.getPixel(x, y);
                    red |= Color.red(c) > 100 && Color.green(c) < 60;
                    green |= Color.green(c) > 100 && Color.red(c) < 60;
                }
            }
            // The message names the animationId whose half-way frame lacked one of the two photos.
            assertTrue("transition " + transition[0] + " shows both photos", red && green);
        }
    }

    @Test
    public void tapPausesOnTheCurrentPhotoAndResumes() throws Exception {
        play(0, 0, false);
        TestHost.run(1000);
        view.pause();
        // After pause() the view's state reads 2.
        assertEquals(2, view.state);
        assertEquals(Color.RED, pixel(100, 100)); // back at the start of the current photo
        // Two more seconds while paused leave the frame on red. After resume, 2100 ms is enough to
        // reach green.
        TestHost.run(2000);
        assertEquals(Color.RED, pixel(100, 100));
        view.resume();
        TestHost.run(2100);
        assertEquals(Color.GREEN, pixel(100, 100));
    }

    @Test
    public void seekShowsTheChosenPhoto() throws Exception {
        play(0, 0, false);
        view.pause();
        // While paused, seekToImage(2) draws blue at once and updates the current index. Index 3
        // is past the last of the three photos, so the frame stays the same.
        view.seekToImage(2);
        assertEquals(Color.BLUE, pixel(100, 100));
        assertEquals(2, view.getCurrentlyShownImageIndex());
        view.seekToImage(3); // out of range: ignored
        assertEquals(Color.BLUE, pixel(100, 100));
    }

    @Test
    public void motionZoomsAndPansOnlyWhenOn() throws Exception {
        play(0, 0, true);
        TestHost.run(1500);
        // With motion on, 1500 ms is enough for mainView to scale above 1.01. With it off, the
        // scale stays exactly 1.
        assertTrue(view.mainView.getScaleX() > 1.01f);
        play(0, 0, false);
        TestHost.run(1500);
        assertEquals(1f, view.mainView.getScaleX(), 0f);
    }

    @Test
    public void exportDrawsEveryFrameOnceWaitingForEachCaptureThenFinishes() throws Exception {
        // frames[0] counts captures released by the delayed runnable; frames[1] counts onFinished
        // calls.
        final int[] frames = {0, 0};
        final Handler main = new Handler(Looper.getMainLooper());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new AnimationView(activity, null);
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Video mode and the 10 fps rate are set before prepare(), which works out getTotalFrames
        // from them and the two photos.
        view.setForVideo(true);
        view.setFrameRate(10f);
        view.setAnimatingBitmaps(new Bitmap[]{photo, photo});
        view.setVideoListener(new AnimationView.VideoListener() {
            public void onProgress() {
                // as the render screen does: hold the ticker while the frame is captured
                view.setVideoUpdateHeld(true);
                main.postDelayed(new Runnable() {
                    public void run() {
                        frames[0]++;
                        view.setVideoUpdateHeld(false);
                    }
                }, 30);
            }

            public void onFinished() {
                frames[1]++;
            }
        });
        view.prepare();
        assertEquals(32, view.getTotalFrames()); // 2 photos x (8 + 8) frames at 10 fps
        view.attachLayoutListener();
        // Steps up to 60 times, 300 ms each, until onFinished has run. Then there must have been
        // exactly 32 captures and a single finish.
        TestHost.runUntil(() -> frames[1] != 0, 60, 300);
        assertEquals(32, frames[0]);
        assertEquals(1, frames[1]);
    }

    @Test
    public void musicWhoseLengthCantBeReadIsNeitherPlayedNorExported() throws Exception {
        // No layout or listener here: only prepare() runs, which is where the music's length is
        // read.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AnimationView(activity, null);
        AnimationModel model = new AnimationModel();
        model.music = new VideoProject();
        model.music.type = 2;
        model.music.downloaded = true;
        // Nothing exists at this path, so the length can't be read and hasMusic() is false.
        model.music.localPath = activity.getFilesDir() + "/missing.mp3";
        view.setAnimatingBitmaps(new Bitmap[]{Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)});
        view.setAnimationModel(model);
        view.prepare();
        assertFalse(view.hasMusic());
        // the chosen music still counts as motion on this first prepare: four phases of 0.85 s + 0.85 s
        assertEquals(6.8f, view.getDuration(), 0.01f);
    }
}
