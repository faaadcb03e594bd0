package com.photoeditor.app.core.image.crop;

import android.view.MotionEvent;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.valrerex.photovideomaker.videomaker.R;

/** Hold to compare: while a finger is on the preview the edited image is hidden and the original shows. */
public class PreviewTouchListener implements View.OnTouchListener {
    public final EditPhotoActivity activity;

    public PreviewTouchListener(EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View edited = view.findViewById(R.id.active_image_view);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            edited.setVisibility(View.INVISIBLE);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            edited.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
