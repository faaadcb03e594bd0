package com.valrerex.photovideomaker.videomaker.motion;

/** Where the Ken-Burns motion heads: the centre of the view and its scale. */
public class MotionKeyframe {
    public float x;
    public float y;
    public float scaleX;
    public float scaleY;

    public MotionKeyframe(float x, float y, float scaleX, float scaleY) {
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
