package com.valrerex.photovideomaker.videomaker.home;

import app.media.format.AspectPreset;

/** The slideshow being made in this session: its preset, its folder name (the session id) and its template. */
public class MemoryHolder {
    public AspectPreset preset = AspectPreset.NO_LIMIT_STYLE;
    public String sessionId = String.valueOf(System.currentTimeMillis());
    public int templateId = -100000;

    /** One photo a second of the preset's longest video (its size's y), at most 30. */
    public int getMaxPhotos() {
        return Math.max(1, Math.min(30, (int) preset.getSize().y));
    }

    /** A single photo makes a video too (the editor has a one-photo mode). */
    public int getMinPhotos() {
        return 1;
    }

    public String getMaxPhotosMessage() {
        return "You can select up to " + getMaxPhotos() + " photos for " + preset.description + ".";
    }

    public String getMinPhotosMessage() {
        return "Please select at least " + getMinPhotos() + " photo.";
    }

    public int getColumnCount() {
        return 3;
    }
}
