package com.valrerex.photovideomaker.videomaker.model;

import com.google.gson.annotations.SerializedName;

/** A frame laid over the slideshow (server table Frame): its downloaded PNG file. */
public class EffectItem {
    public int type;
    public String filePath;
    public int id;
    @SerializedName("frame_category_id")
    public int categoryId;
    /** The PNG's path under asset_url. */
    public String data;
    /** The frame's editable texts (Frame.texts); null for a frame without text. */
    public java.util.ArrayList<app.frame.text.EditItem> texts;
    @SerializedName("is_premium")
    public boolean premium;
    public boolean locked = true;
}
