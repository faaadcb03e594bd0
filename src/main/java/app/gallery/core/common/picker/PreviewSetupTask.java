package app.gallery.core.common.picker;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;

/** Runs after the first layout: records where the selection preview (the strip's area) lies in the window. */
public class PreviewSetupTask implements Runnable {
    public final PhotoSelectionActivity activity;

    public PreviewSetupTask(PhotoSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.previewBounds = AppUtils.getViewBounds(activity.previewView);
    }
}
