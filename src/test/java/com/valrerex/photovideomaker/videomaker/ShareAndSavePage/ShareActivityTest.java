/*
 * Robolectric tests of the share screen as the renderer opens it. Each test starts from the
 * activity that openAfterRender builds from three things: one saved ad placement, a memory folder
 * holding a video, and intent extras naming the folder and the file. The tests drive views with
 * clicks and touch events. They then check the intents started through the shadow activity, the
 * latest toast and dialog, and the isRated preference. The rating tests expect a rate dialog to be
 * showing already right after setup. The last test builds a second activity on a folder that holds
 * only an image.
 */
package com.valrerex.photovideomaker.videomaker.ShareAndSavePage;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.activity.MyCreationActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The video file that makeMemory creates; its parent folder is passed as source_dir_path.
     */
    private File video;
    /**
     * Built fresh for every test and already taken through create, start and resume by setup().
     */
    private ShareActivity share;

    /** Opens the share screen as the renderer does when a video is made: its memory folder and its file. */
    @Before
    public void openAfterRender() throws Exception {
        // A single placement whose name matches this screen; backClosesThePlayer later checks that
        // this interstitial has not loaded.
        TestHost.setAdData("[{\"placement\":\"Interstitial_ShareActivity\",\"googleAdId\":\"g1\",\"facebookAdId\":\"f1\",\"type\":\"2\"}]");
        // Creates a memory folder containing a video and returns the video file; the tests use its
        // parent folder and its absolute path.
        video = MyCreationActivityTest.makeMemory("1700000000000", 0L);
        // These are the extras the renderer's intent carries; VideoRenderingActivityTest checks
        // the same two path extras on its share intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("opening_style", 0)
                .putExtra("source_dir_path", video.getParent())
                .putExtra("video_file_path", video.getAbsolutePath());
        // setup() runs the lifecycle through resume, so views, the player and the rate dialog
        // exist before any test body runs.
        share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void playsWithSeekBarFollowingAndTapPauses() throws Exception {
        assertEquals(video.getAbsolutePath(), ((TextView) share.findViewById(R.id.tv_video_path)).getText().toString());
        // The shadow reports the path given to the VideoView, which should be the same file shown
        // in the path text.
        ShadowVideoView player = shadowOf(share.videoView);
        assertEquals(video.getAbsolutePath(), player.getVideoPath());

        // Tapping ry_play shows the full-screen player layout and starts playback.
        share.findViewById(R.id.ry_play).performClick();
        assertEquals(View.VISIBLE, share.fullVideoPlayLayout.getVisibility());
        assertTrue(share.videoView.isPlaying());
        // The shadow player has no real media, so the test sets a 2000 ms duration and fires the
        // prepared listener itself; the screen then sets the seek bar max to 2000 and the total
        // text to "00:02".
        player.setDuration(2000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(2000, share.seekBar.getMax());
        assertEquals("00:02", share.totalDurationText.getText().toString());

        // After a seek to 1500 ms, 60 ms of looper time lets the screen's update copy the position
        // into the seek bar. 1500 ms shows as "00:01", so partial seconds are dropped, not
        // rounded.
        share.videoView.seekTo(1500);
        TestHost.run(60);
        assertEquals(1500, share.seekBar.getProgress());
        assertEquals("00:01", share.currentTimeText.getText().toString());

        // A single ACTION_UP at (5, 5) on the video view is enough to pause playback and set
        // isPaused.
        long now = SystemClock.uptimeMillis();
        share.videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(share.videoView.isPlaying());
        assertTrue(share.isPaused);
    }

    @Test
    public void shareToOneAppOpensItsChooserOrAsksToInstallIt() {
        // Before the package is installed, the click only shows an install prompt toast and starts
        // no activity.
        share.findViewById(R.id.imgWhatsApp).performClick();
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(share).getNextStartedActivity());

        // Registering a PackageInfo with this package name in the shadow package manager makes the
        // app count as installed.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(share.getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.imgWhatsApp).performClick();
        // The started intent is a chooser that wraps the send intent: targeted at that package,
        // type video/mp4, with the video's file URI as the stream.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareToOthersOpensShareVia() {
        // The generic share button names no package; its chooser carries the "Share via..." title
        // and an ACTION_SEND intent with the same file URI.
        share.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals("Share via...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void highRatingLeadsToTheStore() {
        // The rate dialog is already showing after setup. A 5-star rating followed by the rate
        // button opens a second dialog, whose button starts the store page.
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingbar)).setRating(5);
        rate.findViewById(R.id.btn5StareRate).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        store.findViewById(R.id.btnrateongoogle).performClick();

        Intent market = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + share.getPackageName(), market.getDataString());
        assertTrue(share.preferences.getBoolean("isRated", false));
    }

    @Test
    public void lowRatingAsksForAReason() {
        // At 2 stars, the same rate button opens a feedback dialog of reason check boxes instead
        // of the store dialog.
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingbar)).setRating(2);
        rate.findViewById(R.id.btn5StareRate).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.findViewById(R.id.chk_reason1) != null);

        // Submitting with no reason checked only shows a toast and keeps the dialog open. Once one
        // reason is checked, submit closes it and saves isRated.
        feedback.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please Select one option to give your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());
        ((CheckBox) feedback.findViewById(R.id.chk_reason2)).setChecked(true);
        feedback.findViewById(R.id.btnsubmit).performClick();
        assertFalse(feedback.isShowing());
        assertTrue(share.preferences.getBoolean("isRated", false));
    }

    @Test
    public void backClosesThePlayerAndHomeGoesHomeAfterTheAdFails() throws Exception {
        // After 100 ms of looper time the interstitial has still not loaded, so the home button
        // takes the path with no ad.
        TestHost.run(100);
        assertFalse(share.adMobInterstitial.isLoaded());
        // Sets frameWidth and musicIndex away from their defaults, so the reset to 640 and 0 on
        // going home can be seen.
        ThisApplication.frameWidth = 720f;
        ThisApplication.getInstance().setMusicIndex(3);
        share.findViewById(R.id.ry_play).performClick();
        // With the player open, back only hides the player layout; the activity keeps running.
        share.onBackPressed();
        assertEquals(View.GONE, share.fullVideoPlayLayout.getVisibility());
        assertFalse(share.isFinishing());

        // Home starts HomeActivity, resets the static frame width and the music index, and
        // finishes the share screen.
        share.findViewById(R.id.iv_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals("com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity", home.getComponent().getClassName());
        assertEquals(640f, ThisApplication.frameWidth, 0f);
        assertEquals(0, ThisApplication.getInstance().musicIndex);
        assertTrue(share.isFinishing());
    }

    @Test
    public void folderWithoutVideoSharesItsPicture() throws Exception {
        // A memories folder holding only a one-byte frame.png and no video; the new activity's
        // intent has only source_dir_path.
        File folder = new File(AppUtils.getMemoriesDir(share), "photo");
        folder.mkdirs();
        File picture = new File(folder, "frame.png");
        Files.write(picture.toPath(), new byte[]{1});
        ShareActivity photo = Robolectric.buildActivity(ShareActivity.class,
                new Intent(share, ShareActivity.class).putExtra("source_dir_path", folder.getPath())).setup().get();
        // With no local video found, hasLocalVideo is false and the share button sends the
        // picture's file URI instead.
        assertFalse(photo.hasLocalVideo);

        photo.findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
