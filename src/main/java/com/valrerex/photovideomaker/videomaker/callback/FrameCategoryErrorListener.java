/*
 * Mirrors EffectErrorListener for the FrameCategories query, differing only in the log message
 * prefix.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

/** Logs a failed catalogue query; the next reconnect fetches the catalogue again. */
public class FrameCategoryErrorListener implements Response.ErrorListener {
    public final VideoEditActivity activity;

    public FrameCategoryErrorListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(activity.logTag, "FrameCategory onErrorResponse: " + error);
        // Both error listeners clear the same dataLoaded flag, so one failed query marks the whole
        // catalogue as not loaded.
        activity.dataLoaded = false;
    }
}
