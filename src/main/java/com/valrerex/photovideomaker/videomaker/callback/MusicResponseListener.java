package com.valrerex.photovideomaker.videomaker.callback;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;
import com.valrerex.photovideomaker.videomaker.model.MusicItem;

import org.json.JSONObject;

import java.util.ArrayList;

import app.effects.catalog.EffectType;

/** Stores the server's MusicCategories rows in the application and refreshes the MUSIC tab if it shows. */
public class MusicResponseListener implements Response.Listener<JSONObject> {
    public final VideoEditActivity activity;

    public MusicResponseListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.app.musicItems = CatalogueResponse.rows(response, "MusicCategories", new TypeToken<ArrayList<MusicItem>>() {
        });
        // Group 0 is "None" (no music), group 1 the device's songs.
        String[] fixed = {"None", "Device music"};
        for (int i = 0; i < fixed.length; i++) {
            MusicItem item = new MusicItem();
            item.name = fixed[i];
            activity.app.musicItems.add(i, item);
        }
        CatalogueResponse.refresh(activity, EffectType.MUSIC);
    }
}
