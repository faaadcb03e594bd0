/*
 * Runnable that clears the FocusView's showFocus flag and then requests a redraw.
 */
package app.ui.overlay;

public class InvalidateTask implements Runnable {
    public final FocusView view;

    public InvalidateTask(FocusView focusView) {
        view = focusView;
    }
    @Override
    public void run() {
        view.showFocus = false;
        view.invalidate();
    }
}
