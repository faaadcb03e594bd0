package com.valrerex.photovideomaker.videomaker.model;

import com.google.gson.annotations.SerializedName;

/** A particle/theme effect (server table Effect): id 0 is none; path is its downloaded Lottie zip. */
public class ThemeItem {
    public Integer id = 0;
    public String path;
    public String name;
    /** The zip's path under asset_url. */
    public String data;
    @SerializedName("is_premium")
    public boolean premium;
    /** Premium effects stay locked until a reward unlocks them. */
    public boolean locked = true;
}
