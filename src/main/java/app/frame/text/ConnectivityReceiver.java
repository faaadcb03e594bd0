/*
 * Receiver that FrameTextDialog registers while started; on a live broadcast it rebuilds the
 * location hint and shows it in the focused row.
 */
package app.frame.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {

    public final FrameTextDialog owner;

    public ConnectivityReceiver(FrameTextDialog target) {
        this.owner = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips the sticky broadcast replayed at registration, so registering alone does not
        // redraw the hint.
        if (!isInitialStickyBroadcast() && !isOrderedBroadcast()) {
            owner.createSuggestionView();
            owner.showSuggestion();
        }
    }
}
