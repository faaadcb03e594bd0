package app.callback;

import com.google.gson.reflect.TypeToken;

import app.model.EffectResponse;

/** The Gson type of a Effect query's answer. */
public class EffectListType extends TypeToken<EffectResponse> {
    public EffectListType(Object owner) {
    }
}
