package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The "data" object of a Frame query. */
public class FrameResponse {
    @SerializedName("Frame")
    public List<FrameItem> items;

    public List<FrameItem> getItems() {
        return items;
    }
}
