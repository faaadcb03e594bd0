/*
 * Renders a two-image transition inside a FrameView. setImages binds this effect to the view and
 * resets progress, and setProgress stores the new value and invalidates. FrameView.onDraw then
 * calls draw with the view size once both bitmaps are set. draw clamps progress, derives a unit
 * direction, clears to black, resets the shared Paint, and picks a drawing by effectId. Most
 * effects draw one image whole and the other clipped, shifted, scaled or rotated over it. The
 * helpers share one Matrix, Camera, Path and Paint, which draw resets at the start of every frame.
 * Ids with no case fall to fade.
 */
package com.valrerex.photovideomaker.videomaker.engine.transition.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One transition from the current image to the next, by the effect ids of EffectCategory (fade 0,
 * move 1, skew 2, twist 3, flip 4, rotate 5, colors 6, heart 7, twins 8, midst 9, wave 10, arrow 11,
 * grid 12, pixel 13, flash 14, slice 15, shutter 16, devour 17, split 18, jigsaw 19, window 20,
 * wink 21, harmony 22, curtain 23, holography 24, surge 25, sideways 27, chroma 28, kernel 29,
 * bubble 30, bloom 31, rhyme 32, none -5000000). Direction: 1 right, 2 left, 3 bottom, 4 top.
 * Progress 0 shows the current image, 1 the next.
 */
public class TransitionEffect {
    public ViewGroup container;
    /**
     * Must be a FrameView, because setImages casts it.
     */
    public ImageView imageView;
    public boolean disablesMotion;
    public final int effectId, direction;
    /**
     * Both must be non-null before FrameView hands drawing to this effect.
     */
    private Bitmap current, next;
    /**
     * Stored unclamped; draw clamps it to 0..1.
     */
    private float progress;
    /**
     * Effects change alpha, colour filter, xfermode and filtering, so draw resets the first three
     * every frame.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();
    private final Matrix rotation = new Matrix();
    private final Path path = new Path();
    /**
     * Set at the start of draw so the helpers can read the view size.
     */
    private int w, h;

    public TransitionEffect(ViewGroup container, ImageView imageView, int effectId, int direction) {
        this.container = container;
        this.imageView = imageView;
        this.effectId = effectId;
        // Direction 0 is treated as 1 (right).
        this.direction = direction == 0 ? 1 : direction;
        // Transitions that move whole images keep the layer still while they run.
        disablesMotion = effectId == 1 || effectId == 4 || effectId == 5 || effectId == 27;
    }

    public void setImages(Bitmap current, Bitmap next, int index) {
        this.current = current;
        this.next = next;
        // Progress restarts at 0. The view is then cast to FrameView and pointed at this effect,
        // so a plain ImageView would throw ClassCastException.
        progress = 0f;
        ((FrameView) imageView).effect = this;
        imageView.invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The invalidate leads to FrameView.onDraw, which calls draw with the new progress.
        imageView.invalidate();
    }

    /** Draws the image centre-cropped to the view. */
    private void image(Canvas c, Bitmap bitmap) {
        // Taking the larger ratio makes the image cover the view. A 1000x500 bitmap in a 500x500
        // view gets scale max(0.5, 1) = 1 and is shifted (500 - 1000) / 2 = -250 on x, cropping
        // both sides.
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        c.drawBitmap(bitmap, matrix, paint);
    }

    private void clipped(Canvas c, Bitmap bitmap, Path clip) {
        // save/restore keeps the clip from limiting anything drawn afterwards.
        c.save();
        c.clipPath(clip);
        image(c, bitmap);
        c.restore();
    }

    private void part(Canvas c, Bitmap bitmap, float left, float top, float right, float bottom, float dx, float dy) {
        c.save();
        // The translate happens before the clip, so the clip rectangle moves with the image and
        // the cut piece slides as one unit.
        c.translate(dx, dy);
        c.clipRect(left, top, right, bottom);
        image(c, bitmap);
        c.restore();
    }

    private void rotated3d(Canvas c, Bitmap bitmap, float angleX, float angleY, float pivotX, float pivotY, float dx) {
        // Camera rotates about the origin. Its own save/restore leaves it unrotated for the next
        // call.
        camera.save();
        camera.rotateX(angleX);
        camera.rotateY(angleY);
        rotation.reset();
        camera.getMatrix(rotation);
        camera.restore();
        // The pre/post translates move the rotation pivot to (pivotX, pivotY), and dx then shifts
        // the rotated image sideways.
        rotation.preTranslate(-pivotX, -pivotY);
        rotation.postTranslate(pivotX + dx, pivotY);
        c.save();
        c.concat(rotation);
        image(c, bitmap);
        c.restore();
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    void draw(Canvas c, int width, int height) {
        w = width;
        h = height;
        float p = clamp(progress);
        // Unit vector of the direction: 1 gives (1, 0), 2 gives (-1, 0), 3 gives (0, 1), 4 gives
        // (0, -1).
        int dx = direction == 1 ? 1 : direction == 2 ? -1 : 0;
        int dy = direction == 3 ? 1 : direction == 4 ? -1 : 0;
        // Half the diagonal reaches the corners, so shapes sized from diag cover the whole view at
        // full progress.
        float cx = w / 2f, cy = h / 2f, diag = (float) Math.hypot(w, h);
        path.reset();
        // Black fills any area that neither image covers.
        c.drawColor(Color.BLACK);
        paint.setAlpha(255);
        paint.setColorFilter(null);
        paint.setXfermode(null);
        switch (effectId) {
            case 1: // move
                // Both images slide together. With direction 1 and w = 1000 at p = 0.5, current
                // sits at +500 and next at -500, each half visible.
                part(c, current, 0, 0, w, h, dx * p * w, dy * p * h);
                part(c, next, 0, 0, w, h, dx * (p - 1) * w, dy * (p - 1) * h);
                break;
            case 2: // skew
                image(c, next);
                c.save();
                c.translate(cx + dx * p * w / 2, cy + dy * p * h / 2);
                c.skew(dx != 0 ? p : 0, dy != 0 ? p : 0);
                c.translate(-cx, -cy);
                image(c, current);
                c.restore();
                break;
            case 3: // twist
                image(c, next);
                c.save();
                c.rotate(p * 360, cx, cy);
                c.scale(1 - p, 1 - p, cx, cy);
                image(c, current);
                c.restore();
                break;
            case 4: // flip
                // The first half turns current from 0 to 90 degrees, the second turns next from
                // -90 back to 0. At p = 0.75 next is at -45, and at p = 0.5 the image is edge-on
                // when the two swap.
                float angle = p < 0.5f ? p * 180 : (p - 1) * 180;
                Bitmap face = p < 0.5f ? current : next;
                // Vertical directions rotate about the X axis and horizontal ones about the Y
                // axis, signed by the direction.
                rotated3d(c, face, dy != 0 ? angle * dy : 0, dx != 0 ? angle * dx : 0, cx, cy, 0);
                break;
            case 5: // rotate about a corner
                image(c, next);
                c.save();
                // The pivot is a corner picked by direction: 1 and 4 use (0, h), 2 uses (w, h), 3
                // uses (w, 0). Directions 1 and 3 turn +90 degrees, 2 and 4 turn -90.
                float px = direction == 1 || direction == 4 ? 0 : w, py = direction == 3 ? 0 : h;
                c.rotate((direction == 2 || direction == 4 ? -90 : 90) * p, px, py);
                image(c, current);
                c.restore();
                break;
            case 6: // colors
            case 14: // flash
                int[] colors = {Color.WHITE, 0xFFE91E63, 0xFF2196F3, 0xFF4CAF50, 0xFFFFC107};
                // colors picks an entry by direction % 5, so direction 1 takes index 1. Flash
                // always uses white.
                int color = effectId == 14 ? Color.WHITE : colors[direction % colors.length];
                image(c, p < 0.5f ? current : next);
                // The colour's alpha rises to full at p = 0.5 and falls back, hiding the swap of
                // images at that point. At p = 0.25 the alpha is 127, shifted into the top byte.
                c.drawColor((color & 0xFFFFFF) | ((int) (255 * (p < 0.5f ? p * 2 : (1 - p) * 2)) << 24));
                break;
            case 7: // heart
                image(c, current);
                float s = p * diag * 0.9f;
                path.moveTo(cx, cy + s * 0.35f);
                path.cubicTo(cx - s * 0.9f, cy - s * 0.2f, cx - s * 0.35f, cy - s * 0.75f, cx, cy - s * 0.3f);
                path.cubicTo(cx + s * 0.35f, cy - s * 0.75f, cx + s * 0.9f, cy - s * 0.2f, cx, cy + s * 0.35f);
                clipped(c, next, path);
                break;
            case 8: // twins: the halves slide apart sideways
                image(c, next);
                part(c, current, 0, 0, w, cy, -p * w, 0);
                part(c, current, 0, cy, w, h, p * w, 0);
                break;
            case 9: // midst
                image(c, current);
                // The band opens from the centre line. With h = 800 at p = 0.5, it spans y 200 to
                // 600.
                path.addRect(0, cy * (1 - p), w, cy * (1 + p), Path.Direction.CW);
                clipped(c, next, path);
                break;
            case 10: // wave
                image(c, current);
                // The edge runs from -amp to w + amp, so the wave starts and ends fully off
                // screen. With w = 1000 it goes from -80 at p = 0 to 1080 at p = 1.
                float amp = w * 0.08f, edge = p * (w + 2 * amp) - amp;
                path.moveTo(0, 0);
                // The edge makes two sine periods down the height, and its phase shifts with p.
                for (int y = 0; y <= h; y += 8) path.lineTo(edge + amp * (float) Math.sin(y * 4 * Math.PI / h + p * 6), y);
                path.lineTo(0, h);
                path.close();
                clipped(c, next, path);
                break;
            case 11: // arrow
                image(c, current);
                // The tip travels to w + head, so at p = 1 the arrow's base reaches w and the body
                // covers the view.
                float head = w * 0.3f, tip = p * (w + head);
                path.moveTo(0, 0);
                path.lineTo(tip - head, 0);
                path.lineTo(tip, cy);
                path.lineTo(tip - head, h);
                path.lineTo(0, h);
                path.close();
                clipped(c, next, path);
                break;
            case 12: // grid
            case 19: // jigsaw
                image(c, current);
                int n = effectId == 12 ? 4 : 5;
                for (int i = 0; i < n; i++) {
                    for (int j = 0; j < n; j++) {
                        float l = (float) w * i / n, t = (float) h * j / n, r = (float) w * (i + 1) / n, b = (float) h * (j + 1) / n;
                        if (effectId == 19) {
                            // Rank (index * 7) mod 25 is a permutation of 0..24, because 7 and 25
                            // share no factor. Each tile shows once its rank is below p * 25. Tile
                            // i = 0, j = 1 has rank 7 and appears after p = 0.28.
                            if ((i * n + j) * 7 % (n * n) >= p * n * n) continue;
                            path.addRect(l, t, r, b, Path.Direction.CW);
                        } else {
                            // Tiles open in columns or rows along the direction.
                            int order = direction == 1 ? i : direction == 2 ? n - 1 - i : direction == 3 ? j : n - 1 - j;
                            // Each order starts 0.5 / n later, and q grows to 0.5, which is a full
                            // tile. With n = 4, order 3 starts at p = 0.375 and fills at p =
                            // 0.875.
                            float q = clamp((p - order * 0.5f / n) * 2f) / 2f;
                            float mx = (l + r) / 2, my = (t + b) / 2;
                            path.addRect(mx - (r - l) * q, my - (b - t) * q, mx + (r - l) * q, my + (b - t) * q, Path.Direction.CW);
                        }
                    }
                }
                clipped(c, next, path);
                break;
            case 13: // pixel
                float coarse = p < 0.5f ? p * 2 : (1 - p) * 2;
                // Block size goes from 1 up to min(w, h) / 12 + 1 at p = 0.5. For min 720 that is
                // 61, so a 1080-pixel-wide bitmap shrinks to 17 pixels wide.
                int block = 1 + (int) (Math.min(w, h) / 12f * coarse);
                Bitmap source = p < 0.5f ? current : next;
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / block), Math.max(1, source.getHeight() / block), false);
                // Filtering is off while drawing the small bitmap, so it enlarges as hard blocks.
                // It is turned back on for later effects.
                paint.setFilterBitmap(false);
                image(c, small);
                paint.setFilterBitmap(true);
                // createScaledBitmap returns the source itself when the size is unchanged (block
                // 1), so only a new bitmap is recycled.
                if (small != source) small.recycle();
                break;
            case 15: // slice: strips drop in one after another
                image(c, current);
                for (int k = 0; k < 6; k++) {
                    // Strip k starts at p = 0.1k and takes half the progress to arrive, so strip 5
                    // moves from p = 0.5 to 1.0.
                    float q = clamp((p - k * 0.1f) / 0.5f);
                    part(c, next, (float) w * k / 6, 0, (float) w * (k + 1) / 6, h * q, 0, -(1 - q) * h);
                }
                break;
            case 16: // shutter
                image(c, current);
                float stripe = h / 8f;
                // Each of the eight stripes fills downward from its top edge as p grows.
                for (int k = 0; k < 8; k++) path.addRect(0, k * stripe, w, k * stripe + p * stripe, Path.Direction.CW);
                clipped(c, next, path);
                break;
            case 17: // devour: the image shrinks into its centre
            case 29: // kernel: the next grows from the centre
                image(c, effectId == 17 ? next : current);
                // A radius of diag / 2 covers the corners, so devour starts with current fully
                // shown and kernel ends with next fully shown.
                path.addCircle(cx, cy, (effectId == 17 ? 1 - p : p) * diag / 2, Path.Direction.CW);
                clipped(c, effectId == 17 ? current : next, path);
                break;
            case 18: // split: the halves part to the sides
                image(c, next);
                part(c, current, 0, 0, cx, h, -p * cx, 0);
                part(c, current, cx, 0, w, h, p * cx, 0);
                break;
            case 20: // window: two casements swing open
                image(c, next);
                c.save();
                // Each half is narrowed toward its outer edge, and its height shrinks to 80% at p
                // = 1.
                c.scale(1 - p, 1 - 0.2f * p, 0, cy);
                part(c, current, 0, 0, cx, h, 0, 0);
                c.restore();
                c.save();
                c.scale(1 - p, 1 - 0.2f * p, w, cy);
                part(c, current, cx, 0, w, h, 0, 0);
                c.restore();
                break;
            case 21: // wink: an eye closes on one image and opens on the next
                // open falls from 1 to 0, then rises again. At p = 0.5 only black shows, and the
                // image swaps there.
                float open = p < 0.5f ? 1 - p * 2 : p * 2 - 1;
                path.addRect(0, cy * (1 - open), w, cy * (1 + open), Path.Direction.CW);
                clipped(c, p < 0.5f ? current : next, path);
                break;
            case 22: // harmony
                c.save();
                // current zooms up to 1.2x while fading out, and next zooms down from 1.2x while
                // fading in.
                c.scale(1 + 0.2f * p, 1 + 0.2f * p, cx, cy);
                paint.setAlpha((int) (255 * (1 - p)));
                image(c, current);
                c.restore();
                c.save();
                c.scale(1.2f - 0.2f * p, 1.2f - 0.2f * p, cx, cy);
                paint.setAlpha((int) (255 * p));
                image(c, next);
                c.restore();
                break;
            case 23: // curtain: the halves gather to the sides
                image(c, next);
                c.save();
                c.scale(1 - p, 1, 0, cy);
                part(c, current, 0, 0, cx, h, 0, 0);
                c.restore();
                c.save();
                c.scale(1 - p, 1, w, cy);
                part(c, current, cx, 0, w, h, 0, 0);
                c.restore();
                break;
            case 24: // holography: the next comes in as shifted scan lines
                paint.setAlpha((int) (255 * (1 - p)));
                image(c, current);
                paint.setAlpha((int) (255 * p));
                for (int y = 0, k = 0; y < h; y += 6, k++) {
                    // The paint alpha set above still applies here. Six-pixel lines alternate
                    // between shifts of +30% and -30% of the width, and these shrink to 0 at p =
                    // 1.
                    part(c, next, 0, y, w, y + 6, (k % 2 == 0 ? 1 : -1) * (1 - p) * w * 0.3f, 0);
                }
                break;
            case 25: // surge: the next rises from the bottom
                image(c, current);
                c.save();
                // next grows from the bottom centre, from nothing to full size.
                c.scale(p, p, cx, h);
                image(c, next);
                c.restore();
                break;
            case 27: // sideways: a turning cube
                // current turns about its right edge while sliding left, and next turns in about
                // its left edge from the right, like two faces of a cube.
                rotated3d(c, current, 0, -p * 90, w, cy, -p * w);
                rotated3d(c, next, 0, (1 - p) * 90, 0, cy, (1 - p) * w);
                break;
            case 28: // chroma: the colour channels of the next converge
                paint.setAlpha((int) (255 * (1 - p)));
                image(c, current);
                // The offscreen layer starts transparent, so the ADD passes sum only the three
                // channel copies before restore composites them over current.
                c.saveLayer(0, 0, w, h, null);
                paint.setAlpha((int) (255 * p));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                int[] channels = {0xFF0000, 0x00FF00, 0x0000FF};
                for (int k = 0; k < 3; k++) {
                    // Each pass keeps one channel of next. Aligned at p = 1, the three sum back to
                    // the full image.
                    paint.setColorFilter(new LightingColorFilter(channels[k], 0));
                    c.save();
                    // Offsets are -8%, 0 and +8% of the width, scaled by 1 - p.
                    c.translate((k - 1) * (1 - p) * w * 0.08f, 0);
                    image(c, next);
                    c.restore();
                }
                c.restore();
                break;
            case 30: // bubble
                image(c, current);
                float[][] centres = {{0.2f, 0.3f}, {0.7f, 0.2f}, {0.5f, 0.6f}, {0.15f, 0.8f}, {0.85f, 0.75f}};
                // Five fixed centres, as fractions of the view. Each circle grows to 0.45 of the
                // diagonal, so together they cover the view.
                for (float[] centre : centres) path.addCircle(centre[0] * w, centre[1] * h, p * diag * 0.45f, Path.Direction.CW);
                clipped(c, next, path);
                break;
            case 31: // bloom: a glow hides the change
                // The added glow peaks at p = 0.5, where the images swap.
                int glow = (int) (255 * (p < 0.5f ? p * 2 : (1 - p) * 2)) & 0xFF;
                paint.setColorFilter(new LightingColorFilter(0xFFFFFF, Color.rgb(glow, glow, glow)));
                image(c, p < 0.5f ? current : next);
                break;
            case 32: // rhyme: diagonal bands widen
                image(c, current);
                // Each band is a parallelogram leaning 45 degrees (its foot is shifted h to the
                // left). k runs from -6 to 11 so the leaning bands span the full width. At p = 1
                // the bands are band wide and touch each other.
                float band = diag / 6;
                for (int k = -6; k < 12; k++) {
                    float x0 = k * band;
                    path.moveTo(x0, 0);
                    path.lineTo(x0 + band * p, 0);
                    path.lineTo(x0 + band * p - h, h);
                    path.lineTo(x0 - h, h);
                    path.close();
                }
                clipped(c, next, path);
                break;
            case -5000000: // none: a plain cut at the end
                // current stays until p reaches exactly 1, then it cuts to next.
                image(c, p < 1f ? current : next);
                break;
            default: // fade
                // next is drawn fully, and current fades out over it.
                image(c, next);
                paint.setAlpha((int) (255 * (1 - p)));
                image(c, current);
        }
    }

    /** The view in the motion layer that draws the running transition. */
    public static class FrameView extends ImageView {
        /**
         * Set by setImages. It stays null until the first pair of images arrives.
         */
        TransitionEffect effect;

        public FrameView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
        }

        /** Re-added for each image, it takes the layer's size at once, so the very next capture shows it. */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // A newly attached view has not been laid out, so it takes its parent's size at once.
            // The parent must be a View.
            android.view.View layer = (android.view.View) getParent();
            layout(0, 0, layer.getWidth(), layer.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Until both bitmaps and a size exist, the view draws as a normal ImageView.
            if (effect == null || effect.current == null || effect.next == null || getWidth() == 0) {
                super.onDraw(canvas);
            } else {
                effect.draw(canvas, getWidth(), getHeight());
            }
        }
    }
}
