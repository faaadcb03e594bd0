/*
 * Adds nothing to EffectQueryRequest: the constructor hands every argument, including the listener
 * pair, straight to the superclass, so the request's behaviour is all inherited.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import com.android.volley.Response;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

import org.json.JSONObject;

/** The editor's catalogue query, as EffectQueryRequest. */
public class MusicCategoryRequest extends EffectQueryRequest {
    public MusicCategoryRequest(VideoEditActivity activity, int method, String url, JSONObject body,
              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(activity, method, url, body, listener, errorListener);
    }
}
