package app.ui;

import com.valrerex.photovideomaker.videomaker.R;

/** Attribute sets of the app's custom views. */
public class StyleableAttrs {
    /** blur radius (float), downsample factor (float), overlay colour (color), in this order. */
    public static final int[] BlurView = R.styleable.BlurView;
}
