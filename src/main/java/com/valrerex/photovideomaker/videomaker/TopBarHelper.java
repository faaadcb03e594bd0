package com.valrerex.photovideomaker.videomaker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The top bar of a screen (layout top_bar): a back button, a title and an action button. */
public class TopBarHelper {
    public final ViewGroup bar;
    public final View backButton;
    public final View actionButton;
    public final TextView titleView;

    public TopBarHelper(ViewGroup bar) {
        this.bar = bar;
        backButton = bar.findViewById(R.id.top_bar_back);
        actionButton = bar.findViewById(R.id.top_bar_action);
        titleView = bar.findViewById(R.id.top_bar_title);
    }

    public void setColor(int color) {
        bar.setBackgroundColor(color);
    }
}
