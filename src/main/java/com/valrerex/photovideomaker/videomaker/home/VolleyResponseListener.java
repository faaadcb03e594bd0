/*
 * Turns the server's JSON answer into the home page's category list. onResponse takes
 * data.TemplateCategory, lets Gson map each entry to a TemplateCategory and passes the list to the
 * activity's trending adapter setup. If the data object or the array is missing, JSONException is
 * only printed, and the adapter is not set up.
 */
package com.valrerex.photovideomaker.videomaker.home;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;
import com.valrerex.photovideomaker.videomaker.model.TemplateCategory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Reads the template categories of the answer and hands them to the home page. */
public class VolleyResponseListener implements Response.Listener<JSONObject> {
    public final HomeActivity activity;

    public VolleyResponseListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            activity.setupTrendingAdapter(parseCategories(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<TemplateCategory> parseCategories(JSONObject response) throws JSONException {
        String json = response.getJSONObject("data").getJSONArray("TemplateCategory").toString();
        // The array is parsed again from its text form; the anonymous TypeToken keeps the
        // ArrayList's element type, which a plain class literal would lose to erasure.
        return new Gson().fromJson(json, new TypeToken<ArrayList<TemplateCategory>>() {
        }.getType());
    }
}
