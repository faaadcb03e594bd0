package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The "data" object of a Effect query. */
public class EffectResponse {
    @SerializedName("Effect")
    public List<EffectItem> items;

    public List<EffectItem> getItems() {
        return items;
    }
}
