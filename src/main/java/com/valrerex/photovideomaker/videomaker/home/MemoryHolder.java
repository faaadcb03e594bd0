package com.valrerex.photovideomaker.videomaker.home;

import app.media.format.AspectPreset;

/** The slideshow being made in this session: its preset, its folder name (the session id) and its template. */
public class MemoryHolder {
    public AspectPreset preset = AspectPreset.NO_LIMIT_STYLE;
    public String sessionId = String.valueOf(System.currentTimeMillis());
    public int templateId = -100000;
}
