package app.home;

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

import b.v.w;

import c.b.c.f_2;
import c.b.c.o;
import c.b.c.p;
import c.b.c.q;
import c.b.c.u;
import c.b.c.w.h_2;

import c.f.b.d.a.b_2;
import c.f.b.d.a.d_2;
import c.f.b.d.a.i_2;
import c.f.f.j_2;
import c.f.f.d0.a_2;

import app.AppUtils;
import app.NativeAdLoader;
import app.TouchEffectListener;
import app.model.AdConfig;
import app.model.StyleSettings;
import app.model.TemplateCategory;
import app.model.TemplateResponse;
import app.ads.AdLoadListener;
import app.dialog.ConnectionCallback;

import com.facebook.ads.InterstitialAd;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.Settings.SettingsActivity;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.activity.TrendingVideoPlayActivity;
import com.valrerex.photovideomaker.videomaker.network.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements CategoryAdapter.CategoryClickListener, TemplateAdapter.TemplateClickListener, ConnectivityReceiver.ConnectivityListener, View.OnClickListener {
    public final String logTag = HomeFragment.class.getName();
    public ThisApplication app = ThisApplication.getInstance();
    public ArrayList<TemplateCategory> categories = new ArrayList<>();
    public CategoryAdapter categoryAdapter;
    public TemplateAdapter templateAdapter;
    public RecyclerView categoryRecyclerView, templateRecyclerView;
    public ArrayList<StyleSettings> templates = new ArrayList<StyleSettings>();
    public Context context;
    public View progressContainer;
    public TemplateCategory selectedCategory;
    public ConnectivityReceiver connectivityReceiver;
    public i_2 interstitialAd;
    public Dialog progressDialog;
    public InterstitialAd fbInterstitialAd;
    public int interstitialAdType = 0, nativeAdType = 2;
    public View rootView;
    public boolean templatesLoaded = false;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static void launchPhotoSelection(HomeFragment fragment) {
        fragment.showInterstitialAd();
        fragment.a(new Intent(fragment.o(), PhotoSelectionActivity.class));
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        if (g != null) {
            String mParam1 = g.getString("param1");
            String mParam2 = g.getString("param2");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        context = o();
        selectedCategory = new TemplateCategory();
        selectedCategory.id = 0;
        AppUtils.initialize(o());
        AppUtils.initializeDefaults(o());
        AppUtils.initializeExtras(o());
        connectivityReceiver = new ConnectivityReceiver(this);

        {

            View settingsButton = rootView.findViewById(R.id.settings_button);
            settingsButton.setOnTouchListener(new TouchEffectListener());
            settingsButton.setOnClickListener(this);

            View defaultAdContainer = rootView.findViewById(R.id.ly_default_ad_container);
            LinearLayout recHomeContainer = rootView.findViewById(R.id.ly_adcontainer);
            rootView.findViewById(R.id.ly_poster_container);

            {

                SharedPreferences sp = o().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                j_2 jsonParser = new j_2();
                ArrayList<AdConfig> obj = new ArrayList<>();
                obj = jsonParser.<ArrayList<AdConfig>>a(sp.getString("ad_data", ""), new a_2<ArrayList<AdConfig>>() {
                }.b);

                if (obj != null) {
                    try {
                        for (AdConfig tempConfig : obj) {
                            if (tempConfig.placement.equalsIgnoreCase("Native_HomeActivity")) {
                                String admobId = tempConfig.admobId;
                                String fbid = tempConfig.facebookId;
                                Log.e(logTag, "onCreate: adid+" + admobId + " " + fbid);
                                nativeAdType = Integer.parseInt(tempConfig.type);
                                NativeAdLoader.load(nativeAdType, o(), recHomeContainer, 200, admobId, fbid, new AdLoadListener() {
                                    @Override
                                    public void onAdLoaded(boolean isCustomAd) {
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

            categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_categery);
            templateRecyclerView = (RecyclerView) rootView.findViewById(R.id.ry_template);
            progressContainer = rootView.findViewById(R.id.progress_container);
        }
        return rootView;
    }

    public final void setupCategories() {
        try {
            ArrayList<TemplateCategory> tempCategories = app.getCategories();
            TemplateCategory allCategory = new TemplateCategory();
            allCategory.id = 0;
            allCategory.name = "All";
            categories.add(allCategory);
            categories.addAll(tempCategories);
            categoryAdapter = new CategoryAdapter(o(), categories, false, selectedCategory.id);
            categoryAdapter.categoryClickListener = HomeFragment.this;
            categoryRecyclerView.setAdapter(categoryAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void fetchTemplates() {
        showInterstitialAd();
        try {
            final String requestBody = "{\n" +
                    "\t\"query\": \"query MyQuery {\\n  TemplateCategory(order_by: {sequence_number: asc}) {\\n    id\\n    name\\n    sequence_number\\n    thumb_image_url\\n  }\\n}\\n\",\n" +
                    "\t\"variables\": null,\n" +
                    "\t\"operationName\": \"MyQuery\"\n" +
                    "}";
            if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                SharedPreferences sp = o().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ThisApplication.baseUrl = sp.getString("base_url", "");
            }
            if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {

                SharedPreferences sp = o().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                app.setUserSecret(sp.getString("user_secret", ""));
            }
            TemplateRequest jsonObjectRequest = null;
            jsonObjectRequest = new TemplateRequest(this, 1, ThisApplication.baseUrl,
                    new JSONObject(requestBody), new TemplateResponseListener(this), new TemplateErrorListener(this));
            jsonObjectRequest.n = new f_2(5 * 1000, 2, 1.0f);
            if (requestQueue == null) {
                requestQueue = w.a(o());
            }
            requestQueue.a(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        templateAdapter = new TemplateAdapter(o(), templates);
        templateAdapter.setTemplateClickListener(this);
        templateRecyclerView.setHasFixedSize(true);

        templateRecyclerView.setAdapter(templateAdapter);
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
            next(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        templatesLoaded = true;
    }

    @Override
    public void onCategoryClicked(int position, final TemplateCategory category) {
        if (categoryAdapter.selectedId == category.id.intValue()) {
            categoryAdapter.setSelectedId(category.id);
        } else {
            categoryAdapter.setSelectedId(category.id);
            progressContainer.setVisibility(View.VISIBLE);
            if (templates != null && templates.size() != 0) {
                templates.clear();
            }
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
                next(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void next(JSONObject object) {
        if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
            SharedPreferences sp = o().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ThisApplication.baseUrl = sp.getString("base_url", "");
        }
        if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
            SharedPreferences sp = o().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            app.setUserSecret(sp.getString("user_secret", ""));
        }
        h_2 jsonObjectRequest = new h_2(1, ThisApplication.baseUrl, object,
                new q.b_2() {
                    @Override
                    public void a(Object response) {
                        JSONObject responseObject = (JSONObject) response;
                        try {
                            String dataObject = responseObject.getJSONObject("data").toString();
                            List<StyleSettings> templateList = ((TemplateResponse) new j_2().a(dataObject, new TemplateResponseToken(HomeFragment.this).b)).getTemplates();
                            ArrayList<StyleSettings> templateArray = new ArrayList<>(templateList);
                            try {
                                for (StyleSettings template : templateArray) {
                                    if (!template.isPremium()) templates.add(template);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            templateAdapter.dataObserver.notifyChanged();
                            progressContainer.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            // any other failure while reading the response is ignored
                        }
                    }
                },
                new q.a_2() {
                    @Override
                    public void a(u error) {
                        Log.e(logTag, "all Category onErrorResponse: " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> d() {
                final Map<String, String> params = new HashMap<>();
                params.put("x-hasura-admin-secret", app.getUserSecret());
                return params;
            }
        };
        jsonObjectRequest.n = new f_2(5 * 1000, 2, 1.0f);
        if (requestQueue == null) {
            requestQueue = w.a(o());
        }
        requestQueue.a(jsonObjectRequest);
    }

    public p requestQueue;

    @Override
    public void onTemplateClicked(int position, StyleSettings template) {
        app.selectStyle(template);
        a(new Intent(o(), TrendingVideoPlayActivity.class).putExtra("position", position));
    }

    public final void loadInterstitialAd(String adid) {
        try {
            if (interstitialAd == null) {
                interstitialAd = new i_2(o());
                interstitialAd.a(adid);
            }
            d_2 adRequest = new d_2.a_2().a();
            interstitialAd.a.a(adRequest.a);
            interstitialAd.a(new b_2() {
                @Override
                public void d() {
                    System.out.println("loaded");
                }

                @Override
                public void a(int i) {
                    Log.e(logTag, "onAdFailedToLoad: " + i);
                    System.out.println("error load++" + i);
                }

                @Override
                public void c() {
                }

                @Override
                public void a() {
                    launchPhotoSelection(HomeFragment.this);
                }

                @Override
                public void e() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInterstitialAd() {
        SharedPreferences sp = o().getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        String admobId = "";
        String fbid = "";
        j_2 jsonParser = new j_2();
        ArrayList<AdConfig> obj = new ArrayList<>();
        obj = jsonParser.<ArrayList<AdConfig>>a(sp.getString("ad_data", ""), new a_2<ArrayList<AdConfig>>() {
        }.b);

        try {
            if (obj != null) {
                for (AdConfig tempConfig : app.getAdConfigs()) {
                    if (tempConfig.placement.equalsIgnoreCase("Interstitial_TemplateListActivity")) {
                        admobId = tempConfig.admobId;
                        fbid = tempConfig.facebookId;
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
                    if (fbInterstitialAd == null) {
                        fbInterstitialAd = new InterstitialAd(o(), fbid);
                    }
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
    public void a(Context context) {
        super.a(context);

    }

    @Override
    public void K() {
        super.K();
    }

    @Override
    public void H() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.H();
    }

    @Override
    public void L() {
        Log.e(logTag, "onPause: ");
        super.L();
        try {
            o().unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void M() {
        super.M();
        try {
            o().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (!isConnected) {
            if (progressDialog != null ? !progressDialog.isShowing() : progressDialog == null)
                showConnectionDialog();
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (!templatesLoaded) {
                fetchTemplates();
            }
        }
    }

    public final void showConnectionDialog() {
        progressDialog = c.f.b.e.f0.i_2.a(o(), new ConnectionCallback() {
            @Override
            public void onRetry() {
                if (AppUtils.isNetworkAvailable(o())) {
                    if (!templatesLoaded) {
                        fetchTemplates();
                    }
                } else {
                    showConnectionDialogFor(HomeFragment.this);
                }
            }
        });
        if (!o().isFinishing()) progressDialog.show();
    }

    public static void showConnectionDialogFor(HomeFragment fragment) {
        fragment.showConnectionDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_button) {
            a(new Intent(context, SettingsActivity.class));
        }
    }
}
