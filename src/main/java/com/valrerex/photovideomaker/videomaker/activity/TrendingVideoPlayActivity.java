/*
 * Plays a vertical, snap-paged list of trending template videos and, when one is chosen, makes
 * sure its frame image, effect zip and music track exist in local folders before storing the
 * chosen style in the application object and opening photo selection. Choosing a card either
 * reuses cached files or fires three GraphQL lookups through a shared Volley queue, and their
 * replies start AsyncTask downloads. Each finished asset posts message 1, 2 or 3 to a handler on a
 * private HandlerThread. That handler sets a ready flag and hands navigation to the UI thread once
 * all three flags are set. Premium cards first try to show a loaded rewarded ad, whose network and
 * ids come from a JSON list kept in shared preferences.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.callback.EffectListType;
import app.callback.FrameListType;
import app.callback.MusicListType;
import app.callback.RewardedAdListener;
import app.model.EffectItem;
import app.model.EffectResponse;
import app.model.FrameItem;
import app.model.FrameResponse;
import app.model.MusicResponse;
import app.gallery.adapter.GalleryAdapter;
import app.ui.overlay.GuideOverlay;

import com.facebook.ads.RewardedVideoAd;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.PrefsHelper;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;
import com.valrerex.photovideomaker.videomaker.autoplayvideorecyclerview.AutoPlayVideoRecyclerView;
import com.valrerex.photovideomaker.videomaker.view.CenterLayoutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendingVideoPlayActivity  extends AppCompatActivity implements GalleryAdapter.GalleryListener {

        /**
         * Pages one card per screen through the PagerSnapHelper attached in onCreate. The holder
         * it returns from getHandingVideoHolder is the one paused, resumed or stopped by the
         * lifecycle, selection and ad code.
         */
        public AutoPlayVideoRecyclerView videoRecyclerView;

        public GalleryAdapter galleryAdapter;
        public CenterLayoutManager layoutManager;
        /**
         * Both fields are read from ThisApplication.getInstance() when the activity object is
         * built. cachedApp is only used to seed effectList below, while app carries the base and
         * asset URLs, the user secret, the ads-unlocked flag and the selected style.
         */
        public final ThisApplication app = ThisApplication.getInstance();
        public ThisApplication cachedApp = ThisApplication.getInstance();


        /**
         * Runs on workerLooper, so the ready flags below are set off the main thread. It is only
         * assigned at the end of onCreate, and every asset completion message is sent here.
         */
        public Handler downloadHandler;
        /**
         * Holds the Intent's index into effectList until onCreate rewrites it to the matching
         * index in the adapter list, which also contains placeholder entries.
         */
        public int startPosition;
        /**
         * Created in the constructor, started only in onCreate and quit in onDestroy. A
         * HandlerThread can be started once, so this pairing ties the worker to one activity
         * instance.
         */
        public HandlerThread handlerThread;
        public Looper workerLooper;
        /**
         * The card last passed to onItemSelected. The progress, status and continue-button updates
         * after a download, a failure or a rewarded ad all act on this holder.
         */
        public GalleryAdapter.GalleryViewHolder currentHolder;


        /**
         * Set by handler messages 3, 2 and 1 respectively. Navigation waits for all three, and
         * downloadFailed and every navigation path clear them, so a later selection starts
         * counting from none.
         */
        public boolean musicReady = false;
        public boolean effectReady = false;
        public boolean frameReady = false;
        /**
         * Folders taken from AppUtils in onCreate; the download tasks create them on demand before
         * writing.
         */
        public File frameDir;
        public File effectDir;
        public File musicDir;
        /**
         * Cache paths for the selected style, named Music<musicId>.mp3, Effect<effectId>.zip and
         * Frame<frameId>.png in onItemSelected, and checked again after a rewarded ad closes.
         */
        public File musicFile;
        public File effectZipFile;
        public File frameFile;
        /**
         * Created on the first fetch and then shared by all three lookups.
         */
        public RequestQueue requestQueue;
        /**
         * The style being prepared. The worker-side navigation and the rewarded-ad close handler
         * both hand this object to the application as the selected style.
         */
        public StyleSettings selectedItem;
        /**
         * Read when the field initializers run, before onCreate, so it holds whatever trending
         * list the application had at construction; onItemSelected writes the same list back.
         */
        public ArrayList<StyleSettings> effectList = cachedApp.getTrendingStyles();
        public PrefsHelper prefs;
        //////// ad Start
        public int adType = 1;
        /**
         * rewardedVideoAd is rebuilt for the Facebook network on each loadAdConfig call with type
         * 1, and rewardedAd is the AdMob instance from loadRewardedAd. onItemSelected shows
         * whichever is loaded, checking the Facebook one first.
         */
        public RewardedVideoAd rewardedVideoAd;
        public com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
        /**
         * Set by the AdMob onRewarded callback, then read and cleared when that ad closes.
         */
        public boolean rewardEarned = false;
        //////////// ad END


        public TrendingVideoPlayActivity() {
            // Only created here; onCreate starts it before asking for its looper.
            this.handlerThread = new HandlerThread("MyHandlerThread");
            this.startPosition = 0;

        }


        /**
         * Shows the guide overlay once. The flag defaults to true when absent, the overlay fills
         * tipContainer, and false is written at once with apply(), so later launches skip it even
         * if the overlay is never closed. prefs must already exist, which onCreate ensures before
         * calling this.
         */
        public void showTipIfFirstLaunch() {
            if (this.prefs.preferences.getBoolean("is_user_first_time", true)) {
                final ViewGroup parentLayout = findViewById(R.id.tipContainer);
                parentLayout.setVisibility(View.VISIBLE);
                final GuideOverlay tipView = new GuideOverlay(this);
                tipView.setOnViewClosedListener(new GuideClosedListener(parentLayout, tipView));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                parentLayout.addView(tipView, layoutParams);
                this.prefs.editor.putBoolean("is_user_first_time", false);
                this.prefs.editor.apply();
            }

        }

        /**
         * Keeps the tip container and overlay given at creation for the overlay's closed callback.
         */
        public class GuideClosedListener implements GuideOverlay.OnViewClosedListener {
            public final ViewGroup container;
            public final GuideOverlay guideView;

            public GuideClosedListener(ViewGroup container, GuideOverlay guideView) {
                this.container = container;
                this.guideView = guideView;

            }


        }

        /**
         * Parses the ad_data JSON array from preferences into AdConfig objects and takes the first
         * entry whose placement equals Reward_VideoMakerActivity, ignoring case, for the AdMob
         * unit id, the Facebook placement id and adType. With no stored data Gson yields null and
         * the loop is skipped, leaving both ids empty and adType at its earlier value (1 on the
         * first call).
         */
        public void loadAdConfig() {
            SharedPreferences prefApp;
            prefApp = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
            SharedPreferences.Editor prefAppEditor = prefApp.edit();


            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<AdConfig>>() {
            }.getType();

            String admobRewardAdUnitId = "";
            String facebookRewardPlacementId = "";


            ArrayList<AdConfig> adConfigs = new ArrayList<>();
            adConfigs = gson.fromJson(prefApp.getString("ad_data", ""), type);

            if (adConfigs != null) {
                for (AdConfig adConfig : adConfigs) {

                    if (adConfig.placement.equalsIgnoreCase("Reward_VideoMakerActivity")) {
                        admobRewardAdUnitId = adConfig.googleAdId;
                        facebookRewardPlacementId = adConfig.facebookAdId;
                        // type is a numeric string, so "0" selects AdMob below; a non-numeric
                        // value throws NumberFormatException out of this method.
                        adType = Integer.parseInt(adConfig.type);
                        // Stops at the first match, so later entries with the same placement are
                        // ignored.
                        break;
                    }
                }
            }


            // Only 0, 1 and 2 act: 0 loads AdMob, 1 loads Facebook, 2 skips ads. Any other type
            // loads nothing and leaves the unlocked flag as it was.
            switch (adType) {

                case 0:

                    // Replaces rewardedAd and attaches the close handler that continues a premium
                    // selection after a reward.
                    loadRewardedAd(admobRewardAdUnitId);


                    break;
                case 1://FAN

                    // A new Facebook rewarded ad is built on every call, so the repeated calls
                    // from onItemSelected replace the previous instance. The AdMob unit id is
                    // handed to its listener as well.
                    rewardedVideoAd = new RewardedVideoAd(this, facebookRewardPlacementId);
                    rewardedVideoAd.setAdListener(new RewardedAdListener(this, admobRewardAdUnitId));
                    rewardedVideoAd.loadAd();

                    break;
                case 2: //SKIP
                    // Marks ads unlocked in the application object. With neither ad loaded,
                    // premium selections fall through to the cache check or the download.
                    app.setAdsUnlocked(true);

                    break;

            }

        }

        /**
         * Looks up one Effect row by style.effectId and passes the first result to an
         * EffectDownloadTask. That task skips the transfer when the zip is already cached, and
         * then posts message 2. The id is spliced into the where clause of the GraphQL body, so
         * effectId 12 yields {id: {_eq:12}}.
         */
        public final void fetchEffect(StyleSettings style, Handler handler) {


            try {
                JSONObject jsonObject = new JSONObject("{\n\t\"query\": \"query MyQuery {\\n  Effect(where: {id: {_eq:" + style.effectId + "}}) {\\n    data\\n    id\\n    is_premium\\n    is_prod\\n    name\\n    sequence_number\\n    thumb_image_url\\n  }\\n}\\n\",\n\t\"variables\": null,\n\t\"operationName\": \"MyQuery\"\n}");
                // The endpoint and the secret are copied from preferences only when the in-memory
                // values are null or empty; values already held in memory are kept.
                if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                    SharedPreferences prefApp;
                    prefApp = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                    SharedPreferences.Editor prefAppEditor = prefApp.edit();
                    ThisApplication.baseUrl = prefApp.getString("base_url", "");
                }
                if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
                    SharedPreferences secretPrefs;
                    secretPrefs = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                    SharedPreferences.Editor prefAppEditor = secretPrefs.edit();
                    app.setUserSecret(secretPrefs.getString("user_secret", ""));
                }


                // Volley delivers both callbacks on the main thread, so the download task below is
                // started from there.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST
                        , ThisApplication.baseUrl, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    String dataJson = response.getJSONObject("data").toString();
                                    // The list-type helper supplies the Gson Type. Only the data
                                    // object is parsed, and its items list must hold at least one
                                    // entry.
                                    EffectResponse datum = new Gson().fromJson(dataJson, new EffectListType(this).getType());
                                    List<EffectItem> effectModelList = datum.getItems();
                                    ArrayList<EffectItem> arrayList = new ArrayList<>(effectModelList);
                                    // An empty result raises IndexOutOfBoundsException, which the
                                    // catch below treats as a failed download.
                                    EffectItem effectModel = arrayList.get(0);
                                    EffectDownloadTask effectDownloadTask = new EffectDownloadTask(effectModel, handler, style);

                                    // THREAD_POOL_EXECUTOR lets the three asset tasks run in
                                    // parallel instead of queueing on AsyncTask's serial default
                                    // executor.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        effectDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    else
                                        effectDownloadTask.execute();
                                } catch (JSONException | IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    // Resets the ready flags and restores the card, so the user
                                    // can tap it again.
                                    downloadFailed();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("PotraitVideoActivity", "all effect onErrorResponse: " + error.toString());
                        downloadFailed();
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() {

                        Map<String, String> params = new HashMap<>();
                        // Every lookup authenticates by sending the stored user secret in this
                        // Hasura header.
                        params.put("x-hasura-admin-secret", app.getUserSecret());
                        return params;
                    }


                };
                // One attempt plus up to two retries, starting from a 5000 ms timeout that grows
                // by the default backoff multiplier on each retry.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Lazily created; in onItemSelected the first of the three fetches, fetchFrame,
                // creates it.
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(request);
            } catch (JSONException e) {
                // Only the request body parse can throw here. In that case nothing is sent and
                // downloadFailed is not called, so the card keeps its downloading state.
                e.printStackTrace();
            }
        }

        /**
         * Looks up one Frame row by style.frameId. If the PNG named from the returned item's
         * number is already in frameDir, the style is filled in and message 1 is sent at once.
         * Otherwise a FrameDownloadTask fetches the image and sends the same message.
         */
        public final void fetchFrame(StyleSettings style, Handler handler) {


            try {
                JSONObject jsonObject = new JSONObject("{\n\t\"query\": \"query MyQuery {\\n  Frame(where: {id: {_eq:" + style.frameId + "}}) {\\n    data\\n    frame_category_id\\n    id\\n    is_premium\\n    is_prod\\n    sequence_number\\n    thumb_image_url\\n  }\\n}\\n\",\n\t\"variables\": null,\n\t\"operationName\": \"MyQuery\"\n}");
                if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                    SharedPreferences prefApp;
                    prefApp = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                    SharedPreferences.Editor prefAppEditor = prefApp.edit();
                    ThisApplication.baseUrl = prefApp.getString("base_url", "");
                }
                if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
                    SharedPreferences secretPrefs;
                    secretPrefs = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                    SharedPreferences.Editor prefAppEditor = secretPrefs.edit();
                    app.setUserSecret(secretPrefs.getString("user_secret", ""));
                }


                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST
                        , ThisApplication.baseUrl, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    String dataJson = response.getJSONObject("data").toString();
                                    FrameResponse datum = new Gson().fromJson(dataJson, new FrameListType(this).getType());
                                    List<FrameItem> frameModelList = datum.getItems();
                                    ArrayList<FrameItem> frameModelArrayList = new ArrayList<>(frameModelList);
                                    FrameItem frameModel = frameModelArrayList.get(0);

                                    // The name comes from the server item's number field, so
                                    // number 7 gives Frame7.png.
                                    String frameName = "Frame" + frameModel.number + ".png";
                                    File frameFile = new File(frameDir, frameName);
                                    if (!frameFile.exists()) {
                                        FrameDownloadTask frameDownloadTask = new FrameDownloadTask(frameModel, frameFile, handler, style);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                            frameDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        else
                                            frameDownloadTask.execute();

                                    } else {
                                        // Cached case: the same fields the download task sets on
                                        // success are set here, so the handler sees an identical
                                        // style either way.
                                        frameModel.filePath = frameFile.getAbsolutePath();
                                        style.setFramePath(frameModel.filePath);
                                        style.frameItem = frameModel;
                                        // Sent from the main thread to the worker handler, where
                                        // it counts as the frame being ready.
                                        handler.sendEmptyMessage(1);
                                    }
                                } catch (JSONException | IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    downloadFailed();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("PotraitVideoActivity", "all Category onErrorResponse: " + error.toString());
                        downloadFailed();
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() {

                        Map<String, String> params = new HashMap<>();
                        params.put("x-hasura-admin-secret", app.getUserSecret());
                        return params;
                    }


                };
                request.setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks up one Music row by style.musicId. Here the cached file is named from musicId
         * itself, the same name onItemSelected checks, so musicId 4 gives Music4.mp3. A missing
         * file starts a MusicDownloadTask, and a present one sends message 3 at once.
         */
        public final void fetchMusic(StyleSettings style, Handler handler) {


            try {
                JSONObject jsonObject = new JSONObject("{\n\t\"query\": \"query MyQuery {\\n  Music(where: {id: {_eq:" + style.musicId + "}}) {\\n    data\\n    id\\n    music_category_id\\n    name\\n    sequence_number\\n    thumb_image_url\\n  }\\n}\\n\",\n\t\"variables\": null,\n\t\"operationName\": \"MyQuery\"\n}");
                if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                    SharedPreferences prefApp;
                    prefApp = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                    SharedPreferences.Editor prefAppEditor = prefApp.edit();
                    ThisApplication.baseUrl = prefApp.getString("base_url", "");
                }
                if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
                    SharedPreferences secretPrefs;
                    secretPrefs = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                    SharedPreferences.Editor prefAppEditor = secretPrefs.edit();
                    app.setUserSecret(secretPrefs.getString("user_secret", ""));
                }

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST
                        , ThisApplication.baseUrl, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    String dataJson = response.getJSONObject("data").toString();
                                    MusicResponse datum = new Gson().fromJson(dataJson, new MusicListType(this).getType());
                                    // Music rows are read into VideoProject objects through
                                    // MusicResponse.
                                    List<VideoProject> musicModelList = datum.getItems();
                                    ArrayList<VideoProject> arrayList = new ArrayList<>(musicModelList);
                                    VideoProject musicModel = arrayList.get(0);

                                    String musicName = "Music" + style.musicId + ".mp3";
                                    File musicFile = new File(musicDir, musicName);
                                    if (!musicFile.exists()) {
                                        MusicDownloadTask musicDownloadTask = new MusicDownloadTask(musicModel, musicFile, handler, style);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                            musicDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        else
                                            musicDownloadTask.execute();
                                    } else {
                                        // type is set to 2, the same value the download task and
                                        // the cached paths in onItemSelected use for a track.
                                        musicModel.type = 2;
                                        musicModel.filePath = musicFile.getAbsolutePath();
                                        style.musicItem = musicModel;
                                        // Message 3 marks the music as ready on the worker
                                        // handler.
                                        handler.sendEmptyMessage(3);
                                    }
                                } catch (JSONException | IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    downloadFailed();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("PotraitVideoActivity", "all Frame onErrorResponse: " + error.toString());
                        downloadFailed();
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() {

                        Map<String, String> params = new HashMap<>();
                        params.put("x-hasura-admin-secret", app.getUserSecret());
                        return params;
                    }


                };
                request.setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Stops the playing card first, restoring its thumbnail and hiding the player, then
         * finishes. Any exception, for example from a holder of another type, is only logged, so
         * finishing still happens.
         */
        @Override
        public void onBackPressed() {
            try {
                if (videoRecyclerView.getHandingVideoHolder() != null) {
                    GalleryAdapter.GalleryViewHolder galleryViewHolder = (GalleryAdapter.GalleryViewHolder) videoRecyclerView.getHandingVideoHolder();
                    galleryViewHolder.thumbnail.setVisibility(View.VISIBLE);
                    galleryViewHolder.playerView.setVisibility(View.GONE);
                    galleryViewHolder.videoPlayer.stopPlayback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            ExitHelper.onExit();
        }




        /**
         * Order matters here. prefs must exist before showTipIfFirstLaunch, startPosition must be
         * mapped to the adapter list before scrolling, and the HandlerThread must be started
         * before its looper is read for downloadHandler. loadAdConfig runs once here so an ad can
         * load before the first premium tap.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_trending_video_play);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            prefs = new PrefsHelper(this, "ThisAppPreference");
            // Index into effectList; it must lie within that list, because the lookup below calls
            // effectList.get on it.
            startPosition = getIntent().getIntExtra("position", 0);
            frameDir = AppUtils.getFrameDir(this);
            effectDir = AppUtils.getEffectDir(this);
            musicDir = AppUtils.getMusicDir(this);
            videoRecyclerView = (AutoPlayVideoRecyclerView) findViewById(R.id.ry_autorecyclerview);
            galleryAdapter = new GalleryAdapter(this);
            layoutManager = new CenterLayoutManager(this);
            videoRecyclerView.setLayoutManager(layoutManager);
            // Snaps paging so each fling settles on one full-screen card.
            new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(videoRecyclerView);
            // Selections and back requests from the adapter arrive at onItemSelected and
            // handleBack.
            galleryAdapter.listener = this;
            videoRecyclerView.setAdapter(galleryAdapter);
            showTipIfFirstLaunch();

            ArrayList<Object> arrayList = new ArrayList();

            // Placeholder objects are inserted around positions 5 and 9
            for (int i = 0; i < effectList.size(); i++) {
                // Every index other than 5 and 9 is copied as is. For an 11-style list, styles 0
                // to 4 fill slots 0 to 4 and slot 5 is a placeholder before style 5 at slot 6.
                // Styles 6 to 8 fill slots 7 to 9, style 9 sits at slot 10 followed by a
                // placeholder at slot 11, and style 10 sits at slot 12.
                if (i == 0 || !(i == 5 || i == 9)) {
                    arrayList.add(effectList.get(i));
                } else {

                    if (i != 5) {
                        arrayList.add(effectList.get(i));
                        arrayList.add(new Object());
                    } else {
                        arrayList.add(new Object());
                        arrayList.add(effectList.get(i));
                    }
                }


            }

            // Converts startPosition into an adapter index by templateId; in the 11-style example,
            // position 6 becomes slot 7. The first style with that templateId wins, and without a
            // match the original index is kept.
            for (Object listItem : arrayList) {

                if (listItem instanceof StyleSettings) {
                    if (effectList.get(startPosition).templateId == ((StyleSettings) listItem).templateId) {
                        startPosition = arrayList.indexOf(listItem);
                        break;
                    }
                }
            }

            // Scrolls with a 5-pixel offset from the top; the items are added right after this
            // call.
            layoutManager.scrollToPositionWithOffset(startPosition, 5);
            for (Object obj : arrayList
            ) {
                // Each entry, placeholder or style, becomes one adapter item in this order.
                galleryAdapter.addItem(obj);

            }
            loadAdConfig();
            // getLooper blocks until the started thread has prepared its looper, so it must follow
            // start().
            handlerThread.start();

            workerLooper = handlerThread.getLooper();
            // Each asset reports completion with what = 1 for the frame, 2 for the effect or 3 for
            // the music. On the worker thread the handler sets that asset's flag and, only when
            // the other two are already set, posts navigation to the UI thread. Otherwise, and for
            // any other code, it returns with no work. For example, if 3 and 2 arrive first they
            // return early, and 1 then finds both flags set and navigates.
            downloadHandler = new Handler(workerLooper) {
                @Override
                public void handleMessage(Message msg) {
                    Runnable updateTask;

                    switch (msg.what) {
                        case 1:  // Frame task completed
                            frameReady = true;
                            if (musicReady && effectReady) {
                                // The runnable hides the progress bar and wires the continue
                                // button to the same navigation. It then stores selectedItem,
                                // clears the flags and opens PhotoSelectionActivity straight away,
                                // finishing this screen.
                                updateTask = new Runnable() {
                                    @Override
                                    public void run() {

                                        currentHolder.progressBar.setVisibility(View.GONE);
                                        currentHolder.continueButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                app.setSelectedStyle(selectedItem);
                                                musicReady = false;
                                                effectReady = false;
                                                frameReady = false;
                                                Intent intent = new Intent(TrendingVideoPlayActivity.this, PhotoSelectionActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        app.setSelectedStyle(selectedItem);
                                        musicReady = false;
                                        effectReady = false;
                                        frameReady = false;
                                        Intent intent = new Intent(TrendingVideoPlayActivity.this, PhotoSelectionActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                };
                            } else return;
                            break;

                        case 3:  // Music task completed
                            musicReady = true;
                            if (effectReady && frameReady) {
                                // Same navigation as for message 1, reached when the music is the
                                // last of the three to finish.
                                updateTask = new Runnable() {
                                    @Override
                                    public void run() {

                                        currentHolder.progressBar.setVisibility(View.GONE);
                                        currentHolder.continueButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                app.setSelectedStyle(selectedItem);
                                                musicReady = false;
                                                effectReady = false;
                                                frameReady = false;
                                                Intent intent = new Intent(TrendingVideoPlayActivity.this, PhotoSelectionActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        app.setSelectedStyle(selectedItem);
                                        musicReady = false;
                                        effectReady = false;
                                        frameReady = false;
                                        Intent intent = new Intent(TrendingVideoPlayActivity.this, PhotoSelectionActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                };
                            } else return;
                            break;

                        case 2:  // Effect task completed
                            effectReady = true;
                            if (musicReady && frameReady) {
                                // Same navigation again, reached when the effect is the last of
                                // the three to finish.
                                updateTask = new Runnable() {
                                    @Override
                                    public void run() {

                                        currentHolder.progressBar.setVisibility(View.GONE);
                                        currentHolder.continueButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                app.setSelectedStyle(selectedItem);
                                                musicReady = false;
                                                effectReady = false;
                                                frameReady = false;
                                                Intent intent = new Intent(TrendingVideoPlayActivity.this, PhotoSelectionActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        app.setSelectedStyle(selectedItem);
                                        musicReady = false;
                                        effectReady = false;
                                        frameReady = false;
                                        Intent intent = new Intent(TrendingVideoPlayActivity.this, PhotoSelectionActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                };



                            } else return;
                            break;

                        default:
                            return;
                    }

                    // updateTask is assigned on every path that gets here, because each case
                    // returns when the three flags are not yet all set.
                    runOnUiThread(updateTask);

                } // handleMessage ends.
            };

        }


        /**
         * Records the card and style, then takes one of three paths. A premium style with a loaded
         * rewarded ad shows it and stops. Otherwise the video is paused and, when all three cached
         * files exist, the style gets file-backed items and navigation happens at once. Failing
         * both, the card switches to a downloading state and the three fetches start.
         */
        @Override
        public void onItemSelected(GalleryAdapter.GalleryViewHolder itemHolder, int position, StyleSettings styleSettings) {

            currentHolder = itemHolder;
            selectedItem = styleSettings;
            app.setTrendingStyles(effectList);
            String musicName = "Music" + styleSettings.musicId + ".mp3";
             musicFile = new File(musicDir, musicName);
            effectZipFile = new File(effectDir, "Effect" + styleSettings.effectId + ".zip");
            String frameName = "Frame" + styleSettings.frameId + ".png";
             frameFile = new File(frameDir, frameName);
            // Cache check by ids: a style with musicId 4, effectId 12 and frameId 7 needs
            // Music4.mp3, Effect12.zip and Frame7.png. A single missing file sends the selection
            // to the download path.
            boolean allAssetsExist = musicFile.exists() && frameFile.exists() && effectZipFile.exists();



            if (styleSettings.premium) {
                // The Facebook ad wins when both are loaded. After show(), the rest of the
                // selection happens in the ad listeners, not here.
                if(rewardedVideoAd!=null&&rewardedVideoAd.isAdLoaded()) {
                    if (videoRecyclerView.getHandingVideoHolder() != null) {
                        videoRecyclerView.getHandingVideoHolder().pauseVideo();

                    }
                    rewardedVideoAd.show();
                    return;
                }else  if(rewardedAd!=null&&rewardedAd.isLoaded()) {
                    if (videoRecyclerView.getHandingVideoHolder() != null) {
                        videoRecyclerView.getHandingVideoHolder().pauseVideo();
                    }
                    rewardedAd.show();
                    return;
                }else {
                    // Neither ad is loaded, so a new load is requested and the premium style is
                    // handled like a free one, from the cache or by download.
                    if (videoRecyclerView.getHandingVideoHolder() != null) {
                        videoRecyclerView.getHandingVideoHolder().pauseVideo();

                    }
                    loadAdConfig();
                    if (allAssetsExist) {
                        // Style assets exist
                        // Send assets and navigate to next screen
                        FrameItem frameModel = new FrameItem();
                        // Items built for cached files get number 1 and the file path, and take
                        // nothing from the server.
                        frameModel.number = 1;
                        frameModel.filePath = frameFile.getAbsolutePath();
                        styleSettings.frameItem = frameModel;

                        VideoProject musicModel = new VideoProject();
                        musicModel.type = 2;
                        musicModel.filePath = musicFile.getAbsolutePath();
                        styleSettings.musicItem = musicModel;

                        EffectItem effectModel = new EffectItem();
                        effectModel.number = 1;
                        effectModel.filePath = effectZipFile.getAbsolutePath();
                        styleSettings.effectItem = effectModel;

                        app.setSelectedStyle(styleSettings);

                        loadAdConfig();
                        musicReady = false;
                        effectReady = false;
                        frameReady = false;
                        Intent intent = new Intent(TrendingVideoPlayActivity.this, PhotoSelectionActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    loadAdConfig();
                }

            } else {
                if (videoRecyclerView.getHandingVideoHolder() != null) {
                    videoRecyclerView.getHandingVideoHolder().pauseVideo();

                }

                if (allAssetsExist) {
                    // Style assets exist
                    // Send assets and navigate to next screen
                    FrameItem frameModel = new FrameItem();
                    frameModel.number = 1;
                    frameModel.filePath = frameFile.getAbsolutePath();
                    styleSettings.frameItem = frameModel;

                    VideoProject musicModel = new VideoProject();
                    musicModel.type = 2;
                    musicModel.filePath = musicFile.getAbsolutePath();
                    styleSettings.musicItem = musicModel;

                    EffectItem effectModel = new EffectItem();
                    effectModel.number = 1;
                    effectModel.filePath = effectZipFile.getAbsolutePath();
                    styleSettings.effectItem = effectModel;


                    app.setSelectedStyle(styleSettings);
                    musicReady = false;
                    effectReady = false;
                    frameReady = false;
                    Intent intent = new Intent(TrendingVideoPlayActivity.this, PhotoSelectionActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }


            }
            // Reached for a free style with missing files, or for a premium one with no loaded ad
            // and missing files. The three lookups run in parallel and each reports to
            // downloadHandler.
            itemHolder.playIcon.setVisibility(View.INVISIBLE);
            itemHolder.statusText.setText("Downloading.....");
            itemHolder.progressBar.setVisibility(View.VISIBLE);

            fetchFrame(styleSettings, downloadHandler);
            fetchEffect(styleSettings, downloadHandler);
            fetchMusic(styleSettings, downloadHandler);

        }


        /**
         * Downloads the effect zip named Effect<number>.zip into effectDir, or goes straight to
         * success when that file exists. On success doInBackground records the path on the style
         * from the background thread, and onPostExecute sends message 2. On failure the partial
         * file is removed and downloadFailed runs.
         */
        public class EffectDownloadTask extends AsyncTask<Void, Void, String> {
            public EffectItem effectInfo;
            public StyleSettings template;
            public int effectId;
            public Handler resultHandler;

            public EffectDownloadTask(EffectItem effectItem, Handler handler, StyleSettings style) {
                effectInfo = effectItem;
                this.effectId = effectId;
                this.template = style;

                resultHandler = handler;
            }


            @Override
            public void onPreExecute() {

                // Runs on the main thread before the background work, so the folder and the asset
                // base URL are ready before doInBackground builds the target path and the URL.
                if (!effectDir.exists()) {
                    effectDir.mkdirs();
                }
                if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                    SharedPreferences prefendpoint = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                    SharedPreferences.Editor preferenceendpointEditor = prefendpoint.edit();
                    app.setAssetUrl(prefendpoint.getString("asset_url", ""));
                }


                super.onPreExecute();
            }

            @Override
            public String doInBackground(Void... params) {
                int fileLength = 0;
                OutputStream outputStream = null;
                HttpURLConnection connection = null;
                InputStream inputStream = null;

                // The full URL is the asset base joined directly to the item's suffix, with no
                // separator added.
                String downloadUrl = app.getAssetUrl() + effectInfo.getUrlSuffix();
                File targetFile = new File(effectDir, "Effect" + effectInfo.number + ".zip");
                System.out.println("exist++" + targetFile.exists());
                String destinationFilePath = targetFile.getAbsolutePath();


                if (!targetFile.exists()) {
                    try {
                        URL url = new URL(downloadUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();
                        // Any status other than 200 fails the task; the finally block still closes
                        // the streams and disconnects.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            Log.d("downloadZipFile", "Server ResponseCode=" + connection.getResponseCode() + " ResponseMessage=" + connection.getResponseMessage());
                            return null;
                        }

                        fileLength = connection.getContentLength();
                        // A Content-Length of zero, or one the server does not send (reported as
                        // -1), also fails the task.
                        if (fileLength > 0) {

                            Log.e("PotraitVideoActivity", "doInBackground: fileLength +" + fileLength);
                            // input stream to read file
                            inputStream = connection.getInputStream();

                            Log.d("downloadZipFile", "destinationFilePath=" + destinationFilePath);
                            new File(destinationFilePath).createNewFile();
                            // Output stream to write file
                            outputStream = new FileOutputStream(destinationFilePath);
                            byte[] buffer = new byte[4096];
                            int bytesRead;

                            // Copies in 4096-byte chunks until read returns -1 at the end of the
                            // stream.
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                if (fileLength > 0) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                            }
                        } else {

                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        try {
                            if (outputStream != null)
                                outputStream.close();
                            if (inputStream != null)
                                inputStream.close();

                        } catch (IOException ignored) {
                            // A close failure returns null from the finally block, which replaces
                            // any earlier result, so the task reports failure.
                            ignored.printStackTrace();
                            return null;
                        }

                        if (connection != null)
                            connection.disconnect();
                    }
                }
                // The style only gets its effect item here, once the file is complete or was
                // already cached.
                targetFile = new File(destinationFilePath);
                effectInfo.filePath = targetFile.getAbsolutePath();
                template.effectItem = effectInfo;
                return "successful";
            }


            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                // null means no usable file. Deleting it makes the next attempt download again
                // instead of treating a partial zip as cached.
                if (s == null) {
                    new File(effectDir, "Effect" + effectInfo.number + ".zip").delete();
                    downloadFailed();
                    return;
                }
                // Message 2 marks the effect as ready on the worker handler.
                resultHandler.sendEmptyMessage(2);

            }
        }

        /**
         * Fetches a frame image, decodes it and stores it as a PNG at the given target. The URL
         * and target are fixed in the constructor, which runs on the main thread inside the lookup
         * reply.
         */
        public class FrameDownloadTask extends AsyncTask<Void, Void, String> {
            public FrameItem frameData;
            public StyleSettings template;
            public String downloadUrl;
            public File targetFile;
            public Handler resultHandler;

            public FrameDownloadTask(FrameItem frameItem, File target, Handler handler, StyleSettings style) {
                frameData = frameItem;
                // Falls back to the stored asset base URL only when none is held in memory.
                if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                    SharedPreferences prefendpoint = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                    SharedPreferences.Editor preferenceendpointEditor = prefendpoint.edit();
                    app.setAssetUrl(prefendpoint.getString("asset_url", ""));
                }
                downloadUrl = app.getAssetUrl() + frameItem.urlSuffix;
                targetFile = target;
                template = style;
                resultHandler = handler;
            }


            @Override
            public void onPreExecute() {
                if (!frameDir.exists()) {
                    frameDir.mkdirs();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });


                super.onPreExecute();
            }

            @Override
            public String doInBackground(Void... params) {


                try {
                    final URL url = new URL(downloadUrl);
                    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // Error statuses surface as an IOException from getInputStream and land in the
                    // catch below.
                    final InputStream input = connection.getInputStream();

                    // Decoding and re-encoding means only data BitmapFactory can read gets saved;
                    // anything else yields null and a failed task.
                    final Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    if (bitmap == null) {
                        return null;
                    }
                    OutputStream outputStream = new FileOutputStream(targetFile);

                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    return "successful";
                } catch (final MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (final IOException ex) {

                    ex.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    // Removes any half-written file so the next selection does not find it cached.
                    targetFile.delete();
                    downloadFailed();
                    return;
                }
                // Paths are recorded on the main thread before message 1 is sent, so the style is
                // complete when the worker counts it.
                frameData.filePath = targetFile.getAbsolutePath();
                template.setFramePath(targetFile.getAbsolutePath());
                template.frameItem = frameData;
                resultHandler.sendEmptyMessage(1);
            }
        }

        /**
         * Streams the track to the target file chosen in fetchMusic and skips the transfer when
         * that file already exists. Unlike the effect task, it updates the style in onPostExecute
         * on the main thread, just before message 3 is sent.
         */
        public class MusicDownloadTask extends AsyncTask<Void, Void, String> {
            public VideoProject musicData;
            public StyleSettings template;
            public String downloadUrl;
            public File targetFile;
            public Handler resultHandler;

            public MusicDownloadTask(VideoProject musicItem, File target, Handler handler, StyleSettings style) {
                musicData = musicItem;
                if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                    SharedPreferences prefendpoint = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                    SharedPreferences.Editor preferenceendpointEditor = prefendpoint.edit();
                    app.setAssetUrl(prefendpoint.getString("asset_url", ""));
                }
                downloadUrl = app.getAssetUrl() + musicItem.urlSuffix;
                targetFile = target;
                resultHandler = handler;
                template = style;
            }


            @Override
            public void onPreExecute() {
                if (!musicDir.exists()) {
                    musicDir.mkdirs();
                }
                super.onPreExecute();
            }

            @Override
            public String doInBackground(Void... params) {
                URL url;
                int fileLength = 0;
                OutputStream outputStream = null;
                HttpURLConnection connection = null;
                InputStream inputStream = null;


                // A local copy of the field; onPostExecute deletes the same file on failure.
                File targetFile = this.targetFile;
                System.out.println("exist++" + targetFile.exists());
                String destinationFilePath = targetFile.getAbsolutePath();

                if (!targetFile.exists()) {
                    try {
                        url = new URL(downloadUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();
                        // Same rules as the effect download: a non-200 status, a zero or unknown
                        // length, or any exception returns null.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            Log.d("downloadZipFile", "Server ResponseCode=" + connection.getResponseCode() + " ResponseMessage=" + connection.getResponseMessage());
                            return null;
                        }

                        fileLength = connection.getContentLength();
                        if (fileLength > 0) {

                            Log.e("PotraitVideoActivity", "doInBackground: fileLength +" + fileLength);
                            inputStream = connection.getInputStream();
                            Log.d("downloadZipFile", "destinationFilePath=" + destinationFilePath);
                            new File(destinationFilePath).createNewFile();
                            outputStream = new FileOutputStream(destinationFilePath);
                            byte[] buffer = new byte[4096];
                            int bytesRead;

                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                if (fileLength > 0) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                            }
                        } else {

                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        try {
                            if (outputStream != null)
                                outputStream.close();
                            if (inputStream != null)
                                inputStream.close();

                        } catch (IOException ignored) {
                            ignored.printStackTrace();
                            return null;
                        }

                        if (connection != null)
                            connection.disconnect();
                    }
                }
                return "successful";
            }


            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null) {
                    // type 2 and the path match what fetchMusic sets for a cached track.
                    musicData.type = 2;
                    musicData.filePath = targetFile.getAbsolutePath();
                    template.musicItem = musicData;
                } else {
                    targetFile.delete();
                    downloadFailed();
                    return;
                }
                resultHandler.sendEmptyMessage(3);
            }
        }

        /** A lookup or download of the chosen template failed: the card is offered again and the download can be retried. */
        public void downloadFailed() {
            // Called from the Volley error and parse handlers and from each task's onPostExecute,
            // all on the main thread. Clearing the flags discards partial progress, so a retry
            // needs all three completion messages again, though files already saved stay and are
            // reused. When several assets fail, each failure shows its own toast.
            musicReady = false;
            effectReady = false;
            frameReady = false;
            try {
                Toast.makeText(TrendingVideoPlayActivity.this, "Data not found!!!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentHolder != null) {
                // Returns the card to its idle look: progress hidden, status text back to
                // use_template and play icon shown.
                currentHolder.progressBar.setVisibility(View.GONE);
                currentHolder.statusText.setText(R.string.use_template);
                currentHolder.playIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Stops the worker looper; messages sent to downloadHandler after this are not handled.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            handlerThread.quit();
        }

        /**
         * Pauses the current card's video whenever the screen leaves the foreground.
         */
        @Override
        public void onPause() {
            super.onPause();

            if (videoRecyclerView.getHandingVideoHolder() != null) {
                videoRecyclerView.getHandingVideoHolder().pauseVideo();
            }



        }

        /**
         * Resumes the current card's video when the screen returns to the foreground.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (videoRecyclerView.getHandingVideoHolder() != null) {
                videoRecyclerView.getHandingVideoHolder().playVideo();
            }


        }





        /**
         * Back request from the adapter, routed through the same cleanup as the system back
         * button.
         */
        @Override
        public void handleBack() {
            onBackPressed();
        }


        // Lets other classes request an AdMob rewarded ad load.
        public static void loadRewardedAdFor(TrendingVideoPlayActivity activity, String admobRewardAdUnitId) {
            activity.loadRewardedAd(admobRewardAdUnitId);
        }



        /**
         * Gets the AdMob rewarded video instance for this activity, starts a load for the given
         * unit id and attaches the listener that drives the premium flow. onRewarded sets
         * rewardEarned, and onRewardedVideoAdClosed reads it.
         */
        public final void loadRewardedAd(String admobRewardAdUnitId) {
            rewardedAd = MobileAds.getRewardedVideoAdInstance(this);

            this.rewardedAd.loadAd(admobRewardAdUnitId, new AdRequest.Builder().build());
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Only a closed ad with an earned reward unlocks the style. Clearing its
                    // premium flag makes it count as free from here on, and the cached files
                    // decide between navigating and downloading.
                    if(rewardEarned){
                        if (videoRecyclerView.getHandingVideoHolder() != null) {
                            videoRecyclerView.getHandingVideoHolder().playVideo();
                        }

                        selectedItem.setPremium(false);
                        // Checks again the cache paths recorded in onItemSelected, since they may
                        // have been filled while the ad played.
                        boolean allAssetsExist = musicFile.exists() && frameFile.exists() && effectZipFile.exists();
                        if (allAssetsExist) {
                            // Style assets exist
                            // Send assets and navigate to next screen

                            FrameItem frameModel = new FrameItem();
                            frameModel.number = 1;
                            frameModel.filePath = frameFile.getAbsolutePath();
                            selectedItem.frameItem = frameModel;

                            VideoProject musicModel = new VideoProject();
                            musicModel.type = 2;
                            musicModel.filePath = musicFile.getAbsolutePath();
                            selectedItem.musicItem = musicModel;

                            EffectItem effectModel = new EffectItem();
                            effectModel.number = 1;
                            effectModel.filePath = effectZipFile.getAbsolutePath();
                            selectedItem.effectItem = effectModel;

                            app.setSelectedStyle(selectedItem);

                            musicReady = false;
                            effectReady = false;
                            frameReady = false;
                            Intent intent = new Intent(TrendingVideoPlayActivity.this, PhotoSelectionActivity.class);
                            startActivity(intent);
                            finish();
                        } else {

                            // Same download start as in onItemSelected, acting on the stored card
                            // and style.
                            currentHolder.playIcon.setVisibility(View.INVISIBLE);
                            currentHolder.statusText.setText("Downloading.....");
                            currentHolder.progressBar.setVisibility(View.VISIBLE);
                            fetchFrame(selectedItem, downloadHandler);
                            fetchEffect(selectedItem, downloadHandler);
                            fetchMusic(selectedItem, downloadHandler);
                        }

                    }
                    // Runs whether or not a reward was earned, so a new ad is loading for the next
                    // premium tap, and the flag is cleared for the next show.
                    loadAdConfig();
                    rewardEarned=false;
                    System.out.println("close++");

                }

                @Override
                public void onRewardedVideoAdOpened() {



                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    System.out.println("onRewarded");
                    // Only sets the flag; the selection continues when the ad is closed.
                    rewardEarned = true;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    // Only logs the error code. A later premium tap finds this ad not loaded and
                    // falls through to the other ad or to the cache and download path.
                    Log.e("PotraitVideoActivity", "onRewardedVideoAdFailedToLoad: " + i);

                }

                @Override
                public void onRewardedVideoCompleted() {
                    System.out.println("onRewardedVideoCompleted");


                }
            });
        }
}
