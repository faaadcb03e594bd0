/*
 * Parses the TransitionVideo rows of the server reply into the application's assetItems. It then
 * has the application reload its effects and refreshes the ANIMATION tab.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

import org.json.JSONObject;

import java.util.ArrayList;

import app.effects.catalog.EffectType;
import app.video.maker.core.assets.AssetItem;

/** Stores the server's transitions, rebuilds the catalogues from them and refreshes the tab if it shows. */
public class TransitionResponseListener implements Response.Listener<JSONObject> {
    public final VideoEditActivity activity;

    public TransitionResponseListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.app.assetItems = CatalogueResponse.rows(response, "TransitionVideo", new TypeToken<ArrayList<AssetItem>>() {
        });
        // Must follow the assignment so that reloadEffects sees the new rows. The refresh comes
        // last, so the tab shows the rebuilt list.
        activity.app.reloadEffects();
        CatalogueResponse.refresh(activity, EffectType.ANIMATION);
    }
}
