/*
 * Draws a seek bar whose progress fill grows from the centre of the track toward the thumb, so
 * values on either side of the midpoint read as opposite directions. The tint-list overrides keep
 * the requested colours in the two colour fields and hand the platform a transparent tint, so the
 * parent's own progress drawing is invisible. draw() then paints the track, the centred fill and a
 * centre dot itself before letting the parent draw the thumb on top.
 */
package com.valrerex.photovideomaker.videomaker.CustomView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class TwoThumbSeekBar extends AppCompatSeekBar {
    /**
     * Track thickness in pixels: densityDpi / 160 gives the dp scale, times 2, so 2 dp; at 480 dpi
     * that is 3 × 2 = 6 px.
     */
    public int barWidth;
    public int progressBackgroundColor;
    public int progressColor;
    public Paint paint = new Paint();

    public TwoThumbSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.paint.setAntiAlias(true);
        // These go through the overrides below, so yellow becomes progressColor and gray becomes
        // progressBackgroundColor.
        setProgressTintList(ColorStateList.valueOf(Color.YELLOW));
        setProgressBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        this.barWidth = Math.round((((float) getContext().getResources().getDisplayMetrics().densityDpi) / 160.0f) * 2.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getThumb().getBounds();
        float barLeft = getPaddingLeft();
        // The track is centred vertically on the thumb, so it follows wherever the thumb drawable
        // has been laid out.
        float barTop = bounds.centerY() - this.barWidth / 2.0f;
        float barRight = getWidth() - getPaddingRight();
        float barBottom = bounds.centerY() + this.barWidth / 2.0f;
        float midX = ((barRight - barLeft) / 2.0f) + barLeft;
        float midY = ((barBottom - barTop) / 2.0f) + barTop;
        this.paint.setColor(this.progressBackgroundColor);
        canvas.drawRect(barLeft, barTop, barRight, barBottom, this.paint);
        // the progress is drawn from the middle of the bar toward the thumb
        float left;
        float right;
        // With max 100 and progress 70, 70 > 50 fills from midX right to the thumb centre.
        // Progress 30 fills from the thumb centre to midX. Exactly 50 takes the else branch with
        // an almost zero-width rectangle.
        if (((float) getProgress()) > ((float) getMax()) / 2.0f) {
            right = (float) (getThumbOffset() + bounds.centerX());
            left = midX;
        } else {
            left = (float) (getThumbOffset() + bounds.centerX());
            right = midX;
        }
        this.paint.setColor(this.progressColor);
        canvas.drawRect(left, barTop, right, barBottom, this.paint);
        // Dot of radius 1.4 × barWidth (8.4 px at 6 px) marks the zero point at the centre of the
        // track.
        canvas.drawCircle(midX, midY, ((float) this.barWidth) * 1.4f, this.paint);
        // Called last so the thumb is drawn over the custom track and fill.
        super.draw(canvas);
    }

    public void setProgressBackgroundColor(int color) {
        this.progressBackgroundColor = color;
    }

    @Override
    public void setProgressBackgroundTintList(ColorStateList colorStateList) {
        // Only the default colour is kept; per-state colours in the list are ignored.
        setProgressBackgroundColor(colorStateList.getDefaultColor());
        // Colour 0 is fully transparent, hiding the parent's track.
        super.setProgressBackgroundTintList(ColorStateList.valueOf(0));
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
    }

    @Override
    public void setProgressTintList(ColorStateList colorStateList) {
        setProgressColor(colorStateList.getDefaultColor());
        super.setProgressTintList(ColorStateList.valueOf(0));
    }
}
