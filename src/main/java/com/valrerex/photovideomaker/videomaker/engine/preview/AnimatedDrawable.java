package com.valrerex.photovideomaker.videomaker.engine.preview;

import com.airbnb.lottie.LottieDrawable;

/** The Lottie drawable of the theme animation played over the slideshow. */
public class AnimatedDrawable extends LottieDrawable {
}
