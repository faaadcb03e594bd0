package com.valrerex.photovideomaker.videomaker.engine.music;

import android.content.Context;
import android.net.Uri;

/** The slideshow's music: which track, which part of it, its fade and repeats, for preview and export. */
public class MusicController {
    public boolean forVideo, enabled, useFullLength, playFullMusic;
    public Uri musicUri, playUri;
    public Context context;
    public String path;
    public float musicDuration, startPosition, endPosition, fadeDuration;
    public long loopCount;
    public AudioPlayer player;

    public MusicController(Context context) {
        this.context = context;
        player = new AudioPlayer(context);
    }
}
