package com.valrerex.photovideomaker.videomaker.model;

import com.google.gson.annotations.SerializedName;

/**
 * A music track of the slideshow (server table Music, the device song or a trimmed clip): type 0
 * none, 1 the device song (the model's musicUri), else a catalogue track.
 */
public class VideoProject implements Cloneable {
    public int type;
    public boolean downloaded;
    public String localPath;
    public String url;
    public int id;
    public String name;
    /** The track's path under asset_url. */
    public String data;
    /** Where the track plays from. */
    public String uri;
    public int startMs, endMs;
    @SerializedName("thumb_image_url")
    public String thumbUrl;

    public VideoProject copy() {
        try {
            return (VideoProject) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
