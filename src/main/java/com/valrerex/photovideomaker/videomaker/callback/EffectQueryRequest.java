package com.valrerex.photovideomaker.videomaker.callback;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A GraphQL query to the content server, sent with the user secret. */
public class EffectQueryRequest extends JsonObjectRequest {
    public EffectQueryRequest(VideoEditActivity activity, int method, String url, JSONObject body,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-hasura-admin-secret", ThisApplication.getInstance().getUserSecret());
        return headers;
    }
}
