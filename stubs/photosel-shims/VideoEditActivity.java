/* TEMPORARY compile shim of the photosel branch, not a stand-in: the real class is the first commit's
 * src/main/java/.../activity/VideoEditActivity.java (editor area). Delete this file when that one compiles. */
package com.valrerex.photovideomaker.videomaker.activity;

import android.content.Context;

public class VideoEditActivity {
    public static void clearFreshStart(Context context) {
        context.getSharedPreferences("VideoMakerPagePrefs", Context.MODE_PRIVATE).edit().remove("video_maker_page_fresh_start").apply();
    }
}
