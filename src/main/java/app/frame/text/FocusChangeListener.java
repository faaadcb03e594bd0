/*
 * Focus handler for one text row. On focus gain it records the row as the dialog's focus row,
 * shows the location hint and scrolls to the row. Once per dialog it also installs a global layout
 * listener that scrolls again when the root height changes, such as when the keyboard opens. On
 * focus loss it collapses and empties the row's suggestion holder.
 */
package app.frame.text;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class FocusChangeListener implements View.OnFocusChangeListener {

    public final FrameTextDialog owner;
    public final int index;
    public final LinearLayout layout;

    public FocusChangeListener(FrameTextDialog owner, int index, LinearLayout suggestionHolder) {
        this.owner = owner;
        this.index = index;
        this.layout = suggestionHolder;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (focused) {
            owner.focusIndex = index;
            owner.showSuggestion();
            owner.scroller.scrollToChild(owner.contentLayout.getChildAt(owner.focusIndex));
            // Baseline for the layout listener's height check; it is refreshed on each focus gain.
            owner.previousHeight = owner.rootView.getHeight();
            if (owner.layoutListener == null) {
                owner.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // previousHeight is not updated here, so once the height differs every
                        // later layout pass scrolls again until the next focus gain resets the
                        // baseline.
                        if (owner.previousHeight != owner.rootView.getHeight()) {
                            owner.scroller.scrollToChild(owner.contentLayout.getChildAt(owner.focusIndex));
                        }
                    }
                };
                owner.rootView.getViewTreeObserver().addOnGlobalLayoutListener(owner.layoutListener);
            }
        } else {
            // The collapse starts from the holder's current height; the views are removed at once
            // while the height animates down.
            owner.animateHeight(layout.getHeight(), 0, layout);
            layout.removeAllViews();
        }
    }
}
