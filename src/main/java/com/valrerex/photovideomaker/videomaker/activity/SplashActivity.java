/*
 * Runs the app's launch screen: it sets up the ad SDKs and Firebase, reacts to network changes,
 * fetches Firebase Remote Config and then loads a splash interstitial before the user may continue
 * to HomeActivity. onResume registers the connectivity receiver and onPause unregisters it. While
 * offline, onConnectivityChanged shows a blocking dialog; while online, it calls fetchRemoteConfig
 * until one fetch has succeeded. The fetch's completion listener stores URLs, asset versions, the
 * compulsory version and ad data in the "ThisAppPreference" preferences, deletes cached asset
 * folders whose version changed, and then calls loadInterstitialAd, which shows the start button
 * once an ad is loaded or has failed. In parallel, onResume asks Play Core for update info, and
 * onSuccess chooses between a restart snackbar, a custom update dialog and the Play update flow.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import com.valrerex.photovideomaker.videomaker.network.ConnectivityReceiver;
import com.videomaker.app.core.listener.FacebookInterstitialListener;
import com.videomaker.app.core.listener.RestartUpdateClickListener;
import com.videomaker.app.core.listener.UpdateCancelClickListener;
import com.videomaker.app.core.listener.UpdateDialogKeyListener;
import com.videomaker.app.core.listener.UpdateNowClickListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The three Play Core listener interfaces let onResume pass this activity straight to the
 * app-update-info task, and ConnectivityListener lets the ConnectivityReceiver built in onCreate
 * call onConnectivityChanged.
 */
public class SplashActivity extends AppCompatActivity implements com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>, ConnectivityReceiver.ConnectivityListener, com.google.android.play.core.tasks.OnCompleteListener<AppUpdateInfo>, com.google.android.play.core.tasks.OnFailureListener {
    public String logTag = SplashActivity.class.getName();
    /**
     * Interstitial source chosen from the matching AdConfig in loadInterstitialAd: 1 loads AdMob,
     * 2 loads Audience Network, and 0 shows the start button at once. If no config entry matches,
     * the value from a previous call is kept.
     */
    public int adType = 0;
    /**
     * Created lazily and reused on later loads; the start button shows it first whenever it
     * reports a loaded ad.
     */
    public InterstitialAd facebookInterstitial;
    /**
     * Created once in loadAdmobInterstitial. The start button shows it only when no Facebook ad is
     * loaded and this one reports isLoaded.
     */
    public com.google.android.gms.ads.InterstitialAd admobInterstitial;
    public ThisApplication thisApplication;
    public LottieAnimationView loaderView;
    /**
     * Only ever assigned 0, so every fetch passes 0 as the cache expiration.
     */
    public long cacheExpiration = 0;
    public FirebaseRemoteConfig remoteConfig;
    public Dialog noInternetDialog;
    public ConnectivityReceiver connectivityReceiver;
    public View startButton;
    public Animation pressAnimation;
    /**
     * Set from the fetch task's success in the completion listener. While false, every reconnect
     * and every retry from the no-internet dialog starts another fetchRemoteConfig.
     */
    public boolean configLoaded = false;
    public AppUpdateManager appUpdateManager;
    /**
     * Holds the parsed "compulsory_version" remote value, or 0 until the first fetch completes.
     * onSuccess compares it with the available version code.
     */
    public int compulsoryVersion = 0;
    /**
     * Kept in a field so showUpdateDialog can skip building a second dialog while one is showing,
     * and so onUserLeaveHint and onDestroy can dismiss it.
     */
    public Dialog updateDialog;

    public SplashActivity() {
        thisApplication = ThisApplication.getInstance();
    }

    /**
     * Returns false both when there is no active network and when the active network is not
     * connected. It reads the current state on each call instead of relying on the receiver.
     */
    public static boolean isNetworkAvailable(SplashActivity splashActivity) {
        boolean connected;
        ConnectivityManager connectivityManager = (ConnectivityManager) splashActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return connected;
    }

    /**
     * Configures Remote Config, loads the defaults from res/xml/remote_config_defaults.xml, then
     * posts the fetch. Its only callers are onConnectivityChanged and the retry in the no-internet
     * dialog, and both call it only while configLoaded is false.
     */
    public final void fetchRemoteConfig() {
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        remoteConfig = FirebaseRemoteConfig.getInstance(firebaseApp);
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        settingsBuilder.setDeveloperModeEnabled(false);
        FirebaseRemoteConfigSettings settings = settingsBuilder.build();
        remoteConfig.setConfigSettings(settings);

        // Read the default values from res/xml/remote_config_defaults.xml
        FirebaseRemoteConfig config = remoteConfig;
        Context configContext = SplashActivity.this;
        Map<String, Object> defaults = new HashMap<>();
        try {
            Resources resources = configContext.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                // The loop remembers the name of the last start tag and routes TEXT into key or
                // value by that name. An end tag named "entry" commits the pair. Example:
                // <entry><key>base_url</key><value>X</value></entry> yields key "base_url", then
                // value "X", and the closing entry tag puts base_url→X into the map.
                for (; eventType != XmlResourceParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        tagName = xml.getName();
                    } else if (eventType == XmlResourceParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            // An entry missing either its key or its value is logged and dropped.
                            // Both are then reset so that a half-filled entry cannot leak into the
                            // next one.
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // Clearing the tag name on every end tag means text that follows a closed
                        // element is ignored instead of being assigned to that element.
                        tagName = null;
                    } else if (eventType == XmlResourceParser.TEXT && tagName != null) {
                        switch (tagName) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // The loop stops at a parse error, but entries collected before it are still applied,
            // because setDefaultsAsync runs after the catch.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        // Runs even with an empty map, as when resources were null, so getString falls back to
        // whatever Remote Config already has.
        config.setDefaultsAsync(defaults);

        // A delay of 0 still defers the fetch to a later pass of the current thread's message loop
        // instead of running it inside this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity activity = SplashActivity.this;
                FirebaseRemoteConfig fetchConfig = activity.remoteConfig;
                long expiration = activity.getCacheExpiration();
                Task<Void> fetchTask = fetchConfig.fetch(expiration);
                // Only on failure, the loader is swapped for the start button after 3 seconds. The
                // completion listener below also runs for a failed task, so it still reads values
                // and still calls loadInterstitialAd.
                fetchTask.addOnFailureListener(SplashActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exc) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loaderView.setVisibility(View.GONE);
                                startButton.setVisibility(View.VISIBLE);
                            }
                        }, 3000);
                    }
                });
                OnCompleteListener<Void> completeListener = new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Fetched values are activated only on success. After a failure, the
                        // getString calls below read the values already active or the defaults set
                        // above.
                        if (task.isSuccessful()) {
                            SplashActivity.this.remoteConfig.activate();
                        }
                        // This is the same preference file that onSuccess reads for
                        // "compulsory_version".
                        SharedPreferences preferences = getSharedPreferences("ThisAppPreference", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        String policyKey = "privacy_policy_url";
                        String policyLink = SplashActivity.this.remoteConfig.getString(policyKey);
                        System.out.println("privacy_policy_url++" + policyLink);
                        Log.e(SplashActivity.this.logTag, "onComplete: privacy_policy_url++" + policyLink);
                        // An empty remote value never overwrites a URL stored by an earlier
                        // launch. The same pattern holds for the terms, base, secret and asset
                        // URLs below.
                        if (policyLink != null && !policyLink.equalsIgnoreCase("")) {
                            editor.putString(policyKey, policyLink);
                            editor.apply();
                        }

                        String termsLink = SplashActivity.this.remoteConfig.getString("terms_and_condition_url");
                        System.out.println("terms_and_condition_url++" + termsLink);
                        Log.e(SplashActivity.this.logTag, "onComplete: terms_and_condition_url++" + termsLink);
                        if (termsLink != null && !termsLink.equalsIgnoreCase("")) {
                            editor.putString("terms_and_condition_url", termsLink);
                            editor.apply();
                        }

                        String link = SplashActivity.this.remoteConfig.getString("base_url");
                        System.out.println("link++" + link);
                        if (link != null && !link.equalsIgnoreCase("")) {
                            // base_url goes both to the static ThisApplication.baseUrl, for use in
                            // this process, and to preferences.
                            ThisApplication.baseUrl = link;
                            editor.putString("base_url", link);
                            editor.apply();
                        }

                        String token = SplashActivity.this.remoteConfig.getString("user_secret");
                        if (token != null && !token.equalsIgnoreCase("")) {
                            thisApplication.setUserSecret(token);
                            editor.putString("user_secret", token);
                            editor.apply();
                        }
                        Log.e(SplashActivity.this.logTag, "onComplete: token set " + (token != null && !token.equalsIgnoreCase("")));


                        String assetUrl = SplashActivity.this.remoteConfig.getString("asset_url");
                        if (assetUrl != null && !assetUrl.equalsIgnoreCase("")) {
                            thisApplication.setAssetUrl(assetUrl);
                            editor.putString("asset_url", assetUrl);
                            editor.apply();
                        }
                        Log.e(SplashActivity.this.logTag, "onComplete: asserurl" + assetUrl);


                        // Version gate for the cached frame files. When the stored int (default 0)
                        // differs from the remote number, every direct entry in the frame folder
                        // is deleted, and the new number is then stored whether deletion worked or
                        // not. Example: stored 3, remote "4" deletes the files and stores 4; a
                        // later launch that sees "4" again keeps them.
                        String frame_version = SplashActivity.this.remoteConfig.getString("frame_data_version");
                        if (!frame_version.equalsIgnoreCase("")) {
                            if (preferences.getInt("frame_data_version", 0) != Integer.parseInt(frame_version)) {
                                File file = AppUtils.getFrameDir(SplashActivity.this);
                                try {
                                    // Only direct entries are deleted, and File.delete returns
                                    // false without removing a subfolder that still has contents.
                                    // Exceptions are only printed, so the version below is still
                                    // stored.
                                    if (file.isDirectory()) {
                                        String[] list = file.list();
                                        for (int i = 0; i < list.length; i++) {
                                            new File(file, list[i]).delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            editor.putInt("frame_data_version", Integer.parseInt(frame_version));
                            editor.apply();
                        }
                        Log.e(SplashActivity.this.logTag, "onComplete: frame_data_version" + frame_version);

                        String music_version = SplashActivity.this.remoteConfig.getString("music_data_version");
                        if (!music_version.equalsIgnoreCase("")) {
                            // This is the same version gate as for frames, applied to the music
                            // folder and the "music_data_version" key.
                            if (preferences.getInt("music_data_version", 0) != Integer.parseInt(music_version)) {
                                File file = AppUtils.getMusicDir(SplashActivity.this);
                                try {
                                    if (file.isDirectory()) {
                                        String[] list = file.list();
                                        for (int i = 0; i < list.length; i++) {
                                            new File(file, list[i]).delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            editor.putInt("music_data_version", Integer.parseInt(music_version));
                            editor.apply();
                        }
                        Log.e(SplashActivity.this.logTag, "onComplete: music_data_version" + music_version);


                        String effect_version = SplashActivity.this.remoteConfig.getString("effect_data_version");
                        if (!effect_version.equalsIgnoreCase("")) {
                            // This is the same version gate, applied to the effects folder and the
                            // "effect_data_version" key.
                            if (preferences.getInt("effect_data_version", 0) != Integer.parseInt(effect_version)) {
                                File file = AppUtils.getEffectDir(SplashActivity.this);
                                try {
                                    if (file.isDirectory()) {
                                        String[] list = file.list();
                                        for (int i = 0; i < list.length; i++) {
                                            new File(file, list[i]).delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            editor.putInt("effect_data_version", Integer.parseInt(effect_version));
                            editor.apply();
                        }
                        Log.e(SplashActivity.this.logTag, "onComplete: effect_data_version" + effect_version);

                        String transitionVersion = SplashActivity.this.remoteConfig.getString("transition_data_version");
                        if (!transitionVersion.equalsIgnoreCase("")) {
                            // This is the same version gate, applied to the transitions folder and
                            // the "transition_data_version" key.
                            if (preferences.getInt("transition_data_version", 0) != Integer.parseInt(transitionVersion)) {
                                File file = AppUtils.getTransitionDir(SplashActivity.this);
                                try {
                                    if (file.isDirectory()) {
                                        String[] list = file.list();
                                        for (int i = 0; i < list.length; i++) {
                                            new File(file, list[i]).delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            editor.putInt("transition_data_version", Integer.parseInt(transitionVersion));
                            editor.apply();
                        }

                        /*---compulsory version set---*/
                        String compulsoryVersion = SplashActivity.this.remoteConfig.getString("compulsory_version");
                        // The parsed value goes both to the field and to preferences. onSuccess
                        // checks both, because update info may arrive before or after this
                        // listener.
                        SplashActivity.this.compulsoryVersion = Integer.parseInt(compulsoryVersion);
                        editor.putInt("compulsory_version", SplashActivity.this.compulsoryVersion);
                        editor.apply();
                        Log.e(SplashActivity.this.logTag, "onComplete: transition_data_version" + transitionVersion);
                        Log.e(SplashActivity.this.logTag, "onComplete: compulsory_version" + SplashActivity.this.compulsoryVersion);

                        String adDataJson = SplashActivity.this.remoteConfig.getString("ad_data");
                        Log.e(SplashActivity.this.logTag, "onComplete:array1++" + adDataJson);
                        Type type = new TypeToken<ArrayList<AdConfig>>() {
                        }.getType();
                        // Gson parses the ad_data JSON into AdConfig objects. Only a non-empty
                        // list replaces the application's ad data, so an empty or null result
                        // keeps the earlier configs. The raw JSON is stored either way.
                        ArrayList array = (ArrayList) new Gson().fromJson(adDataJson, type);
                        if (array != null && array.size() != 0) {
                            SplashActivity.this.thisApplication.setAdData(array);
                        }

                        editor.putString("ad_data", adDataJson);
                        editor.apply();
                        // Set on success before the ad loads, so that connectivity changes from
                        // now on do not start another fetch; a failed fetch is tried again.
                        configLoaded = task.isSuccessful();
                        // This runs after both successful and failed fetches, so the start button
                        // can still appear when the fetch fails.
                        loadInterstitialAd();
                    }
                };
                // Register the completion listener tied to this activity's lifecycle
                fetchTask.addOnCompleteListener(activity, completeListener);
            }
        }, 0);
    }

    /**
     * Picks the first non-null AdConfig whose placement, googleAdId and facebookAdId are all
     * non-null and whose placement equals "Interstitial_SplashActivity" ignoring case, then
     * branches on its type. Example: an entry with type "1" sets adType to 1, and
     * loadAdmobInterstitial(googleAdId) runs. A type other than 0, 1 or 2 returns without changing
     * the views.
     */
    public void loadInterstitialAd() {
        String admobId = "";
        String facebookId = "";

        for (AdConfig adConfig : this.thisApplication.getAdConfigs()) {
            if (adConfig != null) {
                if (adConfig.placement != null && adConfig.googleAdId != null && adConfig.facebookAdId != null) {
                    if (adConfig.placement.equalsIgnoreCase("Interstitial_SplashActivity")) {
                        admobId = adConfig.googleAdId;
                        facebookId = adConfig.facebookAdId;
                        this.adType = Integer.parseInt(adConfig.type);
                        break;
                    }
                }
            }
        }
        Log.e(logTag, "LoadInterAD: googleID " + admobId);
        Log.e(logTag, "LoadInterAD: fbID " + facebookId);


        if (this.adType != 0) {
            switch (this.adType) {
                case 1:
                    loadAdmobInterstitial(admobId);
                    return;

                case 2:
                    try {
                        if (this.facebookInterstitial == null) {
                            // The Audience Network ad is built once with the Facebook id. Later
                            // calls reuse it, attach a new listener and load again.
                            this.facebookInterstitial = new InterstitialAd(SplashActivity.this, facebookId);
                        }
                        // The listener also receives the AdMob id. What follows the Facebook load,
                        // including when the start button appears, is handled by
                        // FacebookInterstitialListener.
                        this.facebookInterstitial.setAdListener(new FacebookInterstitialListener(this, admobId));
                        this.facebookInterstitial.loadAd();

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                default:
                    return;
            }
        } else {
            // With no interstitial configured, the start button is shown and starts pulsing right
            // away. runOnUiThread makes this work even if the caller is not on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loaderView.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                    startButton.startAnimation(pressAnimation);
                }
            });
        }
    }

    /**
     * The field is reset to 0 when developer mode is on. Developer mode is turned off in
     * fetchRemoteConfig and the field starts at 0, so this returns 0 in every case.
     */
    public long getCacheExpiration() {
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        return cacheExpiration;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // FLAG_FULLSCREEN is set before super.onCreate and setContentView so the first
        // layout is already full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        // The orientation is locked to portrait after setContentView.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        startButton = findViewById(R.id.ry_start);
        loaderView = findViewById(R.id.loader_lottie);

        String admob_appId = getString(R.string.APPLICATION_ID);
        // The ad SDKs are initialised before any ad load, and ads load only after a config fetch
        // completes.
        MobileAds.initialize(this, admob_appId);
        AudienceNetworkAds.initialize(this);
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        this.pressAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_press);
        // Animation.INFINITE: the start button keeps pulsing once the animation starts.
        this.pressAnimation.setRepeatCount(Animation.INFINITE);
        // The receiver is only constructed here; onResume registers it and onPause unregisters it.
        this.connectivityReceiver = new ConnectivityReceiver(this);

        ArrayList<String> testDevices = new ArrayList<>();
        testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDevices.add("57EEF7B42489CA36F53894FB7DD0988E");

        ArrayList<String> testDevices1 = new ArrayList<>();
        testDevices1.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDevices1.add("8156EF862C77D8F8D8767C17AB732901");

        // Test devices for Audience Network ads
        AdSettings.addTestDevice("3eef9f03-57c4-400d-8cb4-e170078ce9be");
        AdSettings.addTestDevice("dc4623ce-30fd-41cb-9f81-a8379f5f83b9");
        AdSettings.addTestDevice("73588847-f16f-4bae-a215-03be395150ec");
        // A loaded Facebook ad takes priority and the AdMob ad comes second. When neither is
        // ready, the user goes straight to HomeActivity. After an ad is shown, navigation happens
        // in the ad's callbacks instead.
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Check order: a loaded Facebook ad, then a missing or unloaded AdMob ad (go
                // home), and otherwise the loaded AdMob ad.
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                } else if (admobInterstitial == null || !admobInterstitial.isLoaded()) {
                    intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    admobInterstitial.show();
                }

            }
        });
    }

    /**
     * The ad unit id is set only when the AdMob object is first created, so later calls reuse that
     * id and just request a new ad. Exceptions are printed and the views stay unchanged.
     */
    public final void loadAdmobInterstitial(String adUnitId) {
        try {
            if (this.admobInterstitial == null) {
                this.admobInterstitial = new com.google.android.gms.ads.InterstitialAd(SplashActivity.this);
                this.admobInterstitial.setAdUnitId(adUnitId);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            this.admobInterstitial.loadAd(adRequest);
            // Each call replaces the listener. So the loaded, failed and closed callbacks always
            // come from the most recent request.
            this.admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Opens HomeActivity from this callback; this is how the flow continues after
                    // the AdMob ad has been shown from the start button.
                    openHomeActivity();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    System.out.println("loaded");
                    // The start button appears whether the ad loaded here or failed in onAdFailedToLoad
                    // below, so the splash never blocks.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderView.setVisibility(View.GONE);
                            startButton.setVisibility(View.VISIBLE);
                            startButton.startAnimation(pressAnimation);
                        }
                    });
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load leaves admobInterstitial unloaded, so a later tap on the start
                    // button goes straight to HomeActivity.
                    Log.e(logTag, "onAdFailedToLoad: " + errorCode);
                    System.out.println("error load++" + errorCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderView.setVisibility(View.GONE);
                            startButton.setVisibility(View.VISIBLE);
                            startButton.startAnimation(pressAnimation);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() removes the splash from the back stack, so Back from HomeActivity does not return
     * here.
     */
    public final void openHomeActivity() {
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }


    /**
     * This passes straight through to the superclass with no change.
     */
    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, name, context, attributeSet);
    }


    /**
     * A new dialog is built on every call. It cannot be cancelled by touching outside, and its key
     * listener sends Back to the activity's onBackPressed.
     */
    public final void showNoInternetDialog() {

        noInternetDialog = new Dialog(this, R.style.ThemeWithCorners);
        noInternetDialog.setContentView(R.layout.no_internet_dialog);
        noInternetDialog.setCancelable(false);
        noInternetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;

        Button btnclose = noInternetDialog.findViewById(R.id.btn_ok);

        noInternetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.e(logTag, "onKey: " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                // Returning true consumes every key, so the dialog's own handling of Back never
                // runs and only onBackPressed reacts.
                return true;
            }
        });


        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry loop: dismiss the dialog, wait 5 seconds, check again, and either fetch
                // (if still needed) or show a fresh dialog. This repeats for as long as the device
                // stays offline.
                noInternetDialog.dismiss();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isNetworkAvailable(SplashActivity.this)) {
                            if (!configLoaded) {
                                fetchRemoteConfig();
                            }
                        } else {
                            showNoInternetDialog();
                        }
                    }
                }, 5000);
            }
        });

        // Skips showing the dialog if the activity is finishing, since the dialog would otherwise
        // show over an activity that is closing.
        if (!isFinishing()) {
            noInternetDialog.show();
        }
    }

    /**
     * The update dialog does nothing if one is already showing. Its key handling and buttons are
     * delegated to listener classes that receive this activity, and the update button also
     * receives the update info.
     */
    public void showUpdateDialog(Context c, AppUpdateInfo result) {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        updateDialog = new Dialog(c, R.style.ThemeWithCorners);
        updateDialog.setContentView(R.layout.updateapp_dialog);
        updateDialog.setCancelable(false);

        TextView txtTitle = updateDialog.findViewById(R.id.txtTitle);
        TextView txtDescription = updateDialog.findViewById(R.id.txtDescription);
        updateDialog.setOnKeyListener(new UpdateDialogKeyListener(this));

        Button btncancel = updateDialog.findViewById(R.id.btncancel);
        btncancel.setOnClickListener(new UpdateCancelClickListener(this));

        Button btnupdate = updateDialog.findViewById(R.id.btnupdate);
        btnupdate.setOnClickListener(new UpdateNowClickListener(this, result));

        // The dialog was just created, so the isShowing check always passes; only the isFinishing
        // check can stop the show call.
        if (!isFinishing() && !updateDialog.isShowing()) {
            updateDialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and balanced by the unregister in onPause, so connectivity
        // callbacks arrive only while the splash is in the foreground.
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        appUpdateManager.getAppUpdateInfo();
        // The success, complete and failure listeners are attached to the tasks returned by
        // separate getAppUpdateInfo calls. Each listener is this activity.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this);
        appUpdateManager.getAppUpdateInfo().addOnCompleteListener(this);
        appUpdateManager.getAppUpdateInfo().addOnFailureListener(this);
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving the app through Home or a similar action dismisses both dialogs. A new
        // no-internet dialog appears only on a later connectivity callback or retry.
        if (noInternetDialog != null) {
            noInternetDialog.dismiss();
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        super.onUserLeaveHint();
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed before destruction so their windows do not outlive the
        // activity.
        if (noInternetDialog != null) {
            noInternetDialog.dismiss();
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Decides what to do with the Play update info. An availability of 3 goes straight to
     * startUpdateFlow. Otherwise, an install status of 11 shows the restart snackbar. Any
     * availability other than 2 then returns. For availability 2, a version above both compulsory
     * values shows the custom dialog, and any other version starts the flow.
     */
    @Override
    public void onSuccess(AppUpdateInfo updateInfo) {
        Log.e(this.logTag, "onSuccess: " + (updateInfo.isUpdateTypeAllowed(0)));
        Log.e(this.logTag, "onSuccess: " + (updateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1))));
        AppUpdateInfo info = updateInfo;
        int availability = info.updateAvailability();
        if (availability != 3) {
            if (info.installStatus() == 11) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.splash_layout), (CharSequence) "An update has just been downloaded.", -2);
                RestartUpdateClickListener restartListener = new RestartUpdateClickListener(this);
                // TextUtils.isEmpty is called on a non-empty literal, so it is always false and
                // the RESTART action is always set.
                if (TextUtils.isEmpty("RESTART")) {
                    snackbar.setAction(null, null);
                } else {
                    snackbar.setAction("RESTART", restartListener);
                }
                int color = getResources().getColor(R.color.snackbarActionColor);
                snackbar.setActionTextColor(color);
                snackbar.show();
                return;
            }
            if (availability != 2) {
                return;
            }
            Log.e(logTag, "onSuccess: versioncode++" + compulsoryVersion);
            SharedPreferences preferences = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
            preferences.edit();
            // The stored compulsory version defaults to 17 when nothing has been saved yet.
            int version = preferences.getInt("compulsory_version", 17);
            Log.e(logTag, "onSuccess: version++" + version);
            try {
                // Both thresholds must be exceeded. Example: field 0 (no fetch yet), stored 17,
                // available 18 shows the dialog. With field 20, stored 20 and available 20, the
                // flow starts instead.
                if (updateInfo.availableVersionCode() > compulsoryVersion && updateInfo.availableVersionCode() > version) {
                    showUpdateDialog(SplashActivity.this, updateInfo);
                } else {
                    startUpdateFlow(updateInfo, 1);
                }
                return;
            } catch (Exception e) {
                // After an exception here, control leaves the block and reaches the
                // startUpdateFlow call below.
                e.printStackTrace();
            }
        }
        startUpdateFlow(updateInfo, 1);
    }

    @Override
    public void onComplete(com.google.android.play.core.tasks.Task<AppUpdateInfo> r) {
    }

    @Override
    public void onFailure(Exception exc) {
        // Update-check failures are only logged, and the splash flow continues unaffected.
        Log.e(this.logTag, "onFailure: +" + exc);
    }


    @Override
    public void onConnectivityChanged(boolean isConnected) {
        Log.e(logTag, "onNetworkConnectionChanged: " + isConnected);

        if (!isConnected) {
            if (this.noInternetDialog != null) {
                if (!this.noInternetDialog.isShowing()) {
                    showNoInternetDialog();
                }
            } else {
                showNoInternetDialog();
            }

        } else {
            if (this.noInternetDialog != null && this.noInternetDialog.isShowing()) {
                this.noInternetDialog.dismiss();
            }
            if (!configLoaded) {
                fetchRemoteConfig();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The unregister call is wrapped because Android throws IllegalArgumentException when
            // a receiver that is not registered is unregistered.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the Play update flow on a new thread with request code 1234. A SendIntentException is
     * only printed, and the splash screen stays as it is.
     */
    public final void startUpdateFlow(AppUpdateInfo updateInfo, int updateType) {
        SplashActivity splashActivity = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SplashActivity.this.appUpdateManager.startUpdateFlowForResult(updateInfo, updateType, (Activity) splashActivity, 1234);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
