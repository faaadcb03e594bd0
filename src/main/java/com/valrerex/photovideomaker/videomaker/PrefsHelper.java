/*
 * Wraps one private SharedPreferences file. Reads go through prefs, the same object as
 * preferences, and writes go through one Editor that is created once and reused by both put
 * methods.
 */
package com.valrerex.photovideomaker.videomaker;

import android.content.Context;
import android.content.SharedPreferences;

/** A named preference file with its editor at hand; the put methods apply at once. */
public class PrefsHelper {
    public final SharedPreferences preferences;
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs = preferences;
        editor = preferences.edit();
    }

    public boolean getBool(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBool(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting failure.
        editor.putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }
}
