package com.valrerex.photovideomaker.videomaker.editor;

import android.view.View;

/** Holds the editor's watermark view, which the preview sizes to its watermark. */
public class WatermarkHolder {
    public View watermarkView;
}
