package app.model;

import com.google.gson.annotations.SerializedName;

/** A row of the server's Frame table: a frame image (data = its path under asset_url), saved as Frame<number>.png. */
public class FrameItem {
    @SerializedName("id")
    public int number;
    public String filePath;
    @SerializedName("data")
    public String urlSuffix;
}
