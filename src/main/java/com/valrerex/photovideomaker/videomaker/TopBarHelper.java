package com.valrerex.photovideomaker.videomaker;

import android.view.View;
import android.widget.TextView;

/** The screens' top bar (layout top_bar_edit): a back button and an action button with their texts, a title and an extra button. */
public class TopBarHelper {
    public View backButton;
    public TextView backText;
    public TextView titleView;
    public View actionButton;
    public TextView actionText;
    public View extraButton;

    public TopBarHelper(View bar) {
        backButton = bar.findViewById(R.id.back_button);
        backText = bar.findViewById(R.id.back_text);
        titleView = bar.findViewById(R.id.title_view);
        actionButton = bar.findViewById(R.id.action_button);
        actionText = bar.findViewById(R.id.action_text);
        extraButton = bar.findViewById(R.id.extra_button);
    }
}
