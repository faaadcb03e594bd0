package com.valrerex.photovideomaker.videomaker.home;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Logs a failed catalogue request under its screen's name. */
public class VolleyErrorListener implements Response.ErrorListener {
    public final Object owner;

    public VolleyErrorListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(owner.getClass().getName(), "Category onErrorResponse: " + error);
    }
}
