package com.valrerex.photovideomaker.videomaker;

import android.content.Context;
import android.content.SharedPreferences;

/** A named preference file with its editor at hand. */
public class PrefsHelper {
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
}
