package com.valrerex.photovideomaker.videomaker.home;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.home.HomeFragment;

/** Logs a failed catalogue request under its screen's name; on the home grid the next reconnect or retry fetches again. */
public class VolleyErrorListener implements Response.ErrorListener {
    public final Object owner;

    public VolleyErrorListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(owner.getClass().getName(), "Category onErrorResponse: " + error);
        if (owner instanceof HomeFragment) {
            ((HomeFragment) owner).templatesLoaded = false;
        }
    }
}
