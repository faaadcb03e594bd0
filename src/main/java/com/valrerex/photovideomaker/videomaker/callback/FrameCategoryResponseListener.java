package com.valrerex.photovideomaker.videomaker.callback;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;
import com.valrerex.photovideomaker.videomaker.model.FrameAsset;

import org.json.JSONObject;

import java.util.ArrayList;

import app.effects.catalog.EffectType;

/** Stores the server's FrameCategories rows in the application and refreshes the FRAME tab if it shows. */
public class FrameCategoryResponseListener implements Response.Listener<JSONObject> {
    public final VideoEditActivity activity;

    public FrameCategoryResponseListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.app.frameAssets = CatalogueResponse.rows(response, "FrameCategories", new TypeToken<ArrayList<FrameAsset>>() {
        });
        // Group 0 is "None": no frame.
        FrameAsset none = new FrameAsset();
        none.name = "None";
        activity.app.frameAssets.add(0, none);
        CatalogueResponse.refresh(activity, EffectType.FRAME);
    }
}
