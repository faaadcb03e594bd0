package com.valrerex.photovideomaker.videomaker.model;

import com.google.gson.annotations.SerializedName;

/**
 * A music track of the slideshow: a row of the server's Music table (data = its path under
 * asset_url), the device song or a trimmed clip. type 0 none, 1 the device song (the model's
 * musicUri), else a file: localPath once downloaded, else url.
 */
public class VideoProject implements Cloneable {
    public int type;
    public boolean downloaded;
    public String localPath;
    public String url;
    public String filePath;
    @SerializedName("data")
    public String urlSuffix;
    public int id;
    public String name;
    /** Where the track plays from. */
    public String uri;
    public int startMs, endMs;

    public VideoProject copy() {
        try {
            return (VideoProject) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
