package com.valrerex.photovideomaker.videomaker.model;

/** One entry of the remote-config "ad_data" list: the screen's placement name, its ad ids and the ad type digit. */
public class AdConfig {
    public String placement;
    public String googleAdId;
    public String facebookAdId;
    public String type;
}
