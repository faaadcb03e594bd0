/*
 * Draws a blurred, scaled-down copy of another view under a tinted overlay, lined up with that
 * view's position on screen. onDraw draws the target view into a small bitmap whose size is the
 * target size divided by the downsample factor. It blurs that bitmap with a RenderScript intrinsic
 * and stretches the result back to full size. The RenderScript context and blur script are set up
 * in onAttachedToWindow and released in onDetachedFromWindow. While they are null, onDraw paints
 * only the overlay color. setDownSampleFactor marks the cached bitmap dirty so the next draw
 * resizes it.
 */
package app.ui.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import app.ui.StyleableAttrs;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;

public class BlurView extends View {
    public View blurredView;
    public float blurRadius;
    public float downSampleFactor;
    public int overlayColor;
    /**
     * Last target size in pixels seen by onDraw; a change in either value forces the small bitmap
     * to be resized.
     */
    public float viewWidth;
    public float viewHeight;

    /**
     * Set when the downsample factor changes, so the next onDraw recomputes the bitmap size even
     * if the target size is unchanged.
     */
    public boolean dirty;
    /**
     * Downsampled snapshot of the target view, drawn through blurCanvas, whose scale maps
     * full-size coordinates onto it.
     */
    public Bitmap blurBitmap;
    public Canvas blurCanvas;
    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurScript;

    /**
     * Reads attributes with no attribute set, so the values come from the theme where it sets them
     * and from the resource defaults otherwise.
     */
    public BlurView(Context context) {
        super(context, null);
        readAttributes(context, null);
        readAttributes(context, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0) {
            int newViewWidth = blurredView.getWidth();
            int newViewHeight = blurredView.getHeight();

            // if either of the bitmap or blurcanvas does not match the new dimension, create new
            if(blurBitmap == null || blurCanvas == null || dirty
                    || viewWidth != newViewWidth || viewHeight != newViewHeight) {
                dirty = false;

                // Example: a 1080x1920 target with factor 8 gives a 135x240 bitmap, and the canvas
                // scale of 1/8 lets the target draw itself into it at that size.
                viewWidth = newViewWidth;
                viewHeight = newViewHeight;

                // downsample factor to optimize performance
                int scaledWidth = (int) (viewWidth / downSampleFactor);
                int scaledHeight = (int) (viewHeight / downSampleFactor);
                // Clamped to one pixel so that a factor larger than the target size still gives a
                // valid size, because createBitmap rejects zero dimensions.
                if (scaledWidth < 1) {
                    scaledWidth = 1;
                }
                if (scaledHeight < 1) {
                    scaledHeight = 1;
                }

                // The existing bitmap and canvas are kept when the recomputed scaled size still
                // matches them.
                boolean reCreateBitmap = true;
                if(blurBitmap != null && blurCanvas != null) {
                    if(blurBitmap.getWidth() == scaledWidth && blurBitmap.getHeight() == scaledHeight) {
                        reCreateBitmap = false;
                    }
                }

                if(reCreateBitmap) {
                    blurBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

                    blurCanvas = new Canvas(blurBitmap);
                    // Drawing through this scale shrinks full-size coordinates by the factor, so
                    // the whole target fits the small bitmap.
                    blurCanvas.scale(1f / downSampleFactor, 1f / downSampleFactor);
                }
            }
        }

        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0
                                    && blurBitmap != null && blurCanvas != null) {

            // now redraw the blurred bitmap
            if (blurredView.getBackground() != null
                        && blurredView.getBackground() instanceof ColorDrawable) {
                // Filling first clears the previous frame and starts the snapshot from the
                // target's solid background color, or from transparency for any other background,
                // before the target draws itself.
                blurBitmap.eraseColor(((ColorDrawable) blurredView.getBackground()).getColor());
            } else {
                blurBitmap.eraseColor(Color.TRANSPARENT);
            }
            blurredView.draw(blurCanvas);

            Bitmap finalBlurBitmap;
            // blur into a new bitmap; nothing is drawn when RenderScript is unavailable
            if (renderScript != null && blurScript != null && blurBitmap != null
                    && blurBitmap.getWidth() > 0 && blurBitmap.getHeight() > 0) {
                // The radius is passed unchanged to the intrinsic, which accepts values above 0 up
                // to 25.
                blurScript.setRadius(blurRadius);
                // The blur writes into a fresh bitmap of the same size and config, so blurBitmap
                // stays the unblurred snapshot.
                finalBlurBitmap = Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), blurBitmap.getConfig());

                final Allocation input = Allocation.createFromBitmap(renderScript, blurBitmap);
                final Allocation output = Allocation.createFromBitmap(renderScript, finalBlurBitmap);

                blurScript.setInput(input);
                blurScript.forEach(output);
                output.copyTo(finalBlurBitmap);

                // The allocations are released every frame; only the two bitmaps outlive this
                // block.
                input.destroy();
                output.destroy();
            } else {
                finalBlurBitmap = null;
            }
            if (finalBlurBitmap != null) {
                canvas.save();
                final int[] location = new int[2];
                // The difference in screen position moves drawing to where the target sits: a
                // target at (0,100) and this view at (0,300) give a shift of (0,-200).
                blurredView.getLocationOnScreen(location);
                final int[] selfLocation = new int[2];
                getLocationOnScreen(selfLocation);

                // translate to the position of the blurred rootview
                canvas.translate(location[0] - selfLocation[0],
                                location[1] - selfLocation[1]);

                // scale to size of the blurred rootview
                final float scale = (float) blurredView.getWidth() / (float) finalBlurBitmap.getWidth();
                // Separate x and y factors undo the downsampling even when integer truncation made
                // it uneven; in the example above, 1080/135 and 1920/240 both give 8.
                final float scaleHeight = (float) blurredView.getHeight() / (float) finalBlurBitmap.getHeight();

                canvas.scale(scale, scaleHeight);

                canvas.drawBitmap(finalBlurBitmap,0,0,null);

                // Restoring drops the translate and scale, so the overlay below fills this view's
                // own bounds.
                canvas.restore();
            }
        }

        // The overlay is painted on every draw, including when there is no target or no blur.
        canvas.drawColor(overlayColor);
    }

    /**
     * Indices 0, 1 and 2 of the styleable array are read as blur radius, downsample factor and
     * overlay color, each falling back to the resource default loaded just before. A factor of 0
     * or less makes setDownSampleFactor throw.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        final Resources resources = getResources();
        blurRadius = resources.getInteger(R.integer.default_blur_radius);
        downSampleFactor = resources.getInteger(R.integer.default_downsample_factor);
        overlayColor = resources.getColor(R.color.default_overlay_color);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.BlurView);

        setBlurRadius(a.getFloat(0, blurRadius));
        setDownSampleFactor(a.getFloat(1, downSampleFactor));
        setOverlayColor(a.getColor(2, overlayColor));

        a.recycle();
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getDownSampleFactor() {
        return downSampleFactor;
    }

    public int getOverLayColor() {
        return overlayColor;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A script left from an earlier attach is destroyed before the context is fetched again
        // from the application.
        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }

        // renderScript
        if (getContext().getApplicationContext() instanceof ThisApplication) {
            // Only an application of type ThisApplication supplies a context; otherwise both
            // fields stay null and onDraw skips the blur. U8_4 matches the four bytes per pixel of
            // the ARGB_8888 bitmaps.
            renderScript = ((ThisApplication) getContext().getApplicationContext()).getRenderScript();
        }

        // blurScript
        if (renderScript != null) blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    /**
     * The target is used from the next onDraw on; this setter does not request a redraw itself.
     */
    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    /**
     * A new factor sets dirty, and setting the same value again leaves the cached bitmap
     * untouched.
     */
    public void setDownSampleFactor(float downSampleFactor) {
        if (downSampleFactor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }
        if (this.downSampleFactor != downSampleFactor) {
            this.downSampleFactor = downSampleFactor;
            dirty = true;
        }
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }
}
