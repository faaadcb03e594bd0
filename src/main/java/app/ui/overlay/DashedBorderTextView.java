/*
 * Text view that paints a two-color dashed rounded border along its edges, then draws its text on
 * top. The outer color is stroked 2dp wide and the inner color 1dp wide over the same dashed path,
 * so each dash shows a thin stripe of the inner color down its middle.
 */
package app.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatTextView;

import com.valrerex.photovideomaker.videomaker.AppUtils;

public class DashedBorderTextView extends AppCompatTextView {
    public Integer borderColor = Color.BLACK;
    public Integer innerBorderColor = Color.WHITE;

    public DashedBorderTextView(Context context) {
        super(context, null);
    }

	@Override
	public void onDraw(Canvas canvas) {
        // Setting either color to null turns the border off.
        if (borderColor != null && innerBorderColor != null) {
            // compute values
            final float rectThickness = AppUtils.dpToPx(2f, getContext());
            final float dashLength = AppUtils.dpToPx(5f, getContext());
            final float dashSpace = AppUtils.dpToPx(5f, getContext());
            // The corner radius follows the width: a 400px-wide view gets 10px corners.
            final float cornerRadius = getWidth() * 0.025f;
	        final float borderMargin = 0;
	        float top = borderMargin;
	        float left = borderMargin;
            float bottom = borderMargin;
            float right = borderMargin;
            right = getWidth() - right;
            bottom = getHeight() - bottom;

			final Paint borderPaint = new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);

			// dashed rectangle
			borderPaint.setPathEffect(new DashPathEffect(new float[] { dashLength, dashSpace }, 0));
			// The rectangle is the full view bounds, and a stroke is centered on its path, so half
			// of each stroke lies outside the view.
			final RectF rect = new RectF(left, top, right, bottom);

			// draw border color
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(rectThickness);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);

			// draw inner border color
			borderPaint.setColor(innerBorderColor);
			// The same dash effect with phase 0 keeps the inner dashes aligned with the outer
			// ones.
			borderPaint.setStrokeWidth(rectThickness / 2);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		}
        // Drawn last so the text sits over the border.
        super.onDraw(canvas);
    }
}
