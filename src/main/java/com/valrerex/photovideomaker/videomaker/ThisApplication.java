package com.valrerex.photovideomaker.videomaker;

import android.app.Application;
import androidx.renderscript.RenderScript;
import app.effects.catalog.Effect;
import app.effects.catalog.EffectCategory;
import app.effects.catalog.EffectType;
import app.video.maker.core.assets.AssetItem;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import com.valrerex.photovideomaker.videomaker.model.FrameAsset;
import com.valrerex.photovideomaker.videomaker.model.MusicItem;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;
import com.valrerex.photovideomaker.videomaker.model.TemplateCategory;
import com.valrerex.photovideomaker.videomaker.model.ThemeItem;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The application: holds the state that the screens share while the process runs (server
 * settings from remote config, the ad configuration and the catalogue lists).
 */
public class ThisApplication extends Application {
    public static ThisApplication instance;
    public static String baseUrl;

    /** The size of the video's frames; 640x640 until a ratio is chosen. */
    public static float frameWidth = 640, frameHeight = 640;

    public int transition, effect, filter;
    public String userSecret;
    public String assetUrl;
    public ArrayList<AdConfig> adData = new ArrayList<>();
    public ArrayList<TemplateCategory> templateCategories = new ArrayList<>();
    public ArrayList<StyleSettings> trendingStyles = new ArrayList<>();
    public StyleSettings selectedStyle;
    public boolean adsUnlocked;

    public static ThisApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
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

    /** The frame, theme and music picked in the editor; the share screen resets them for the next video. */
    public int frameIndex, themeIndex, musicIndex;

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }

    /** A new RenderScript context on each call: its callers destroy what they get. */
    public RenderScript getRenderScript() {
        return RenderScript.create(this);
    }

    /** Called by screens before they use the app's state; the instance is ready once onCreate has run, so nothing is left to do. */
    public static void ensureInitialized() {
    }

    /** The editor's catalogue, filled by its four server requests. */
    public ArrayList<AssetItem> assetItems = new ArrayList<>();

    public ArrayList<ThemeItem> particleItems = new ArrayList<>();
    public ArrayList<FrameAsset> frameAssets = new ArrayList<>();
    public ArrayList<MusicItem> musicItems = new ArrayList<>();
    public final Map<EffectType, EffectCategory> categories = new EnumMap<>(EffectType.class);
    public final Set<Effect> seenEffects = new HashSet<>();
    public int selectedIndex;
    public int ratioIndex;

    public ArrayList<AssetItem> getAssetItems() {
        return assetItems;
    }

    public ArrayList<ThemeItem> getParticleItems() {
        return particleItems;
    }

    public ArrayList<FrameAsset> getFrameAssets() {
        return frameAssets;
    }

    public ArrayList<MusicItem> getMusicItems() {
        return musicItems;
    }

    /** The catalogue of a feature, built once; reloadEffects drops them after new server data. */
    public EffectCategory getCategory(EffectType type) {
        EffectCategory category = categories.get(type);
        if (category == null) {
            category = new EffectCategory(type);
            categories.put(type, category);
        }
        return category;
    }

    public void reloadEffects() {
        categories.clear();
    }

    /** True for a premium effect the reward unlocked that the user has not picked yet ("NEW"). */
    public boolean isUnlocked(Effect effect) {
        return adsUnlocked && effect.premium && !seenEffects.contains(effect);
    }

    public void onEffectSelected(Effect effect) {
        seenEffects.add(effect);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getPhotoSetting() {
        return selectedIndex;
    }

    public void setRatioIndex(int ratioIndex) {
        this.ratioIndex = ratioIndex;
    }

    /** The app's preferences file, where LocationHelper keeps the address of a frame's location text. */
    public PrefsHelper getAppPreferences() {
        return new PrefsHelper(this, "ThisAppPreference");
    }
}
