package com.valrerex.photovideomaker.videomaker.model;

/** A frame laid over the slideshow: its PNG file. */
public class EffectItem {
    public int type;
    public String filePath;
}
