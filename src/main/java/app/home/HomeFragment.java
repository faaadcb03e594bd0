/*
 * Shows a home screen with a category strip, a list of video templates fetched by posting
 * GraphQL-style JSON bodies through Volley, and ads whose ids and types come from JSON stored in
 * shared preferences. onCreateView wires the views and starts the native ad. fetchTemplates queues
 * the category and template queries, onCategoryClicked queries another category, and
 * requestTemplates fills the shared templates list. A connectivity receiver, registered in
 * onResume and removed in onPause, drives a connection bottom sheet and refetches while
 * templatesLoaded is false. Closing either interstitial opens photo selection.
 */
package app.home;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.CategoryAdapter;
import app.gallery.adapter.TemplateAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.common.base.NativeAdLoader;
import com.app.common.base.listener.AdLoadListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.android.media.util.BottomSheetFactory;

import app.model.TemplateResponse;

import com.facebook.ads.InterstitialAd;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.Settings.SettingsActivity;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.activity.TrendingVideoPlayActivity;
import com.valrerex.photovideomaker.videomaker.TouchEffectListener;
import com.valrerex.photovideomaker.videomaker.dialog.ConnectionCallback;
import com.valrerex.photovideomaker.videomaker.home.TemplateRequest;
import com.valrerex.photovideomaker.videomaker.home.VolleyErrorListener;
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

public class HomeFragment extends Fragment implements CategoryAdapter.CategoryClickListener, TemplateAdapter.TemplateClickListener, ConnectivityReceiver.ConnectivityListener, View.OnClickListener {
    /**
     * Also used as the Volley request tag, so cancelAll with it drops only requests tagged here.
     */
    public final String logTag = HomeFragment.class.getName();
    public ThisApplication app = ThisApplication.getInstance();
    /**
     * Rebuilt by setupCategories with an "All" entry of id 0 ahead of the application's
     * categories.
     */
    public ArrayList<TemplateCategory> categories = new ArrayList<>();
    public CategoryAdapter categoryAdapter;
    public TemplateAdapter templateAdapter;
    public RecyclerView categoryRecyclerView, templateRecyclerView;
    /**
     * The one list the template adapter shows: responses append to it, category changes clear it,
     * and template clicks hand it to the application.
     */
    public ArrayList<StyleSettings> templates = new ArrayList<StyleSettings>();
    public Context context;
    public View progressContainer;
    /**
     * An id of 0 means "All": the template query is then sent without a where filter.
     */
    public TemplateCategory selectedCategory;
    public ConnectivityReceiver connectivityReceiver;
    public com.google.android.gms.ads.InterstitialAd interstitialAd;
    public Dialog connectionDialog;
    public InterstitialAd fbInterstitialAd;
    /**
     * interstitialAdType starts at 0, so showInterstitialAd loads nothing until a stored config
     * sets it to 1 or 2; nativeAdType is overwritten once a native config is parsed.
     */
    public int interstitialAdType = 0, nativeAdType = 2;
    public View rootView;
    /**
     * Set true as soon as fetchTemplates has queued its requests, not when they answer; the
     * failure paths reset it so a reconnect or retry fetches again.
     */
    public boolean templatesLoaded = false;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Runs when an interstitial is closed: it starts loading another interstitial, then opens
     * PhotoSelectionActivity.
     */
    public static void launchPhotoSelection(HomeFragment fragment) {
        fragment.showInterstitialAd();
        fragment.startActivity(new Intent(fragment.getActivity(), PhotoSelectionActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Cached for onClick, which builds its intent from it.
        context = getActivity();
        // Starts on the "All" choice (id 0); fetchTemplates reads this id to pick the query.
        selectedCategory = new TemplateCategory();
        selectedCategory.id = 0;
        // The receiver reports to onConnectivityChanged; it is registered in onResume and
        // unregistered in onPause.
        connectivityReceiver = new ConnectivityReceiver(this);

        {

            View settingsButton = rootView.findViewById(R.id.settings_button);
            settingsButton.setOnTouchListener(new TouchEffectListener());
            settingsButton.setOnClickListener(this);

            // Placeholder shown until a real native ad arrives, then slid away.
            View defaultAdContainer = rootView.findViewById(R.id.ly_default_ad_container);
            LinearLayout recHomeContainer = rootView.findViewById(R.id.ly_adcontainer);
            rootView.findViewById(R.id.ly_poster_container);

            {

                // Gson returns null for the empty default, so with no stored "ad_data" the whole
                // native-ad block is skipped.
                SharedPreferences sp = getActivity().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                Gson jsonParser = new Gson();
                ArrayList<AdConfig> obj = jsonParser.<ArrayList<AdConfig>>fromJson(sp.getString("ad_data", ""), new TypeToken<ArrayList<AdConfig>>() {
                }.getType());

                if (obj != null) {
                    try {
                        // The first config whose placement matches "Native_HomeActivity" is used;
                        // break stops the scan there.
                        for (AdConfig tempConfig : obj) {
                            if (tempConfig.placement.equalsIgnoreCase("Native_HomeActivity")) {
                                String admobId = tempConfig.googleAdId;
                                String fbid = tempConfig.facebookAdId;
                                Log.e(logTag, "onCreate: adid+" + admobId + " " + fbid);
                                // A non-numeric type throws NumberFormatException, caught below,
                                // and no native ad is requested.
                                nativeAdType = Integer.parseInt(tempConfig.type);
                                NativeAdLoader.loadNativeAd(nativeAdType, getActivity(), recHomeContainer, 200, admobId, fbid, new AdLoadListener() {
                                    @Override
                                    public void onAdLoaded(boolean isCustomAd) {
                                        // For a non-custom ad the placeholder moves up by the root
                                        // view's height and is set to GONE when the animation
                                        // ends; for a custom ad it stays in place.
                                        if (!isCustomAd) defaultAdContainer.animate().translationY(-rootView.getHeight()).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                defaultAdContainer.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                                break;
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }

            // fetchTemplates and setupCategories use these views, so they must run only after
            // onCreateView.
            categoryRecyclerView = rootView.findViewById(R.id.rv_categery);
            templateRecyclerView = rootView.findViewById(R.id.ry_template);
            progressContainer = rootView.findViewById(R.id.progress_container);
        }
        return rootView;
    }

    /**
     * The list is cleared, "All" (id 0) is added, then the application's categories follow, and a
     * new adapter marks selectedCategory.id as selected. Any exception is logged and the old
     * adapter stays, though the list may already have been cleared.
     */
    public final void setupCategories() {
        try {
            ArrayList<TemplateCategory> tempCategories = app.getCategories();
            TemplateCategory allCategory = new TemplateCategory();
            allCategory.id = 0;
            allCategory.name = "All";
            categories.clear();
            categories.add(allCategory);
            categories.addAll(tempCategories);
            categoryAdapter = new CategoryAdapter(getActivity(), categories, false, selectedCategory.id);
            categoryAdapter.clickListener = HomeFragment.this;
            categoryRecyclerView.setAdapter(categoryAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void fetchTemplates() {
        // Loads an interstitial first, so every fetch also asks for an ad.
        showInterstitialAd();
        try {
            // Asks for every category ordered by sequence_number, with no variables.
            final String requestBody = "{\n" +
                    "\t\"query\": \"query MyQuery {\\n  TemplateCategory(order_by: {sequence_number: asc}) {\\n    id\\n    name\\n    sequence_number\\n    thumb_image_url\\n  }\\n}\\n\",\n" +
                    "\t\"variables\": null,\n" +
                    "\t\"operationName\": \"MyQuery\"\n" +
                    "}";
            // The static base URL is restored from the "base_url" preference only when it is null
            // or empty; the user secret below follows the same rule.
            if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                SharedPreferences sp = getActivity().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                ThisApplication.baseUrl = sp.getString("base_url", "");
            }
            if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {

                SharedPreferences sp = getActivity().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                app.setUserSecret(sp.getString("user_secret", ""));
            }
            // This request and its two listeners are separate classes that get this fragment.
            TemplateRequest jsonObjectRequest = new TemplateRequest(this, Request.Method.POST, ThisApplication.baseUrl,
                    new JSONObject(requestBody), new TemplateResponseListener(this), new VolleyErrorListener(this));
            // Volley adds timeout times multiplier after each failure, so with 1.0 the three
            // attempts wait 5000, 10000 and 20000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 2, 1.0f));
            // The queue is made once, lazily, and shared with requestTemplates.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is built over the same templates list on every fetch.
        templateAdapter = new TemplateAdapter(getActivity(), templates);
        templateAdapter.setTemplateClickListener(this);
        templateRecyclerView.setHasFixedSize(true);

        templateRecyclerView.setAdapter(templateAdapter);
        // Id 0 sends the unfiltered query; any other id is concatenated into a where clause on
        // template_category_id.
        int categoryId = selectedCategory.id;
        try {

            JSONObject object;
            if (categoryId == 0) {
                object = new JSONObject(
                        "{\n" +
                                "\t\"query\": \"query MyQuery {\\n  Template(order_by: {sequence_number: asc}){\\n    animation_name\\n    effect_id\\n    frame_id\\n    id\\n    is_motion_enabled\\n    is_premium\\n    is_prod\\n    music_id\\n    sequence_number\\n    template_category_id\\n    thumb_image_url\\n    thumb_video_url\\n    title\\n  }\\n}\\n\",\n" +
                                "\t\"variables\": null,\n" +
                                "\t\"operationName\": \"MyQuery\"\n" +
                                "}");
            } else {
                object = new JSONObject(
                        "{\n" +
                                "\t\"query\": \"query MyQuery {\\n  Template(where: {template_category_id: {_eq:" + selectedCategory.id + "}}," +
                                "order_by: {sequence_number: asc}) {\\n    animation_name\\n    effect_id\\n    frame_id\\n    id\\n    is_motion_enabled\\n    is_premium\\n    is_prod\\n    music_id\\n    sequence_number\\n    template_category_id\\n    thumb_image_url\\n    thumb_video_url\\n    title\\n  }\\n}\\n\",\n" +
                                "\t\"variables\": null,\n" +
                                "\t\"operationName\": \"MyQuery\"\n" +
                                "}");
            }
            requestTemplates(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before any answer arrives; requestTemplates clears it again on failure.
        templatesLoaded = true;
    }

    @Override
    public void onCategoryClicked(int position, final TemplateCategory category) {
        // Clicking the already selected id only refreshes the adapter's selection and sends no
        // query.
        if (categoryAdapter.selectedId == category.id.intValue()) {
            categoryAdapter.setSelectedId(category.id);
        } else {
            categoryAdapter.setSelectedId(category.id);
            // Progress stays visible until requestTemplates hides it on success or failure.
            progressContainer.setVisibility(View.VISIBLE);
            // The list is emptied here so the response that follows replaces the old category's
            // templates instead of adding to them.
            if (templates != null && templates.size() != 0) {
                templates.clear();
                templateAdapter.notifyDataSetChanged();
            }
            // category.id is unboxed here and above, so a category with a null id throws.
            int categoryId = category.id;
            try {
                JSONObject object;
                if (categoryId == 0) {
                    object = new JSONObject("{\n" +
                            "\t\"query\": \"query MyQuery {\\n  Template(order_by: {sequence_number: asc}) {\\n    animation_name\\n    effect_id\\n    frame_id\\n    id\\n    is_motion_enabled\\n    is_premium\\n    is_prod\\n    music_id\\n    sequence_number\\n    template_category_id\\n    thumb_image_url\\n    thumb_video_url\\n    title\\n  }\\n}\\n\",\n" +
                            "\t\"variables\": null,\n" +
                            "\t\"operationName\": \"MyQuery\"\n" +
                            "}");
                } else {
                    object = new JSONObject("{\n" +
                            "\t\"query\": \"query MyQuery {\\n  Template(where: {template_category_id: {_eq:" +
                            category.id +
                            "}},order_by: {sequence_number: asc}) {\\n    animation_name\\n    effect_id\\n    frame_id\\n    id\\n    is_motion_enabled\\n    is_premium\\n    is_prod\\n    music_id\\n    sequence_number\\n    template_category_id\\n    thumb_image_url\\n    thumb_video_url\\n    title\\n  }\\n}\\n\",\n" +
                            "\t\"variables\": null,\n" +
                            "\t\"operationName\": \"MyQuery\"\n" +
                            "}");
                }
                requestTemplates(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the given query body and appends each non-premium template from the answer to
     * templates. It never clears the list itself, so callers that switch category must clear it
     * first. Before sending, the base URL and user secret are restored from preferences when
     * empty.
     */
    public final void requestTemplates(JSONObject object) {
        if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
            SharedPreferences sp = getActivity().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
            ThisApplication.baseUrl = sp.getString("base_url", "");
        }
        if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
            SharedPreferences sp = getActivity().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
            app.setUserSecret(sp.getString("user_secret", ""));
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ThisApplication.baseUrl, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String dataObject = response.getJSONObject("data").toString();
                            // The "data" object is read as a TemplateResponse through the type
                            // given by TemplateResponseToken.
                            List<StyleSettings> templateList = ((TemplateResponse) new Gson().fromJson(dataObject, new TemplateResponseToken(HomeFragment.this).getType())).getTemplates();
                            ArrayList<StyleSettings> templateArray = new ArrayList<>(templateList);
                            try {
                                for (StyleSettings template : templateArray) {
                                    // Premium templates are skipped; if the loop fails part way,
                                    // the templates added so far stay and the adapter is still
                                    // notified.
                                    if (!template.isPremium()) templates.add(template);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Called after every append so the recycler view shows the added rows.
                            templateAdapter.notifyDataSetChanged();
                            progressContainer.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // an answer without templates (an errors answer, another data shape) fails like a request error
                            e.printStackTrace();
                            templatesLoaded = false;
                            progressContainer.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(logTag, "all Category onErrorResponse: " + error.toString());
                        // the next reconnect or retry fetches again
                        templatesLoaded = false;
                        progressContainer.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> params = new HashMap<>();
                // The secret is read when Volley builds the headers, so it reflects the value
                // restored just before the send.
                params.put("x-hasura-admin-secret", app.getUserSecret());
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 2, 1.0f));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        // only the latest template request fills the list: an earlier category's answer is dropped
        requestQueue.cancelAll(logTag);
        jsonObjectRequest.setTag(logTag);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shared by fetchTemplates and requestTemplates, both of which create it on first use.
     */
    public RequestQueue requestQueue;

    @Override
    public void onTemplateClick(int position, StyleSettings template) {
        // The chosen template and the whole visible list go to the application, and the clicked
        // position is passed along as an index into that list.
        app.setSelectedStyle(template);
        app.setTrendingStyles(templates);
        startActivity(new Intent(getActivity(), TrendingVideoPlayActivity.class).putExtra("position", position));
    }

    /**
     * The AdMob interstitial is created once with the first ad unit id given; later calls reuse
     * it, so a different id is not applied. Each call sends a new load and replaces the listener.
     * Closing the ad calls launchPhotoSelection, which loads again.
     */
    public final void loadInterstitialAd(String adid) {
        try {
            if (interstitialAd == null) {
                interstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
                interstitialAd.setAdUnitId(adid);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    System.out.println("loaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e(logTag, "onAdFailedToLoad: " + errorCode);
                    System.out.println("error load++" + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    launchPhotoSelection(HomeFragment.this);
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInterstitialAd() {
        SharedPreferences sp = getActivity().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
        String admobId = "";
        String fbid = "";
        Gson jsonParser = new Gson();
        // The preference JSON is parsed here only for its null check; the placement search
        // iterates the application's ad configs.
        ArrayList<AdConfig> obj = jsonParser.<ArrayList<AdConfig>>fromJson(sp.getString("ad_data", ""), new TypeToken<ArrayList<AdConfig>>() {
        }.getType());

        try {
            if (obj != null) {
                // If no config matches, both ids stay empty and the type kept from an earlier call
                // decides which network loads.
                for (AdConfig tempConfig : app.getAdConfigs()) {
                    if (tempConfig.placement.equalsIgnoreCase("Interstitial_TemplateListActivity")) {
                        admobId = tempConfig.googleAdId;
                        fbid = tempConfig.facebookAdId;
                        // Example: a config with type "2" selects the Facebook branch below with
                        // fbid; a type that is not a number jumps to the catch and loads nothing.
                        interstitialAdType = Integer.parseInt(tempConfig.type);
                        break;
                    }
                }
            }
            // 1 = AdMob interstitial, 2 = Facebook interstitial
            if (interstitialAdType == 1) {
                loadInterstitialAd(admobId);
            } else if (interstitialAdType == 2) {
                try {
                    // The Facebook ad is created once with the first fbid; only its listener is
                    // replaced on each call.
                    if (fbInterstitialAd == null) {
                        fbInterstitialAd = new InterstitialAd(getActivity(), fbid);
                    }
                    // On a Facebook error the listener falls back to loadInterstitialAd with this
                    // admobId.
                    fbInterstitialAd.setAdListener(new HomeInterstitialListener(this, admobId));
                    fbInterstitialAd.loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed before the fragment is destroyed, so its window does
        // not outlive the fragment.
        if (connectionDialog != null && connectionDialog.isShowing()) {
            connectionDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.e(logTag, "onPause: ");
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and logged here.
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Paired with the unregister in onPause, so connectivity callbacks arrive only while
            // the fragment is resumed.
            getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (!isConnected) {
            // True when no dialog exists yet or the existing one is hidden, so at most one
            // connection dialog shows at a time.
            if (connectionDialog != null ? !connectionDialog.isShowing() : connectionDialog == null)
                showConnectionDialog();
        } else {
            if (connectionDialog != null && connectionDialog.isShowing())
                connectionDialog.dismiss();
            // Refetches after reconnection only while no fetch has been queued or the last one
            // failed.
            if (!templatesLoaded) {
                fetchTemplates();
            }
        }
    }

    public final void showConnectionDialog() {
        // Each call builds a new bottom sheet and replaces the field, which onDestroy and
        // onConnectivityChanged dismiss.
        connectionDialog = BottomSheetFactory.createConnectionDialog(getActivity(), new ConnectionCallback() {
            @Override
            public void onRetry() {
                // Retry fetches only when the network is up and templates are not yet loaded;
                // otherwise a new connection dialog is shown.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (!templatesLoaded) {
                        fetchTemplates();
                    }
                } else {
                    showConnectionDialogFor(HomeFragment.this);
                }
            }
        });
        // Showing a dialog on a finishing activity is skipped.
        if (!getActivity().isFinishing()) connectionDialog.show();
    }

    /**
     * Lets the anonymous retry callback reopen the dialog through this fragment.
     */
    public static void showConnectionDialogFor(HomeFragment fragment) {
        fragment.showConnectionDialog();
    }

    @Override
    public void onClick(View v) {
        // The settings button is the only view given this click listener in onCreateView.
        if (v.getId() == R.id.settings_button) {
            startActivity(new Intent(context, SettingsActivity.class));
        }
    }
}
