package app.model;

import com.google.gson.annotations.SerializedName;

/** A row of the server's Effect table: a particle effect zip (data = its path under asset_url), saved as Effect<number>.zip. */
public class EffectItem {
    @SerializedName("id")
    public int number;
    public String filePath;
    @SerializedName("data")
    public String urlSuffix;

    public String getUrlSuffix() {
        return urlSuffix;
    }
}
