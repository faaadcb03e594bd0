package com.valrerex.photovideomaker.videomaker.engine;

import android.content.Context;
import android.widget.FrameLayout;

/** The layer that holds the slideshow's images; the Ken-Burns motion pans and zooms it. */
public class MotionLayer extends FrameLayout {
    private float motionX, motionY, motionScaleX = 1f, motionScaleY = 1f;
    private boolean performingMotion = true;

    public MotionLayer(Context context) {
        super(context);
    }

    public float getMotionX() { return motionX; }

    public float getMotionY() { return motionY; }

    public float getMotionScaleX() { return motionScaleX; }

    public float getMotionScaleY() { return motionScaleY; }

    public void setMotionX(float x) { motionX = x; }

    public void setMotionY(float y) { motionY = y; }

    public void setMotionScaleX(float scale) { motionScaleX = scale; }

    public void setMotionScaleY(float scale) { motionScaleY = scale; }

    /** While off (a transition that moves whole images), the layer holds its place. */
    public void setPerformingMotionEnabled(boolean enabled) {
        performingMotion = enabled;
    }

    public void applyMotion() {
        if (!performingMotion) return;
        setTranslationX(motionX);
        setTranslationY(motionY);
        setScaleX(motionScaleX);
        setScaleY(motionScaleY);
    }
}
