package com.valrerex.photovideomaker.videomaker.motion;

/** A point; as a transition, x is the effect id and y its direction. */
public class MotionPoint {
    public float x;
    public float y;

    public MotionPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
