/*
 * Home screen of the app: it wires the create, album, see-more and settings buttons and keeps a
 * template-category request and an interstitial ad ready. The template request is sent only from
 * onConnectivityChanged or the offline dialog's retry, and templateRequested keeps it to one
 * successful start. The album, create and see-more buttons first check storage permission and
 * record the chosen destination in actionType. They then show a loaded interstitial; if none is
 * loaded, they call navigateAfterAd directly. The ad-closed callback also calls navigateAfterAd,
 * which reloads the ad config and starts the activity chosen by actionType. The static sharedData
 * carries the aspect preset and a session id to photo selection.
 */
package com.valrerex.photovideomaker.videomaker.HomePage;

import com.valrerex.photovideomaker.videomaker.activity.MyCreationActivity;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.tools.android.media.util.BottomSheetFactory;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.BaseActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.Settings.SettingsActivity;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.activity.TemplateListActivity;
import com.valrerex.photovideomaker.videomaker.TopBarHelper;
import com.valrerex.photovideomaker.videomaker.TouchEffectListener;
import app.gallery.adapter.CategoryAdapter;
import app.home.HomeFragment;
import app.home.StartupDialogFragment;
import app.media.format.AspectPreset;
import com.valrerex.photovideomaker.videomaker.home.CancelClickListener;
import com.valrerex.photovideomaker.videomaker.home.ExitClickListener;
import com.valrerex.photovideomaker.videomaker.home.FacebookInterstitialListener;
import com.valrerex.photovideomaker.videomaker.home.MemoryBroadcastReceiver;
import com.valrerex.photovideomaker.videomaker.home.MemoryHolder;
import com.valrerex.photovideomaker.videomaker.home.TemplateRequest;
import com.valrerex.photovideomaker.videomaker.home.VolleyErrorListener;
import com.valrerex.photovideomaker.videomaker.home.VolleyResponseListener;
import com.valrerex.photovideomaker.videomaker.dialog.ConnectionCallback;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;
import com.valrerex.photovideomaker.videomaker.model.TemplateCategory;
import com.valrerex.photovideomaker.videomaker.network.ConnectivityReceiver;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, CategoryAdapter.CategoryClickListener, ConnectivityReceiver.ConnectivityListener {
    /**
     * Replaced with a fresh instance in every onCreate, and filled by openPhotoSelection before
     * PhotoSelectionActivity starts.
     */
    public static MemoryHolder sharedData = new MemoryHolder();
    public TopBarHelper topBar;
    public ThisApplication app;
    public int defaultPosition = 0;
    /**
     * Starts at -1 so the first setSelectedPosition call always differs and builds the title and
     * fragment.
     */
    public int selectedPosition = -1;
    public BroadcastReceiver memoryReceiver;
    public CategoryAdapter trendingAdapter;
    public Context context;
    public final String logTag = HomeActivity.class.getName();
    public ConnectivityReceiver connectivityReceiver;
    public RecyclerView trendingList;
    public InterstitialAd interstitialAd;
    public com.google.android.gms.ads.InterstitialAd interstitialHelper;
    /**
     * Read from the matching ad config entry: 1 loads a Google interstitial and 2 a Facebook one;
     * 0 loads nothing.
     */
    public int adType = 0;
    public int actionType = 0; // 0 for make new memory, 1 for my memories, 2 for see more
    public Dialog connectionDialog;
    /**
     * Set once fetchTemplates has run, so later connectivity changes and retries do not send the
     * request again.
     */
    public boolean templateRequested = false;

    public HomeActivity() {
        this.app = ThisApplication.getInstance();
    }

    public final void fetchTemplates() {
        try {
            // GraphQL request body asking for template categories ordered by sequence_number
            // ascending, with no variables.
            String s = "{\n" +
                    "\t\"query\": \"query MyQuery {\\n  TemplateCategory(order_by: {sequence_number: asc}) {\\n    id\\n    name\\n    sequence_number\\n    thumb_image_url\\n  }\\n}\\n\",\n" +
                    "\t\"variables\": null,\n" +
                    "\t\"operationName\": \"MyQuery\"\n" +
                    "}";
            JSONObject jObj = new JSONObject(s);
            // Falls back to the value saved in ThisAppPreference when the in-memory base URL is
            // empty. If the preference is also missing, it stays empty.
            if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                SharedPreferences sharedPreferences = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                ThisApplication.baseUrl = sharedPreferences.getString("base_url", "");
            }
            if (this.app.getUserSecret() == null || this.app.getUserSecret().equalsIgnoreCase("")) {
                SharedPreferences sharedPreferences = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
                this.app.setUserSecret(sharedPreferences.getString("user_secret", ""));
            }
            TemplateRequest jsonRequest = new TemplateRequest(this, Request.Method.POST, ThisApplication.baseUrl, jObj, new VolleyResponseListener(this), new VolleyErrorListener(this));
            // 5000 ms initial timeout with 2 retries, so up to 3 attempts. Volley grows the
            // timeout by itself × 1.0 each retry: 5000, then 10000, then 20000 ms.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
            // A new request queue is created on each call rather than shared.
            Volley.newRequestQueue(this).add(jsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try/catch, so the ad config is loaded and templateRequested is set even
        // if the body failed to parse.
        loadAdConfig();
        templateRequested = true;
    }

    /**
     * Reads the cached ad placements from the "ad_data" preference and prepares an interstitial
     * for this screen. The first entry whose placement equals "Interstitial_HomeActivity" supplies
     * both ad ids and adType. An empty string makes Gson return null, so nothing is loaded.
     */
    public void loadAdConfig(){
        String googleAdId = "";
        SharedPreferences sharedPreferences = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<AdConfig>>() {
        }.getType();
        String adDataJson = sharedPreferences.getString("ad_data", "");
        ArrayList<AdConfig> arrayList = gson.fromJson(adDataJson, type);
        String facebookAdId = "";
        if (arrayList != null) {
            Iterator<AdConfig> it = arrayList.iterator();
            while (it.hasNext()) {
                AdConfig adConfig = it.next();
                if (adConfig.placement.equalsIgnoreCase("Interstitial_HomeActivity")) {
                    googleAdId = adConfig.googleAdId;
                    facebookAdId = adConfig.facebookAdId;
                    // Integer.parseInt throws NumberFormatException on a non-numeric type, and
                    // this call sits outside any try block.
                    this.adType = Integer.parseInt(adConfig.type);
                    break;
                }
            }
        }
        if (this.adType != 0) {
            if (this.adType == 1) {
                loadInterstitial(googleAdId);
            } else if (this.adType == 2) {
                try {
                    if (interstitialAd == null) {
                        // Created once and reused on later calls. Only the listener is replaced
                        // before each load.
                        interstitialAd = new InterstitialAd(this, facebookAdId);
                    }
                    // Create the listener for the Interstitial Ad
                    InterstitialAdListener interstitialAdListener = new FacebookInterstitialListener(this, googleAdId);
                    // Set the listener for the ad
                    interstitialAd.setAdListener(interstitialAdListener);

                    interstitialAd.loadAd();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Called when an interstitial closes, or directly when no ad is loaded. Reloading the ad
     * config first prepares the next ad for the following button press.
     */
    public final void navigateAfterAd() {
        loadAdConfig();
        if (actionType != 0) {
            Intent intent;
            if (actionType != 1) {
                if (actionType != 2) {
                    // Any actionType other than 0, 1 or 2 returns without navigating or
                    // unregistering.
                    return;
                }
                try {
                    // Each navigating branch drops the connectivity receiver. A second unregister
                    // throws IllegalArgumentException, which is caught here and again in
                    // onDestroy.
                    unregisterReceiver(connectivityReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent = new Intent(this, TemplateListActivity.class);
            } else {
                try {
                    unregisterReceiver(connectivityReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent = new Intent(this, MyCreationActivity.class);
            }
            startActivity(intent);
        } else {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StyleSettings styleSettings = new StyleSettings();
            // -100000 marks a style not taken from a template list, paired with the NO_LIMIT_STYLE
            // preset below.
            styleSettings.templateId = -100000;
            app.setSelectedStyle(styleSettings);
            openPhotoSelection(AspectPreset.NO_LIMIT_STYLE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // created without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_home_new);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.context = this;

        sharedData = new MemoryHolder();

        if (getIntent() != null) {
            // The extra lets a caller choose the starting tab; without it, 0 is kept.
            this.defaultPosition = getIntent().getIntExtra("default_fragment_position", this.defaultPosition);
        }

        this.topBar = new TopBarHelper((ViewGroup) findViewById(R.id.top_bar));
        topBar.setColor(context.getResources().getColor(R.color.nav_bar_color));
        this.topBar.backButton.setVisibility(View.GONE);
        this.topBar.actionButton.setVisibility(View.GONE);
        getWindow().setNavigationBarColor(this.context.getResources().getColor(R.color.nav_bar_color));
        findViewById(R.id.btn_create).setOnClickListener(this);
        bindClickListener(findViewById(R.id.btn_album));
        bindClickListener(findViewById(R.id.tv_seemore));
        bindClickListener(findViewById(R.id.settings_button));
        setSelectedPosition(this.defaultPosition, false);
        // Removes any receiver still held before a new one is registered, so two never listen at
        // once.
        unregisterMemoryReceiver();
        this.memoryReceiver = new MemoryBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_memory_created_broadcast_action");
        intentFilter.addAction("settings_all_memory_deleted_broadcast_action");
        this.context.registerReceiver(this.memoryReceiver, intentFilter);

        final View root = findViewById(R.id.root);
        // Hidden until the posted runnable runs after the pending setup and layout messages, so
        // the first frame shows the finished screen.
        root.setVisibility(View.INVISIBLE);
        // show the root again once the queued setup work has run
        root.post(new Runnable() {

            @Override
            public void run() {
                root.setVisibility(View.VISIBLE);
            }

        });

        trendingList = findViewById(R.id.ry_trendingcategories);

        if (!AppUtils.hasStoragePermission(this)) {
            // Request code 101 is not checked in onRequestPermissionsResult, which looks at the
            // permission state instead.
            AppUtils.requestStoragePermission(this, 101);
        } else {
            showStartupDialog();
        }

        connectivityReceiver = new ConnectivityReceiver(this);
        // Registered last. This receiver is the source of onConnectivityChanged, which triggers
        // the first template fetch.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    public final void showStartupDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences("Utility", MODE_PRIVATE);
        // Shown only while the "autostart" flag in the Utility preferences is unset and auto-start
        // settings exist on the device.
        if (!sharedPreferences.getBoolean("autostart", false) && AppUtils.isAutoStartAvailable(this, false)) {
            StartupDialogFragment startupDialogFragment = new StartupDialogFragment();
            startupDialogFragment.setCancelable(false);
            // A DialogFragment builds its dialog only after show(), so this is normally null. The
            // fragment-level setCancelable above is what applies.
            Dialog dialog = startupDialogFragment.getDialog();
            if (dialog != null) {
                dialog.setCancelable(false);
            }
            startupDialogFragment.show(getSupportFragmentManager(), startupDialogFragment.getTag());
        }
    }

    public final void setupTrendingAdapter(ArrayList<TemplateCategory> arrayList) {
        trendingAdapter = new CategoryAdapter(this, arrayList, true, 0);
        trendingAdapter.clickListener = this;
        trendingList.setAdapter(trendingAdapter);
        // The list is also stored on the application object so other screens can read it.
        app.setTemplateCategories(arrayList);
    }

    public final void loadInterstitial(String adUnitId) {
        try {
            // The ad unit id is set only when the ad object is first created; ids passed on later
            // calls are ignored.
            if (interstitialHelper == null) {
                interstitialHelper = new com.google.android.gms.ads.InterstitialAd(this);
                interstitialHelper.setAdUnitId(adUnitId);
            }

            // Build a Google Mobile Ads request.
            AdRequest generalAdRequest = new AdRequest.Builder().build();

            // Starts the process of loading the ad from the SDK's ad server.
            interstitialHelper.loadAd(generalAdRequest);
            // The listener is attached after loadAd is called, on the same thread, before the load
            // result is delivered.
            interstitialHelper.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e(logTag, "onAdFailedToLoad: " + errorCode);
                    System.out.println("error load++" + errorCode);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad continues to the destination recorded in actionType by
                    // onClick.
                    navigateAfterAd();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    System.out.println("loaded");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithNoCorners);
        dialog.setContentView(R.layout.exit_app_dialog);
        // Not cancelable, so only the exit or cancel button closes it.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        Button exitButton = dialog.findViewById(R.id.btnexit);
        Button cancelButton = dialog.findViewById(R.id.btncancel);
        ImageView networkIcon = dialog.findViewById(R.id.iv_internet);
        AppUtils.applyButtonStyle(this, exitButton);
        AppUtils.applyButtonStyle(this, cancelButton);
        exitButton.setOnClickListener(new ExitClickListener(this,dialog));
        cancelButton.setOnClickListener(new CancelClickListener(this,dialog));
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Album (1), create (0) and see-more (2) share one flow: check permission, record
        // actionType, then show an ad or navigate. The Facebook ad is tried before the Google one.
        // Settings opens directly, without a permission check or ad.
        switch (view.getId()) {
            case R.id.btn_album:
                if (!AppUtils.hasStoragePermission(this)) {
                    AppUtils.requestStoragePermission(this, 101);
                    return;
                }
                // Must be set before show(), because the ad's close callback reads it to pick the
                // destination.
                actionType = 1;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    if (interstitialHelper != null && interstitialHelper.isLoaded()) {
                        interstitialHelper.show();
                    } else {
                        navigateAfterAd();
                    }
                }
                return;
            case R.id.btn_create:
                if (!AppUtils.hasStoragePermission(this)) {
                    AppUtils.requestStoragePermission(this, 101);
                    return;
                }
                actionType = 0;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    if (interstitialHelper != null && interstitialHelper.isLoaded()) {
                        interstitialHelper.show();
                    } else {
                        navigateAfterAd();
                    }
                }
                return;
            case R.id.settings_button:
                Intent intent = new Intent(this.context, SettingsActivity.class);
                startActivity(intent);
                return;
            case R.id.tv_seemore:
                if (!AppUtils.hasStoragePermission(this)) {
                    AppUtils.requestStoragePermission(this, 101);
                    return;
                }
                actionType = 2;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    if (interstitialHelper != null && interstitialHelper.isLoaded()) {
                        interstitialHelper.show();
                    } else {
                        navigateAfterAd();
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (!isConnected) {
            // Offline: opens the dialog unless one is already showing. Online: dismisses it and
            // fetches templates once.
            if (connectionDialog == null) {
                showConnectionDialog();
            } else if (!connectionDialog.isShowing()) {
                showConnectionDialog();
            }
        } else {
            if (connectionDialog != null && connectionDialog.isShowing()) {
                connectionDialog.dismiss();
            }
            if (!templateRequested) {
                fetchTemplates();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Thrown when navigateAfterAd already unregistered it.
        try {
            // Swallowed because navigateAfterAd may already have unregistered this receiver.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
        if (this.memoryReceiver != null) {
            try {
                this.context.unregisterReceiver(this.memoryReceiver);
                this.memoryReceiver.abortBroadcast();
            } catch (Exception e) {
            }
            // Cleared even when unregistering failed, so no later call tries again.
            this.memoryReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result that leaves storage permission granted shows the startup dialog; otherwise a
        // toast is shown.
        if (AppUtils.hasStoragePermission(this)) {
            showStartupDialog();
            return;
        }
        try {
            Toast.makeText(this, "Unallowed read and write storage！", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCategoryClicked(int position, TemplateCategory template) {
        String toJson;
        Gson gson = new Gson();
        // A null category is sent as the JSON text "null". Otherwise the category is serialised as
        // TemplateCategory, and a writer IOException is rethrown as Gson's unchecked
        // JsonIOException.
        if (template == null) {
            JsonNull toJsonTree = JsonNull.INSTANCE;
            StringWriter stringWriter = new StringWriter();
            try {
                gson.toJson(toJsonTree, gson.newJsonWriter(stringWriter));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            toJson = stringWriter.toString();
        } else {
            StringWriter stringWriter2 = new StringWriter();
            try {
                gson.toJson(template, TemplateCategory.class, gson.newJsonWriter(stringWriter2));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            toJson = stringWriter2.toString();
        }
        Intent intent = new Intent(this, TemplateListActivity.class);
        intent.putExtra("extra_model", toJson);
        startActivity(intent);
    }

    public void openPhotoSelection(AspectPreset aspectPreset) {
        sharedData.preset = aspectPreset;
        // The current time in milliseconds, as a string, serves as the session id.
        sharedData.sessionId = "" + System.currentTimeMillis();
        Intent intent = new Intent(this.context, PhotoSelectionActivity.class);
        startActivity(intent);
    }

    /**
     * Each call replaces connectionDialog. Retrying while still offline opens a new dialog; once
     * online, templates are fetched only if not yet requested. The dialog is not shown while the
     * activity is finishing.
     */
    public final void showConnectionDialog() {
        connectionDialog = BottomSheetFactory.createConnectionDialog(this, new ConnectionCallback() {
            @Override
            public void onRetry() {
                // The retry checks the network itself rather than waiting for the connectivity
                // receiver.
                if (AppUtils.isNetworkAvailable(HomeActivity.this)) {
                    if (!templateRequested) {
                        fetchTemplates();
                    }
                } else {
                    showConnectionDialog();
                }
            }
        });
        if (!isFinishing()) {
            connectionDialog.show();
        }
    }

    public final void unregisterMemoryReceiver() {
        if (this.memoryReceiver != null) {
            try {
                this.context.unregisterReceiver(this.memoryReceiver);
                this.memoryReceiver.abortBroadcast();
            } catch (Exception e) {
            }
            this.memoryReceiver = null;
        }
    }

    /**
     * Position 1 sets the title to "Memories" and leaves the fragment unchanged. Any other value,
     * such as the default 0, shows "Select TemplateVideo" and replaces the container with a new
     * HomeFragment. A repeated position does nothing.
     */
    public void setSelectedPosition(int position, boolean z) {
        if (position != this.selectedPosition) {
            this.selectedPosition = position;
            String title = "Select TemplateVideo";
            if (this.selectedPosition == 1) {
                title = "Memories";
            }
            this.topBar.titleView.setText(title);
            if (this.selectedPosition != 1) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
            }
        }
    }

    public final void bindClickListener(View view) {
        // A touch listener and this activity's click handler are both attached; onClick dispatches
        // by view id.
        view.setOnTouchListener(new TouchEffectListener());
        view.setOnClickListener(this);
    }
}
