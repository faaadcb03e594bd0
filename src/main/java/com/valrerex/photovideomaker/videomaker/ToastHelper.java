/*
 * Shows a message in a TextView that is added to the given root view on the first call and reused
 * afterwards, centred in the root. Each later call replaces the text and restarts the fade, so
 * only one message is on screen at a time.
 */
package com.valrerex.photovideomaker.videomaker;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A short message shown over the bottom of a screen's root view, then faded out. */
public class ToastHelper {
    public final ViewGroup root;
    public TextView messageView;

    public ToastHelper(ViewGroup root) {
        this.root = root;
    }

    public void show(String message) {
        if (messageView == null) {
            messageView = new TextView(root.getContext());
            messageView.setBackgroundResource(R.drawable.toast_background);
            messageView.setTextColor(root.getResources().getColor(R.color.white));
            // Padding is 12dp on the sides and 6dp top and bottom, converted to pixels; at density
            // 2.0 that is 24 and 12 px.
            int pad = (int) (12 * root.getResources().getDisplayMetrics().density);
            messageView.setPadding(pad, pad / 2, pad, pad / 2);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            root.addView(messageView, params);
        }
        messageView.setText(message);
        // Cancelling the running fade first means a message shown during a fade starts again at
        // full opacity instead of carrying on to vanish.
        messageView.animate().cancel();
        messageView.setAlpha(1f);
        // The message stays fully visible for 1.5 s and then fades over 0.3 s. The view stays in
        // the layout at alpha 0 for the next call.
        messageView.animate().alpha(0f).setStartDelay(1500).setDuration(300).start();
    }
}
