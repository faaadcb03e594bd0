package com.valrerex.photovideomaker.videomaker.engine;

import com.valrerex.photovideomaker.videomaker.motion.MotionKeyframe;

/** Ken-Burns motion of the image layer: from the start values towards the target of each image. */
public class MotionController {
    public MotionLayer layer;
    public boolean enabled;
    public float startX, startY, startScaleX = 1f, startScaleY = 1f;
    public float width, height;
    public MotionKeyframe target;

    public MotionController(MotionLayer layer, boolean enabled, float aspect) {
        this.layer = layer;
        this.enabled = enabled;
        width = layer.getWidth();
        height = layer.getHeight();
        target = new MotionKeyframe(width / 2f, height / 2f, 1f, 1f);
        // Every new run starts from the plain, centred view.
        layer.setMotionX(0f);
        layer.setMotionY(0f);
        layer.setMotionScaleX(1f);
        layer.setMotionScaleY(1f);
        layer.setPerformingMotionEnabled(true);
        layer.applyMotion();
    }
}
