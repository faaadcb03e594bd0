/*
 * Applies photo adjustments to a bitmap allocation on the CPU: forEach_root copies the input's
 * packed ARGB pixels into an int array, changes each pixel's colour in floats and copies the
 * result into out. The setters only store values, so each must be set before forEach_root to
 * affect that pass. Alpha passes through untouched, and colours are clamped back to 0..255 only at
 * the end, so values in between may leave 0..1.
 */
package app.common;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

/**
 * The photo adjustment kernel: exposure, brightness, contrast, saturation, warmth, highlights and
 * shadows on every pixel, in that order, with channels in 0..1. Defaults (0, 0, 1, 1, 0, 0, 0)
 * leave a pixel unchanged.
 */
public class ImageAdjustScript {
    private float exposure, brightness, contrast = 1f, saturation = 1f, temperature, highlights, shadows;

    public ImageAdjustScript(RenderScript renderScript) {
    }

    public void setExposure(float v) { exposure = v; }

    public void setBrightness(float v) { brightness = v; }

    public void setContrast(float v) { contrast = v; }

    public void setSaturation(float v) { saturation = v; }

    public void setTemperature(float v) { temperature = v; }

    public void setHighlights(float v) { highlights = v; }

    public void setShadows(float v) { shadows = v; }

    public void forEach_root(Allocation in, Allocation out) {
        // Four bytes per pixel, so the array holds one packed ARGB int per pixel.
        int[] px = new int[in.getBytesSize() / 4];
        in.copyTo(px);
        // Exposure works in stops: 1 doubles each channel, -1 halves it, and 0 gives a gain of 1.
        float gain = (float) Math.pow(2.0, exposure);
        float[] c = new float[3];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            c[0] = ((p >> 16) & 0xff) / 255f;
            c[1] = ((p >> 8) & 0xff) / 255f;
            c[2] = (p & 0xff) / 255f;
            for (int k = 0; k < 3; k++) {
                // With exposure 0, brightness 0 and contrast 2, a channel of 0.75 becomes (0.75 -
                // 0.5) * 2 + 0.5 = 1.0, while 0.5 stays where it is.
                c[k] = (c[k] * gain + brightness - 0.5f) * contrast + 0.5f;
            }
            float lum = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
            // Only the tone used for the shift is clamped; lum itself may lie outside 0..1 and
            // still anchors saturation.
            float tone = Math.max(0f, Math.min(1f, lum));
            // highlights act on the bright end, shadows on the dark end
            float shift = highlights * 0.5f * tone * tone + shadows * 0.5f * (1f - tone) * (1f - tone);
            for (int k = 0; k < 3; k++) {
                // Saturation 0 collapses the colour to its luminance and 1 keeps it; the same
                // shift goes onto all three channels, so highlights 1 at tone 1 brightens each by
                // 0.5.
                c[k] = lum + (c[k] - lum) * saturation + shift;
            }
            // Warmth moves red and blue in opposite directions and leaves green as it is.
            c[0] += temperature;
            c[2] -= temperature;
            px[i] = (p & 0xff000000) | (clamp(c[0]) << 16) | (clamp(c[1]) << 8) | clamp(c[2]);
        }
        out.copyFrom(px);
    }

    private static int clamp(float v) {
        // Rounds to the nearest step: 0.5 maps to 128, and anything above 1 maps to 255.
        return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }

    public void destroy() {
    }
}
