/*
 * Robolectric tests of EditPhotoActivity. Before each test a 160x120 two-colour checkerboard photo
 * is written to disk and put at index 1 of the static selectedPhotos list, and the editor is
 * opened with photo_position 1. The tests drive the filter, adjustment, focus and crop tools
 * through their buttons and fragment fields, then check the activity's settings arrays, the pixels
 * of onScreenBitmap, info.txt in the photo's folder and the activity result. The helpers wait on
 * TestHost so that fragment loading and bitmap work finish before anything is asserted.
 */
package com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import app.gallery.core.common.picker.SelectedPhoto;
import app.ui.overlay.FocusView;

import com.photoeditor.app.core.image.crop.CropFragment;
import com.photoeditor.app.core.image.crop.FilterFragment;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;

import image.crop.AdjustmentFragment;
import image.crop.BaseEditFragment;
import image.crop.FocusTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoActivityTest {
    /**
     * The photo under edit; tests compare its bitmap by identity to see whether saving replaced
     * it.
     */
    private SelectedPhoto photo;

    /** A 160x120 photo of sharp 8 px squares in two colours, as the picker leaves it: file, folder and bitmap. */
    @Before
    public void makePhoto() throws Exception {
        // The photo's own folder; tests write and read info.txt here as the store for saved tool
        // settings.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo1");
        folder.mkdirs();
        int[] px = new int[160 * 120];
        for (int i = 0; i < px.length; i++) {
            // Parity of column block (x/8) plus row block (y/8) picks the colour. For example, i =
            // 170 gives x = 10, y = 1, so 1 + 0 = 1, which is odd and gives the second colour.
            // Pixels (4,4) and (12,4) therefore fall in squares of different colours, and (7,7) is
            // the corner pixel of the first square.
            px[i] = ((i % 160) / 8 + (i / 160) / 8) % 2 == 0 ? 0xFF3060A0 : 0xFFE0C040;
        }
        Bitmap bitmap = Bitmap.createBitmap(px, 160, 120, Bitmap.Config.ARGB_8888);
        File file = new File(folder, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The folder goes in as the second argument, which is where the editor's saved settings
        // are looked for.
        photo = new SelectedPhoto(file.getPath(), folder.getPath(), null);
        // The in-memory bitmap is set directly: the editor is expected to show this exact object
        // when it opens.
        photo.bitmap = bitmap;
        PhotoSelectionActivity.selectedPhotos = new ArrayList<>();
        // A placeholder at index 0 puts the real photo at index 1, so the editor must pick its
        // photo by photo_position and not by taking the first entry.
        PhotoSelectionActivity.selectedPhotos.add(new SelectedPhoto("", "", null));
        PhotoSelectionActivity.selectedPhotos.add(photo);
    }

    /**
     * setup() runs the activity through create, start and resume, and the 100 ms run gives its
     * loading work time to post back.
     */
    private EditPhotoActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class).putExtra("photo_position", 1);
        EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        TestHost.run(100);
        return activity;
    }

    private BaseEditFragment openTool(EditPhotoActivity activity, int buttonId) throws Exception {
        activity.findViewById(buttonId).performClick();
        // Polls until a tool fragment sits in edit_fragment_holder, then runs 500 ms more so the
        // fragment's views and starting bitmap are ready.
        TestHost.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_holder) != null, 20, 250);
        TestHost.run(500);
        return (BaseEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_holder);
    }

    /**
     * Done gets the longest wait of the helpers, since the tool's result must be applied and
     * handed back to the activity.
     */
    private static void done(BaseEditFragment fragment) throws Exception {
        fragment.doneButton.performClick();
        TestHost.run(1500);
    }

    /**
     * Reads from the bitmap that results from all tools, not from the untouched photo.
     */
    private static int pixel(EditPhotoActivity activity, int x, int y) {
        return activity.onScreenBitmap.getPixel(x, y);
    }

    @Test
    public void opensOnThePhotoWithItsSavedSettingsAndHoldShowsTheOriginal() throws Exception {
        // Adjustment2 is not written, yet adjustmentValues[2] is expected to be 1, so a missing
        // key takes its default.
        AppUtils.writeJson(new String[]{"Filter0", "Filter1", "Adjustment0", "Focus0", "CropRotation", "CropAspect", "CropLeft", "CropTop", "CropRight", "CropBottom", "CropFlipH", "CropFlipV"},
                new String[]{"38", "0.5", "0.25", "1", "0", "1", "0.25", "0", "0.75", "1", "false", "true"}, new File(photo.folder, "info.txt"));
        EditPhotoActivity activity = open();
        assertSame(photo, activity.currentPhoto);
        assertArrayEquals(new String[]{"38", "0.5"}, activity.filterValues);
        assertEquals(0.25f, activity.adjustmentValues[0], 0f);
        assertEquals(1f, activity.adjustmentValues[2], 0f);
        assertEquals("1", activity.focusValues[0]);
        assertTrue(activity.editState.hasCrop());
        assertTrue(activity.editState.flipVertical);
        // Opening with saved settings does not re-render: the photo's bitmap is shown as it is.
        assertSame(photo.bitmap, activity.onScreenBitmap);

        View edited = activity.findViewById(R.id.active_image_view);
        long now = SystemClock.uptimeMillis();
        // Holding the preview hides the edited image so the original shows, and releasing brings
        // the edit back.
        activity.preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, edited.getVisibility());
        activity.preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, edited.getVisibility());

        // Reset: crop back to what info.txt holds, the other tools to their defaults
        activity.findViewById(R.id.action_button).performClick();
        // The width stays 160 although the saved crop runs from 0.25 to 0.75 across the photo.
        assertArrayEquals(new String[]{"0", "1.0"}, activity.filterValues);
        assertEquals(0f, activity.adjustmentValues[0], 0f);
        assertEquals("0", activity.focusValues[0]);
        assertTrue(activity.editState.hasCrop());
        assertEquals(160, activity.onScreenBitmap.getWidth());
    }

    @Test
    public void toolCancelDropsItsChangeAndDefaultsLeaveThePhotoAlone() throws Exception {
        EditPhotoActivity activity = open();
        FilterFragment filter = (FilterFragment) openTool(activity, R.id.filter_button);
        // The value is written straight into the fragment's array, bypassing the UI; cancel must
        // drop it without copying it to the activity.
        filter.values[FilterFragment.FilterKey.POSITION.ordinal()] = "38";
        filter.cancelButton.performClick();
        TestHost.run(500);
        assertEquals("0", activity.filterValues[0]);
        assertSame(photo.bitmap, activity.onScreenBitmap);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.edit_fragment_holder).getVisibility());

        // untouched settings give back the very same bitmap at every step
        assertSame(photo.bitmap, activity.applyTools(photo.bitmap, java.util.Arrays.asList(EditPhotoActivity.EditTool.values())));
    }

    @Test
    public void cropToSquareIsAppliedFromTheFileAndReopensAsLeft() throws Exception {
        EditPhotoActivity activity = open();
        CropFragment crop = (CropFragment) openTool(activity, R.id.crop_button);
        // Aspect index 1 is the square one: the assertions below expect equal width and height
        // after done.
        crop.setAspect(1, true);
        crop.cropView.rotateBy(90f);
        crop.cropView.toggleFlipHorizontal(false);
        done(crop);
        assertTrue(activity.editState.hasCrop());
        assertEquals(90f, activity.editState.rotation, 0f);
        assertEquals(activity.baseBitmap.getWidth(), activity.baseBitmap.getHeight());
        assertEquals(activity.onScreenBitmap.getWidth(), activity.onScreenBitmap.getHeight());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.edit_fragment_holder).getVisibility());

        // Reopening the crop tool reads aspect, rotation and flip back from editState, not from
        // fresh defaults.
        CropFragment again = (CropFragment) openTool(activity, R.id.crop_button);
        assertEquals(1, again.aspectRatio);
        assertEquals(90f, again.cropView.getImageRotation(), 0f);
        assertTrue(again.cropView.isHorizontalFlipToggled());
    }

    @Test
    public void wholePhotoCutKeepsTheShownPhotoAndANewPhotoDropsTheOldOrientation() throws Exception {
        EditPhotoActivity activity = open();
        CropFragment crop = (CropFragment) openTool(activity, R.id.crop_button);
        Bitmap shown = crop.cropView.sourceBitmap;
        // With the frame untouched, the cut spans the whole width, and the shown bitmap must stay
        // usable afterwards.
        Bitmap cut = crop.cropView.getCroppedBitmap();
        assertEquals(shown.getWidth(), cut.getWidth());
        assertFalse(shown.isRecycled());

        // Setting the same bitmap first as transverse and then as normal must leave rotation 0
        // with the pixels unchanged, so each setBitmap replaces the previous orientation instead
        // of adding to it.
        crop.cropView.setBitmap(shown, android.media.ExifInterface.ORIENTATION_TRANSVERSE);
        crop.cropView.setBitmap(shown, android.media.ExifInterface.ORIENTATION_NORMAL);
        assertEquals(0f, crop.cropView.getAppliedRotation(), 0f);
        assertEquals(shown.getPixel(4, 4), crop.cropView.getCroppedBitmap().getPixel(4, 4));
    }

    @Test
    public void eachFilterChangesThePhotoItsOwnWay() throws Exception {
        EditPhotoActivity activity = open();
        FilterFragment filter = (FilterFragment) openTool(activity, R.id.filter_button);
        filter.values[FilterFragment.FilterKey.POSITION.ordinal()] = "38";
        done(filter);
        assertEquals("38", activity.filterValues[0]);
        assertNotEquals(photo.bitmap.getPixel(4, 4), pixel(activity, 4, 4));

        java.util.Set<Integer> results = new java.util.HashSet<>();
        // Each code is applied at strength 1.0, and three pixels are hashed: two from neighbouring
        // squares and one square corner. A set as large as the code list means no two codes give
        // the same three pixels.
        int[] codes = {0, 1, 4, 5, 15, 24, 25, 38, 41, 49};
        for (int code : codes) {
            Bitmap out = FilterFragment.applyFilter(photo.bitmap, activity, new String[]{Integer.toString(code), "1.0"});
            results.add(java.util.Arrays.hashCode(new int[]{out.getPixel(4, 4), out.getPixel(12, 4), out.getPixel(7, 7)}));
        }
        assertEquals(codes.length, results.size());
    }

    @Test
    public void adjustmentSliderChangesPixelsAndResetGoesHome() throws Exception {
        EditPhotoActivity activity = open();
        AdjustmentFragment adjust = (AdjustmentFragment) openTool(activity, R.id.adjustment_button);
        // The first seek item is exposure; at the bar's maximum, adjustmentValues[0] reaches 0.7.
        SeekBar exposure = adjust.seekItemViews[0].findViewById(R.id.seek_bar);
        exposure.setProgress(exposure.getMax());
        assertEquals(0.7f, adjust.adjustmentValues[0], 0.001f);
        // The top bar's action text resets the tool's values to their defaults.
        adjust.topBar.actionText.performClick();
        TestHost.run(600);
        assertEquals(0f, adjust.adjustmentValues[0], 0f);

        exposure.setProgress(exposure.getMax());
        done(adjust);
        int before = photo.bitmap.getPixel(4, 4), after = pixel(activity, 4, 4);
        // Bits 8 to 15 of an ARGB int hold green, so full exposure must raise that channel at
        // (4,4).
        assertTrue(((after >> 8) & 0xff) > ((before >> 8) & 0xff));
    }

    @Test
    public void focusCircleBlursOutsideIt() throws Exception {
        EditPhotoActivity activity = open();
        FocusTracker focus = (FocusTracker) openTool(activity, R.id.focus_button);
        focus.focusView.setFocusType(FocusView.FOCUS_CIRCLE);
        TestHost.run(300);
        assertEquals("1", focus.values[0]);
        done(focus);
        // the centre square stays sharp, the corner is mixed with its neighbours
        assertEquals(photo.bitmap.getPixel(84, 60), pixel(activity, 84, 60));
        assertNotEquals(photo.bitmap.getPixel(7, 7), pixel(activity, 7, 7));
    }

    @Test
    public void doneCommitsBitmapAndInfoAndReturnsThePosition() throws Exception {
        TestHost.setAdData("[{\"placement\":\"Interstitial_EditPhotoActivity\",\"type\":\"2\"}]");
        EditPhotoActivity activity = open();
        // the Audience Network ad fills nothing, so the screen falls back to AdMob, which fills nothing either
        assertTrue(activity.interstitialAd != null && activity.admobInterstitialAd != null);
        // One adjustment is changed and the whole tool chain is re-run by hand, so the activity
        // has a new on-screen bitmap to commit.
        activity.adjustmentValues[3] = 0f;
        activity.onScreenBitmap = activity.applyTools(activity.baseBitmap, java.util.Arrays.asList(EditPhotoActivity.EditTool.values()));
        activity.doneButton.performClick();
        TestHost.run(100);
        assertSame(activity.onScreenBitmap, photo.bitmap);
        JSONObject info = new JSONObject(AppUtils.readText(new File(photo.folder, "info.txt")));
        // The value comes back as "0.0", the float's text form, not "0".
        assertEquals("0.0", info.getString("Adjustment3"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("photo_position", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAsksToSaveAndNoLeavesThePhoto() throws Exception {
        EditPhotoActivity activity = open();
        Bitmap original = photo.bitmap;
        // A different on-screen bitmap gives the editor an unsaved change to ask about.
        activity.onScreenBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.back_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.run(100);
        assertSame(original, photo.bitmap);
        assertFalse(new File(photo.folder, "info.txt").exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A fresh editor with no edits still asks on back; Yes saves, writing info.txt, and
        // returns OK.
        EditPhotoActivity again = open();
        again.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.run(100);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(new File(photo.folder, "info.txt").exists());
    }
}
