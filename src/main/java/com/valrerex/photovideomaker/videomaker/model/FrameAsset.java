package com.valrerex.photovideomaker.videomaker.model;

import java.util.ArrayList;

/** A frame category (server table FrameCategories) and its frames, fetched when shown. */
public class FrameAsset {
    public int id;
    public String name;
    /** File name prefix of its frames in the frames folder: prefix + number + ".png". */
    public String prefix;
    public transient ArrayList<EffectItem> frames;
}
