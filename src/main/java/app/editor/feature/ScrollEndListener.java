/*
 * Runs a one-shot callback after a scroll settles: once added to a list, it waits for the idle
 * state, removes itself and then calls the runnable.
 */
package app.editor.feature;

import androidx.recyclerview.widget.RecyclerView;

/** Runs its runnable once the list's scroll comes to rest, then removes itself. */
public class ScrollEndListener extends RecyclerView.OnScrollListener {
    public final FeatureAdapter adapter;
    public final Runnable runnable;

    public ScrollEndListener(FeatureAdapter adapter, Runnable runnable) {
        this.adapter = adapter;
        this.runnable = runnable;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Removed before the runnable runs, so a scroll that the runnable starts can't fire it
            // again; a null runnable only removes the listener.
            recyclerView.removeOnScrollListener(this);
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
