/*
 * Wraps one MediaPlayer for the add-music preview. setSource replaces the player, and play seeks
 * into the range and starts a main-thread watcher that reruns every 50 ms; pause and release stop
 * the watcher. On each tick the watcher jumps back to startPosition once endPositionMs is reached,
 * records currentPosition and recomputes the volume.
 */
package com.valrerex.photovideomaker.videomaker.engine.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays the part [startPosition, endPositionMs) of a track over and over (ms), fading out over the
 * last fadeDurationMs of each play; an end of 0 plays to the track's end.
 */
public class AudioPlayer {
    public MediaPlayer mediaPlayer;
    /**
     * currentPosition is the resume point, saved by pause and by each watcher tick.
     */
    public int startPosition, endPositionMs, currentPosition, fadeDurationMs;
    public boolean muted;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable watcher = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;
            int position = mediaPlayer.getCurrentPosition();
            // With an end of 0 no jump happens, and the MediaPlayer's own looping restarts the
            // track from 0, not from startPosition.
            if (endPositionMs > 0 && position >= endPositionMs) {
                mediaPlayer.seekTo(startPosition);
                position = startPosition;
            }
            currentPosition = position;
            applyVolume();
            handler.postDelayed(this, 50);
        }
    };

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setSource(Uri uri) throws IOException {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, uri);
        mediaPlayer.setLooping(true);
        mediaPlayer.prepare();
        currentPosition = 0;
    }

    public void play() {
        if (mediaPlayer == null) return;
        int position = currentPosition;
        // For a range of 5000 to 20000, a saved position of 1000 or 25000 starts at 5000, while
        // 12000 resumes at 12000.
        if (position < startPosition || (endPositionMs > 0 && position >= endPositionMs)) position = startPosition;
        mediaPlayer.seekTo(position);
        applyVolume();
        mediaPlayer.start();
        // Removing before posting keeps a single watcher loop even when play is called twice.
        handler.removeCallbacks(watcher);
        handler.post(watcher);
    }

    public void pause() {
        handler.removeCallbacks(watcher);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentPosition = mediaPlayer.getCurrentPosition();
        }
    }

    public void release() {
        handler.removeCallbacks(watcher);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void applyVolume() {
        if (mediaPlayer == null) return;
        float volume = 1f;
        if (fadeDurationMs > 0 && endPositionMs > 0) {
            // The volume fades linearly with the ms left. With end 20000, fade 3000 and position
            // 18500, it is 1500/3000 = 0.5; past the end it clamps to 0.
            volume = Math.max(0f, Math.min(1f, (endPositionMs - currentPosition) / (float) fadeDurationMs));
        }
        if (muted) volume = 0f;
        mediaPlayer.setVolume(volume, volume);
    }
}
