/*
 * Lists saved memories in a two-column grid and lets the user delete or share them, while loading
 * interstitial and native ads around the screen. onCreate builds the grid, then starts
 * LoadFilesTask with -123. That task walks the memories directory on a worker thread, turns each
 * subdirectory into a MediaInfo, and hands the batch to addItems on the main thread. Menu and
 * share taps from MediaAdapter arrive through the OnItemActionListener callbacks and index into
 * mediaList, the list shared with the adapter. A single-item delete turns touch input off through
 * touchEnabled, and DeleteRefreshRunnable is posted once the removal animation is over.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.app.common.base.NativeAdLoader;
import app.gallery.adapter.MediaAdapter;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import app.gallery.video.maker.creation.DeleteRefreshRunnable;
import app.gallery.video.maker.creation.FileDateComparator;
import app.gallery.video.maker.creation.InterstitialLoadListener;
import com.app.common.base.dialog.ConfirmCallback;
import app.media.format.AspectPreset;
import app.media.format.VideoResolution;
import com.app.common.base.listener.AdLoadListener;
import app.media.info.MediaInfo;
import com.tools.android.media.util.BottomSheetFactory;

import com.facebook.ads.InterstitialAd;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ShareAndSavePage.ShareActivity;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.ThisApplication;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as the adapter's item-action listener, so every position it receives is an
 * index into mediaList.
 */
public class MyCreationActivity extends AppCompatActivity implements MediaAdapter.OnItemActionListener {
    public String tag = MyCreationActivity.class.getName();

    /**
     * While false, dispatchTouchEvent swallows every touch event. DeleteFilesTask clears it before
     * a single-item removal and then posts DeleteRefreshRunnable with this activity.
     */
    public boolean touchEnabled = true;
    /**
     * Kept so onCreate can cancel an earlier load before it starts a new one.
     */
    public LoadFilesTask loadTask;
    public ProgressBar loadingProgress;
    public RecyclerView recyclerView;
    public MediaAdapter adapter;
    public TextView noContentText;
    public LinearLayoutManager layoutManager;

    public ThisApplication app;

    /**
     * The same list object is passed to the MediaAdapter constructor. It is changed only on the
     * main thread, in onCreate, addItems and DeleteFilesTask.onPostExecute, and each change is
     * then reported to the adapter. DeleteFilesTask reads it from its worker thread.
     */
    public List<MediaInfo> mediaList = new ArrayList<>();

    public com.google.android.gms.ads.InterstitialAd interstitialHelper;
    public InterstitialAd interstitialAd;
    /**
     * Chooses the network that loadInterstitialAd uses: 0 loads the Google ad and 1 loads the
     * Facebook one. 1 is kept when no config matches, and any other value loads nothing.
     */
    public int interstitialType=1;
    /**
     * Overwritten from the matching native config's type before NativeAdLoader receives it.
     */
    public int nativeAdType=2;

    /**
     * The application singleton is fetched at construction, before onCreate, so loadInterstitialAd
     * can read its ad configs.
     */
    public MyCreationActivity() {
        app = ThisApplication.getInstance();


    }

    /**
     * Takes the first config whose placement equals "Interstitial_MyCreationActivity", ignoring
     * case, and reads its Google id, Facebook id and numeric type. With no match, both ids stay
     * empty. A non-numeric type throws NumberFormatException before the break, and the outer catch
     * handles it, so no ad loads.
     */
    public void loadInterstitialAd() {

        try {
            String pid = "", id = "";
            for (AdConfig adConfig : app.getAdConfigs()) {
                if (adConfig.placement.equalsIgnoreCase("Interstitial_MyCreationActivity")) {
                    id = adConfig.googleAdId;
                    pid = adConfig.facebookAdId;
                    interstitialType = Integer.parseInt(adConfig.type);
                    break;
                }
            }

            switch (interstitialType) {
                case 0:

                    loadInterstitialHelper(id);

                    break;
                case 1:

                    try {
                        // The Facebook ad object is built only once. Later calls reuse it, attach
                        // a new listener and reload it.
                        if (interstitialAd == null) {
                            interstitialAd = new InterstitialAd(this, pid);
                        }
                        interstitialAd.setAdListener(new InterstitialLoadListener(this,id));
                        interstitialAd.loadAd();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the Google interstitial once and sets its unit id only then, while each call sends a
     * fresh AdRequest. The listener is attached after loadAd is called and replaces any listener
     * set before.
     */
    public final void loadInterstitialHelper(String adUnitId) {
        try {
            if (interstitialHelper == null) {
                interstitialHelper = new com.google.android.gms.ads.InterstitialAd(this);
                interstitialHelper.setAdUnitId(adUnitId);}

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialHelper.loadAd(adRequest);

        interstitialHelper.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Code to be executed when an ad request fails.
                Log.e(tag, "onAdFailedToLoad: " + errorCode);
                System.out.println("error load++" + errorCode);

            }

            @Override
            public void onAdClosed() {
                // Closing the Google ad performs the back navigation that the back icon put off
                // when it showed the ad.
                goBack(MyCreationActivity.this);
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
        });}
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message depends only on the count passed in. With 0 and -123 it reads "No memory
     * found!". With any other code, the preset's description is placed after "No ". addItems
     * passes the number of items just added, and delete-all passes the size after clearing.
     */
    public void updateEmptyState(int addedCount, int rotationValue) {
        if (addedCount > 0) {
            noContentText.setVisibility(View.GONE);
            return;
        }
        String msg = "No"
                + ((rotationValue == -123)
                ? ""
                : " " + AspectPreset.fromCode(rotationValue).description)
                + " memory found!";
        noContentText.setVisibility(View.VISIBLE);
        noContentText.setText(msg);
    }

    /**
     * Sets the full-screen window flag before super.onCreate and setContentView. It then wires the
     * grid, the ads and the back icon, and finally starts the load that fills the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recyclerView = findViewById(R.id.recycler_view);
        // The grid has two columns. The field is declared as LinearLayoutManager, which
        // GridLayoutManager extends.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new ScrollListener());
        recyclerView.setHasFixedSize(true);
        this.adapter = new MediaAdapter(mediaList, this);
        View icBack = findViewById(R.id.ic_back);
        loadInterstitialAd();
        findViewById(R.id.ly_default_ad_container);
        LinearLayout linear_ad=findViewById(R.id.linear_ad);
        SharedPreferences prefs = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Gson needs the TypeToken to keep the ArrayList<AdConfig> element type, which erasure
        // would otherwise lose, when it parses the cached "ad_data" JSON.
        Gson jsonParser = new Gson();
        String json = prefs.getString("ad_data", "");
        List<AdConfig> list = new ArrayList<>();
        Type type = new TypeToken<ArrayList<AdConfig>>() {
        }.getType();
        list = jsonParser.fromJson(json, type);
        // An empty "ad_data" parses to null: then there is no native ad to load.
        if (list != null) try {
            // Only the first config with placement "Native_MyCreationActivity" is used, and the
            // loop breaks after handing it to NativeAdLoader. A non-numeric type throws before
            // loadNativeAd, so the catch below skips the native ad.
            for (AdConfig adConfig : list) {
                if (adConfig.placement.equalsIgnoreCase("Native_MyCreationActivity"))
                {
                    String admobId = adConfig.googleAdId;
                    String facebookId = adConfig.facebookAdId;
                    Log.e(tag, "onCreate: adid+" + admobId + " " + facebookId);
                    nativeAdType = Integer.parseInt(adConfig.type);
                    NativeAdLoader.loadNativeAd(
                            nativeAdType
                            , this
                            , linear_ad
                            , 200
                            , admobId
                            , facebookId
                            , new AdLoadListener() {
                                @Override
                                public void onAdLoaded(boolean isLoaded) {
                                }
                            });
                    break;
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Shows the Facebook interstitial if it is loaded, otherwise the Google one, and goes back
        // at once only when neither is ready. After the Google ad, onAdClosed performs the back
        // press.
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    return;
                }

                if (interstitialHelper != null && interstitialHelper.isLoaded()) {
                    interstitialHelper.show();
                    return;
                }
                onBackPressed();
            }
        });
        // The listener is set before the adapter is attached, so callbacks are live as soon as
        // rows appear.
        adapter.itemActionListener = this;
        recyclerView.setAdapter(adapter);
        // These views are looked up here because addItems and updateEmptyState use them, and those
        // run only after LoadFilesTask finishes.
        noContentText = findViewById(R.id.no_content_found_text);
        loadingProgress = findViewById(R.id.content_loading_progressbar);
        // cancel(false) does not interrupt the running task, but its onPostExecute then sees
        // isCancelled() and skips addItems, so a stale batch is never appended.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        adapter.resetSelection();
        // The size is captured before clearing so the removed range matches the rows the adapter
        // still shows.
        int size = mediaList.size();
        if (size > 0) {
            if (mediaList != null) {
                mediaList.clear();
            }
            this.adapter.notifyItemRangeRemoved(0, size);
        }
        loadingProgress.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.GONE);
        // With -123, LoadFilesTask accepts every preset code and the empty message leaves out the
        // preset description.
        loadTask = new LoadFilesTask(-123);
        loadTask.execute();
    }

    /**
     * Static helper that lets the anonymous ad listener trigger the back press on the given
     * activity.
     */
    public static void goBack(MyCreationActivity myCreationActivity) {
        myCreationActivity.onBackPressed();
    }

    @Override
    public void onMenuItemSelected(MenuItem item, final int itemPosition) {
        int itemId = item.getItemId();
        if (itemId == R.id.delete_all_menu_item) {

            BottomSheetFactory.showConfirmDialog(this, "Delete Memories", "Are you sure to delete all" + " of your" + " Memories?",
                    "DELETE",
                    "NO",
                    new ConfirmCallback() {
                        @Override
                        public void onButtonClick(int btn) {
                            if (btn == 1) {
                                new DeleteFilesTask(true).execute();
                            }
                        }
                    });
        } else if (itemId == R.id.delete_menu_item) {
             new DeleteFilesTask(itemPosition).execute();
        } else if (itemId == R.id.share_menu_item) {
            shareFile(this.mediaList.get(itemPosition).file);
        }
    }

    /**
     * Opens ShareActivity with the memory directory's absolute path under "source_dir_path" and
     * opening style 1.
     */
    public final void shareFile(File file) {
        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("source_dir_path", file.getAbsolutePath());
        shareIntent.putExtra("opening_style", 1);
        startActivity(shareIntent);
    }


    /**
     * Appends the batch in loaded order and refreshes the whole grid only when the list is
     * non-empty. The empty-state check uses the batch size, not the total size. The progress bar
     * is hidden in every case.
     */
    public void addItems(List<MediaInfo> items, int rotationValue) {
        for (int i = 0; i < items.size(); i++) {
            this.mediaList.add(items.get(i));
        }
        if (this.mediaList.size() > 0) {
            this.adapter.notifyDataSetChanged();
        }
        updateEmptyState(items.size(), rotationValue);
        this.loadingProgress.setVisibility(View.GONE);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Returning true marks the event as handled, so no view receives it while touch is off.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onItemShare(int position) {
        shareFile(this.mediaList.get(position).file);
    }

    /**
     * Runs in one of two modes chosen by the constructor: delete-all, which also resets the
     * adapter's selection, or a single position. Files are removed on the worker thread, and
     * mediaList and the adapter are updated afterwards on the main thread.
     */
    public class DeleteFilesTask extends AsyncTask<Void, Void, Boolean> {
        public boolean deleteAll;
        public ProgressDialog progressDialog;
        public int position;

        public DeleteFilesTask(boolean deleteAll) {
            this.deleteAll = deleteAll;
            adapter.resetSelection();
        }

        public DeleteFilesTask(int position) {
            this.position = position;
        }

        /**
         * The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(MyCreationActivity.this);
            this.progressDialog.setMessage("Deleting...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                if (deleteAll) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        AppUtils.deleteRecursive(mediaList.get(i).file);
                    }
                } else {
                    AppUtils.deleteRecursive(mediaList.get(position).file);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            this.progressDialog.dismiss();
            if (deleteAll) {

                // The size is read before clearing so the removed range covers every former row.
                // updateEmptyState then gets 0 and -123 and shows "No memory found!".
                int size = mediaList.size();
                if (mediaList != null) {
                    mediaList.clear();
                }
                adapter.notifyItemRangeRemoved(0, size);
                updateEmptyState(mediaList.size(), -123);
            } else {
                // If removing from the list throws, the exception is only printed and the adapter
                // is still told the position was removed.
                try {
                    mediaList.remove(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.onItemRemoved(position);

                // Touch input stays off while the removal animates. The runnable fires 350 ms
                // after the animator's remove duration, e.g. 120 + 350 = 470 ms by default.
                long delay = recyclerView.getItemAnimator().getRemoveDuration();
                setTouchEnabled(false);
                new Handler().postDelayed(new DeleteRefreshRunnable(MyCreationActivity.this), delay + 350);
            }
        }
    }

    /**
     * Builds one MediaInfo for each subdirectory of the memories directory whose preset matches
     * filterType. filterType is -123 for all presets. Results reach addItems only if the task was
     * not cancelled.
     */
    public class LoadFilesTask extends AsyncTask<Void, Void, Void> {


        public int filterType;
        public List<MediaInfo> loadedItems = new ArrayList<>();

        public LoadFilesTask(int rotationValue) {
            this.filterType = rotationValue;
        }


        @Override
        public Void doInBackground(Void... params) {
            // The files are sorted with FileDateComparator and that order is then flipped.
            // Collections.reverse can swap elements in place on the fixed-size list that
            // Arrays.asList returns over the array.
            File[] files = AppUtils.getMemoriesDir(MyCreationActivity.this).listFiles();
            Arrays.sort(files, new FileDateComparator(this));
            List<File> dirList = Arrays.asList(files);
            Collections.reverse(dirList);
            if (dirList != null) {
                if (dirList.size() > 0) {
                    try {
                        // shared across iterations, only reset where a value is read or an error occurs
                        int videoWidth = 0;
                        // The loop also checks isCancelled() so a cancelled load stops between
                        // entries.
                        for (int i = 0; i < dirList.size() && !isCancelled(); i++) {
                            File outFile = dirList.get(i);
                            // The code from readPreset both filters the entry and is stored as its
                            // rotation.
                            AspectPreset aspectPreset = AppUtils.readPreset(outFile);
                            if (filterType == -123 || filterType == aspectPreset.code) {
                                MediaInfo mediaInfo = new MediaInfo();
                                mediaInfo.file = outFile;
                                mediaInfo.rotation = aspectPreset.code;
                                // hasVideo chooses between two paths: the metadata retriever for
                                // video entries, or bitmap bounds for image entries.
                                mediaInfo.valid = AppUtils.hasVideo(outFile);
                                int duration = 0;
                                if (mediaInfo.valid) {
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    try {
                                        // The first child accepted by isVideoFile becomes the
                                        // preview and the metadata source. If none is found,
                                        // videoFile stays null and getAbsolutePath throws, sending
                                        // the entry to the outer catch.
                                        File[] childFiles = outFile.listFiles();
                                        File videoFile = null;
                                        if (childFiles != null) {
                                            for (int j = 0; j < childFiles.length; j++) {
                                                if (BottomSheetFactory.isVideoFile(childFiles[j].getAbsolutePath())) {
                                                    videoFile = childFiles[j];
                                                    break;
                                                }
                                            }
                                        }
                                        mediaInfo.preview = videoFile;
                                        mediaMetadataRetriever.setDataSource(videoFile.getAbsolutePath());
                                        // metadata keys: 9 duration, 16 has audio, 18 video width
                                        String metadataValue = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        // A missing duration becomes 0. A non-numeric one throws
                                        // into the outer catch, which resets the duration to 0.
                                        duration = metadataValue == null ? 0 : Integer.parseInt(metadataValue);
                                        try {
                                            metadataValue = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                                            if (metadataValue != null) {
                                                metadataValue.toLowerCase().equals("yes");
                                            }
                                            try {
                                                // The retriever is released once the width is read
                                                // or found missing, and a missing width gives
                                                // videoWidth 0.
                                                metadataValue = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                                if (metadataValue == null) {
                                                    try {
                                                        mediaMetadataRetriever.release();
                                                    } catch (Exception ignored) {
                                                    }
                                                    videoWidth = 0;
                                                } else {
                                                    videoWidth = Integer.parseInt(metadataValue);
                                                    mediaMetadataRetriever.release();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        } catch (Exception e) {
                                            mediaMetadataRetriever.release();
                                            mediaInfo.width = duration;
                                            mediaInfo.height = VideoResolution.fromSize(0).code;
                                            videoWidth = 0;
                                        }
                                    } catch (Exception e) {
                                        // On failure the entry is recorded once, below, with
                                        // width 0 and the resolution code for size 0.
                                        mediaMetadataRetriever.release();
                                        mediaInfo.width = 0;
                                        mediaInfo.height = VideoResolution.fromSize(0).code;
                                        videoWidth = 0;
                                        duration = 0;
                                    }
                                } else {
                                    try {
                                        // inJustDecodeBounds makes decodeFile fill in only the
                                        // image's dimensions without allocating pixels. If no file
                                        // passes isSupportedFile, the null preview throws and
                                        // videoWidth becomes 0.
                                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                                        bounds.inScaled = false;
                                        bounds.inJustDecodeBounds = true;
                                        File imageFile = null;
                                        File[] imageFiles = outFile.listFiles();
                                        if (imageFiles != null) {
                                            for (int j = 0; j < imageFiles.length; j++) {
                                                if (BottomSheetFactory.isSupportedFile(imageFiles[j].getAbsolutePath())) {
                                                    imageFile = imageFiles[j];
                                                    break;
                                                }
                                            }
                                        }
                                        mediaInfo.preview = imageFile;
                                        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
                                        videoWidth = bounds.outWidth;
                                    } catch (Exception ignored) {
                                        videoWidth = 0;
                                    }
                                    // Image entries carry no duration.
                                    duration = 0;
                                }
                                // The width field receives the duration, in milliseconds from the
                                // retriever for video and 0 for images. The height field receives
                                // a resolution code derived from the pixel width. Example: an
                                // image 1080 pixels wide stores 0 and
                                // VideoResolution.fromSize(1080).code.
                                mediaInfo.width = duration;
                                mediaInfo.height = VideoResolution.fromSize(videoWidth).code;
                                this.loadedItems.add(mediaInfo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A cancelled task delivers nothing, so a newer load's items are not mixed with stale
            // ones.
            if (!isCancelled()) {
                addItems(this.loadedItems, this.filterType);
            }
        }
    }

    /**
     * Registered in onCreate, but both callbacks are empty, so scrolling triggers no extra work.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {
        public ScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
