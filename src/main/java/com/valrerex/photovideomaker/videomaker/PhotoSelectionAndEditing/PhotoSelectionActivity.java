/*
 * Lets the user build an ordered selection of photos from device albums or the camera, then hands
 * it to the editor. Photos chosen in the grid are size-checked in onPhotoChosen and passed to the
 * strip adapter; onPhotoAdded queues each photo's load task on a single-thread executor and
 * records it in the static selectedPhotos list, which the move, remove, count and readiness code
 * all read. The next button shows a loaded interstitial if there is one, otherwise it calls
 * proceed; closing the AdMob ad also calls proceed. proceed checks the minimum count and uses
 * ProcessingWaiter to run OpenEditorTask once every photo reports ready. releaseResources runs
 * from onCreate, finish and onDestroy, and the cleanedUp flag limits it to one pass per onCreate.
 */
package com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.gallery.core.common.ThumbnailLoader;
import com.app.common.base.dialog.ConfirmCallback;
import com.tools.android.media.util.BottomSheetFactory;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.BaseActivity;
import com.valrerex.photovideomaker.videomaker.TouchEffectListener;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import app.gallery.core.common.frame.text.TextCache;
import app.gallery.core.common.picker.AlbumPicker;
import app.gallery.core.common.picker.FacebookAdListener;
import app.gallery.core.common.picker.OpenEditorTask;
import app.gallery.core.common.picker.PhotoGridController;
import app.gallery.core.common.picker.PreviewSetupTask;
import app.gallery.core.common.picker.PreviewTouchListener;
import app.gallery.core.common.picker.SelectedPhoto;
import app.gallery.core.common.picker.SelectedStripAdapter;
import image.crop.EditMarker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import com.facebook.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.Camera.CameraActivity;
import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoSelectionActivity extends BaseActivity implements View.OnClickListener, AlbumPicker.Listener, PhotoGridController.Listener, SelectedStripAdapter.Listener, EditMarker {
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult handles only this
     * code itself and passes any other code to super.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 101;
    /**
     * Request code for CameraActivity; onActivityResult accepts a photo only when the result
     * carries this code and RESULT_OK.
     */
    public static final int CAMERA_RESULT = 201;

    public InterstitialAd facebookInterstitial;
    public com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Static, so it outlives any one activity instance. It is recreated in onCreate, set to null
     * by releaseResources and polled from the ProcessingWaiter thread, which is why nearly every
     * reader checks it for null first.
     */
    public static List<SelectedPhoto> selectedPhotos;
    public ViewGroup rootLayout;

    public ValueAnimator scrollAnimator;
    public HorizontalScrollView selectedScrollView;
    public Context context;
    /**
     * Created in onCreate as a single-thread executor, so photo load tasks run one at a time in
     * the order the photos were added. It is shut down in onDestroy.
     */
    public Executor executor;
    /**
     * When true, confirmDiscard asks for confirmation even if no photos are selected.
     */
    public boolean hasEdits = false;
    public View previewView;
    public TextView totalImageText;
    public View cameraButton;
    public TextView nextButton;
    public TextView selectionNotifyingText;
    public TextView albumNameText;
    public View albumButton;
    public TextView noPhotosMessage;

    public ListView albumList;
    public AlbumPicker albumPicker;
    /**
     * Guards releaseResources so it runs once. onCreate resets it to false only after its own
     * cleanup call.
     */
    public boolean cleanedUp;
    public GridView photoGrid;
    public PhotoGridController photoGridController;
    public SelectedStripAdapter selectedStripAdapter;
    public ThumbnailLoader thumbnailLoader;
    /**
     * These limits are read from HomeActivity.sharedData during construction, so that object must
     * exist before this activity is instantiated.
     */
    public final String maxPhotosMessage = HomeActivity.sharedData.getMaxPhotosMessage();
    public Rect previewBounds;
    public final int maxPhotos = HomeActivity.sharedData.getMaxPhotos();
    public final String minPhotosMessage = HomeActivity.sharedData.getMinPhotosMessage();
    public final int minPhotos = HomeActivity.sharedData.getMinPhotos();
    public int columnCount = HomeActivity.sharedData.getColumnCount();
    /**
     * Stays at 1 (AdMob) unless a stored placement matching this screen supplies another type.
     */
    public int adType = 1;
    public ThisApplication app;


    /**
     * Used as the log tag in the AdMob failure callback.
     */
    public String className;

    /**
     * Reads a JSON list of ad configs from the "ThisAppPreference" preferences and takes the first
     * entry whose placement matches this screen, ignoring case. Its type picks the network: 0
     * loads nothing, 1 loads AdMob with googleAdId, 2 loads the Facebook interstitial with
     * facebookAdId, and any other number loads nothing. Example: an entry with type "2" parses to
     * 2 and takes the Facebook branch. A non-numeric type throws inside the outer try, so that
     * call loads no ad. When no entry matches, adType keeps its value from the previous call.
     */
    public void loadInterstitialAd() {
        String adId = "";
        String placementID = "";
        SharedPreferences sharedPreferences = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
        sharedPreferences.edit();
        Gson jsonParser = new Gson();
        Type type = new TypeToken<ArrayList<AdConfig>>() {
        }.getType();
        String adData = sharedPreferences.getString("ad_data", "");
        ArrayList<AdConfig> data = jsonParser.fromJson(adData, type);
        try {
            // With no stored data the parsed list can be null, and the loop is skipped.
            if (data != null) {
                Iterator it = data.iterator();
                while (it.hasNext()) {
                    AdConfig placementConfig = (AdConfig) it.next();
                    if (placementConfig.placement.equalsIgnoreCase("Interstitial_PhotoSelectionActivity")) {
                        adType = Integer.parseInt(placementConfig.type);

                        adId = placementConfig.googleAdId;
                        placementID = placementConfig.facebookAdId;
                        break;
                    }
                }
            }

            switch (adType) {
                case 0:
                    break;
                case 1:
                    loadAdMobInterstitial(adId);
                    break;
                case 2:
                    try {
                        if (facebookInterstitial == null) {
                            // The Facebook instance is created once and reused on later calls;
                            // only the listener is replaced before each load.
                            facebookInterstitial = new InterstitialAd(this, placementID);
                        }
                        facebookInterstitial.setAdListener(new FacebookAdListener(this, adId));
                        facebookInterstitial.loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadAdMobInterstitial(String adId) {
        try {
            // The AdMob instance and its unit id are fixed on the first call, so an adId passed to
            // a later call does not change the unit.
            if (adMobInterstitial == null) {
                adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
                adMobInterstitial.setAdUnitId(adId);
            }

            adMobInterstitial.loadAd(new AdRequest.Builder().build());
            adMobInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad continues along the same path as a press on next when no ad
                    // was ready.
                    PhotoSelectionActivity.onAdClosed(PhotoSelectionActivity.this);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // i is the load error code reported by the ads library.
                    Log.e(PhotoSelectionActivity.this.className, "onAdFailedToLoad: " + i);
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
     * Loads a fresh interstitial for the next press, then shows the minimum-photos dialog if fewer
     * than minPhotos are selected. Otherwise it opens the editor through ProcessingWaiter, so
     * OpenEditorTask runs only after every photo's ready flag is set. Example: with minPhotos 2
     * and one photo, only the dialog appears. A null list, left after cleanup, does nothing.
     */
    public final void proceed() {

            loadInterstitialAd();
        try {
            if (selectedPhotos != null) {
                if (selectedPhotos.size() < PhotoSelectionActivity.this.minPhotos) {
                    BottomSheetFactory.showMessageDialog(PhotoSelectionActivity.this, "Minimum Photos", PhotoSelectionActivity.this.minPhotosMessage, "OK");
                } else {
                    new ProcessingWaiter(new OpenEditorTask(PhotoSelectionActivity.this)).runWhenReady();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Entry point for the ad listeners once an interstitial has been closed.
    public static void onAdClosed(PhotoSelectionActivity activity) {
        activity.proceed();

    }

    /**
     * Deletes the external cache directory, marks every selected photo recycled, empties and drops
     * the shared list, and clears TextCache. Because the list is static, the call in onCreate also
     * removes a selection left behind by an earlier instance.
     */
    public final void releaseResources() {
        try {
            if (!cleanedUp) {
                AppUtils.deleteRecursive(getExternalCacheDir());

                if (selectedPhotos != null) {
                    try {
                        for (int i = 0; i < selectedPhotos.size(); i++) {
                            selectedPhotos.get(i).recycled = true;
                        }
                        if (selectedPhotos != null) {
                            selectedPhotos.clear();
                        }

                        // After this, the null checks in the callbacks and in isMaxPhotosReached
                        // keep photos from being added to a discarded selection.
                        selectedPhotos = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        selectedPhotos = null;
                    }
                }
                if (TextCache.cache != null) {
                    TextCache.cache.clear();
                }
                cleanedUp = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onPhotoChosen(final View holder, int resultCode, String path, Drawable photo) {
        if (!isMaxPhotosReached()) {
            int photoWidth;
            int photoHeight;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                photoWidth = options.outWidth;
                photoHeight = options.outHeight;
            } catch (Exception e) {
                try {
                    Toast.makeText(this, "This file is unusable, please try with another one", Toast.LENGTH_SHORT).show();
                } catch (Exception toastError) {
                    toastError.printStackTrace();
                }
                return;
            }
            if (photoWidth <= 3 || photoHeight < 3) {
                try {
                    Toast.makeText(this, "This file is unusable, please try with another one", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Press feedback: the tapped cell shrinks to 90% over 90 ms, then returns to full size
            // over another 90 ms.
            holder.animate().scaleX(0.9f).scaleY(0.9f).setDuration(90).withEndAction(new Runnable() {
                @Override
                public void run() {
                    holder.animate().scaleX(1.0f).scaleY(1.0f).setDuration(90).start();
                }
            }).start();
            // The path stored here is what loadThumbnail later decodes.
            this.selectedStripAdapter.addPhoto(photo, path);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == this.nextButton.getId()) {
            if (this.facebookInterstitial == null || !this.facebookInterstitial.isAdLoaded()) {
                if (this.adMobInterstitial == null || !this.adMobInterstitial.isLoaded()) {
                    proceed();
                } else {
                    this.adMobInterstitial.show();
                }
            } else {
                this.facebookInterstitial.show();
            }
        } else if (id == R.id.iv_back) {
            this.confirmDiscard();
        } else if (id == this.albumButton.getId()) {
            // The album list toggles. Collapsing slides the list up out of sight and turns the
            // arrow to 180 degrees over 200 ms.
            if (albumPicker.expanded) {
                albumPicker.expanded = false;
                albumPicker.albumListContainer.animate().y(-albumPicker.albumListContainer.getHeight()).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                ((Activity) albumPicker.activity).findViewById(R.id.album_toggle).animate().rotation(180).setDuration(200).start();
            } else {
                albumPicker.expand();
            }
        } else if (id == this.cameraButton.getId() && !isMaxPhotosReached()) {
            boolean granted;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
            if (granted) {
                Intent cameraIntent = new Intent(this, CameraActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses a CameraActivity already on top instead of
                // stacking a second one.
                cameraIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(cameraIntent, CAMERA_RESULT);
            } else {
                // The answer arrives in onRequestPermissionsResult, which starts the camera if
                // access was granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        // The fullscreen window flag is set before super.onCreate and setContentView
        // so it applies to the first layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);


        setContentView(R.layout.activity_photo_selection);
        overridePendingTransition(R.anim.transition_enter, R.anim.transition_leave);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        executor = Executors.newSingleThreadExecutor();
        VideoEditActivity.clearFreshStart(this.context);
        releaseResources();
        loadInterstitialAd();
        cleanedUp = false;



        totalImageText = findViewById(R.id.txtTotalImage);


        rootLayout = findViewById(R.id.photo_selection_activity_root);
        nextButton = findViewById(R.id.gallery_next);
        nextButton.setOnClickListener(this);
        final ImageView back = findViewById(R.id.iv_back);


        thumbnailLoader = new ThumbnailLoader(this);
        previewView = findViewById(R.id.preview);
        // Posting defers the preview setup until after the current layout pass, when the view has
        // a size.
        previewView.post(new PreviewSetupTask(this));
        previewView.setOnTouchListener(new PreviewTouchListener(this));

        findViewById(R.id.image_click_loader);
        totalImageText.setText("Selected Photos(0)");

        back.setOnClickListener(this);

        selectionNotifyingText = findViewById(R.id.selection_notifying_text_view);
        float size = AppUtils.dpToPx(14, context);
        // dpToPx already returns pixels, so the size is applied as PX to avoid scaling it a second
        // time.
        selectionNotifyingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        getWindow().setNavigationBarColor(context.getResources().getColor(R.color.nav_bar_color));


        noPhotosMessage = findViewById(R.id.no_photos_message);
        albumNameText = findViewById(R.id.album_name);
        albumButton = findViewById(R.id.album_button);
        albumButton.setOnTouchListener(new TouchEffectListener());
        albumButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(this);
        albumList = findViewById(R.id.photo_album_list);
        photoGrid = findViewById(R.id.photos_grid_view);
        photoGrid.setNumColumns(this.columnCount);
        selectedPhotos = new ArrayList<>();

        selectedStripAdapter = new SelectedStripAdapter(this, rootLayout, this);
        albumPicker = new AlbumPicker(this, context, albumList, this);
        photoGridController = new PhotoGridController(context, photoGrid, this);
    }

    @Override
    public void onPause() {
        if (albumPicker.scanTask != null) {
            albumPicker.scanTask.cancelled = true;
        }
        albumPicker.isActive = false;
        if (photoGridController.loadTask != null) {
            photoGridController.loadTask.cancelled = true;
        }
        photoGridController.active = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            try {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } catch (Exception e) {
            }
        } else if (grantResults.length == 0) {
            // An interrupted request arrives with empty arrays and counts as cancelled.
            return;
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, CAMERA_RESULT);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || shouldShowRequestPermissionRationale(permissions[0])) {
            try {
                Toast.makeText(this, "You must allow app to take pictures and record video", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BottomSheetFactory.showConfirmDialog(this, null, "You must allow app to take pictures and record video from Settings", "Settings", "Cancel", new ConfirmCallback() {
                @Override
                public void onButtonClick(int i) {
                    // Button 1 opens the app's system settings page; any other button just closes
                    // the dialog.
                    if (i == 1) {
                        BottomSheetFactory.openAppSettings(PhotoSelectionActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppUtils.isAppReady(this)) {
            finish();
            return;
        }
        // Cleared here so that refreshAlbums does not expand the list until the user picks another
        // album.
        albumPicker.needsRefresh = false;
        if (albumPicker.scanTask != null) {
            albumPicker.scanTask.cancelled = true;
        }
        albumPicker.isActive = false;
        albumPicker.savedListState = albumPicker.albumListContainer.onSaveInstanceState();
        albumPicker.scanTask = albumPicker.new ScanTask(null);
        albumPicker.scanTask.start();
        albumPicker.isActive = true;
        this.photoGridController.setAlbum(albumPicker.currentAlbum);
        this.albumNameText.setText(albumPicker.currentAlbum);
    }

    @Override
    public void refreshAlbums() {
        if (albumPicker.needsRefresh) {
            albumPicker.expand();
        }
    }

    @Override
    public void onAlbumSelected(View view, int resultCode, String folder) {
        albumPicker.needsRefresh = true;
        this.albumNameText.setText(folder);
        this.photoGridController.setAlbum(folder);
    }

    @Override
    public void onPhotoAdded(SelectedPhoto photo) {
        try {
            if (selectedPhotos != null) {
                try {
                    executor.execute(photo.loadTask);
                    selectedPhotos.add(photo);
                    updatePhotoCount();
                    if (selectedPhotos.size() == 1) {
                        selectionNotifyingText.animate().alpha(0).setDuration(200).start();
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void loadThumbnail(SelectedPhoto photo) {
        try {
            String path = photo.path;
            Point sizeAsPoint = AppUtils.getScreenSize(this);
            int maxThumbSize = (int) Math.sqrt(Math.pow(sizeAsPoint.x, 2.0d) + Math.pow(sizeAsPoint.y, 2.0d));
            Bitmap photoThumbnail = null;
            try {
                photoThumbnail = thumbnailLoader.load(path, maxThumbSize, maxThumbSize);
                if (photoThumbnail.getWidth() > maxThumbSize || photoThumbnail.getHeight() > maxThumbSize) {
                    Bitmap scaledThumb = ThumbnailLoader.scaleDown(photoThumbnail, maxThumbSize);
                    if (photoThumbnail != scaledThumb) {
                        photoThumbnail.recycle();
                    }
                    photoThumbnail = scaledThumb;
                }
            } catch (Exception | OutOfMemoryError e) {
                photoThumbnail = null;
            }
            photo.bitmap = photoThumbnail;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (photo.bitmap == null) {
                photo.bitmap = BitmapFactory.decodeFile(photo.path);
            }
            if (photo.bitmap != null) {
                selectedStripAdapter.showThumbnail(photo);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for confirmation only when there are edits or selected photos. DISCARD resets the app's
     * transition, effect and filter to 0 and the frame size to 640x640, then finishes. NO keeps
     * the activity open. A null list, an empty selection or an exception leads straight to finish.
     */
    public final void confirmDiscard() {
        try {
            if (selectedPhotos != null) {
                if (hasEdits || selectedPhotos.size() != 0) {
                    BottomSheetFactory.showConfirmDialog(this, "Discard Changes", "Are you sure you want to discard your current changes?", "DISCARD", "NO", new ConfirmCallback() {
                        @Override
                        public void onButtonClick(int i) {
                            if (i == 1) {
                                app.setTransition(0);
                                app.setEffect(0);
                                app.setFilter(0);
                                ThisApplication.frameWidth = 640;
                                ThisApplication.frameHeight = 640;
                                PhotoSelectionActivity.this.finish();
                            }
                        }
                    });
                    // Returns so that the finish call below runs only when no dialog was needed.
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public PhotoSelectionActivity() {

        this.app = ThisApplication.getInstance();
        this.className = PhotoSelectionActivity.class.getName();
    }

    /**
     * Returns false only when the list exists and its size differs from maxPhotos. In every other
     * case, including a null list, it shows the maximum dialog and returns true, which blocks
     * adding. Example: with maxPhotos 30 and 30 selected, the dialog appears and camera and grid
     * additions stop.
     */
    public final boolean isMaxPhotosReached() {
        try {
            if (selectedPhotos != null && selectedPhotos.size() != this.maxPhotos) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BottomSheetFactory.showMessageDialog(this.context, "Maximum Photos", this.maxPhotosMessage, "OK");
        return true;
    }

    /**
     * Removes first, then inserts, so toIndex counts positions after the removal. Example: [A,B,C] with
     * (0,2) gives [B,C] and then [B,C,A]. Bad indices are logged and the list stays as it was.
     */
    public static void movePhoto(int fromIndex, int toIndex) {
        try {
            SelectedPhoto movedPhoto = selectedPhotos.get(fromIndex);
            selectedPhotos.remove(fromIndex);
            selectedPhotos.add(toIndex, movedPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void updatePhotoCount() {
        try {
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                int photoCount = selectedPhotos.size();
                totalImageText.setText("Selected Photos (" + photoCount + ")");
                return;
            }
            totalImageText.setText("Selected Photos(0)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPhotoMoved(int fromIndex, int toIndex) {
        movePhoto(fromIndex, toIndex);
    }

    @Override
    public void updateEmptyState(int photoCount) {
        if (photoCount > 0) {
            albumButton.setVisibility(View.VISIBLE);
            noPhotosMessage.setVisibility(View.GONE);
            return;
        }
        noPhotosMessage.setVisibility(View.VISIBLE);
        albumButton.setVisibility(View.GONE);
    }

    @Override
    public void removePhoto(int which) {
        try {
            selectedPhotos.get(which).recycled = true;
            selectedPhotos.remove(which);
            updatePhotoCount();
            if (selectedPhotos.size() == 0) {
                selectionNotifyingText.animate().alpha(1).setDuration(300).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {

        releaseResources();
        super.finish();
        overridePendingTransition(R.anim.transition_enter1, R.anim.transition_leave1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_RESULT && resultCode == RESULT_OK && data.getData() != null) {
            selectedStripAdapter.addPhotoFromPath(data.getData().getPath());
        }
    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        // Loads already queued still run; the worker thread then ends.
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }

    /**
     * Cancels any scroll still running so two animators do not fight over scrollX. It then grows
     * the new item to full size over 250 ms and scrolls the strip to its right end over 220 ms.
     * selectedScrollView must already be set when this is called.
     */
    public void runItemAddingAnimation(View view) {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        view.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(250).start();
        final int maxScrollX = AppUtils.maxScrollX(selectedScrollView);
        scrollAnimator = ValueAnimator.ofInt(selectedScrollView.getScrollX(), maxScrollX);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.setDuration(220);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                selectedScrollView.setScrollX(((Integer) valueAnimator.getAnimatedValue()).intValue());
            }
        });
        scrollAnimator.start();
    }

    // Waits (showing a progress dialog) until every selected photo is ready, then runs the callback.
    public class ProcessingWaiter extends Thread {
        /**
         * Created only when the wait is needed, and dismissed either by the user or by the
         * UI-thread runnable in run.
         */
        public ProgressDialog progressDialog;
        public Runnable onComplete;

        public ProcessingWaiter(Runnable onComplete) {
            this.onComplete = onComplete;
        }

        /**
         * When every photo is already ready, the callback runs right away on the calling thread
         * and no dialog appears. Otherwise it shows a transparent, cancelable spinner and starts
         * this thread to poll. It must be called on the UI thread because it shows a dialog, and
         * at most once per instance, because a Thread cannot be started twice.
         */
        public void runWhenReady() {
            if (allPhotosReady()) {
                if (this.onComplete != null) {
                    this.onComplete.run();
                }
                return;
            }
            this.progressDialog = ProgressDialog.show(context, null, null);
            this.progressDialog.setContentView(new ProgressBar(context));
            // Cancelling dismisses the dialog, which ends the polling loop, and the runnable below
            // then skips the callback, so a cancelled wait never opens the editor.
            this.progressDialog.setCancelable(true);
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            start();
        }

        @Override
        public void run() {
            try {
                // Checks every 50 ms and stops when all photos are ready or the dialog is no
                // longer showing.
                while (!allPhotosReady() && this.progressDialog != null && this.progressDialog.isShowing()) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog's state separates the two endings: still showing means the
                        // photos became ready, so it is dismissed and the callback runs; already
                        // gone means the user cancelled.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            if (onComplete != null) {
                                onComplete.run();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns false for a null list, true for an empty one, and otherwise true only when every
         * photo's ready flag is set. Example: [ready, not ready] gives false at index 1. An
         * exception while reading the list also counts as not ready.
         */
        public final boolean allPhotosReady() {
            boolean ready = false;
            try {
                if (selectedPhotos != null) {
                    ready = true;
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        if (!selectedPhotos.get(i).ready) {
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ready = false;
            }

            return ready;
        }
    }
}
