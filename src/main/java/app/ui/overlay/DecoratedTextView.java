/*
 * Text view that adds a background behind each line, a hard-edged offset shadow and an outline
 * stroke around its text. Setters only store the decoration values. onDraw paints the background
 * rectangles first, then a shadow copy of the layout, then the normal text through super.onDraw,
 * then the layout again in stroke style. These extra passes place the layout at the view's
 * vertical center with its left edge at 0. Shadow offset and stroke width grow with the ratio of
 * the current text size to the size recorded by setTextSize.
 */
package app.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class DecoratedTextView extends AppCompatTextView {
	public Paint backgroundPaint;
	public int defaultBackgroundColor;
	/**
	 * Null means the decoration is off: the shadow needs all three of its values, and the stroke
	 * needs both color and width.
	 */
	public Integer shadowColor = null;
	public Float shadowDx = null;
	public Float shadowDy = null;
	public Integer textBackgroundColor = null;
	public Float textBackgroundPadding = null;
	public Integer strokeColor = null;
	public Float strokeWidth = null;
	public float baseTextSize;


	public DecoratedTextView(Context context) {
		super(context, null);
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setDither(true);
		// Kept so the background paint can be returned to its starting color after each background
		// pass.
		defaultBackgroundColor = backgroundPaint.getColor();
		getPaint().setAntiAlias(true);
		getPaint().setDither(true);
		baseTextSize = getTextSize();
	}

	public void setShadow(float radius, float dx, float dy, int color) {
		// A zero radius stores a hard shadow that onDraw draws by hand; any other radius hands the
		// shadow to the platform shadow layer instead.
		if (radius == 0.0f) {
			shadowDx = dx;
			shadowDy = dy;
			shadowColor = color;
		} else {
			setShadowLayer(radius, dx, dy, color);
		}
	}

	public void setStroke(int color, float width) {
		strokeColor = color;
		strokeWidth = width;
	}

	public int getTextBackgroundColor() {
		return textBackgroundColor != null ? textBackgroundColor : 0;
	}

	public float getTextBackgroundExtraOutsideLength() {
		return textBackgroundPadding != null ? textBackgroundPadding : 0f;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Ratio of the current text size to the pixel size last set through setTextSize (the
		// initial size before that); it scales the shadow offset and the stroke width.
		final float scale = getTextSize() / baseTextSize;
		final Layout layout = getLayout();
		if (layout != null && getText() != null && getText().length() > 0) {
			final TextPaint paint = layout.getPaint();
			final float totalTextHeight = layout.getHeight();
			// Centers the layout vertically: a 200px-tall view with a 120px layout gives a top of
			// 40.
			final float totalTextTop = getHeight() / 2.0f - totalTextHeight / 2.0f;

			// text background
			if (textBackgroundColor != null) {
				final float extraSpacing = getLineSpacingExtra();
				final int lines = layout.getLineCount();
				backgroundPaint.setColor(textBackgroundColor);
				canvas.save();
				canvas.translate(0, totalTextTop);
				for (int i = 0; i < lines; i++) {
					final float rectLeft = layout.getLineLeft(i);
					final float rectRight = layout.getLineRight(i);;
					float rectTop = layout.getLineTop(i);
					float rectBottom = layout.getLineBottom(i);
					// The bottoms of all lines except the last include the added spacing; removing
					// it leaves a gap between line backgrounds.
					if (i != lines - 1) {
						rectBottom -= extraSpacing;
					}
					// The padding grows each rectangle on all four sides.
					if (textBackgroundPadding != null) {
						rectTop -= textBackgroundPadding;
						rectBottom += textBackgroundPadding;
						canvas.drawRect(rectLeft - textBackgroundPadding, rectTop, rectRight + textBackgroundPadding, rectBottom, backgroundPaint);
					} else {
						canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);
					}
				}
				canvas.restore();
				backgroundPaint.setColor(defaultBackgroundColor);
			}
			// outter shadow
			if ((shadowDx != null) && (shadowDy != null) && (shadowColor != null)) {
				// The layout's own paint is recolored for this pass and then restored, so the text
				// pass draws in its normal color.
				final int defaultColor = paint.getColor();
				paint.setColor(shadowColor);
				float shadowLeft = 0.0f;
				float shadowTop = totalTextTop;
				// For example, a dx of 3 at scale 1.5 shifts the copy 4.5px to the right.
				shadowLeft += shadowDx * scale;
				shadowTop += shadowDy * scale;
				canvas.save();
				canvas.translate(shadowLeft, shadowTop);
				layout.draw(canvas);
				canvas.restore();
				paint.setColor(defaultColor);
			}
			// text
			super.onDraw(canvas);

			// inner stroke
			if ((strokeColor != null) && (strokeWidth != null)) {
				// The stroke width follows the text size: a width of 4 at scale 2 draws an 8px
				// stroke.
				final float width = strokeWidth * scale;
				final int defaultColor = paint.getColor();
				final Paint.Style defaultStyle = paint.getStyle();
				final float defaultWidth = paint.getStrokeWidth();
				paint.setColor(strokeColor);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(width);
				final float totalStrokeTextTop = totalTextTop;
				final float totalStrokeTextLeft = 0;
				canvas.save();
				canvas.translate(totalStrokeTextLeft, totalStrokeTextTop);
				layout.draw(canvas);
				canvas.restore();
				// Color, style and width are restored so the next text pass fills its glyphs
				// instead of outlining them.
				paint.setColor(defaultColor);
				paint.setStyle(defaultStyle);
				paint.setStrokeWidth(defaultWidth);
			}
		} else {
			super.onDraw(canvas);
		}
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
	}

	public void setTextBackgroundColor(int color) {
		textBackgroundColor = color;
	}

	public void setTextBackgroundExtraOutsideLength(float extraOutsideLength) {
		textBackgroundPadding = extraOutsideLength;
	}

	@Override
	public void setTextSize(float size) {
		// Unlike the platform default of scaled pixels, a size given without a unit is taken as
		// pixels here.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	public void setTextSize(int unit, float size) {
		// Records the size in pixels as the base for the scale used in onDraw.
		super.setTextSize(unit, size);
		baseTextSize = getTextSize();
	}
}
