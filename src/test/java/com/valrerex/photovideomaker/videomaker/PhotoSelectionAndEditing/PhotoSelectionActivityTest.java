/*
 * Robolectric tests of PhotoSelectionActivity against a fake media provider. setUp registers
 * TestHost.MediaStore under "media" and inserts four files with DATE_ADDED 1 to 4: three in
 * Holiday (one of them not an image) and one in Camera. The tests open the screen, pick the
 * Holiday album, tap grid cells, and check the selected strip, the static selectedPhotos list,
 * dialogs, toasts and started intents. They also cover the camera permission and capture paths,
 * the way on to the editor, and discarding a selection. Static state shared by the app is reset in
 * setUp or checked directly.
 */
package com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.Camera.CameraActivity;
import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;
import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivityTest;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.home.MemoryHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNativeBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.gallery.core.common.ThumbnailLoader;
import app.media.format.AspectPreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectionActivityTest {
    PhotoSelectionActivity activity;

    @Before
    public void setUp() throws Exception {
        ThisApplication.baseUrl = "http://127.0.0.1:8089/v1/graphql";
        // A fresh holder for each test, so a preset set by one test (FB_PROFILE below) does not
        // carry into the next.
        HomeActivity.sharedData = new MemoryHolder();
        Robolectric.setupContentProvider(TestHost.MediaStore.class, "media");
        // With dates 1 to 4, the red channel is 60, 120, 180 and 240, so every image has a
        // distinct colour. Camera holds the newest file, and the screen opens on Camera.
        addImage("Holiday", "beach.png", 1, true);
        addImage("Holiday", "broken.jpg", 2, false);
        addImage("Holiday", "hills.png", 3, true);
        addImage("Camera", "me.png", 4, true);
    }

    /**
     * Writes the file under filesDir/Pictures/<album> and inserts a MediaStore row holding its
     * path, album name and date added, which is what the album scan reads.
     */
    static void addImage(String album, String name, int date, boolean image) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Pictures/" + album);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (image) {
                Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(date * 60, 120, 200));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // Non-image bytes under a .jpg name, so decoding fails. By date it sits between
                // the other two Holiday files, so it is at grid position 1 whether the grid sorts
                // up or down.
                out.write("not an image".getBytes());
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.DATE_ADDED, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    void open() throws Exception {
        activity = Robolectric.buildActivity(PhotoSelectionActivity.class).setup().get();
        TestHost.run(500);
    }

    /**
     * Album list position 1 is Holiday; the first test confirms this by the album name shown after
     * the same click.
     */
    void openHoliday() throws Exception {
        open();
        activity.albumList.performItemClick(null, 1, 1);
        TestHost.run(500);
    }

    /**
     * The same value goes in as position and id. The 300 ms gives the background thumbnail decode
     * time to post back to the UI thread.
     */
    void tap(int position) throws Exception {
        activity.photoGrid.performItemClick(activity.photoGrid.getChildAt(position), position, position);
        TestHost.run(300);
    }

    LinearLayout strip() {
        return activity.findViewById(R.id.selected_strip);
    }

    String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void resumeScansAlbumsAndTheAlbumButtonTogglesTheListWherePickingAnAlbumFillsTheGrid() throws Exception {
        // Starts from the home screen's create button so the picker is opened with the intent the
        // app really sends.
        HomeActivity home = HomeActivityTest.startHome(true);
        home.findViewById(R.id.btn_create).performClick();
        Intent create = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(PhotoSelectionActivity.class, create).setup().get();
        TestHost.run(500);
        // Two albums from four files; the unreadable file still counts toward Holiday's three grid
        // cells further down.
        assertEquals(2, activity.albumPicker.albums.size());
        assertEquals("Camera", activity.albumNameText.getText().toString());
        assertEquals(1, activity.photoGrid.getAdapter().getCount());

        activity.albumButton.performClick();
        TestHost.run(400);
        assertTrue(activity.albumPicker.expanded);
        // Expanded, the list slides to y 0; collapsed, it sits at minus its own height, just above
        // the top.
        assertEquals(0f, activity.albumList.getY(), 0.5f);
        activity.albumButton.performClick();
        TestHost.run(400);
        assertFalse(activity.albumPicker.expanded);
        assertEquals(-activity.albumList.getHeight(), activity.albumList.getY(), 0.5f);

        activity.albumButton.performClick();
        // Picking an album while the list is open must collapse the list as well as fill the grid.
        activity.albumList.performItemClick(null, 1, 1);
        TestHost.run(500);
        assertFalse(activity.albumPicker.expanded);
        assertEquals("Holiday", activity.albumNameText.getText().toString());
        assertEquals(3, activity.photoGrid.getAdapter().getCount());
        assertNotNull(((ImageView) activity.photoGrid.getChildAt(0)).getDrawable());
    }

    @Test
    public void photoTapAddsItToTheStripWithCounterAndItsThumbnailArrivesOnTheUiThread() throws Exception {
        openHoliday();
        tap(0);
        assertEquals(1, strip().getChildCount());
        assertEquals(1, PhotoSelectionActivity.selectedPhotos.size());
        assertEquals("Selected Photos (1)", activity.totalImageText.getText().toString());
        // The selection hint is hidden (alpha 0) once a photo is picked.
        assertEquals(0f, activity.selectionNotifyingText.getAlpha(), 0.01f);
        assertTrue(PhotoSelectionActivity.selectedPhotos.get(0).ready);
        Bitmap bitmap = PhotoSelectionActivity.selectedPhotos.get(0).bitmap;
        // A 40 px wide photo comes back at full width, since it is small enough for the bounded
        // decode.
        assertEquals(40, bitmap.getWidth());
        // Each selected photo gets its own folder on disk, which the editor later uses for
        // info.txt.
        assertTrue(new File(PhotoSelectionActivity.selectedPhotos.get(0).folder).isDirectory());
        ImageView image = strip().getChildAt(0).findViewById(R.id.selected_image);
        assertEquals(bitmap, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /** Decoding a photo at full size runs out of memory, as it does once the bounded decode already did. */
    @Implements(value = BitmapFactory.class, callNativeMethodsByDefault = true)
    public static class ShadowOutOfMemoryDecode extends ShadowNativeBitmapFactory {
        /**
         * Overrides only the one-argument decodeFile; the other BitmapFactory methods run their
         * native code.
         */
        @Implementation
        protected static Bitmap decodeFile(String path) {
            throw new OutOfMemoryError();
        }
    }

    @Test
    @Config(shadows = ShadowOutOfMemoryDecode.class)
    public void photoThatRunsOutOfMemoryIsStillMarkedReady() throws Exception {
        openHoliday();
        // The bounded thumbnail load fails as well, so both decode paths run out of memory.
        activity.thumbnailLoader = new ThumbnailLoader(activity) {
            @Override
            public Bitmap load(String path, int maxWidth, int maxHeight) {
                throw new OutOfMemoryError();
            }
        };
        tap(0);
        assertEquals(1, PhotoSelectionActivity.selectedPhotos.size());
        // The photo is kept and marked ready with a null bitmap, so a failed decode ends its
        // loading instead of leaving it pending.
        assertTrue(PhotoSelectionActivity.selectedPhotos.get(0).ready);
        assertNull(PhotoSelectionActivity.selectedPhotos.get(0).bitmap);
    }

    @Test
    public void unusableFileGivesItsToast() throws Exception {
        openHoliday();
        tap(1);
        // The unreadable file gets a toast and never reaches the strip.
        assertEquals("This file is unusable, please try with another one", ShadowToast.getTextOfLatestToast());
        assertEquals(0, strip().getChildCount());
    }

    @Test
    public void pastThePresetsMaximumTheMaximumDialogShows() throws Exception {
        HomeActivity.sharedData.preset = AspectPreset.FB_PROFILE;
        openHoliday();
        // The same cell tapped seven times adds a photo each time up to the preset's limit of six;
        // the seventh tap shows the maximum dialog.
        for (int i = 0; i < 7; i++) {
            tap(0);
        }
        assertEquals(6, PhotoSelectionActivity.selectedPhotos.size());
        assertEquals(6, strip().getChildCount());
        assertEquals(HomeActivity.sharedData.getMaxPhotosMessage(), dialogMessage());
    }

    @Test
    public void removingAndDraggingUpdateStripAndSharedListAndNewItemsScrollIntoView() throws Exception {
        openHoliday();
        for (int i = 0; i < 5; i++) {
            // Taps 0, 2, 0, 2, 0 give five entries, enough to push the strip past its width.
            tap(i % 2 == 0 ? 0 : 2);
        }
        TestHost.run(500);
        assertTrue(activity.selectedScrollView.getScrollX() > 0);
        // After the 500 ms run the strip has scrolled fully right, so the newest item is in view.
        assertEquals(AppUtils.maxScrollX(activity.selectedScrollView), activity.selectedScrollView.getScrollX());

        // Strip tags hold the same SelectedPhoto objects as the shared list; the loop at the end
        // relies on this.
        Object second = strip().getChildAt(1).getTag();
        strip().getChildAt(0).findViewById(R.id.remove_button).performClick();
        assertEquals(4, PhotoSelectionActivity.selectedPhotos.size());
        assertEquals("Selected Photos (4)", activity.totalImageText.getText().toString());
        assertEquals(second, PhotoSelectionActivity.selectedPhotos.get(0));

        View first = strip().getChildAt(0);
        Object third = strip().getChildAt(1).getTag();
        // Down, long click, then up two item widths to the right drags the first item. From [A, B,
        // C, D], where A is the former second, the strip becomes [B, C, A, D], and the shared list
        // is reordered the same way.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        first.performLongClick();
        first.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10 + first.getWidth() * 2, 10, 0));
        assertEquals(2, strip().indexOfChild(first));
        assertEquals(third, PhotoSelectionActivity.selectedPhotos.get(0));
        assertEquals(second, PhotoSelectionActivity.selectedPhotos.get(2));
        for (int i = 0; i < 4; i++) {
            assertEquals(strip().getChildAt(i).getTag(), PhotoSelectionActivity.selectedPhotos.get(i));
        }
    }

    @Test
    public void cameraWithPermissionTakesAPictureThatJoinsTheStrip() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open();
        // With permission granted, the button starts the camera for a result instead of asking.
        activity.cameraButton.performClick();
        Intent cameraIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.capture_button).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertTrue(new File(result.getData().getPath()).isFile());

        // The captured file's Uri is fed back as the result and must join the strip with the same
        // path.
        shadowOf(activity).receiveResult(cameraIntent, Activity.RESULT_OK, result);
        TestHost.run(300);
        assertEquals(1, strip().getChildCount());
        assertEquals(result.getData().getPath(), PhotoSelectionActivity.selectedPhotos.get(0).path);
    }

    @Test
    public void deniedCameraPermissionGivesTheToastOrTheSettingsDialog() throws Exception {
        open();
        activity.cameraButton.performClick();
        // Without permission, the button asks for CAMERA only.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the system prompt's activity so the later checks see only what the denial starts.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        String[] permissions = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // an interrupted request answers with empty arrays: treated as cancelled
        activity.onRequestPermissionsResult(PhotoSelectionActivity.CAMERA_PERMISSION_REQUEST, new String[0], new int[0]);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Denied while a rationale is still due: a toast explains why the permission is needed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(PhotoSelectionActivity.CAMERA_PERMISSION_REQUEST, permissions, denied);
        assertEquals("You must allow app to take pictures and record video", ShadowToast.getTextOfLatestToast());

        // Denied with no rationale left: a dialog offers the app's system settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.onRequestPermissionsResult(PhotoSelectionActivity.CAMERA_PERMISSION_REQUEST, permissions, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.run(100);
        // The settings intent is on the application's queue, and the activity's own queue stays
        // empty.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nextBelowTheMinimumShowsTheMinimumDialog() throws Exception {
        open();
        // With nothing selected, Next shows the minimum dialog and starts nothing.
        activity.nextButton.performClick();
        assertEquals(activity.minPhotosMessage, dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nextWaitsForThePhotosThenOpensTheEditorAndKeepsTheSelection() throws Exception {
        openHoliday();
        tap(0);
        // Next waits until the tapped photo is ready, then starts the video editor while this
        // screen stays open and the selection is kept.
        activity.nextButton.performClick();
        TestHost.run(300);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity", editor.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        assertEquals(1, PhotoSelectionActivity.selectedPhotos.size());
    }

    @Test
    public void backWithASelectionAsksAndDiscardResetsTheChoicesAndLeaves() throws Exception {
        openHoliday();
        tap(0);
        // A changed frame width lets the test see discard put it back.
        ThisApplication.frameWidth = 480;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Are you sure you want to discard your current changes?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.run(100);
        assertTrue(activity.isFinishing());
        // Discard sets the frame width back to 640 and clears the shared list to null before
        // finishing.
        assertEquals(640f, ThisApplication.frameWidth, 0f);
        assertNull(PhotoSelectionActivity.selectedPhotos);
    }
}
