package com.valrerex.photovideomaker.videomaker;

import android.app.Application;

import androidx.renderscript.RenderScript;

import com.valrerex.photovideomaker.videomaker.model.AdConfig;

import java.util.ArrayList;

/**
 * The application: holds the state that the screens share while the process runs (server
 * settings from remote config, the ad configuration and the catalogue lists).
 */
public class ThisApplication extends Application {
    public static ThisApplication w;
    public static String baseUrl;
    /** The size of the video's frames; 640x640 until a ratio is chosen. */
    public static float frameWidth = 640, frameHeight = 640;
    public int transition, effect, filter;
    public String userSecret;
    public String assetUrl;
    public ArrayList<AdConfig> adData = new ArrayList<>();

    public static ThisApplication getInstance() {
        return w;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        w = this;
    }

    public String getUserSecret() {
        return userSecret;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public ArrayList<AdConfig> getAdConfigs() {
        return adData;
    }

    public void setAdData(ArrayList<AdConfig> adData) {
        this.adData = adData;
    }

    /** A new RenderScript context on each call: its callers destroy what they get. */
    public RenderScript getRenderScript() {
        return RenderScript.create(this);
    }

    /** Called by screens before they use the app's state; the instance is ready once onCreate has run, so nothing is left to do. */
    public static void ensureInitialized() {
    }
}
