package com.valrerex.photovideomaker.videomaker.model;

/** A music track of the slideshow: type 0 none, 1 the device song (the model's musicUri), else a catalogue track. */
public class VideoProject {
    public int type;
    public boolean downloaded;
    public String localPath;
    public String url;
}
