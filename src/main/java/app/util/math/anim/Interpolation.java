package app.util.math.anim;

/** Easing curves of the app's animations. */
public class Interpolation {
    /** Accelerates then decelerates: 0 at 0, 1 at 1. */
    public static float easeInOut(float t) {
        return (float) (Math.cos((t + 1) * Math.PI) / 2.0 + 0.5);
    }
}
