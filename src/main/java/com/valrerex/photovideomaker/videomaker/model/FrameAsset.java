package com.valrerex.photovideomaker.videomaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A frame category (server table FrameCategories) and its frames, fetched when shown. */
public class FrameAsset {
    public int id;
    public String name;
    @SerializedName("thumb_image_url")
    public String thumbUrl;
    /** File name prefix of its frames in the frames folder: prefix + number + ".png". */
    public String prefix;
    public transient ArrayList<EffectItem> frames;
}
