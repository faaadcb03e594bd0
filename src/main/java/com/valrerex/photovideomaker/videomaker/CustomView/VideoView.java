/*
 * Wraps the platform video view so a progress runnable runs only while playback is active. start()
 * and resume() post the runnable once, with progressPosted blocking duplicate posts. pause() and
 * stopPlayback() remove it and clear the flag so a later start posts it again. The paused flag
 * reports whether the last transition was a pause; loading a new source or stopping clears it.
 */
package com.valrerex.photovideomaker.videomaker.CustomView;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;

import app.ui.overlay.ProgressUpdater;

import java.util.Map;

public class VideoView extends android.widget.VideoView {
    public ProgressListener progressListener;
    public boolean paused = false;
    public boolean progressPosted = false;
    public int progressDelay = 30;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view, normally
     * the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Built with this view, so the runnable can read this view's playback state and fields.
     */
    public Runnable progressRunnable = new ProgressUpdater(this);

    public interface ProgressListener {
    }

    public VideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void resume() {
        super.resume();
        this.paused = false;
        // Without this guard, every start or resume would queue another copy of the runnable.
        if (this.progressPosted) {
            return;
        }
        this.handler.post(this.progressRunnable);
        this.progressPosted = true;
    }

    @Override
    public void start() {
        super.start();
        this.paused = false;
        if (this.progressPosted) {
            return;
        }
        this.handler.post(this.progressRunnable);
        this.progressPosted = true;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Clears the flag after removing callbacks so the next start() or resume() can post again.
     */
    public void stopProgressUpdates() {
        this.handler.removeCallbacks(this.progressRunnable);
        this.progressPosted = false;
    }

    @Override
    public void pause() {
        super.pause();
        this.paused = true;
        stopProgressUpdates();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setProgressListeningDelay(int delay) {
        this.progressDelay = delay;
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        this.paused = false;
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        this.paused = false;
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);
        this.paused = false;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        this.paused = false;
        stopProgressUpdates();
    }
}
