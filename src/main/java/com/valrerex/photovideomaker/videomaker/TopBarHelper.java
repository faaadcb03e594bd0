package com.valrerex.photovideomaker.videomaker;

import android.view.View;
import android.widget.TextView;

/**
 * The top bar of a screen: a back button, a title and an action button (layout top_bar), with
 * their texts and an extra button in the editors' bar (layout top_bar_edit).
 */
public class TopBarHelper {
    public final View bar;
    public View backButton;
    public TextView backText;
    public TextView titleView;
    public View actionButton;
    public TextView actionText;
    public View extraButton;
    public View backIcon, actionIcon;

    public TopBarHelper(View bar) {
        this.bar = bar;
        backButton = find(R.id.top_bar_back, R.id.back_button);
        backText = bar.findViewById(R.id.back_text);
        titleView = find(R.id.top_bar_title, R.id.title_view);
        actionButton = find(R.id.top_bar_action, R.id.action_button);
        actionText = bar.findViewById(R.id.action_text);
        extraButton = find(R.id.top_bar_extra, R.id.extra_button);
        backIcon = bar.findViewById(R.id.back_icon);
        actionIcon = bar.findViewById(R.id.action_icon);
    }

    private <T extends View> T find(int id, int otherId) {
        T view = bar.findViewById(id);
        return view != null ? view : bar.<T>findViewById(otherId);
    }

    public void setColor(int color) {
        bar.setBackgroundColor(color);
    }

    /** Gives the bar's buttons the press effect. */
    public void setup() {
        backButton.setOnTouchListener(new TouchEffectListener());
        actionButton.setOnTouchListener(new TouchEffectListener());
        extraButton.setOnTouchListener(new TouchEffectListener());
    }
}
