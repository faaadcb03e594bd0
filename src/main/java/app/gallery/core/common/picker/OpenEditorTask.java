package app.gallery.core.common.picker;

import android.content.Intent;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

/** Opens the video editor on the selection. The picker stays open below it: finishing it would clear the list the editor reads. */
public class OpenEditorTask implements Runnable {
    public final PhotoSelectionActivity activity;

    public OpenEditorTask(PhotoSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, VideoEditActivity.class));
    }
}
