/*
 * Parses catalogue answers for the response listeners and redraws the editor tab that shows them.
 * rows never returns null, so callers can insert their "None" entry straight away.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.effects.catalog.EffectType;

/** Reads the rows of one table from a GraphQL answer, and reopens the editor's tab that shows them. */
public class CatalogueResponse {
    public static <T> ArrayList<T> rows(JSONObject response, String table, TypeToken<ArrayList<T>> type) {
        // A missing data object or a missing table both give an empty list rather than null.
        JSONArray rows = response.optJSONObject("data") == null ? null : response.optJSONObject("data").optJSONArray(table);
        ArrayList<T> list = rows == null ? null : new Gson().<ArrayList<T>>fromJson(rows.toString(), type.getType());
        return list == null ? new ArrayList<T>() : list;
    }

    public static void refresh(VideoEditActivity activity, EffectType type) {
        if (activity.currentFeature == type && activity.featureSelector != null && !activity.isFinishing()) {
            // Redraws only when the tab for this type is the one showing and the activity is not
            // finishing. It reopens that tab at the strip's highlighted index so the tab picks up
            // the new rows.
            activity.onFeatureSelected(-1, activity.featureSelector.highlightedIndex, type);
        }
    }
}
