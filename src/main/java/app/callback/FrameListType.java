package app.callback;

import com.google.gson.reflect.TypeToken;

import app.model.FrameResponse;

/** The Gson type of a Frame query's answer. */
public class FrameListType extends TypeToken<FrameResponse> {
    public FrameListType(Object owner) {
    }
}
