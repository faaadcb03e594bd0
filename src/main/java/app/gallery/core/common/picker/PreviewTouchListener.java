package app.gallery.core.common.picker;

import android.view.MotionEvent;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;

/** The selection preview takes the touches that land on its background, so none reach the photo grid under it. */
public class PreviewTouchListener implements View.OnTouchListener {
    public final PhotoSelectionActivity activity;

    public PreviewTouchListener(PhotoSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
