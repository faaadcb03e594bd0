package com.valrerex.photovideomaker.videomaker.model;

import com.google.gson.annotations.SerializedName;

import app.model.EffectItem;
import app.model.FrameItem;

/**
 * A row of the server's Template table: a ready-made style (transition, effect, frame, music). templateId
 * -100000 means a free-style video with no template.
 */
public class StyleSettings {
    @SerializedName("id")
    public int templateId;
    public String title;
    @SerializedName("template_category_id")
    public int templateCategoryId;
    @SerializedName("animation_name")
    public String transitionName;
    @SerializedName("effect_id")
    public int effectId;
    @SerializedName("frame_id")
    public int frameId;
    @SerializedName("music_id")
    public int musicId;
    @SerializedName("is_premium")
    public boolean premium;
    @SerializedName("is_prod")
    public boolean prod;
    @SerializedName("is_motion_enabled")
    public boolean motionEnabled;
    @SerializedName("thumb_image_url")
    public String thumbImageUrl;
    @SerializedName("thumb_video_url")
    public String thumbVideoUrl;
    /** The template's downloaded assets, attached before photo selection opens. */
    public FrameItem frameItem;
    public EffectItem effectItem;
    public VideoProject musicItem;
    public String framePath;

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /** Templates that are not in production stay out of the lists. */
    public boolean isHidden() {
        return !prod;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }
}
