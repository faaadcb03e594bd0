package com.valrerex.photovideomaker.videomaker.engine.transition;

import com.valrerex.photovideomaker.videomaker.engine.MotionLayer;
import com.valrerex.photovideomaker.videomaker.engine.transition.effect.TransitionEffect;
import com.valrerex.photovideomaker.videomaker.motion.MotionPoint;

import java.util.ArrayList;
import java.util.List;

/** One transition per (effect id, direction) point, used in turn; all draw in one view of the layer. */
public class TransitionSet {
    public List<TransitionEffect> effects = new ArrayList<>();
    public int position;
    public TransitionEffect currentEffect;

    public TransitionSet(MotionLayer layer, int entryCount, List<MotionPoint> points, float aspect) {
        TransitionEffect.FrameView view = new TransitionEffect.FrameView(layer.getContext());
        for (MotionPoint point : points) {
            effects.add(new TransitionEffect(layer, view, (int) point.x, (int) point.y));
        }
    }
}
