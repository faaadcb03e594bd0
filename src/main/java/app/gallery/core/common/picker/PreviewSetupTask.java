package app.gallery.core.common.picker;

import android.graphics.Rect;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;

/** Runs after the first layout: records where the selection preview (the strip's area) lies in the window. */
public class PreviewSetupTask implements Runnable {
    public final PhotoSelectionActivity activity;

    public PreviewSetupTask(PhotoSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int[] location = new int[2];
        activity.previewView.getLocationInWindow(location);
        activity.previewBounds = new Rect(location[0], location[1], location[0] + activity.previewView.getWidth(), location[1] + activity.previewView.getHeight());
    }
}
