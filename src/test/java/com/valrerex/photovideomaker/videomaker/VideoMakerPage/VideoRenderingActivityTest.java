/*
 * Robolectric tests that run the render screen from start to finish. start() sets the static frame
 * size and the render data from solid-colour bitmaps and an AnimationModel, then builds and sets
 * up the activity. runUntilFinished pumps the main looper in 10 ms steps with short real sleeps,
 * so that the worker threads make progress until the screen finishes. The tests check the output
 * by parsing the MP4 with mp4parser and jcodec, decoding frames to compare centre colours, and
 * reading the saved notification and started intents. Each test gets a fresh MemoryHolder session
 * and memory info, and a leftover RenderProgressTask thread is joined afterwards.
 */
package com.valrerex.photovideomaker.videomaker.VideoMakerPage;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.engine.AnimationModel;
import com.valrerex.photovideomaker.videomaker.home.MemoryHolder;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.media.format.AspectPreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Renders as the editor's Save starts it: static render data, the session in HomeActivity.sharedData, a plain intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRenderingActivityTest {
    /**
     * The share screen's class name as a string, compared against the components of both started
     * and pending intents.
     */
    static final String SHARE = "com.valrerex.photovideomaker.videomaker.ShareAndSavePage.ShareActivity";
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /** The screen's RAM-cleaner thread outlives a test; let it end before the next test's main looper starts. */
    @After
    public void waitForRamCleaner() throws InterruptedException {
        // Looks at every live thread's stack and joins, for up to 10 s, any thread currently
        // inside a class whose name ends in RenderProgressTask. The break stops scanning that
        // stack after the first match.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().endsWith("RenderProgressTask")) {
                    thread.join(10000);
                    break;
                }
            }
        }
    }

    @Before
    public void newSession() {
        // A new session for each test; its sessionId names the output folder, as the first test
        // checks.
        HomeActivity.sharedData = new MemoryHolder();
        HomeActivity.sharedData.preset = AspectPreset.INSTA_FEED;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB total and 2L << 30 is 2 GiB available, given to the shadow
        // ActivityManager.
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    ActivityController<VideoRenderingActivity> start(int photos, boolean music, float speed) {
        // 480 x 320 is an aspect of 1.5, which the first test checks; the bitmaps are made at the
        // same size.
        ThisApplication.frameWidth = 480;
        ThisApplication.frameHeight = 320;
        Bitmap[] bitmaps = new Bitmap[photos];
        for (int i = 0; i < photos; i++) {
            bitmaps[i] = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            bitmaps[i].eraseColor(COLORS[i]);
        }
        AnimationModel settings = new AnimationModel();
        // durationScale scales the timing of each phase; at 0.5 each photo gets 0.425 s still plus
        // 0.425 s transition.
        settings.durationScale = speed;
        if (music) {
            settings.music = new VideoProject();
            settings.music.type = 2;
            settings.music.downloaded = true;
            // Robolectric reads no real media, so the shadow retriever is told that this file
            // lasts 6030 ms.
            settings.music.localPath = new File("stubs/content-server/assets/music/calm1.mp3").getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(settings.music.localPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "6030");
        }
        // The render data is static and set before the activity is built, so the intent carries no
        // extras.
        VideoRenderingActivity.setRenderData(bitmaps, settings, false, ThisApplication.frameWidth, ThisApplication.frameHeight);
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(VideoRenderingActivity.class, new Intent(app, VideoRenderingActivity.class)).setup();
    }

    /** Lets the render run, main looper and worker threads together, until the screen leaves. */
    static void runUntilFinished(VideoRenderingActivity activity) throws Exception {
        // 300_000 ms is a five-minute wall-clock limit; the assert below fails if the screen
        // hasn't finished by then.
        for (long end = System.currentTimeMillis() + 300_000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        assertTrue(activity.isFinishing());
    }

    /** The decoded frame's colour at the centre, as 0xRRGGBB. */
    static int centre(File video, int frame) throws Exception {
        // seekToFramePrecise decodes exactly the frame with that index; getNativeFrame gives it in
        // the codec's own colour space, which is then converted to RGB.
        Picture yuv = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video)).seekToFramePrecise(frame).getNativeFrame();
        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
        // The RGB plane packs 3 bytes per pixel, row by row. For 480 x 320 the centre is (160 *
        // 480 + 240) * 3 = 231120.
        int at = 3 * (yuv.getHeight() / 2 * yuv.getWidth() + yuv.getWidth() / 2);
        byte[] d = rgb.getPlaneData(0);
        // jcodec keeps 8-bit samples as signed bytes shifted down by 128, so adding 128 brings
        // each channel back to 0..255.
        return (d[at] + 128) << 16 | (d[at + 1] + 128) << 8 | (d[at + 2] + 128);
    }

    static void assertColor(int expected, int actual) {
        // Checks the low, middle and high bytes (blue, green, red) one at a time; each may differ
        // by at most 39, which allows for lossy encoding. The message shows the actual colour in
        // hex.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 40);
        }
    }

    @Test
    public void rendersPhotosToMp4WithMusicThenOpensShareScreen() throws Exception {
        // Three photos, music and half speed: 3 x 50 frames at 60 fps, that is 150 frames or 2.5
        // s.
        VideoRenderingActivity activity = start(3, true, 0.5f).get();
        runUntilFinished(activity);

        File video = activity.outputFile;
        assertEquals(new File(AppUtils.getMemoriesDir(activity), HomeActivity.sharedData.sessionId), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        List<Track> tracks = MovieCreator.build(video.getAbsolutePath()).getTracks();
        // Exactly two tracks, video first and audio second.
        assertEquals(2, tracks.size());
        Track picture = tracks.get(0), sound = tracks.get(1);
        assertEquals("vide", picture.getHandler());
        // Each photo: 0.425 s still and 0.425 s transition at half speed, 25 + 25 frames at 60 fps.
        assertEquals(150, activity.animationView.getTotalFrames());
        assertEquals(150, picture.getSamples().size());
        assertEquals(2.5, (double) picture.getDuration() / picture.getTrackMetaData().getTimescale(), 0.02);
        assertEquals(1.5f, activity.animationView.getAspectRatio(), 0f);
        assertEquals(480, (int) picture.getTrackMetaData().getWidth());
        assertEquals(320, (int) picture.getTrackMetaData().getHeight());
        assertEquals("soun", sound.getHandler());
        assertEquals("mp4a", sound.getSampleDescriptionBox().getSampleEntry().getType());
        // The sound track lasts the video's 2.5 s, not the music's 6.03 s.
        assertEquals(2.5, (double) sound.getDuration() / sound.getTrackMetaData().getTimescale(), 0.05);

        // info.txt beside the video holds the aspect preset's code as JSON.
        String info = new String(Files.readAllBytes(new File(video.getParentFile(), "info.txt").toPath()), StandardCharsets.UTF_8);
        assertEquals("{\"preset\":\"" + AspectPreset.INSTA_FEED.code + "\"}", info);
        // When it finishes, the screen starts the share screen with the video path and its folder
        // as extras.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SHARE, share.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), share.getStringExtra("video_file_path"));
        assertEquals(video.getParent(), share.getStringExtra("source_dir_path"));

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1001 ends as "Video Created"; its immutable tap intent opens
        // the share screen with the same path.
        Notification created = shadowOf(nm).getNotification(1001);
        assertEquals("Video Created", created.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        PendingIntent tap = created.contentIntent;
        assertTrue(shadowOf(tap).isImmutable());
        assertEquals(SHARE, shadowOf(tap).getSavedIntent().getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), shadowOf(tap).getSavedIntent().getStringExtra("video_file_path"));
    }

    @Test
    public void withoutMusicTheVideoHasNoAudioTrack() throws Exception {
        // Two photos at half speed give 2 x 50 = 100 frames, and with no music there is no audio
        // track.
        VideoRenderingActivity activity = start(2, false, 0.5f).get();
        runUntilFinished(activity);
        MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(activity.outputFile));
        assertEquals(100, mp4.getVideoTracks().get(0).getMeta().getTotalFrames());
        assertEquals(0, mp4.getAudioTracks().size());
        // Each photo's still phase shows it: frames 0-24 the first, 50-74 the second.
        assertColor(0xff0000, centre(activity.outputFile, 10));
        assertColor(0x00ff00, centre(activity.outputFile, 60));
    }

    @Test
    public void singleStillPhotoIsSavedAsAnImage() throws Exception {
        // A single photo at full speed is saved as a .jpg at the frame width, and the share intent
        // gets that path.
        VideoRenderingActivity activity = start(1, false, 1f).get();
        runUntilFinished(activity);
        assertTrue(activity.outputFile.getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(activity.outputFile.toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(480, photo.getWidth());
        // & 0xffffff drops the alpha byte so that only the RGB channels are compared.
        assertColor(0xff0000, photo.getPixel(240, 160) & 0xffffff);
        assertEquals(activity.outputFile.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("video_file_path"));
    }

    @Test
    public void progressNotificationAndPauseResumeWithTheApp() throws Exception {
        ActivityController<VideoRenderingActivity> controller = start(2, false, 1f);
        VideoRenderingActivity activity = controller.get();
        // Once 30 frames are encoded, notification 1001 shows progress strictly between 0 and 100,
        // with the same text as progress_text.
        waitForFrames(activity, 30);

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(nm).getNotification(1001);
        int percent = progress.extras.getInt(Notification.EXTRA_PROGRESS);
        assertTrue(percent > 0 && percent < 100);
        assertEquals(((TextView) activity.findViewById(R.id.progress_text)).getText().toString(), progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(progress.contentIntent).isImmutable());

        // Pausing and stopping the screen shows a toast. After 300 ms to settle, another 1000 ms
        // adds no frames, and restarting lets frameCount grow again.
        controller.pause().stop();
        assertEquals("Rendering paused", ShadowToast.getTextOfLatestToast());
        TestHost.run(300);
        int frames = activity.frameCount;
        TestHost.run(1000);
        assertEquals(frames, activity.frameCount);
        controller.restart().start().resume();
        assertEquals("Rendering resumed", ShadowToast.getTextOfLatestToast());
        TestHost.run(1000);
        assertTrue(activity.frameCount > frames);
    }

    static void waitForFrames(VideoRenderingActivity activity, int frames) throws Exception {
        // Tries up to 100 steps of 100 ms, then requires the encoder to be still running, so the
        // render must not have ended early.
        TestHost.runUntil(() -> activity.frameCount >= frames, 100, 100);
        assertTrue(activity.videoEncoder.running);
    }

    @Test
    public void cancelStopsTheRenderAndDeletesThePartialFile() throws Exception {
        VideoRenderingActivity activity = start(2, false, 1f).get();
        waitForFrames(activity, 10);
        assertTrue(activity.outputFile.exists());
        // Half a second after cancel, the screen is finishing, the partial output is deleted and
        // the encoder has stopped.
        activity.findViewById(R.id.cancel_video_rendering_button).performClick();
        TestHost.run(500);
        assertTrue(activity.isFinishing());
        assertFalse(activity.outputFile.exists());
        assertFalse(activity.videoEncoder.running);
    }

    @Test
    public void failureDialogOkDeletesTheOutputAndLeaves() throws Exception {
        // The creation's folder can't be made: a file stands in its place, so the encoder can't open its output.
        new File(AppUtils.getMemoriesDir(RuntimeEnvironment.getApplication()), HomeActivity.sharedData.sessionId).createNewFile();
        VideoRenderingActivity activity = start(2, false, 1f).get();
        TestHost.run(500);
        // Opening the output fails, so an AlertDialog appears. Its OK button finishes the screen,
        // with no output file left and no frames encoded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        TestHost.run(100);
        assertTrue(activity.isFinishing());
        assertFalse(activity.outputFile.exists());
        assertEquals(0, activity.frameCount);
    }
}
