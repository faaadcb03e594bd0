package app.gallery.core.common.picker;

import android.content.Intent;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;

/** Opens the video editor on the selection. The picker stays open below it: finishing it would clear the list the editor reads. */
public class OpenEditorTask implements Runnable {
    public final PhotoSelectionActivity activity;

    public OpenEditorTask(PhotoSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // lead: class literal once merged
        activity.startActivity(new Intent().setClassName(activity, "com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity"));
    }
}
