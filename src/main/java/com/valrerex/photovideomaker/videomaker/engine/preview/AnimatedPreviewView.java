/*
 * Draws the theme's Lottie drawable onto a transparent TextureView from a background thread. The
 * surface callback starts a RenderThread when the surface appears while playState is 1, and
 * destroying the surface interrupts it. The thread also ends by itself once playState leaves 1.
 * Each tick waits about 33 ms, skips drawing while paused, and maps elapsed wall-clock time to
 * drawable progress, so the animation loops by time rather than by frame count.
 */
package com.valrerex.photovideomaker.videomaker.engine.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.ImageView;

/** Plays the theme animation on screen, drawn by its own thread while playing and not paused. */
public class AnimatedPreviewView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Volatile because the render thread reads it. While it is true the loop keeps ticking but
     * draws nothing.
     */
    public volatile boolean paused;
    /** 0 stopped, 1 playing. */
    public volatile int playState;
    public RenderThread renderThread;
    private final AnimatedDrawable drawable;

    public AnimatedPreviewView(Context context, AnimatedDrawable drawable, float ratio, ImageView imageView) {
        super(context);
        this.drawable = drawable;
        // Non-opaque, so cleared pixels let the slideshow underneath show through.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public void stopRendering() {
        if (renderThread != null) {
            // The interrupt either wakes the sleep, which then returns, or is caught by
            // isInterrupted at the next loop check.
            renderThread.interrupt();
            renderThread = null;
        }
    }

    public class RenderThread extends Thread {
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            // The composition length in milliseconds, at least 1, so the modulo and the division
            // below never use zero.
            float length = Math.max(1f, drawable.getComposition() == null ? 1f : drawable.getComposition().getDuration());
            while (!isInterrupted() && playState == 1) {
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    return;
                }
                if (paused) continue;
                Canvas canvas = lockCanvas();
                // lockCanvas gives null while the surface can't be drawn, and that tick is
                // skipped.
                if (canvas == null) continue;
                // The canvas keeps old pixels, so it is cleared to transparent before each frame.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Elapsed time modulo the length gives the loop position. With a 2000 ms
                // composition, 4500 ms elapsed gives 500 / 2000 = 0.25.
                drawable.setProgress(((System.currentTimeMillis() - start) % (long) length) / length);
                drawable.draw(canvas);
                unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The thread starts here only if playing was requested first and no thread is running yet.
        if (playState == 1 && renderThread == null) {
            renderThread = new RenderThread();
            renderThread.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopRendering();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
