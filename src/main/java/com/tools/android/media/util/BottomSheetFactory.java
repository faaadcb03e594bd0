package com.tools.android.media.util;

/** The app's dialog helpers and small shared helpers (confirm sheets, the no-connection dialog, file kinds, lerp). */
public class BottomSheetFactory {

    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }
}
