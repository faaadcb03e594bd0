package com.valrerex.photovideomaker.videomaker.model;

/** A particle/theme effect: id 0 is none; path is its Lottie zip. */
public class ThemeItem {
    public Integer id = 0;
    public String path;
}
