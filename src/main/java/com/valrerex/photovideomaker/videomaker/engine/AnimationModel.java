package com.valrerex.photovideomaker.videomaker.engine;

import android.graphics.PointF;
import android.net.Uri;

import com.valrerex.photovideomaker.videomaker.model.EffectItem;
import com.valrerex.photovideomaker.videomaker.model.ThemeItem;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;
import com.valrerex.photovideomaker.videomaker.motion.MotionPoint;

import java.util.ArrayList;
import java.util.List;

/** The slideshow's settings: transition, theme, frame, filter, music, motion and speed. */
public class AnimationModel {
    /** Effect ids of EffectCategory: -50 is "Random", -5000000 is "None"; direction -150 is "mix". */
    public static final int RANDOM = -50, MIX = -150;
    /** Seconds each image stays, and seconds of its transition, at speed 1. */
    public static final float STILL_SECONDS = 0.85f, TRANSITION_SECONDS = 0.85f;

    public int animationId, animationSubId;
    public List<MotionPoint> randomAnimations = new ArrayList<>();
    public ThemeItem theme;
    public Integer backgroundType = 0;
    public EffectItem frameEffect;
    public int frameType;
    public ArrayList<String> frameSettings;
    public boolean motionEnabled;
    public int filterId, filterSubId, particleId, particleSubId, musicId, musicSubId, frameId, frameSubId;
    public VideoProject music;
    public int musicType;
    public Uri musicUri;
    /** Multiplies every phase's length: 0.5 plays twice as fast. */
    public float durationScale = 1f;

    /** The transitions in turn, as (effect id, direction); a "mix" direction gives all four. */
    public List<MotionPoint> getTransitionPoints() {
        List<MotionPoint> points = new ArrayList<>();
        if (animationId == RANDOM && randomAnimations != null && !randomAnimations.isEmpty()) {
            points.addAll(randomAnimations);
        } else if (animationSubId == MIX) {
            for (int direction = 1; direction <= 4; direction++) points.add(new MotionPoint(animationId, direction));
        } else {
            points.add(new MotionPoint(animationId, animationSubId));
        }
        return points;
    }

    /** One (still, transition) entry in seconds per image. */
    public static List<PointF> getPhases(AnimationModel model, int imageCount, float speed) {
        List<PointF> phases = new ArrayList<>();
        for (int i = 0; i < imageCount; i++) {
            phases.add(new PointF(STILL_SECONDS * speed, TRANSITION_SECONDS * speed));
        }
        return phases;
    }

    public static float getDuration(List<PointF> phases) {
        float total = 0f;
        for (PointF phase : phases) total += phase.x + phase.y;
        return total;
    }

    public static float getDuration(AnimationModel model, int imageCount, float speed) {
        return getDuration(getPhases(model, imageCount, speed));
    }
}
