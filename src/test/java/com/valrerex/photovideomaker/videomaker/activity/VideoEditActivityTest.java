/*
 * Robolectric tests for the video editor, each starting from the editor opened on three synthetic
 * photos as if the photo picker had just finished. setUp pauses the choreographer so frames only
 * advance with the test clock, points the app at the local content server through its preferences,
 * sets a 640×640 frame and seeds the picker's static photo list. open builds the activity online
 * or offline, and tab, list, tapRow and centre drive the feature tabs and sample result pixels.
 * The tests cover the preview, the photo strip, ratio, motion and speed, saving and rendering,
 * catalogue loading, transitions, particle effects, frames and frame text, filters, music trimming
 * and premium grants.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.VideoMakerPage.VideoRenderingActivity;
import com.valrerex.photovideomaker.videomaker.callback.MusicSeekListener;
import com.valrerex.photovideomaker.videomaker.sound.AudioClipEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import app.editor.feature.FeatureAdapter;
import app.editor.feature.MotionFeature;
import app.editor.feature.PhotoFeature;
import app.editor.feature.RecyclerFeature;
import app.effects.catalog.Effect;
import app.effects.catalog.EffectType;
import app.frame.text.FrameTextDialog;
import app.media.filter.FilterProcessor;
import app.gallery.core.common.picker.SelectedPhoto;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's jobs, each from the editor opened on three photos (as after the photo picker's Next). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditActivityTest {
    /**
     * One fill colour per photo; each photo's index also places its white circle.
     */
    static final int[] COLORS = {Color.RED, Color.rgb(0, 160, 0), Color.BLUE};
    ActivityController<VideoEditActivity> controller;
    VideoEditActivity editor;

    @Before
    public void setUp() throws Exception {
        // With the choreographer paused and a fixed 40 ms frame delay, animation frames advance
        // only as TestHost moves the clock.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(40));
        ThisApplication app = TestHost.useContentServer();
        // Preferences the app reads for its server, asset base and ads; the ad data is an empty
        // JSON array, so no ads are configured.
        app.getSharedPreferences("ThisAppPreference", 0).edit().putString("base_url", ThisApplication.baseUrl)
                .putString("user_secret", "local-secret").putString("asset_url", "http://127.0.0.1:8089/assets/").putString("ad_data", "[]").apply();
        // The run starts on a square 640×640 frame; the ratio and save tests compare widths
        // against these values.
        ThisApplication.frameWidth = 640;
        ThisApplication.frameHeight = 640;
        // selectedPhotos is static, so each test replaces it to keep photos from earlier tests
        // out.
        PhotoSelectionActivity.selectedPhotos = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            SelectedPhoto photo = new SelectedPhoto("photo" + i + ".jpg", "photo" + i, null);
            // Bitmaps are set directly, so the editor reads no image files for these photos.
            photo.bitmap = photo(COLORS[i], i);
            PhotoSelectionActivity.selectedPhotos.add(photo);
        }
    }

    /**
     * Draws a 400×300 fill with a white circle of radius 40 at x = 100 + 100·index, y = 60; index
     * 2, for example, puts it at (300, 60), near the top and away from the pixel centre() reads.
     */
    static Bitmap photo(int color, int index) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(100 + 100 * index, 60, 40, paint);
        return bitmap;
    }

    void open(boolean online) throws Exception {
        // The network state must be set before setup, because an offline open shows the retry
        // dialog.
        TestHost.setOnline(online);
        controller = Robolectric.buildActivity(VideoEditActivity.class).setup();
        editor = controller.get();
        TestHost.run(1500);
    }

    void tab(EffectType type) throws Exception {
        // The selector's children follow the order of its features list, so indexOf gives the
        // tab's view.
        editor.featureSelector.container.getChildAt(editor.featureSelector.features.indexOf(type)).performClick();
        TestHost.run(300);
    }

    RecyclerFeature list() {
        // Valid only while the current tab is a list-based feature.
        return (RecyclerFeature) editor.currentFeatureView;
    }

    void tapRow(int position) throws Exception {
        RecyclerView view = list().recyclerView;
        // Scrolling first makes the row bound; findViewHolderForAdapterPosition returns null for a
        // row that is not laid out.
        view.scrollToPosition(position);
        TestHost.run(100);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestHost.run(1500);
    }

    int centre(Bitmap bitmap) {
        // Reads the middle column 10 px above the bottom edge, clear of the circle, so it returns
        // the fill or its filtered colour.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 10);
    }

    @Test
    public void opensOnTheSelectionPlaysAndPausesThePreviewAndSwapsPanels() throws Exception {
        open(true);
        assertEquals(3, editor.originalBitmaps.length);
        // Photos are rescaled to the 640 frame width but keep their colour.
        assertEquals(640, editor.originalBitmaps[0].getWidth());
        assertEquals(Color.RED, centre(editor.originalBitmaps[0]));
        assertTrue(editor.currentFeatureView instanceof PhotoFeature);
        assertEquals(View.GONE, editor.findViewById(R.id.animation_thumb).getVisibility());
        TestHost.run(1200);
        TestHost.screenshot(editor, "target/editor-preview.png");
        // Each tap on the preview toggles pause.
        editor.animationView.performClick();
        assertTrue(editor.animationPaused);
        editor.animationView.performClick();
        assertFalse(editor.animationPaused);

        tab(EffectType.MOTION);
        assertTrue(editor.currentFeatureView instanceof MotionFeature);
        assertEquals("Motion", editor.topBar.titleView.getText().toString());
        // The new panel must be attached to the container, not only assigned.
        assertTrue(editor.featureViewsContainer.indexOfChild(editor.currentFeatureView.getView()) >= 0);
    }

    @Test
    public void photoTabSeeksOpensThePhotoEditorAndReorders() throws Exception {
        open(true);
        PhotoFeature strip = (PhotoFeature) editor.currentFeatureView;
        // Scrolling by two item spacings and reporting index 2 selects the third photo.
        strip.scrollView.setScrollX(strip.itemSpacing * 2);
        strip.scrollView.report(2);
        TestHost.run(300);
        assertEquals(2, strip.selectedIndex);

        strip.itemHolder.getChildAt(1).performClick();
        // Tapping a thumbnail starts the photo editor for a result, passing the photo's position.
        Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity", edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("photo_position", -1));
        PhotoSelectionActivity.selectedPhotos.get(1).bitmap = photo(Color.YELLOW, 1);
        // Simulates the editor returning with request code 102; only slot 1 is rebuilt from its
        // new bitmap.
        editor.onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("photo_position", 1));
        TestHost.run(1500);
        assertEquals(Color.YELLOW, centre(editor.originalBitmaps[1]));

        View first = strip.itemHolder.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float y = first.getHeight() / 2f;
        // A drag on the strip: press on the first item and wait 800 ms for the long press, then
        // move in 10 px steps past the third item and release over it.
        strip.itemHolder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.getLeft() + 5, y, 0));
        TestHost.run(800);
        for (int x = first.getLeft() + 5; x < strip.itemHolder.getChildAt(2).getRight(); x += 10) {
            strip.itemHolder.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        strip.itemHolder.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, strip.itemHolder.getChildAt(2).getRight() - 5, y, 0));
        TestHost.run(300);
        // The red photo ends up last, both in the picker's list and in the editor's bitmaps.
        assertEquals(Color.RED, centre(PhotoSelectionActivity.selectedPhotos.get(2).bitmap));
        assertEquals(Color.RED, centre(editor.originalBitmaps[2]));
    }

    @Test
    public void ratioTabResizesAndFrameAsksForOneToOne() throws Exception {
        open(true);
        tab(EffectType.CROP);
        // Crop row 3 sets a 480×640 frame, and the photos are rebuilt at that width.
        tapRow(3);
        assertEquals(480f, ThisApplication.frameWidth, 0f);
        assertEquals(640f, ThisApplication.frameHeight, 0f);
        TestHost.run(1000);
        assertEquals(480, editor.originalBitmaps[0].getWidth());
        assertEquals(640, editor.originalBitmaps[0].getHeight());

        tab(EffectType.FRAME);
        // Frame needs a 1:1 frame, so choosing it first shows a warning dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.bottom_sheet_message)).getText().toString().startsWith("As of now, Frame"));
        dialog.findViewById(R.id.auto_start_btn_ok).performClick();
        TestHost.run(1500);
        // Confirming restores the square 640 frame and switches to the Frame tab.
        assertEquals(640f, ThisApplication.frameWidth, 0f);
        assertEquals(EffectType.FRAME, editor.currentFeature);
        assertEquals(640, editor.originalBitmaps[0].getWidth());
    }

    @Test
    public void motionTogglesWithAToastAndSpeedScalesTheDuration() throws Exception {
        open(true);
        tab(EffectType.MOTION);
        boolean before = editor.settings.motionEnabled;
        editor.currentFeatureView.getView().findViewById(R.id.motion_on_off_controller).performClick();
        assertEquals(!before, editor.settings.motionEnabled);
        // The toast names the new state, so it reads "off" when motion was on before the tap.
        assertEquals("Motion is " + (before ? "off" : "on"), editor.toastHelper.messageView.getText().toString());

        tab(EffectType.SPEED);
        SeekBar bar = editor.currentFeatureView.getView().findViewById(R.id.speed_seek_bar);
        bar.setProgress(bar.getMax());
        // setProgress does not call onStopTrackingTouch, so the test calls the listener directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // At maximum progress the speed reaches its upper bound, and durations shrink by its
        // reciprocal; a bound of 2, for example, would give a duration scale of 0.5.
        assertEquals(editor.speedScaleBounds.y, editor.speedScale, 0.001f);
        assertEquals(1f / editor.speedScaleBounds.y, editor.settings.durationScale, 0.001f);
    }

    @Test
    public void stateIsSavedOnStopAndRestoredOnTheNextOpen() throws Exception {
        open(true);
        tab(EffectType.MOTION);
        editor.currentFeatureView.getView().findViewById(R.id.motion_on_off_controller).performClick();
        boolean motion = editor.settings.motionEnabled;
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Stopping saves the state; the next open reads it back into a new activity.
        controller.pause().stop().destroy();

        open(true);
        assertEquals(EffectType.MOTION, editor.currentFeature);
        assertEquals(motion, editor.settings.motionEnabled);
    }

    @Test
    public void saveOffersResolutionsAndHandsTheSlideshowToTheRenderer() throws Exception {
        open(true);
        // The action button opens the resolution choice; "medium" renders at a width of 720.
        editor.topBar.actionButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ly_medium).performClick();
        TestHost.run(2000);
        Intent render = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoRenderingActivity.class.getName(), render.getComponent().getClassName());
        assertEquals(720, VideoRenderingActivity.animatingBitmaps[0].getWidth());
        // The renderer receives the bitmaps and the settings through static fields, not through
        // intent extras.
        assertEquals(editor.settings, VideoRenderingActivity.animationModel);
    }

    @Test
    public void catalogueLoadsOnceOnlineAndOfflineShowsRetry() throws Exception {
        open(false);
        // Opened offline, the editor shows its startup dialog and holds no particle catalogue or
        // has not marked the data as loaded.
        assertTrue(editor.dialogStartup.isShowing());
        assertTrue(editor.app.getParticleItems().isEmpty() || !editor.dataLoaded);
        TestHost.setNetwork(true);
        // Retrying once the network is back loads every catalogue list from the server.
        editor.dialogStartup.findViewById(R.id.btn_ok).performClick();
        TestHost.run(2000);
        assertEquals(4, editor.app.getParticleItems().size());
        assertEquals(3, editor.app.getFrameAssets().size());
        assertEquals(4, editor.app.getMusicItems().size());
        assertEquals(5, editor.app.getAssetItems().size());
    }

    @Test
    public void transitionTabAppliesTheServersTransitions() throws Exception {
        open(true);
        tab(EffectType.ANIMATION);
        // The server lists five transitions; row 1 carries animation id 15.
        assertEquals(5, list().animationAdapter.getItemCount());
        tapRow(1);
        assertEquals(15, editor.settings.animationId);
    }

    @Test
    public void randomTransitionReshufflesWithItsBubbleAndToast() throws Exception {
        open(true);
        tab(EffectType.ANIMATION);
        tapRow(4);
        // Row 4 is the random transition, stored as id -50, and it shows the reshuffle bubble.
        assertEquals(-50, editor.settings.animationId);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.reshuffle_pop_image).getVisibility());
        // Tapping it again reshuffles the slides, shows a toast, turns reshuffle off and fills the
        // random order.
        tapRow(4);
        assertEquals("Slides reshuffled", editor.toastHelper.messageView.getText().toString());
        assertFalse(editor.reshuffleEnabled);
        assertFalse(editor.settings.randomAnimations.isEmpty());
    }

    @Test
    public void effectTabDownloadsAndPlaysTheParticleZip() throws Exception {
        open(true);
        tab(EffectType.PARTICLE);
        // Row 1 downloads the Snow particle zip to a local file and applies it.
        tapRow(1);
        assertEquals("Snow", editor.settings.theme.name);
        assertTrue(new File(editor.settings.theme.path).isFile());

        // Row 2 now points at a zip the server does not have, so the tap leaves Snow applied.
        editor.app.getParticleItems().get(2).data = "effects/missing.zip";
        tapRow(2);
        assertEquals("Snow", editor.settings.theme.name);
    }

    @Test
    public void frameTabListsCategoriesAndLaysTheFrameOver() throws Exception {
        open(true);
        tab(EffectType.FRAME);
        // Row 1 opens a category whose sub-list holds its three frames plus two further rows.
        tapRow(1);
        assertEquals(3 + 2, list().subItemAdapter.getItemCount());
        // Row 2 lays a downloaded frame file over the preview.
        tapRow(2);
        assertNotNull(editor.settings.frameEffect);
        assertTrue(new File(editor.settings.frameEffect.filePath).isFile());
    }

    @Test
    public void frameTextOpensTheDialogWhoseEditsShowAndLocationTextAsksPermission() throws Exception {
        // A stored locality and country plus an enabled GPS provider give the location text its
        // initial value.
        RuntimeEnvironment.getApplication().getSharedPreferences("ThisAppPreference", 0).edit()
                .putString("place_locality", "Paris").putString("place_country", "France").apply();
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        open(true);
        tab(EffectType.FRAME);
        tapRow(1);
        tapRow(3);
        // Child 1 of the secondary layer holds the frame's text views; its second text is the
        // location.
        android.view.ViewGroup texts = (android.view.ViewGroup) editor.animationView.secondaryLayer.getChildAt(1);
        assertEquals("Paris, France", ((TextView) texts.getChildAt(1)).getText().toString());
        texts.performClick();
        TestHost.run(500);
        // Tapping the text asks for location permission with request code 103.
        assertEquals(103, shadowOf(editor).getLastRequestedPermission().requestCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View locationRow = ((FrameTextDialog) dialog).itemViews.get(1);
        TextView locationField = locationRow.findViewById(R.id.main_edit_text_field);
        // Focusing the location field without a grant fills its suggestions with a request for
        // permission.
        locationField.getOnFocusChangeListener().onFocusChange(locationField, true);
        android.view.ViewGroup suggestions = locationRow.findViewById(R.id.suggestion_holder);
        assertTrue(((TextView) suggestions.getChildAt(0)).getText().toString().startsWith("Please allow"));
        TextView field = dialog.findViewById(R.id.main_edit_text_field);
        assertEquals("Happy Day", field.getText().toString());
        View counter = dialog.findViewById(R.id.remaining_character_text);
        float x = counter.getX();
        // Text over the length limit is rejected, so the field keeps "Happy Day" and the counter
        // stays in place.
        field.setText("Happy Day, and many more!!");
        TestHost.run(2000);
        assertEquals("Happy Day", field.getText().toString());
        assertEquals(x, counter.getX(), 0.5f);
        field.setText("Hello");
        // Applying the dialog writes the edited text into the frame's first text view.
        dialog.findViewById(R.id.action_button).performClick();
        TestHost.run(300);
        texts = (android.view.ViewGroup) editor.animationView.secondaryLayer.getChildAt(1);
        assertEquals("Hello", ((TextView) texts.getChildAt(0)).getText().toString());
    }

    @Test
    public void filterTabRefiltersEveryPhotoAndAPhotoEditKeepsTheFilter() throws Exception {
        open(true);
        tab(EffectType.FILTER);
        int before = centre(editor.originalBitmaps[0]);
        // Selects group 1, option 0, which sets filter id 1 and refilters every photo.
        list().itemAdapter.selectOption(1, 0);
        TestHost.run(3000);
        assertEquals(1, editor.settings.filterId);
        // applyFilter(7, 0, …) hands back the same bitmap instance it is given.
        assertSame(editor.originalBitmaps[2], new FilterProcessor(editor).applyFilter(7, 0, editor.originalBitmaps[2]));
        int filtered = centre(editor.originalBitmaps[0]);
        assertNotEquals(before, filtered);
        // Choosing the same filter again leaves the pixels as they were, so it is not applied a
        // second time.
        list().itemAdapter.selectOption(1, 0);
        TestHost.run(3000);
        assertEquals(filtered, centre(editor.originalBitmaps[0]));

        PhotoSelectionActivity.selectedPhotos.get(1).bitmap = photo(Color.rgb(200, 170, 90), 1);
        // Only the edited photo is rebuilt; it is filtered too, so its colour differs from the raw
        // one.
        editor.onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("photo_position", 1));
        TestHost.run(3000);
        assertEquals(filtered, centre(editor.originalBitmaps[0]));
        assertNotEquals(Color.rgb(200, 170, 90), centre(editor.originalBitmaps[1]));

        tab(EffectType.CROP);
        tapRow(3);
        TestHost.run(1000);
        // A ratio change keeps the chosen filter on the rebuilt photos.
        assertEquals(filtered, centre(editor.originalBitmaps[0]));
    }

    void settle() throws Exception {
        // The loading bar's hiding marks the end of a filter or resize job.
        TestHost.runUntil(() -> editor.findViewById(R.id.loading_bar).getVisibility() == View.GONE, 100, 250);
    }

    @Test
    public void ratioChangeRefiltersACopyAndAFailedFilterGivesTheScreenBack() throws Exception {
        open(true);
        tab(EffectType.FILTER);
        list().itemAdapter.selectOption(1, 0);
        settle();
        int filtered = centre(editor.originalBitmaps[0]);
        // Switching to ratio row 3 swaps in unfiltered copies at once; the array captured here
        // still shows red.
        editor.onAspectSelected(null, 3, null, editor);
        Bitmap[] shown = editor.animationView.animatingBitmaps;
        settle();
        assertEquals(Color.RED, centre(shown[0]));
        // Once the job finishes, the view holds a new, filtered array.
        assertEquals(filtered, centre(editor.animationView.animatingBitmaps[0]));

        // A photo with no bitmap makes the next filter job fail.
        PhotoSelectionActivity.selectedPhotos.get(1).bitmap = null;
        list().itemAdapter.selectOption(2, 0);
        settle();
        assertEquals(View.GONE, editor.findViewById(R.id.loading_bar).getVisibility());
        // After the failure the loading bar is hidden and input is enabled again.
        assertTrue(editor.inputEnabled);
        editor.topBar.actionButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_medium).performClick();
        settle();
        assertEquals(View.GONE, editor.findViewById(R.id.loading_bar).getVisibility());
        assertTrue(editor.inputEnabled);
        // Saving also fails with a toast and starts no renderer.
        assertEquals("The photos could not be prepared", editor.toastHelper.messageView.getText().toString());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void pickedAudioWithNoPathAndANewSelectionKeepTheEditorWorking() throws Exception {
        open(true);
        android.net.Uri picked = android.net.Uri.parse("content://com.example.audio/track/7");
        // A picked content URI with no file path is stored as is.
        editor.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, editor.settings.musicUri);

        // Request 205 with an empty intent reports a new selection; the ratio change afterwards
        // must not recycle the picker's bitmaps.
        editor.onActivityResult(205, Activity.RESULT_OK, new Intent());
        tab(EffectType.CROP);
        tapRow(3);
        assertFalse(PhotoSelectionActivity.selectedPhotos.get(0).bitmap.isRecycled());
        assertEquals(Color.RED, centre(editor.originalBitmaps[0]));
    }

    @Test
    public void premiumTransitionChosenAsAnOptionWaitsForTheGrant() throws Exception {
        open(true);
        tab(EffectType.ANIMATION);
        int before = editor.settings.animationId;
        // Waits until the transition catalogue holds a second group, then marks that group's first
        // effect premium.
        TestHost.runUntil(() -> editor.app.getCategory(EffectType.ANIMATION).groups.size() > 1, 30, 100);
        Effect premium = editor.app.getCategory(EffectType.ANIMATION).groups.get(1).effects.get(0);
        premium.premium = true;
        // A premium option is not applied at once; it opens a dialog.
        editor.onOptionSelected(EffectType.ANIMATION, premium.effectId, premium.direction, false);
        assertEquals(before, editor.settings.animationId);
        // Closing the dialog leaves both the settings and the render model unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        assertEquals(before, editor.renderModel.animationId);
        editor.onOptionSelected(EffectType.ANIMATION, premium.effectId, premium.direction, false);
        // "Go" grants the effect and applies it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
        assertEquals(premium.effectId, editor.settings.animationId);
    }

    @Test
    public void aCollapsedFilterGroupShowsThatItHoldsTheSelection() throws Exception {
        open(true);
        tab(EffectType.FILTER);
        FeatureAdapter adapter = list().itemAdapter;
        // Adds an effect to group 1, giving the group more than one option.
        adapter.catalog.groups.get(1).effects.add(adapter.catalog.groups.get(2).effects.get(0));
        adapter.notifyItemChanged(1);
        TestHost.run(300);
        adapter.selectOption(1, 0);
        TestHost.run(1000);
        // The sequence selects option 0, then option 1, then option 0 again, with time after each
        // for the filter to run.
        adapter.selectOption(1, 1);
        TestHost.run(3000);
        adapter.selectOption(1, 0);
        TestHost.run(1000);
        FeatureAdapter.FeatureViewHolder row = (FeatureAdapter.FeatureViewHolder) list().recyclerView.findViewHolderForAdapterPosition(1);
        // Row 1's first sub-item shows its selected icon fully opaque over a half-opaque cover.
        assertEquals(1f, row.subItemHolders.get(0).selectedIcon.getAlpha(), 0.01f);
        assertEquals(0.5f, row.subItemHolders.get(0).selectedCover.getAlpha(), 0.01f);
    }

    @Test
    public void musicTabPicksDeviceSongsAndTrimsServerTracks() throws Exception {
        open(true);
        tab(EffectType.MUSIC);
        tapRow(1);

        {
            // Music row 1 opens the device song picker for a result.
            Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(SelectSongActivity.class.getName(), pick.getComponent().getClassName());
        }
        // Request code 105 returns a file path, which becomes the music URI.
        editor.onActivityResult(105, Activity.RESULT_OK, new Intent().putExtra("select_song", "/sdcard/song.mp3"));
        assertEquals("/sdcard/song.mp3", editor.settings.musicUri.toString());

        tapRow(2);
        TestHost.run(2000);
        File track = new File(editor.musicDir, "Calm10.mp3");
        // The shadow media classes know only the durations registered with them, so the track is
        // given 3000 ms before the tap that opens it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(editor, android.net.Uri.parse(track.getAbsolutePath())), METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(editor, android.net.Uri.parse(track.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(3000, 0));
        tapRow(3);
        TestHost.run(2000);
        assertTrue(track.isFile());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Calm 1", ((TextView) dialog.findViewById(R.id.text_tital)).getText().toString());
        // The range bar's private listener is read by reflection to set a selection of 1000 to
        // 2000 ms.
        MusicSeekListener seek = (MusicSeekListener) getField(dialog.findViewById(R.id.range_bar), "listener");
        seek.onRangeSeekBarValuesChanged(null, 1000f, 2000f);
        dialog.findViewById(R.id.item_add).performClick();
        TestHost.run(3000);
        File clip = new File(editor.settings.music.localPath);
        assertTrue(clip.isFile());
        AudioClipEditor mp3 = AudioClipEditor.create(clip.getPath(), null);
        // Duration equals frames times samples per frame over the sample rate; at 1152 samples per
        // frame and 44100 Hz, for example, about 38 frames make one second.
        double seconds = (int) getField(mp3, "numFrames") * (double) mp3.getSamplesPerFrame() / mp3.getSampleRate();
        assertEquals(1.0, seconds, 0.1);
    }

    @Test
    public void lockedEffectOpensThePremiumDialogWhoseGoGrantsItWithNoAd() throws Exception {
        open(true);
        tab(EffectType.PARTICLE);
        tapRow(3);
        // The expression yields "applied" only when the theme is Stars, so this passes while the
        // locked effect is not yet applied.
        assertNull(editor.settings.theme == null ? null : "Stars".equals(editor.settings.theme.name) ? "applied" : null);
        Dialog premium = ShadowDialog.getLatestDialog();
        assertNotNull(premium.findViewById(R.id.animation_view_dialog));
        // "Go" grants the effect even with no ad.
        premium.findViewById(R.id.btn_go).performClick();
        TestHost.run(500);
        assertEquals("Stars", editor.settings.theme.name);
    }

    static Object getField(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
