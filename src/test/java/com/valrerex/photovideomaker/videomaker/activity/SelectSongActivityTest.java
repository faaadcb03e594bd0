/*
 * Drives the song picker over a Robolectric media store provider. addSong copies a stub MP3 to
 * disk, inserts its row and registers its duration with the shadow metadata retriever, while setUp
 * makes every shadow media player report SONG_MS and records each player created. Tests open the
 * picker, tap a row to get the add-music dialog, then check list filtering, preview playback
 * states, error toasts, and the trimmed temp.mp3 the activity returns. The recorded players let
 * tests require that row and preview players end released.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song picker as the editor opens it (request 105), on MP3 files put in the device's media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectSongActivityTest {
    private static final int SONG_MS = 6034; // 231 frames of 1152 samples at 44100 Hz
    /**
     * Filled in creation order by the create listener; after a tap its last entry is the dialog's
     * preview player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Registers the fake store under the media authority, so the activity's MediaStore.Audio
        // queries and the inserts in addSong reach it.
        Robolectric.buildContentProvider(TestHost.MediaStore.class).create("media");
        // The device's decoder: every file plays for SONG_MS unless a test marks it bad.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        // Every created player is collected so the first test can require that each one reached
        // END.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Copies a stub MP3 into the device's music folder and lists it in the media store. */
    private String addSong(String title, String fileName, boolean music) throws IOException {
        // Files.copy throws if the target exists, so file names must differ within a test; the
        // bytes are always the same MP3, so wave.wav in the first test differs only by its name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Music/" + fileName);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/content-server/assets/music/calm1.mp3"), file.toPath());
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_data", file.getPath());
        values.put("_display_name", fileName);
        values.put("duration", SONG_MS);
        // A row with is_music 0 is the one the first test expects the picker to leave out.
        values.put("is_music", music ? 1 : 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The duration is keyed by the Uri form of the path, so it only reaches a retriever opened
        // on that same data source; emptyClip clears it with reset.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(SONG_MS));
        return file.getPath();
    }

    private SelectSongActivity open() throws InterruptedException {
        SelectSongActivity activity = Robolectric.buildActivity(SelectSongActivity.class).setup().get();
        TestHost.run(300);
        // The loading dialog is the first dialog shown; after 300 it must already be dismissed,
        // even when the store is empty.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Loading music...", shadowOf(loading).getMessage());
        assertFalse(loading.isShowing());
        return activity;
    }

    private Dialog tapSong(SelectSongActivity activity, int position) throws InterruptedException {
        // A tap opens the add-music dialog, or for a bad file only a toast, so the returned dialog
        // is simply whatever was shown last.
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestHost.run(100);
        return ShadowDialog.getLatestDialog();
    }

    private static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Touches run along the bar's vertical middle; the move and up events land on toX 50 and
        // 100 ms after the down at fromX.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void listsTheStoreMp3MusicByTitleWithDurationsAndReleasesTheRowPlayers() throws Exception {
        addSong("Happy", "happy1.mp3", true);
        addSong("Calm", "calm1.mp3", true);
        addSong("Ringtone", "ring.mp3", false);
        addSong("Wave", "wave.wav", true);
        // Of four rows, ring.mp3 is not music and wave.wav is not an .mp3, so two remain, with
        // Calm before Happy by title.
        SelectSongActivity activity = open();

        RecyclerView list = activity.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("calm1.mp3", ((TextView) row.findViewById(R.id.tv_musicname)).getText().toString());
        // 6034 ms shows as 00:06.
        assertEquals("00:06", ((TextView) row.findViewById(R.id.tv_musicDuration)).getText().toString());
        assertFalse(players.isEmpty());
        // Every player the rows created must be released by the time loading is done.
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void emptyStoreShowsNoMusicToast() throws Exception {
        SelectSongActivity activity = open();
        assertEquals("No Music found in device\nPlease add music in sdCard", ShadowToast.getTextOfLatestToast());
        // With no songs the adapter is never set at all, not merely left empty.
        assertEquals(null, activity.recyclerView.getAdapter());
    }

    @Test
    public void searchFiltersTheListAsTheUserTypes() throws Exception {
        addSong("Happy", "happy1.mp3", true);
        addSong("Calm", "calm1.mp3", true);
        SelectSongActivity activity = open();

        // HAP matches Happy regardless of case; clearing the query restores both rows.
        activity.searchView.setQuery("HAP", false);
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("Happy", activity.filteredSongs.get(0).title);
        activity.searchView.setQuery("", false);
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void tapOpensAddMusicDialogWhosePlayButtonPlaysAndPauses() throws Exception {
        addSong("Calm", "calm1.mp3", true);
        SelectSongActivity activity = open();
        Dialog dialog = tapSong(activity, 0);
        assertTrue(dialog.isShowing());
        ShadowMediaPlayer preview = players.get(players.size() - 1);

        View play = dialog.findViewById(R.id.play);
        // Each click toggles the preview between STARTED and PAUSED and flips the content
        // description between Stop and Play.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        assertEquals("Stop", play.getContentDescription().toString());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, preview.getState());
        assertEquals("Play", play.getContentDescription().toString());

        // Cancelling the dialog must release the preview player.
        dialog.cancel();
        TestHost.run(100);
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());
    }

    @Test
    public void badFileShowsMusicCantBeLoaded() throws Exception {
        String path = addSong("Calm", "calm1.mp3", true);
        // Preparing a player on this data source throws an IOException, so the tap shows a toast
        // instead of the dialog.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)), new IOException("bad"));
        SelectSongActivity activity = open();
        tapSong(activity, 0);
        assertEquals("Music can't be loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addSavesTheChosenRangeAsTempMp3AndReturnsIt() throws Exception {
        addSong("Calm", "calm1.mp3", true);
        SelectSongActivity activity = open();
        Dialog dialog = tapSong(activity, 0);
        View bar = dialog.findViewById(R.id.range_bar);
        // For example, at density 1 with a 320 px bar, r is 12 and the track 296 px, so x = 12 +
        // 148 = 160 is the song's middle.
        float r = 12 * activity.getResources().getDisplayMetrics().density; // thumb radius: the track runs r..width-r
        float track = bar.getWidth() - 2 * r;
        assertTrue(track > 0);
        // The end thumb moves first, from the right edge to the middle, then the start thumb from
        // the left edge to a quarter, leaving 1/4..1/2 of 6034 ms, about 1508 ms.
        drag(bar, bar.getWidth() - r, r + track / 2);   // end at 1/2 of the song
        drag(bar, r, r + track / 4);                     // start at 1/4
        dialog.findViewById(R.id.item_add).performClick();
        assertEquals("Saving…", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // Saving runs behind the progress dialog; 1000 is allowed before the result is read.
        TestHost.run(1000);

        assertTrue(activity.isFinishing());
        // -1 is Activity.RESULT_OK, and the path extra must name temp.mp3 in the output directory.
        assertEquals(-1, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("select_song");
        assertEquals(new File(AppUtils.getOutputDirectory(activity), "temp.mp3").getPath(), path);
        // Walk the MPEG-1 Layer III frame headers of the result: the whole file, frame by frame.
        byte[] mp3 = Files.readAllBytes(Paths.get(path));
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int frames = 0;
        // Every frame must start with the bytes ff fb; its length is 144 × bitrate / 44100 plus
        // the padding bit, e.g. index 9 gives 128 kbps and 144 × 128000 / 44100 = 417 bytes, 418
        // padded. The walk must end exactly on the file's last byte.
        for (int pos = 0; pos < mp3.length; frames++) {
            assertEquals(0xff, mp3[pos] & 0xff);
            assertEquals(0xfb, mp3[pos + 1] & 0xff);
            pos += 144 * kbps[(mp3[pos + 2] >> 4) & 15] * 1000 / 44100 + ((mp3[pos + 2] >> 1) & 1);
            assertTrue(pos <= mp3.length);
        }
        // Each frame holds 1152 samples, about 26.1 ms; against 6034 / 4 = 1508 ms with one frame
        // of tolerance, only 57 or 58 frames pass.
        double seconds = frames * 1152 / 44100.0;
        assertEquals(SONG_MS / 4 / 1000.0, seconds, 1152 / 44100.0);
    }

    @Test
    public void emptyClipShowsFailureDialogAndStays() throws Exception {
        addSong("Calm", "calm1.mp3", true);
        ShadowMediaMetadataRetriever.reset(); // the duration can't be read: the range stays 0..0
        SelectSongActivity activity = open();
        // With no duration the range stays empty, so add must fail.
        tapSong(activity, 0).findViewById(R.id.item_add).performClick();
        TestHost.run(1000);

        // The failure comes as an alert, the picker stays open, and no temp.mp3 is written.
        AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        assertEquals("The clip is too short to save", shadowOf(failure).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertFalse(new File(AppUtils.getOutputDirectory(activity), "temp.mp3").exists());
    }
}
