package com.valrerex.photovideomaker.videomaker.model;

import java.util.ArrayList;

/** A music category (server table MusicCategories) and its tracks, fetched when shown. */
public class MusicItem {
    public int id;
    public String name;
    public transient ArrayList<VideoProject> tracks;
}
