package com.photoeditor.app.core.image.crop;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;

/** Runs after layout: records the preview's bounds, where every tool panel animation starts and ends. */
public class PreviewLayoutRunnable implements Runnable {
    public final EditPhotoActivity activity;

    public PreviewLayoutRunnable(EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.initialRect = AppUtils.getViewBounds(activity.preview);
    }
}
