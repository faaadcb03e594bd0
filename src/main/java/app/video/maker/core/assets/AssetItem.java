/*
 * Gson model of one transition video: the JSON keys animation_name, video_url and is_premium map
 * to name, path and premium. id maps by its own name.
 */
package app.video.maker.core.assets;

import com.google.gson.annotations.SerializedName;

/** One row of the server's TransitionVideo table. */
public class AssetItem {
    public int id;
    @SerializedName("animation_name")
    public String name;
    @SerializedName("video_url")
    public String path;
    @SerializedName("is_premium")
    public boolean premium;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The locked state is simply the premium flag.
     */
    public boolean getLocked() {
        return premium;
    }
}
