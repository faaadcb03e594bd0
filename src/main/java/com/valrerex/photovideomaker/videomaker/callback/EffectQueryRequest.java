/*
 * Adds no behaviour to TemplateRequest. It takes the editor activity as the context and passes the
 * method, URL, JSON body and both listeners through unchanged.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import com.android.volley.Response;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;
import com.valrerex.photovideomaker.videomaker.home.TemplateRequest;

import org.json.JSONObject;

/** A GraphQL query to the content server, sent with the user secret. */
public class EffectQueryRequest extends TemplateRequest {
    public EffectQueryRequest(VideoEditActivity activity, int method, String url, JSONObject body,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(activity, method, url, body, listener, errorListener);
    }
}
