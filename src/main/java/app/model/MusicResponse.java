package app.model;

import com.google.gson.annotations.SerializedName;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;

import java.util.List;

/** The "data" object of a Music query. */
public class MusicResponse {
    @SerializedName("Music")
    public List<VideoProject> items;

    public List<VideoProject> getItems() {
        return items;
    }
}
