/*
 * Shows template categories and the templates of the selected one, fetched as a GraphQL query
 * posted with Volley to ThisApplication.baseUrl. Loading is driven by connectivity: the receiver
 * registered in onResume calls onConnectivityChanged, which loads the lists once while dataLoaded
 * is false and shows a retry bottom sheet when the network is gone. Category clicks clear the
 * shared templates list and fetch again, template clicks hand that list to the application and
 * open the player, and the interstitial setup read from shared preferences is reloaded before
 * photo selection starts.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.gallery.adapter.CategoryAdapter;
import app.gallery.adapter.TemplateAdapter;
import app.gallery.slideshow.core.helper.AdLoadListener;
import app.gallery.slideshow.core.helper.TemplateListBackListener;
import app.home.TemplateResponseToken;
import app.model.TemplateResponse;

import com.facebook.ads.InterstitialAd;
import com.tools.android.media.util.BottomSheetFactory;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.dialog.ConnectionCallback;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;
import com.valrerex.photovideomaker.videomaker.model.TemplateCategory;
import com.valrerex.photovideomaker.videomaker.network.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateListActivity extends AppCompatActivity
        implements CategoryAdapter.CategoryClickListener,
        TemplateAdapter.TemplateClickListener,
        ConnectivityReceiver.ConnectivityListener {

    /**
     * Serves as the log tag and as the Volley request tag, so cancelAll in fetchTemplates can find
     * the requests this activity queued.
     */
    public final String logTag = TemplateListActivity.class.getName();
    public ThisApplication app = ThisApplication.getInstance();
    public RequestQueue requestQueue;
    public RecyclerView categoryRecycler, templateRecycler;
    public View backButton;
    public InterstitialAd interstitialAd;
    public com.google.android.gms.ads.InterstitialAd interstitialHelper;
    /**
     * Rebuilt on each loadTemplates call; index 0 is always a synthetic "All" category with id 0,
     * followed by the application's categories.
     */
    public ArrayList<TemplateCategory> categories = new ArrayList<>();
    public CategoryAdapter categoryAdapter;
    public TemplateAdapter templateAdapter;
    /**
     * Set only in onCreate from the intent, with id 0 meaning all templates; onCategoryClicked
     * uses its own parameter and leaves this field alone, so a reload through loadTemplates
     * queries the category from the intent.
     */
    public TemplateCategory category;
    /**
     * The same list object backs templateAdapter and is handed to the application on a template
     * click; responses append to it and category clicks clear it.
     */
    public ArrayList<StyleSettings> templates = new ArrayList<>();
    public View progressContainer;
    public ConnectivityReceiver connectivityReceiver;
    public Dialog loadingDialog;
    /**
     * Ad network picked by loadAdConfig: 0 shows none, 1 AdMob, 2 the Facebook interstitial; any
     * other value does nothing, and the previous value stays when no stored entry matches.
     */
    public int adType = 0;
    /**
     * Set when a fetch is queued, not when it answers, so connectivity events and retries don't
     * start a second load while one is pending.
     */
    public boolean dataLoaded = false;

    /**
     * Reloads the ad configuration, which queues a fresh interstitial, before opening photo
     * selection.
     */
    public static void launchPhotoSelection(TemplateListActivity activity) {
        activity.loadAdConfig();
        activity.startActivity(new Intent(activity, PhotoSelectionActivity.class));
    }

    /**
     * Needs onCreate to have run, since it uses category and both recyclers; each call replaces
     * both adapters and issues one fetch, and it does not clear templates, so results are appended
     * to whatever the list holds.
     */
    public final void loadTemplates() {
        loadAdConfig();
        ArrayList<TemplateCategory> custom = app.getCategories();

        TemplateCategory allTemplatesCategory = new TemplateCategory();
        allTemplatesCategory.setId(0);
        allTemplatesCategory.setTitle("All");
        categories.clear();
        categories.add(allTemplatesCategory);

        categories.addAll(custom);


        // The adapter marks the intent's category as selected; clicks come back through
        // onCategoryClicked.
        categoryAdapter = new CategoryAdapter(this, categories, false, category.getId());
        categoryAdapter.clickListener = this;
        categoryRecycler.setAdapter(categoryAdapter);


        templateAdapter = new TemplateAdapter(this, templates);
        templateAdapter.setTemplateClickListener(this);
        templateRecycler.setAdapter(templateAdapter);

        // Id 0 asks for every template; any other id is spliced into the where clause, so id 7
        // yields template_category_id: {_eq:7}. Both queries sort by sequence_number ascending.
        if (category.getId() == 0) {

            String all_category = "{\n" +
                    "\t\"query\": \"query MyQuery {\\n  Template(order_by: {sequence_number: asc}){\\n    animation_name\\n    effect_id\\n    frame_id\\n    id\\n    is_motion_enabled\\n    is_premium\\n    is_prod\\n    music_id\\n    sequence_number\\n    template_category_id\\n    thumb_image_url\\n    thumb_video_url\\n    title\\n  }\\n}\\n\",\n" +
                    "\t\"variables\": null,\n" +
                    "\t\"operationName\": \"MyQuery\"\n" +
                    "}";

            try {
                fetchTemplates(new JSONObject(all_category));
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            String category_wise = "{\n" +
                    "\t\"query\": \"query MyQuery {\\n  Template(where: {template_category_id: {_eq:" + category.getId() + "}},order_by: {sequence_number: asc}) {\\n    animation_name\\n    effect_id\\n    frame_id\\n    id\\n    is_motion_enabled\\n    is_premium\\n    is_prod\\n    music_id\\n    sequence_number\\n    template_category_id\\n    thumb_image_url\\n    thumb_video_url\\n    title\\n  }\\n}\\n\",\n" +
                    "\t\"variables\": null,\n" +
                    "\t\"operationName\": \"MyQuery\"\n" +
                    "}";

            try {
                fetchTemplates(new JSONObject(category_wise));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        dataLoaded = true;

    }

    /**
     * Reads the JSON array stored under "ad_data" and takes the first entry whose placement is
     * "Interstitial_TemplateListActivity"; its type sets adType, a non-numeric type throws from
     * Integer.parseInt, and the null check covers a missing stored value.
     */
    public void loadAdConfig() {
        SharedPreferences preferences = getSharedPreferences("ThisAppPreference",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String placementId = "", ad_id = "";
        Gson jsonParser = new Gson();
        String json = preferences.getString("ad_data", "");
        ArrayList<AdConfig> adConfigList = new ArrayList<>();
        adConfigList = jsonParser.fromJson(json, new TypeToken<ArrayList<AdConfig>>() {
        }.getType());
        if (adConfigList != null) {
            for (AdConfig adConfig : adConfigList) {
                if (adConfig.placement.equalsIgnoreCase("Interstitial_TemplateListActivity")) {
                    ad_id = adConfig.googleAdId;
                    placementId = adConfig.facebookAdId;
                    adType = Integer.parseInt(adConfig.type);
                    break;
                }
            }
        }

        switch (adType) {
            case 0: {
                break;
            }
            case 1: {
                loadAdmobInterstitial(ad_id);
                break;
            }
            case 2: {
                try {
                    // The Facebook ad object is created once with the first placement id and
                    // reused; each call sets a new listener and loads again.
                    if (interstitialAd == null)
                        interstitialAd = new InterstitialAd(this, placementId);
                    interstitialAd.setAdListener(new AdLoadListener(this, ad_id));
                    interstitialAd.loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    }


    /**
     * Fills in the endpoint and the secret header from shared preferences when they are still
     * empty, then posts jsonObject; a successful answer appends the templates that are not hidden
     * and hides the progress view, and both failure paths hide it too.
     */
    public final void fetchTemplates(JSONObject jsonObject) {

        if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
            SharedPreferences preferences = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            ThisApplication.baseUrl = preferences.getString("base_url", "");
        }
        if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
            SharedPreferences preferences = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            app.setUserSecret(preferences.getString("user_secret", ""));
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                ThisApplication.baseUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Everything sits under the "data" object, read with Gson through the
                            // TemplateResponseToken type; a missing "data" throws JSONException,
                            // which hides the progress view but leaves dataLoaded set.
                            JSONObject data = response.getJSONObject("data");
                            TemplateResponse templateResponse =
                                    new Gson().fromJson(data.toString(), new TemplateResponseToken(this).getType());
                            List<StyleSettings> styleSettingsList = templateResponse.getTemplates();
                            List<StyleSettings> styleSettings = new ArrayList<>(styleSettingsList);
                            // Hidden templates are dropped, so a response of 10 with 2 hidden adds
                            // 8 items.
                            for (StyleSettings settings : styleSettings) {
                                if (!settings.isHidden()) {
                                    templates.add(settings);
                                }
                            }
                            templateAdapter.notifyDataSetChanged();
                            progressContainer.setVisibility(View.GONE);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            progressContainer.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(logTag, "all Category onErrorResponse: " + error.toString());
                        // Unset, so the next connectivity change or retry loads the lists again.
                        dataLoaded = false;
                        progressContainer.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("x-hasura-admin-secret", app.getUserSecret());
                return params;
            }
        };
        // Each attempt waits 5000 ms, with up to 2 retries at Volley's default backoff, so at most
        // 3 attempts go out.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 5, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is made once and reused; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(TemplateListActivity.this);
        }
        // A request still pending is for an earlier category; its answer is dropped.
        requestQueue.cancelAll(logTag);
        jsonObjectRequest.setTag(logTag);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The fullscreen flags are set before super.onCreate and before the content view is
        // inflated.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_categorywisetemplate_list);
        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The selected category arrives as JSON in the "extra_model" extra; without it the screen
        // starts on id 0, the all-templates list.
        if (getIntent().hasExtra("extra_model")) {
            String categoryJson = getIntent().getStringExtra("extra_model");
            category = new Gson().fromJson(categoryJson, TemplateCategory.class);
        } else {
            category = new TemplateCategory();
            category.setId(0);
        }

        categoryRecycler = findViewById(R.id.rv_categery);
        templateRecycler = findViewById(R.id.ry_template);
        progressContainer = findViewById(R.id.progress_container);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new TemplateListBackListener(this));
        // Created here but only registered in onResume, so nothing loads until the activity
        // resumes.
        connectivityReceiver = new ConnectivityReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause: the sticky broadcast may answer at once and load the lists.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * The ad unit id is set only when the AdMob object is first made, so later calls reuse it
     * whatever adUnitId holds.
     */
    public final void loadAdmobInterstitial(String adUnitId) {
        try {
            if (interstitialHelper == null) {
                interstitialHelper = new com.google.android.gms.ads.InterstitialAd(this);
                interstitialHelper.setAdUnitId(adUnitId);
            }
            interstitialHelper.loadAd(new AdRequest.Builder().build());
            interstitialHelper.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    Log.e(logTag, "onAdFailedToLoad: " + error);
                    System.out.println("error load++" + error);
                }

                @Override
                public void onAdLoaded() {
                    System.out.println("loaded");
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {

                }


                @Override
                public void onAdClosed() {
                    launchPhotoSelection(TemplateListActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCategoryClicked(int position, TemplateCategory category) {
        categoryAdapter.setSelectedId(category.getId());
        progressContainer.setVisibility(View.VISIBLE);
        if (templates != null && templates.size() != 0) {
            templates.clear();
        }
        if (category.getId() == 0) {

            String all_category = "{\n" +
                    "\t\"query\": \"query MyQuery {\\n  Template(order_by: {sequence_number: asc}) {\\n    animation_name\\n    effect_id\\n    frame_id\\n    id\\n    is_motion_enabled\\n    is_premium\\n    is_prod\\n    music_id\\n    sequence_number\\n    template_category_id\\n    thumb_image_url\\n    thumb_video_url\\n    title\\n  }\\n}\\n\",\n" +
                    "\t\"variables\": null,\n" +
                    "\t\"operationName\": \"MyQuery\"\n" +
                    "}";

            try {
                fetchTemplates(new JSONObject(all_category));
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {

            String category_wise = "{\n" +
                    "\t\"query\": \"query MyQuery {\\n  Template(where: {template_category_id: {_eq:" + category.getId() + "}},order_by: {sequence_number: asc}) {\\n    animation_name\\n    effect_id\\n    frame_id\\n    id\\n    is_motion_enabled\\n    is_premium\\n    is_prod\\n    music_id\\n    sequence_number\\n    template_category_id\\n    thumb_image_url\\n    thumb_video_url\\n    title\\n  }\\n}\\n\",\n" +
                    "\t\"variables\": null,\n" +
                    "\t\"operationName\": \"MyQuery\"\n" +
                    "}";

            try {
                fetchTemplates(new JSONObject(category_wise));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTemplateClick(int position, StyleSettings template) {
        Intent playIntent = new Intent(this, TrendingVideoPlayActivity.class);
        playIntent.putExtra("position", position);
        app.setSelectedStyle(template);
        app.setTrendingStyles(templates);
        startActivity(playIntent);
    }

    /**
     * Shows a connection bottom sheet whose retry loads the lists if the network is back and
     * nothing is loaded yet, or opens a new sheet through showLoadingOrRetry if it is still down;
     * loadingDialog always holds the newest sheet.
     */
    public final void showNetworkDialog() {
        loadingDialog = BottomSheetFactory.createConnectionDialog(this,
                new ConnectionCallback() {
                    @Override
                    public void onRetry() {
                        if (AppUtils.isNetworkAvailable(TemplateListActivity.this)) {
                            if (!dataLoaded)
                                loadTemplates();
                        } else {
                            showLoadingOrRetry(TemplateListActivity.this);
                        }
                    }
                });
        if (!isFinishing())
            loadingDialog.show();
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        if (!connected) {
            if (loadingDialog != null ?
                    !loadingDialog.isShowing() : loadingDialog == null)
                showNetworkDialog();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (!dataLoaded)
                loadTemplates();
        }
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.e(logTag, "onPause: ");
        super.onPause();
        // Unregistering pairs with onResume; the exception is caught for the case where the
        // receiver is not registered.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLoadingOrRetry(TemplateListActivity activity) {
        activity.showNetworkDialog();
    }
}
