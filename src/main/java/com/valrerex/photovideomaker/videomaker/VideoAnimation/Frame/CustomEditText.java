package com.valrerex.photovideomaker.videomaker.VideoAnimation.Frame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The text field of one frame-text row in FrameTextDialog. */
public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
