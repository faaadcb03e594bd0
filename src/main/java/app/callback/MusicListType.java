package app.callback;

import com.google.gson.reflect.TypeToken;

import app.model.MusicResponse;

/** The Gson type of a Music query's answer. */
public class MusicListType extends TypeToken<MusicResponse> {
    public MusicListType(Object owner) {
    }
}
