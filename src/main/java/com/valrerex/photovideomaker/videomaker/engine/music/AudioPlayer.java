package com.valrerex.photovideomaker.videomaker.engine.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/** Plays the range startPosition..endPositionMs (ms) of one audio source; play resumes at currentPosition. */
public class AudioPlayer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer;
    public int startPosition;
    public int endPositionMs;
    public int currentPosition;

    // Stops playback at the range's end; the next play starts the range again.
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            if (mediaPlayer.getCurrentPosition() >= endPositionMs) {
                pause();
                currentPosition = startPosition;
            } else {
                handler.postDelayed(this, 50);
            }
        }
    };

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setSource(Uri uri) throws IOException {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, uri);
        mediaPlayer.prepare();
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        if (currentPosition < startPosition || currentPosition >= endPositionMs) {
            currentPosition = startPosition;
        }
        mediaPlayer.seekTo(currentPosition);
        mediaPlayer.start();
        handler.removeCallbacks(endCheck);
        handler.post(endCheck);
    }

    public void pause() {
        handler.removeCallbacks(endCheck);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            currentPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    public void release() {
        handler.removeCallbacks(endCheck);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
