package com.valrerex.photovideomaker.videomaker.VideoAnimation.Frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** FrameTextDialog's scroller; its child 0 is the LinearLayout of rows. */
public class FocusControllableScrollView extends ScrollView {
    public FocusControllableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls so that the given row is in view. */
    public void scrollToChild(View child) {
        if (child != null) smoothScrollTo(0, child.getTop());
    }
}
