/*
 * Sets a vertical gradient shader on the text paint, spanning one text size down from startY. The
 * colours are spaced evenly and clamp beyond both ends.
 */
package app.ui.text;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/** Paints a text with a vertical colour gradient. */
public class TextStyler {
    public static void applyGradient(TextView textView, int[] colors, int startY) {
        float height = textView.getTextSize();
        textView.getPaint().setShader(new LinearGradient(0, startY, 0, startY + height, colors, null, Shader.TileMode.CLAMP));
    }
}
