/*
 * Lets the user edit one selected photo with crop, filter, adjustment and focus tools, keeping
 * each tool's settings in fields of the activity and persisting them to the photo's info.txt.
 * onCreate loads the saved settings and crop state, and each tool button hands off to
 * ToolSelectTask on a new thread. createToolFragment builds a tool fragment whose source bitmap
 * already carries the tools rendered before it. Opening and closing a tool animates the preview
 * between initialRect and the fragment's previewRect through shared start/end fields that the
 * animator listeners read. When a tool reports done, ApplyEditsTask copies its values back,
 * re-renders every tool over baseBitmap off the UI thread, and then hides the panel on the UI
 * thread. Leaving with save either shows a ready interstitial or calls commitAndExit, which stores
 * the on-screen bitmap on the photo, writes info.txt and returns RESULT_OK.
 */
package com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import app.gallery.core.common.picker.SelectedPhoto;
import app.util.math.anim.Interpolation;
import com.app.common.base.dialog.ConfirmCallback;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.photoeditor.app.core.EditorHelper;
import com.tools.android.media.util.BottomSheetFactory;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.BaseActivity;
import com.valrerex.photovideomaker.videomaker.TopBarHelper;
import com.valrerex.photovideomaker.videomaker.TouchEffectListener;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import image.crop.AdjustmentFragment;
import com.photoeditor.app.core.image.crop.AdjustmentState;
import image.crop.BaseEditFragment;
import com.photoeditor.app.core.image.crop.CropFragment;
import com.photoeditor.app.core.image.crop.FilterFragment;
import image.crop.FocusTracker;
import com.photoeditor.app.core.image.crop.InterstitialListener;
import com.photoeditor.app.core.image.crop.PreviewLayoutRunnable;
import com.photoeditor.app.core.image.crop.PreviewTouchListener;
import com.photoeditor.app.core.image.crop.ToolSelectTask;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Edits one photo from PhotoSelectionActivity.selectedPhotos, chosen by the "photo_position" extra
 * (default 0). Each tool's settings are stored in info.txt in the photo's folder under keys of the
 * form label plus index, such as "Filter0" or "Adjustment2". The same position is sent back in the
 * result intent.
 */
public class EditPhotoActivity extends BaseActivity implements View.OnClickListener, BaseEditFragment.EditFragmentListener {
    /**
     * One float per AdjustmentFragment.AdjustmentType. It is loaded from the keys "Adjustment0",
     * "Adjustment1" and so on, saved back as Float.toString strings, and read by the ADJUSTMENT
     * render pass in applyTools.
     */
    public float[] adjustmentValues;
    public int adType;
    /**
     * Holds the crop parameters. Both reset handlers reload it from infoJson, ApplyEditsTask
     * updates it from a finished CropFragment, and saveEditsToInfo writes its entries ahead of all
     * other keys.
     */
    public AdjustmentState editState;
    /**
     * The end* fields and the start* fields below are shared between animateToolPanel,
     * PreviewReadyHandler and PanelAnimationUpdateListener. Each animation sets all of them before
     * its animator starts, and the update listener reads them on every frame.
     */
    public float endAlpha;
    public float endHeight;
    public float endWidth;
    public float endX;
    public float endY;
    public FloatingActionButton doneButton;
    public EditorHelper editorHelper;
    /**
     * Maps the filter's POSITION value to its INTENSITY value. It is filled only in onCreate, and
     * only when every "Filter" key was found in info.txt.
     */
    public HashMap<String, String> filterSettings;
    public String[] filterValues;
    public String[] focusValues;
    public boolean hasChanges;
    /**
     * Size of the base image. It starts from the photo's bitmap when one exists and is otherwise
     * left at 0. After a crop it becomes the crop result size, which is passed to
     * editState.applyCrop.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * info.txt in the photo's folder. It is read once in onCreate and rewritten whole by
     * saveEditsToInfo.
     */
    public File infoFile;
    /**
     * Starts null. It is one end of every panel animation: the start on open in
     * PreviewReadyHandler and the end on close in animateToolPanel. It must therefore hold the
     * preview's resting rectangle before any tool panel opens or closes.
     */
    public Rect initialRect;
    /**
     * Null when info.txt is missing or is not valid JSON. The reset handlers reload editState from
     * this object rather than from the file.
     */
    public JSONObject infoJson;
    public String logTag;
    /**
     * baseBitmap is the base image: the original decode, or the crop result once a crop is
     * applied. onScreenBitmap is that base with filter, adjustment and focus applied on top.
     */
    public Bitmap onScreenBitmap;
    public int photoNumber;
    public String photoPath;
    /**
     * Parallel to prefValues: the key at index i pairs with the value at index i. Both lists are
     * cleared and rebuilt on every save.
     */
    public List<String> prefKeys;
    public List<String> prefValues;
    public SelectedPhoto currentPhoto;
    /**
     * Holds the two image views filled by refreshImageViews, and is the view that the panel
     * animations move and scale.
     */
    public View preview;
    public InterstitialAd interstitialAd;
    public Bitmap baseBitmap;
    public com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    /**
     * Start values for the shared animation state. See the note on endAlpha.
     */
    public float startAlpha;
    public float startHeight;
    public float startWidth;
    public float startX;
    public float startY;

    /**
     * Commits right away only when no ad is shown. If the InterstitialAd is loaded it is shown
     * instead of committing here. The callback set in loadAdmobAd commits in its onAdClosed().
     */
    class DoneClickListener implements View.OnClickListener {
        DoneClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (EditPhotoActivity.this.interstitialAd != null && EditPhotoActivity.this.interstitialAd.isAdLoaded()) {
                EditPhotoActivity.this.interstitialAd.show();
            } else if (EditPhotoActivity.this.admobInterstitialAd == null || !EditPhotoActivity.this.admobInterstitialAd.isLoaded()) {
                // Reached when neither ad is ready. This includes adType 0, where neither ad
                // object is ever created.
                EditPhotoActivity.commitAndExit(EditPhotoActivity.this);
            } else {
                EditPhotoActivity.this.admobInterstitialAd.show();
            }
        }
    }

    /**
     * Restores the crop state from info.txt, returns filter, adjustment and focus to their
     * defaults, and reloads the photo from its original file.
     */
    class ResetClickListener implements View.OnClickListener {
        ResetClickListener() {
        }

        @Override
        public void onClick(View view) {
            EditPhotoActivity.this.hasChanges = true;
            EditPhotoActivity.this.editState.reset();
            // Only the crop state is taken from infoJson here. The three value arrays go to their
            // defaults, not to the values saved in the file.
            EditPhotoActivity.this.editState.load(EditPhotoActivity.this.infoJson);
            EditPhotoActivity.resetFilterValues(EditPhotoActivity.this);
            EditPhotoActivity.resetAdjustmentValues(EditPhotoActivity.this);
            EditPhotoActivity.resetFocusValues(EditPhotoActivity.this);
            // bitmapFromPath can return null. Both bitmaps would then be null, and
            // refreshImageViews would skip both views, leaving the previous images on screen.
            EditPhotoActivity.this.onScreenBitmap = EditPhotoActivity.this.bitmapFromPath(EditPhotoActivity.this.currentPhoto.path);
            EditPhotoActivity.this.baseBitmap = EditPhotoActivity.this.onScreenBitmap;
            EditPhotoActivity.this.refreshImageViews();
        }
    }

    class CancelClickListener implements View.OnClickListener {
        CancelClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Button index 0 leaves with RESULT_CANCELED without writing info.txt. Any other index
            // saves through the same ad-or-commit choice as the done button.
            BottomSheetFactory.showConfirmDialog(EditPhotoActivity.this, "", "Would you like to save the changes you made?", "YES", "NO", new ConfirmCallback() {
                @Override
                public void onButtonClick(int i) {
                    if (i == 0) {
                        EditPhotoActivity.this.finishWithResult(RESULT_CANCELED);
                    } else if (EditPhotoActivity.this.interstitialAd != null && EditPhotoActivity.this.interstitialAd.isAdLoaded()) {
                        EditPhotoActivity.this.interstitialAd.show();
                    } else if (EditPhotoActivity.this.admobInterstitialAd == null || !EditPhotoActivity.this.admobInterstitialAd.isLoaded()) {
                        EditPhotoActivity.commitAndExit(EditPhotoActivity.this);
                    } else {
                        EditPhotoActivity.this.admobInterstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * Runs once either panel animation finishes.
     */
    class PanelAnimationEndListener extends AnimatorListenerAdapter {
        public final View holder;

        public final boolean showing;

        PanelAnimationEndListener(View view, boolean show) {
            this.holder = view;
            this.showing = show;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            // Only a closing animation hides the holder; an opened panel stays visible at full
            // alpha.
            if (!this.showing) {
                this.holder.setVisibility(View.INVISIBLE);
                this.holder.setAlpha(0.0f);
            }
            // Re-enables the input that animateToolPanel disabled when the animation began.
            EditPhotoActivity.this.setInputEnabled(true);
        }
    }

    /**
     * Runs on every animation frame. It moves and scales the preview between the start and end
     * rectangles and fades the fragment holder.
     */
    class PanelAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final boolean showing;

        public final BaseEditFragment fragment;

        public final boolean isCrop;

        public final View holder;

        PanelAnimationUpdateListener(boolean show, BaseEditFragment baseEditFragment, boolean crop, View view) {
            this.showing = show;
            this.fragment = baseEditFragment;
            this.isCrop = crop;
            this.holder = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float floatValue = (Float) valueAnimator.getAnimatedValue();
            // When the crop panel opens, the preview finishes moving in the first half of the animation.
            float progress = Interpolation.ease(this.isCrop && this.showing ? Math.min(floatValue / 0.5f, 1.0f) : floatValue);
            float x = BottomSheetFactory.lerp(EditPhotoActivity.this.startX, EditPhotoActivity.this.endX, progress);
            float y = BottomSheetFactory.lerp(EditPhotoActivity.this.startY, EditPhotoActivity.this.endY, progress);
            float width = BottomSheetFactory.lerp(EditPhotoActivity.this.startWidth, EditPhotoActivity.this.endWidth, progress);
            float height = BottomSheetFactory.lerp(EditPhotoActivity.this.startHeight, EditPhotoActivity.this.endHeight, progress);
            // Positions are truncated to whole pixels before they are applied.
            int left = (int) x;
            int top = (int) y;
            AppUtils.setPosition(EditPhotoActivity.this.preview, left, top);
            EditPhotoActivity.this.preview.getPivotX();
            EditPhotoActivity.this.preview.getPivotY();
            // With the pivot at the top-left corner, scaling keeps that corner at (left, top). The
            // scale is the target size over the laid-out size; for example, a target width of 540
            // over a view width of 1080 gives a scale of 0.5.
            EditPhotoActivity.this.preview.setPivotX(0.0f);
            EditPhotoActivity.this.preview.setPivotY(0.0f);
            EditPhotoActivity.this.preview.setScaleX(width / ((float) EditPhotoActivity.this.preview.getWidth()));
            EditPhotoActivity.this.preview.setScaleY(height / ((float) EditPhotoActivity.this.preview.getHeight()));
            // For crop, only the main preview moves. For the other tools, the fragment's
            // previewHolder is placed and scaled over the same rectangle so the two stay aligned.
            if (!this.isCrop) {
                View previewView = this.fragment.previewHolder;
                AppUtils.setPosition(previewView, left, top);
                previewView.getPivotX();
                previewView.getPivotY();
                previewView.setPivotX(0.0f);
                previewView.setPivotY(0.0f);
                previewView.setScaleX(width / ((float) previewView.getWidth()));
                previewView.setScaleY(height / ((float) previewView.getHeight()));
            }
            // The fade uses the full eased fraction, so even for crop the holder fades over the
            // whole duration while the preview finishes moving at the halfway point.
            this.holder.setAlpha(BottomSheetFactory.lerp(EditPhotoActivity.this.startAlpha, EditPhotoActivity.this.endAlpha, Interpolation.ease(floatValue)));
        }
    }

    /**
     * Delays the opening animation until the fragment reports that its previewRect is known,
     * because that rectangle is the animation's end point.
     */
    class PreviewReadyHandler implements BaseEditFragment.PreviewReadyListener {
        public final BaseEditFragment fragment;

        public final ValueAnimator animator;

        PreviewReadyHandler(BaseEditFragment baseEditFragment, ValueAnimator valueAnimator) {
            this.fragment = baseEditFragment;
            this.animator = valueAnimator;
        }

        public void onPreviewReady() {
            EditPhotoActivity.this.startX = (float) EditPhotoActivity.this.initialRect.left;
            EditPhotoActivity.this.endX = (float) this.fragment.previewRect.left;
            EditPhotoActivity.this.startY = (float) EditPhotoActivity.this.initialRect.top;
            EditPhotoActivity.this.endY = (float) this.fragment.previewRect.top;
            EditPhotoActivity.this.startWidth = (float) EditPhotoActivity.this.initialRect.width();
            EditPhotoActivity.this.endWidth = (float) this.fragment.previewRect.width();
            EditPhotoActivity.this.startHeight = (float) EditPhotoActivity.this.initialRect.height();
            EditPhotoActivity.this.endHeight = (float) this.fragment.previewRect.height();
            // This is the only place an opening animation is started. animateToolPanel itself
            // starts only closing animations.
            this.animator.start();
        }
    }

    /**
     * Ordinal order is the render order used by applyTools and ApplyEditsTask, and each label is
     * the key prefix in info.txt. Reordering the constants changes both the rendering and what
     * getPrecedingTools and getFollowingTools return.
     */
    public enum EditTool {
        CROP("Crop"),
        FILTER("Filter"),
        ADJUSTMENT("Adjustment"),
        FOCUS("Focus");
        
        public final String label;

        private EditTool(String label) {
            this.label = label;
        }

        /**
         * Returns every tool before the given one, plus any linked tool that comes after it. For
         * ADJUSTMENT (ordinal 2) this gives CROP and FILTER, then FOCUS (ordinal 3 > 2), for
         * [CROP, FILTER, FOCUS]. For FOCUS the result is [CROP, FILTER, ADJUSTMENT], since
         * ADJUSTMENT is already included by order.
         */
        public static List<EditTool> getPrecedingTools(EditTool editTool) {
            List<EditTool> arrayList = new ArrayList<>();
            try {
                for (int i = 0; i < editTool.ordinal(); i++) {
                    arrayList.add(values()[i]);
                }
                EditTool[] dependentTools = getDependentTools(editTool);
                if (dependentTools != null) {
                    for (int i = 0; i < dependentTools.length; i++) {
                        if (dependentTools[i].ordinal() > editTool.ordinal()) {
                            arrayList.add(dependentTools[i]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return arrayList;
        }

        /**
         * Returns every tool after the given one, minus linked tools. For FILTER this is
         * [ADJUSTMENT, FOCUS]. For ADJUSTMENT, [FOCUS] minus FOCUS leaves an empty list, and FOCUS
         * has nothing after it. CROP gives [FILTER, ADJUSTMENT, FOCUS].
         */
        public static List<EditTool> getFollowingTools(EditTool editTool) {
            List<EditTool> arrayList = new ArrayList<>();
            try {
                for (int ordinal = editTool.ordinal() + 1; ordinal < values().length; ordinal++) {
                    arrayList.add(values()[ordinal]);
                }
                EditTool[] dependentTools = getDependentTools(editTool);
                if (dependentTools != null) {
                    try {
                        for (int i = 0; i < dependentTools.length; i++) {
                            if (dependentTools[i].ordinal() > editTool.ordinal()) {
                                // remove(Object) drops the matching enum element, not an index.
                                arrayList.remove(dependentTools[i]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return arrayList;
        }

        // Adjustment and focus are linked to each other.
        public static EditTool[] getDependentTools(EditTool editTool) {
            if (editTool == ADJUSTMENT) {
                return new EditTool[]{FOCUS};
            } else if (editTool == FOCUS) {
                return new EditTool[]{ADJUSTMENT};
            } else {
                return null;
            }
        }
    }

    public EditPhotoActivity() {
        this.logTag = EditPhotoActivity.class.getName();
        // Each value array has one slot per entry of the matching fragment's enum. The load loops
        // and the save helpers use the same index as the key suffix.
        this.adjustmentValues = new float[AdjustmentFragment.AdjustmentType.values().length];
        this.editState = new AdjustmentState();
        this.filterSettings = new HashMap<>();
        this.filterValues = new String[FilterFragment.FilterKey.values().length];
        this.focusValues = new String[FocusTracker.Parameter.values().length];
        this.photoPath = "";
        this.prefKeys = new ArrayList<>();
        this.initialRect = null;
        this.prefValues = new ArrayList<>();
        // Type 1, the AdMob interstitial, applies when no matching ad entry is found in
        // setupAds.
        this.adType = 1;
        ThisApplication.ensureInitialized();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The fullscreen flag is set before the content view exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_photo);
        overridePendingTransition(R.anim.transition_up, R.anim.transition_up1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.editorHelper = new EditorHelper(this);
        this.photoNumber = getIntent().getIntExtra("photo_position", 0);
        try {
            this.currentPhoto = PhotoSelectionActivity.selectedPhotos.get(this.photoNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.photoPath = this.currentPhoto.path;
        try {
            // If info.txt is missing or unreadable, infoJson is null. The load loops below then
            // stop at their first read and leave the defaults in place.
            this.infoFile = new File(this.currentPhoto.folder, "info.txt");
            JSONObject obj = null;
            try {
                obj = new JSONObject(AppUtils.readText(this.infoFile));
            } catch (Exception e) {
            }
            this.infoJson = obj;
        } catch (Exception e) {
        }
        if (this.currentPhoto.bitmap != null) {
            this.imageWidth = this.currentPhoto.bitmap.getWidth();
            this.imageHeight = this.currentPhoto.bitmap.getHeight();
        }
        this.doneButton = findViewById(R.id.done_button);
        this.doneButton.setOnClickListener(new DoneClickListener());
        TopBarHelper topBar = new TopBarHelper(findViewById(R.id.top_bar));
        topBar.titleView.setText("Edit");
        topBar.extraButton.setVisibility(View.GONE);
        topBar.extraButton.setOnClickListener(new ResetClickListener());
        topBar.backText.setText("Cancel");
        topBar.actionText.setText("Reset");
        topBar.actionText.setTextColor(getResources().getColor(R.color.red));
        topBar.backButton.setOnClickListener(new CancelClickListener());
        // Performs the same reset as ResetClickListener, except that hasChanges is not set.
        topBar.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditPhotoActivity.this.editState.reset();
                EditPhotoActivity.this.editState.load(EditPhotoActivity.this.infoJson);
                EditPhotoActivity.resetFilterValues(EditPhotoActivity.this);
                EditPhotoActivity.resetAdjustmentValues(EditPhotoActivity.this);
                EditPhotoActivity.resetFocusValues(EditPhotoActivity.this);
                EditPhotoActivity.this.onScreenBitmap = EditPhotoActivity.this.bitmapFromPath(EditPhotoActivity.this.currentPhoto.path);
                EditPhotoActivity.this.baseBitmap = EditPhotoActivity.this.onScreenBitmap;
                EditPhotoActivity.this.refreshImageViews();
            }
        });
        setupAds();
        this.preview = findViewById(R.id.preview);
        // post queues the runnable on the UI thread, so it runs after onCreate has returned.
        this.preview.post(new PreviewLayoutRunnable(this));
        this.preview.setOnTouchListener(new PreviewTouchListener(this));
        // Every tool button shares onClick, which identifies the tool by the view id.
        setupToolButton(findViewById(R.id.crop_button));
        setupToolButton(findViewById(R.id.filter_button));
        setupToolButton(findViewById(R.id.adjustment_button));
        setupToolButton(findViewById(R.id.focus_button));
        // The crop state is cleared first and then filled from infoJson. When infoJson is null,
        // this relies on editState.load accepting null.
        this.editState.reset();
        this.editState.load(this.infoJson);
        FilterFragment.resetValues(this.filterValues);
        // Reads "Filter0", "Filter1" and so on until the first missing key or the first exception.
        // Slots already read keep the saved values, and the rest keep the defaults. A null
        // infoJson fails on the first read, leaving every default in place.
        int i = 0;
        while (i < this.filterValues.length) {
            try {
                this.filterValues[i] = this.infoJson.getString(EditTool.FILTER.label + i);
                i++;
            } catch (Exception e) {
                break;
            }
        }
        // i reaches the array length only when every filter key was read.
        if (i >= this.filterValues.length) {
            this.filterSettings.put(this.filterValues[FilterFragment.FilterKey.POSITION.ordinal()], this.filterValues[FilterFragment.FilterKey.INTENSITY.ordinal()]);
        }
        AdjustmentFragment.resetValues(this.adjustmentValues);
        i = 0;
        while (i < this.adjustmentValues.length) {
            try {
                // A value that Float.parseFloat rejects also ends the loop, leaving that slot and
                // every later one at its default.
                this.adjustmentValues[i] = Float.parseFloat(this.infoJson.getString(EditTool.ADJUSTMENT.label + i));
                i++;
            } catch (Exception e) {
                break;
            }
        }
        FocusTracker.resetValues(this.focusValues);
        int focusIndex = 0;
        while (focusIndex < this.focusValues.length) {
            try {
                this.focusValues[focusIndex] = this.infoJson.getString(EditTool.FOCUS.label + focusIndex);
                focusIndex++;
            } catch (Exception e) {
                break;
            }
        }
        // No render pass runs here. The base and the on-screen image both start as the photo's
        // stored bitmap.
        this.onScreenBitmap = this.currentPhoto.bitmap;
        this.baseBitmap = this.onScreenBitmap;
        refreshImageViews();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Input stays disabled until setInputEnabled(true) is called, as it is at the end of a
        // panel animation or in ApplyEditsUiTask.
        setInputEnabled(false);
        new Thread(new ToolSelectTask(this, id)).start();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.transition_down1, R.anim.transition_down);
    }

    public final void setupToolButton(View view) {
        view.setOnTouchListener(new TouchEffectListener());
        view.setOnClickListener(this);
    }

    /**
     * Builds the fragment for one tool and fills it with the activity's current settings. It
     * returns null for a tool with no branch here.
     */
    public BaseEditFragment createToolFragment(EditTool editTool) {
        Bitmap bitmap;
        int i = 0;
        if (editTool == EditTool.CROP) {
            CropFragment cropFragment = new CropFragment();
            Point screenSize = AppUtils.getScreenSize(this);
            // The decode bound is the screen diagonal. For example, a 1080 x 1920 screen gives
            // sqrt(1080^2 + 1920^2), about 2202.9, truncated to 2202.
            int diagonal = (int) Math.sqrt(Math.pow(screenSize.x, 2.0d) + Math.pow(screenSize.y, 2.0d));
            try {
                // Crop always starts from a fresh decode of the original file rather than from
                // baseBitmap, so every crop is applied to the full photo.
                bitmap = EditorHelper.decodeBitmap(this.photoPath, diagonal, diagonal);
                if (bitmap != null) {
                    if (bitmap.getWidth() > diagonal || bitmap.getHeight() > diagonal) {
                        Bitmap scaled = EditorHelper.scaleDown(bitmap, diagonal);
                        // The decoded bitmap is recycled only when scaleDown returned a different
                        // object. Otherwise it is the result.
                        if (bitmap != scaled) {
                            bitmap.recycle();
                        }
                        bitmap = scaled;
                    }
                } else {
                    // Falls back to the current base when decoding yields nothing or throws.
                    bitmap = this.baseBitmap;
                }
            } catch (Exception e) {
                bitmap = this.baseBitmap;
            }
            int orientation = 0;
            try {
                // The EXIF orientation defaults to 1 when the tag is absent, and stays 0 when the
                // file cannot be read.
                orientation = new ExifInterface(this.photoPath).getAttributeInt("Orientation", 1);
            } catch (Exception e) {
            }
            cropFragment.cropBitmap = bitmap;
            cropFragment.orientation = orientation;
            cropFragment.imagePath = this.photoPath;
            AdjustmentState adjustmentState = this.editState;
            // A previous crop is restored only when editState holds one. Otherwise the fragment
            // starts without previous crop settings.
            if (adjustmentState.hasCrop()) {
                cropFragment.restoreState(adjustmentState.rotation.floatValue(), adjustmentState.aspectRatio.intValue(), adjustmentState.cropLeft.floatValue(), adjustmentState.cropTop.floatValue(), adjustmentState.cropRight.floatValue(), adjustmentState.cropBottom.floatValue(), adjustmentState.flipHorizontal.booleanValue(), adjustmentState.flipVertical.booleanValue());
            }
            return cropFragment;
        }
        BaseEditFragment baseEditFragment;
        if (editTool == EditTool.FILTER) {
            baseEditFragment = new FilterFragment();
            // Copies the stored values slot by slot into the fragment's own array, so the
            // fragment's edits do not touch the activity until ApplyEditsTask copies them back.
            for (int valueIndex = 0; valueIndex < ((FilterFragment) baseEditFragment).values.length; valueIndex++) {
                ((FilterFragment) baseEditFragment).values[valueIndex] = this.filterValues[valueIndex];
            }
        } else if (editTool == EditTool.ADJUSTMENT) {
            baseEditFragment = new AdjustmentFragment();
            while (i < ((AdjustmentFragment) baseEditFragment).adjustmentValues.length) {
                ((AdjustmentFragment) baseEditFragment).adjustmentValues[i] = this.adjustmentValues[i];
                i++;
            }
        } else if (editTool == EditTool.FOCUS) {
            baseEditFragment = new FocusTracker();
            for (int valueIndex = 0; valueIndex < ((FocusTracker) baseEditFragment).values.length; valueIndex++) {
                ((FocusTracker) baseEditFragment).values[valueIndex] = this.focusValues[valueIndex];
            }
        } else {
            baseEditFragment = null;
        }
        if (baseEditFragment == null) {
            return null;
        }
        // The fragment's source image already carries the tools ordered before it and its linked
        // tool. For FILTER it is baseBitmap unchanged, because CROP is a pass-through in
        // applyTools.
        Bitmap sourceBitmap = applyPrecedingTools(this.baseBitmap, editTool);
        try {
            baseEditFragment.processedBitmap = this.onScreenBitmap;
            baseEditFragment.sourceBitmap = sourceBitmap;
            if (baseEditFragment.hasPreview) {
                // The preview adds the tools that follow this one. For ADJUSTMENT and FOCUS the
                // list is empty, so previewBitmap is the same object as sourceBitmap.
                baseEditFragment.previewBitmap = applyTool(sourceBitmap, editTool);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseEditFragment;
    }

    /**
     * Decodes and bounds the image the same way the crop branch does, but returns null instead of
     * falling back when decoding fails or yields nothing.
     */
    public final Bitmap bitmapFromPath(String path) {
        Point screenSize = AppUtils.getScreenSize(this);
        int diagonal = (int) Math.sqrt(Math.pow(screenSize.x, 2.0d) + Math.pow(screenSize.y, 2.0d));
        try {
            Bitmap result;
            Bitmap decoded = EditorHelper.decodeBitmap(path, diagonal, diagonal);
            if (decoded != null) {
                if (decoded.getWidth() <= diagonal && decoded.getHeight() <= diagonal) {
                    result = decoded;
                } else {
                    result = EditorHelper.scaleDown(decoded, diagonal);
                    if (decoded != result) {
                        decoded.recycle();
                    }
                }
            } else {
                result = null;
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same dialog and the same button handling as the Cancel button.
        BottomSheetFactory.showConfirmDialog(this, "", "Would you like to save the changes you made?", "YES", "NO", new ConfirmCallback() {
            @Override
            public void onButtonClick(int i) {
                if (i == 0) {
                    EditPhotoActivity.this.finishWithResult(RESULT_CANCELED);
                } else if (EditPhotoActivity.this.interstitialAd != null && EditPhotoActivity.this.interstitialAd.isAdLoaded()) {
                    EditPhotoActivity.this.interstitialAd.show();
                } else if (EditPhotoActivity.this.admobInterstitialAd == null || !EditPhotoActivity.this.admobInterstitialAd.isLoaded()) {
                    EditPhotoActivity.commitAndExit(EditPhotoActivity.this);
                } else {
                    EditPhotoActivity.this.admobInterstitialAd.show();
                }
            }
        });
    }

    @Override
    public void onDone(BaseEditFragment baseEditFragment) {
        setInputEnabled(false);
        // Rendering runs on a new thread, and input stays disabled until ApplyEditsUiTask
        // re-enables it.
        new Thread(new ApplyEditsTask(this, baseEditFragment)).start();
    }

    @Override
    public void onCancel(BaseEditFragment baseEditFragment) {
        // Cancelling copies nothing back, so the activity's values and bitmaps stay as they were
        // before the panel opened.
        hideToolFragment(baseEditFragment);
    }

    public void showToolFragment(BaseEditFragment baseEditFragment) {
        try {
            // FragmentTransaction.commit throws IllegalStateException if the activity's state is
            // already saved. That case is printed and the panel is not shown.
            animateToolPanel(true, baseEditFragment);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void hideToolFragment(BaseEditFragment baseEditFragment) {
        // Makes the done button visible again when a panel closes.
        this.doneButton.setVisibility(View.VISIBLE);
        animateToolPanel(false, baseEditFragment);
    }

    public final void animateToolPanel(boolean show, BaseEditFragment baseEditFragment) {
        setInputEnabled(false);
        boolean isCrop = baseEditFragment instanceof CropFragment;
        View holder = findViewById(R.id.edit_fragment_holder);
        // setInterpolator(null) makes the animator linear; easing is applied in
        // PanelAnimationUpdateListener instead. A crop panel animates for 300 ms and the other
        // panels for 200 ms.
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        ofFloat.setInterpolator(null);
        ofFloat.setDuration(200);
        if (isCrop) {
            ofFloat.setDuration(300);
        }
        if (show) {
            holder.setVisibility(View.VISIBLE);
            holder.setAlpha(0.0f);
            this.startAlpha = 0.0f;
            this.endAlpha = 1.0f;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(holder.getId(), baseEditFragment);
            transaction.commit();
            // Opening only prepares the animator here. PreviewReadyHandler sets the rectangles and
            // starts it once the fragment is ready.
            baseEditFragment.readyListener = new PreviewReadyHandler(baseEditFragment, ofFloat);
        } else {
            LinearLayout controlsLayout = baseEditFragment.bottomBar;
            if (controlsLayout != null) {
                // Slides the fragment's bottom bar down by its own height while the panel fades
                // out.
                controlsLayout.animate().y(baseEditFragment.bottomBar.getHeight()).setDuration(200).start();
            }
            this.startAlpha = 1.0f;
            this.endAlpha = 0.0f;
            this.startX = (float) baseEditFragment.previewRect.left;
            this.endX = (float) this.initialRect.left;
            this.startY = (float) baseEditFragment.previewRect.top;
            this.endY = (float) this.initialRect.top;
            this.startWidth = (float) baseEditFragment.previewRect.width();
            this.endWidth = (float) this.initialRect.width();
            this.startHeight = (float) baseEditFragment.previewRect.height();
            this.endHeight = (float) this.initialRect.height();
            ofFloat.start();
        }
        ofFloat.addUpdateListener(new PanelAnimationUpdateListener(show, baseEditFragment, isCrop, holder));
        ofFloat.addListener(new PanelAnimationEndListener(holder, show));
    }

    /**
     * The inactive view shows baseBitmap and the active view shows onScreenBitmap. A null bitmap
     * is skipped, so that view keeps its previous image.
     */
    public void refreshImageViews() {
        if (this.baseBitmap != null) {
            try {
                ((ImageView) this.preview.findViewById(R.id.inactive_image_view)).setImageBitmap(this.baseBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.onScreenBitmap != null) {
            try {
                ((ImageView) this.preview.findViewById(R.id.active_image_view)).setImageBitmap(this.onScreenBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the tools that follow the given one, not the tool itself. For FILTER it renders
     * ADJUSTMENT then FOCUS on top of the bitmap passed in.
     */
    public Bitmap applyTool(Bitmap bitmap, EditTool editTool) {
        return applyTools(bitmap, EditTool.getFollowingTools(editTool));
    }

    public Bitmap applyPrecedingTools(Bitmap bitmap, EditTool editTool) {
        return applyTools(bitmap, EditTool.getPrecedingTools(editTool));
    }

    /**
     * Renders the listed tools in list order, each on the previous result, and CROP entries pass
     * the bitmap through unchanged. Any exception returns null. An empty list returns the input
     * object itself.
     */
    public Bitmap applyTools(Bitmap bitmap, List<EditTool> list) {
        Bitmap currentBitmap = bitmap;
        try {
            for (int i = 0; i < list.size(); i++) {
                Bitmap result;
                EditTool editTool = list.get(i);
                if (editTool == EditTool.FILTER) {
                    result = FilterFragment.applyFilter(currentBitmap, this, this.filterValues);
                } else if (editTool == EditTool.ADJUSTMENT) {
                    result = AdjustmentFragment.applyAdjustments(currentBitmap, this, this.adjustmentValues);
                } else if (editTool == EditTool.FOCUS) {
                    result = FocusTracker.applyFocus(currentBitmap, this, this.focusValues);
                } else {
                    result = currentBitmap;
                }
                // Each intermediate bitmap is recycled once the next tool replaces it. For
                // [FILTER, ADJUSTMENT], filter makes A from the input, adjustment makes B from A,
                // and A is recycled while the input is kept.
                if (currentBitmap != result && currentBitmap != bitmap) {
                    currentBitmap.recycle();
                }
                currentBitmap = result;
            }
            return currentBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds the whole key/value set in a fixed order: crop state, filter, adjustments, focus.
     * It then overwrites info.txt. Any failure is swallowed, and callers carry on to finish.
     */
    public void saveEditsToInfo() {
        try {
            if (this.prefKeys != null) {
                this.prefKeys.clear();
            }
            if (this.prefValues != null) {
                this.prefValues.clear();
            }
            this.editState.addToLists(this.prefKeys, this.prefValues);
            addFilterToLists();
            addAdjustmentsToLists();
            addFocusToLists();
            AppUtils.writeJson(this.prefKeys.toArray(new String[this.prefKeys.size()]), this.prefValues.toArray(new String[this.prefValues.size()]), this.infoFile);
        } catch (Exception e) {
        }
    }

    /**
     * Both outcomes return photo_position, so the caller can tell which photo was handled even on
     * cancel.
     */
    public void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("photo_position", this.photoNumber);
        setResult(resultCode, intent);
        finish();
    }

    public final void addAdjustmentsToLists() {
        try {
            for (int i = 0; i < this.adjustmentValues.length; i++) {
                this.prefKeys.add(EditTool.ADJUSTMENT.label + i);
                // Float.toString round-trips with the Float.parseFloat used in onCreate; for
                // example, 0.5f is stored as "0.5".
                this.prefValues.add(Float.toString(this.adjustmentValues[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addFilterToLists() {
        try {
            for (int i = 0; i < this.filterValues.length; i++) {
                this.prefKeys.add(EditTool.FILTER.label + i);
                this.prefValues.add(this.filterValues[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addFocusToLists() {
        try {
            for (int i = 0; i < this.focusValues.length; i++) {
                this.prefKeys.add(EditTool.FOCUS.label + i);
                this.prefValues.add(this.focusValues[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetFilterValues(EditPhotoActivity editPhotoActivity) {
        FilterFragment.resetValues(editPhotoActivity.filterValues);
    }

    public static void resetAdjustmentValues(EditPhotoActivity editPhotoActivity) {
        AdjustmentFragment.resetValues(editPhotoActivity.adjustmentValues);
    }

    public static void resetFocusValues(EditPhotoActivity editPhotoActivity) {
        FocusTracker.resetValues(editPhotoActivity.focusValues);
    }

    /**
     * Puts the edited on-screen bitmap on the shared SelectedPhoto before saving, so the selection
     * list holds the rendered result. It then finishes with RESULT_OK.
     */
    public static void commitAndExit(EditPhotoActivity editPhotoActivity) {
        editPhotoActivity.currentPhoto.bitmap = editPhotoActivity.onScreenBitmap;
        editPhotoActivity.saveEditsToInfo();
        editPhotoActivity.finishWithResult(RESULT_OK);
    }

    /**
     * Takes the first entry in the "ad_data" list whose placement is
     * "Interstitial_EditPhotoActivity". Its adType decides the path: 0 shows no ad, 1 uses
     * loadAdmobAd, and 2 uses InterstitialAd with InterstitialListener.
     */
    public void setupAds() {
        SharedPreferences sharedPreferences = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
        sharedPreferences.edit();
        Gson parser = new Gson();
        Type type = new TypeToken<ArrayList<AdConfig>>() {
        }.getType();
        String adUnitId = "";
        // If parsing yields null, the loop is skipped and adType keeps its default of 1.
        ArrayList arrayList = (ArrayList) parser.fromJson(sharedPreferences.getString("ad_data", ""), type);
        String placementId = "";
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                AdConfig adConfig = (AdConfig) it.next();
                // The first matching placement wins, and its ids and type replace the defaults.
                if (adConfig.placement.equalsIgnoreCase("Interstitial_EditPhotoActivity")) {
                    adUnitId = adConfig.googleAdId;
                    placementId = adConfig.facebookAdId;
                    this.adType = Integer.parseInt(adConfig.type);
                    break;
                }
            }
        }
        switch (this.adType) {
            case 0:
                break;
            case 1:
                loadAdmobAd(adUnitId);
                break;
            case 2:
                try {
                    // The InterstitialAd object is created only once, but a listener is set and an
                    // ad load is requested on every call.
                    if (this.interstitialAd == null) {
                        this.interstitialAd = new InterstitialAd(this, placementId);
                    }
                    this.interstitialAd.setAdListener(new InterstitialListener(this, adUnitId));
                    this.interstitialAd.loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public final void loadAdmobAd(String unitId) {
        try {
            // The AdMob interstitial and its ad unit are set only on the first call. Later calls only request
            // another ad.
            if (this.admobInterstitialAd == null) {
                this.admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                this.admobInterstitialAd.setAdUnitId(unitId);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            this.admobInterstitialAd.loadAd(adRequest);
            // A new listener replaces the old one on each call, after the load has been requested.
            this.admobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // This is the path that commits edits when the AdMob ad is used.
                    EditPhotoActivity.commitAndExit(EditPhotoActivity.this);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Only logs the error code. When no ad loads, the done and save paths commit
                    // directly, because isLoaded() stays false.
                    Log.e(EditPhotoActivity.this.logTag, "onAdFailedToLoad: " + i);
                    System.out.println("error load++" + i);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    System.out.println("loaded");
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background half of applying a tool. It updates the activity's settings from the finished
     * fragment, renders the full chain, and then hands off to the UI thread.
     */
    public static class ApplyEditsTask implements Runnable {
        public final EditPhotoActivity activity;
        public final BaseEditFragment fragment;

        @Override
        public void run() {
            if (this.fragment instanceof CropFragment) {
                CropFragment cropFragment = (CropFragment) this.fragment;
                // The crop result size is stored before applyCrop so that the new base is produced
                // at that size from the original photo file.
                this.activity.imageWidth = cropFragment.resultWidth;
                this.activity.imageHeight = cropFragment.resultHeight;
                this.activity.editState.update(cropFragment);
                Bitmap bitmap = this.activity.editState.applyCrop(this.activity.photoPath, this.activity.imageWidth, this.activity.imageHeight);
                // A failed crop leaves the previous baseBitmap in place, while editState already
                // holds the new crop settings.
                if (bitmap != null) {
                    this.activity.baseBitmap = bitmap;
                }
            }
            int i;
            if (this.fragment instanceof AdjustmentFragment) {
                // Copies the fragment's values back slot by slot, with the loop bounded by the
                // activity's array length.
                float[] target = this.activity.adjustmentValues;
                float[] source = ((AdjustmentFragment) this.fragment).adjustmentValues;
                i = 0;
                while (i < target.length) {
                    target[i] = source[i];
                    i++;
                }
            } else if (this.fragment instanceof FilterFragment) {
                String[] target = this.activity.filterValues;
                String[] source = ((FilterFragment) this.fragment).values;
                i = 0;
                while (i < target.length) {
                    target[i] = source[i];
                    i++;
                }
            } else if (this.fragment instanceof FocusTracker) {
                String[] target = this.activity.focusValues;
                String[] source = ((FocusTracker) this.fragment).values;
                i = 0;
                while (i < target.length) {
                    target[i] = source[i];
                    i++;
                }
            }
            // Builds all four tools in ordinal order, so the on-screen image is always rendered
            // fresh from the base rather than from the previous on-screen image.
            ArrayList<EditPhotoActivity.EditTool> arrayList = new ArrayList<>();
            for (EditPhotoActivity.EditTool editTool : EditPhotoActivity.EditTool.values()) {
                arrayList.add(editTool);
            }
            try {
                // applyTools never recycles its input, so baseBitmap stays valid for later renders.
                this.activity.onScreenBitmap = this.activity.applyTools(this.activity.baseBitmap, arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // View updates must run on the UI thread, so that work is posted there.
            this.activity.runOnUiThread(new ApplyEditsUiTask(this));
        }

        public ApplyEditsTask(EditPhotoActivity editPhotoActivity, BaseEditFragment baseEditFragment) {
            this.activity = editPhotoActivity;
            this.fragment = baseEditFragment;
        }
    }

    /**
     * UI-thread half of ApplyEditsTask. It runs after the new bitmaps are in place.
     */
    public static class ApplyEditsUiTask implements Runnable {
        public final ApplyEditsTask task;

        public ApplyEditsUiTask(ApplyEditsTask applyEditsTask) {
            this.task = applyEditsTask;
        }

        @Override
        public void run() {
            this.task.activity.setInputEnabled(true);
            this.task.activity.refreshImageViews();
            // Closing the panel disables input again until its animation ends.
            this.task.activity.hideToolFragment(this.task.fragment);
        }
    }
}
