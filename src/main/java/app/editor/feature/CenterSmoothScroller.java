/*
 * Scrolls so that the target row lands in the centre of the list rather than just inside its edge.
 */
package app.editor.feature;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/** Smoothly scrolls the target row to the centre of the list. */
public class CenterSmoothScroller extends LinearSmoothScroller {
    public final FeatureAdapter adapter;

    public CenterSmoothScroller(FeatureAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Returns the box centre minus the view centre and ignores snapPreference: a view at
        // 800..1000 in a 0..1000 box gives 500 - 900 = -400.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
