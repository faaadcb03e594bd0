package com.valrerex.photovideomaker.videomaker;

import android.app.Application;

import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;
import com.valrerex.photovideomaker.videomaker.model.TemplateCategory;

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
    public String userSecret;
    public String assetUrl;
    public ArrayList<AdConfig> adData = new ArrayList<>();
    public ArrayList<TemplateCategory> templateCategories = new ArrayList<>();
    public ArrayList<StyleSettings> trendingStyles = new ArrayList<>();
    public StyleSettings selectedStyle;
    public boolean adsUnlocked;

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

    public ArrayList<AdConfig> getAdConfigs() {
        return adData;
    }

    public void setAdData(ArrayList<AdConfig> adData) {
        this.adData = adData;
    }

    public ArrayList<TemplateCategory> getCategories() {
        return templateCategories;
    }

    public void setTemplateCategories(ArrayList<TemplateCategory> templateCategories) {
        this.templateCategories = templateCategories;
    }

    public ArrayList<StyleSettings> getTrendingStyles() {
        return trendingStyles;
    }

    public void setTrendingStyles(ArrayList<StyleSettings> trendingStyles) {
        this.trendingStyles = trendingStyles;
    }

    public StyleSettings getStyleSettings() {
        return selectedStyle;
    }

    public void setSelectedStyle(StyleSettings selectedStyle) {
        this.selectedStyle = selectedStyle;
    }

    public void setAdsUnlocked(boolean adsUnlocked) {
        this.adsUnlocked = adsUnlocked;
    }
}
