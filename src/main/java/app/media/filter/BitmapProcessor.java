package app.media.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

/**
 * The filter steps on whole bitmaps. Each returns a new ARGB_8888 bitmap and leaves its input as
 * is. A LUT image is N*N pixels wide and N high: the cell at x = r + N * b, y = g holds the output
 * colour for the input grid point (r, g, b), read with trilinear interpolation.
 */
public class BitmapProcessor {
    public RenderScript renderScript;

    public BitmapProcessor(Context context) {
        this.renderScript = RenderScript.create(context);
    }

    public Allocation createAllocation(Bitmap lut) {
        return Allocation.createFromBitmap(renderScript, lut);
    }

    public Bitmap applyLut(Bitmap bitmap, Allocation lut) {
        int[] table = new int[lut.getBytesSize() / 4];
        lut.copyTo(table);
        int n = Math.round((float) Math.cbrt(table.length));
        int[] px = pixels(bitmap);
        float[] out = new float[3];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float r = ((p >> 16) & 0xff) * (n - 1) / 255f, g = ((p >> 8) & 0xff) * (n - 1) / 255f, b = (p & 0xff) * (n - 1) / 255f;
            int r0 = Math.min((int) r, n - 2), g0 = Math.min((int) g, n - 2), b0 = Math.min((int) b, n - 2);
            float fr = r - r0, fg = g - g0, fb = b - b0;
            out[0] = out[1] = out[2] = 0f;
            for (int corner = 0; corner < 8; corner++) {
                int dr = corner & 1, dg = (corner >> 1) & 1, db = (corner >> 2) & 1;
                float w = (dr == 1 ? fr : 1 - fr) * (dg == 1 ? fg : 1 - fg) * (db == 1 ? fb : 1 - fb);
                int c = table[(g0 + dg) * n * n + (b0 + db) * n + r0 + dr];
                out[0] += ((c >> 16) & 0xff) * w;
                out[1] += ((c >> 8) & 0xff) * w;
                out[2] += (c & 0xff) * w;
            }
            px[i] = argb(p >>> 24, out[0], out[1], out[2]);
        }
        return toBitmap(px, bitmap);
    }

    /** curves: alpha, red, green and blue tables of 256 entries each, in that order. */
    public Bitmap applyCurves(Bitmap bitmap, int[] curves) {
        int[] px = pixels(bitmap);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = (curves[p >>> 24] << 24) | (curves[256 + ((p >> 16) & 0xff)] << 16)
                    | (curves[512 + ((p >> 8) & 0xff)] << 8) | curves[768 + (p & 0xff)];
        }
        return toBitmap(px, bitmap);
    }

    /** Contrast around mid grey: 1 keeps the image, 1.2 spreads tones by 20%. */
    public Bitmap applyIntensity(Bitmap bitmap, float intensity) {
        int[] px = pixels(bitmap);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = argb(p >>> 24, (((p >> 16) & 0xff) - 128) * intensity + 128,
                    (((p >> 8) & 0xff) - 128) * intensity + 128, ((p & 0xff) - 128) * intensity + 128);
        }
        return toBitmap(px, bitmap);
    }

    /** Sharpening (unsharp mask over the 3x3 neighbourhood) by amount percent. */
    public Bitmap applyAmount(Bitmap bitmap, float amount) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = pixels(bitmap);
        int[] out = new int[px.length];
        float k = amount / 100f;
        float[] sum = new float[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                sum[0] = sum[1] = sum[2] = 0f;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int c = px[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
                        sum[0] += (c >> 16) & 0xff;
                        sum[1] += (c >> 8) & 0xff;
                        sum[2] += c & 0xff;
                    }
                }
                int p = px[y * w + x];
                float r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                out[y * w + x] = argb(p >>> 24, r + (r - sum[0] / 9f) * k, g + (g - sum[1] / 9f) * k, b + (b - sum[2] / 9f) * k);
            }
        }
        return toBitmap(out, bitmap);
    }

    /** Fades the image toward mid grey by opacity (0 keeps it, 1 gives flat grey). */
    public Bitmap applyOpacity(Bitmap bitmap, float opacity) {
        int[] px = pixels(bitmap);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = argb(p >>> 24, ((p >> 16) & 0xff) * (1 - opacity) + 128 * opacity,
                    ((p >> 8) & 0xff) * (1 - opacity) + 128 * opacity, (p & 0xff) * (1 - opacity) + 128 * opacity);
        }
        return toBitmap(px, bitmap);
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    private static Bitmap toBitmap(int[] px, Bitmap like) {
        return Bitmap.createBitmap(px, like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static int argb(int a, float r, float g, float b) {
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
