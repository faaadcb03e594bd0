package com.valrerex.photovideomaker.videomaker.callback;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;
import com.valrerex.photovideomaker.videomaker.model.ThemeItem;

import org.json.JSONObject;

import java.util.ArrayList;

import app.effects.catalog.EffectType;

/** Stores the server's Effect rows in the application and refreshes the PARTICLE tab if it shows. */
public class EffectResponseListener implements Response.Listener<JSONObject> {
    public final VideoEditActivity activity;

    public EffectResponseListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.app.particleItems = CatalogueResponse.rows(response, "Effect", new TypeToken<ArrayList<ThemeItem>>() {
        });
        // Effect id 0 is "None", which applies without a zip.
        ThemeItem none = new ThemeItem();
        none.name = "None";
        activity.app.particleItems.add(0, none);
        CatalogueResponse.refresh(activity, EffectType.PARTICLE);
    }
}
