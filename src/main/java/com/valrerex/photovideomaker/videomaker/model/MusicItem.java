package com.valrerex.photovideomaker.videomaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A music category (server table MusicCategories) and its tracks, fetched when shown. */
public class MusicItem {
    public int id;
    public String name;
    @SerializedName("thumb_image_url")
    public String thumbUrl;
    public transient ArrayList<VideoProject> tracks;
}
