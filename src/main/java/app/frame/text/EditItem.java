/*
 * Mutable settings record for one editable text that FrameTextDialog and its helpers read. The
 * constructor sets boxed fields to null and gives lines and style the value 1, visibility true and
 * the flags false.
 */
package app.frame.text;

import android.graphics.PointF;
import android.graphics.RectF;

public class EditItem {
    public static int counter;
    public String text;
    public String tag;
    public boolean isTextFixed;
    /**
     * Limit used by TextChangeWatcher; the constructor leaves it at 0, so any non-empty text
     * exceeds it until a caller sets it.
     */
    public int maxLength;
    public boolean isVisible;
    public Integer gravity;
    public Float alpha;
    public int lines;
    public Float size;
    public Integer color;
    public Integer padding;
    public Float margin;
    public Integer inset;
    public PointF origin;
    public int weight;
    public Integer width;
    public float scale;
    public Float radius;
    public int style;
    public boolean isSelected;
    /**
     * When isTextFixed is false, this makes the dialog tag the row as a location row, which gets
     * the location hint.
     */
    public boolean isLocation;
    public RectF bounds;
    public int rotation;

    public EditItem() {
        isLocation = false;
        isTextFixed = false;
        isVisible = true;
        tag = null;
        gravity = null;
        alpha = null;
        lines = 1;
        size = null;
        color = null;
        padding = null;
        margin = null;
        inset = null;
        origin = null;
        radius = null;
        style = 1;
        isSelected = false;
    }
}
