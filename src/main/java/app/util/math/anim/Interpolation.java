package app.util.math.anim;



/** Easing curves of the app's animations. */
public class Interpolation {
    /** Accelerates then decelerates: 0 at 0, 1 at 1. */
    public static float easeInOut(float t) {
        return (float) (Math.cos((t + 1) * Math.PI) / 2.0 + 0.5);
    }

    /** Goes from start (t = 0) to target (t = 1); from is the value the step is measured from. */
    public static float interpolate(float target, float start, float t, float from) {
        return from + (target - start) * t;
    }

    /** Smooth ease-in-out of t in 0..1. */
    public static float ease(float t) {
        return t * t * (3f - 2f * t);
    }
}
