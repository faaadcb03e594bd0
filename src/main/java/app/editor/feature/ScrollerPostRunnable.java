/*
 * Runs the deferred setup for FeatureScroller.setItems: clears the container padding, then on a
 * further post highlights and centres the selected tab and shows the strip again.
 */
package app.editor.feature;

import android.view.View;

public class ScrollerPostRunnable implements Runnable {

    public final FeatureScroller scroller;

    public ScrollerPostRunnable(FeatureScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void run() {
        scroller.container.setPadding(0, 0, 0, 0);

        scroller.scrollView.post(new Runnable() {
            @Override
            public void run() {
                scroller.highlight(scroller.selectedIndex);
                scroller.centerItem(scroller.selectedIndex);
                scroller.scrollView.setVisibility(View.VISIBLE);
            }
        });
    }
}
