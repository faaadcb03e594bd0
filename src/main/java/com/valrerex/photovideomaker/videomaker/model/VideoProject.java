package com.valrerex.photovideomaker.videomaker.model;

import com.google.gson.annotations.SerializedName;

/** A music track: a row of the server's Music table (data = its path under asset_url), or a file on the device (type 2). */
public class VideoProject {
    public int type;
    public String filePath;
    @SerializedName("data")
    public String urlSuffix;
}
