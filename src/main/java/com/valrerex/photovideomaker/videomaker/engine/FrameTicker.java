package com.valrerex.photovideomaker.videomaker.engine;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

/**
 * Times one phase of the slideshow. The preview runs a ValueAnimator on the wall clock; the export
 * counts totalFrames steps on a TickThread, each step run on the main thread, and waits while the
 * frame is being captured (held) or the export is paused.
 */
public class FrameTicker {
    public interface OnCycleListener {
        /** Progress 0..1 of the phase: draw that frame. */
        void onUpdate(float progress);

        void onCycleEnd();
    }

    public float duration;
    public int totalFrames;
    public volatile boolean paused, held;
    public boolean forVideo;
    public volatile OnCycleListener cycleListener;
    public TickThread tickThread;
    public ValueAnimator animator;
    final Handler handler = new Handler(Looper.getMainLooper());

    public FrameTicker(boolean forVideo) {
        this.forVideo = forVideo;
    }

    public class TickThread extends Thread {
        public volatile boolean cancelled, done;
        public volatile int currentFrame;
        private final int frames;

        public TickThread(int totalFrames) {
            frames = totalFrames;
        }

        @Override
        public void run() {
            try {
                while (currentFrame < frames && !cancelled) {
                    while ((held || paused) && !cancelled) Thread.sleep(2);
                    final float progress = (float) currentFrame / frames;
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            OnCycleListener listener = cycleListener;
                            if (!cancelled && listener != null) listener.onUpdate(progress);
                        }
                    });
                    currentFrame++;
                }
                // The capture of the last frame completes before the phase ends.
                while ((held || paused) && !cancelled) Thread.sleep(2);
            } catch (InterruptedException e) {
                return;
            }
            done = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnCycleListener listener = cycleListener;
                    if (!cancelled && listener != null) listener.onCycleEnd();
                }
            });
        }

        /** Runs the step on the main thread and waits until it has run. */
        private void runOnMain(final Runnable step) throws InterruptedException {
            final Object lock = new Object();
            final boolean[] ran = {false};
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        step.run();
                    } finally {
                        synchronized (lock) {
                            ran[0] = true;
                            lock.notifyAll();
                        }
                    }
                }
            });
            synchronized (lock) {
                while (!ran[0] && !cancelled) lock.wait(20);
            }
        }
    }
}
