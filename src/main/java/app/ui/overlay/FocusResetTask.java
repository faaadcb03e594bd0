/*
 * Runnable that flags the given FocusView for update and reapplies its current focus type.
 */
package app.ui.overlay;

public class FocusResetTask implements Runnable {
    public final FocusView view;

    public FocusResetTask(FocusView focusView) {
        view = focusView;
    }

    @Override
    public void run() {
        view.needsUpdate = true;
        view.setFocusType(view.focusType);
    }
}
