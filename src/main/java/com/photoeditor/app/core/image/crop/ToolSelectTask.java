/*
 * Maps a tapped toolbar id to an EditTool, has the activity build that tool's fragment on the
 * thread running this task, then switches to the UI thread to show it.
 */
package com.photoeditor.app.core.image.crop;

import android.view.View;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.valrerex.photovideomaker.videomaker.R;

import image.crop.BaseEditFragment;

/** Runs off the UI thread: builds the tapped tool's fragment, then shows it on the UI thread. */
public class ToolSelectTask implements Runnable {
    public final EditPhotoActivity activity;
    public final int viewId;

    public ToolSelectTask(EditPhotoActivity activity, int viewId) {
        this.activity = activity;
        this.viewId = viewId;
    }

    @Override
    public void run() {
        // Any id other than the crop, filter and adjustment buttons falls through to FOCUS.
        EditPhotoActivity.EditTool tool = viewId == R.id.crop_button ? EditPhotoActivity.EditTool.CROP
                : viewId == R.id.filter_button ? EditPhotoActivity.EditTool.FILTER
                : viewId == R.id.adjustment_button ? EditPhotoActivity.EditTool.ADJUSTMENT : EditPhotoActivity.EditTool.FOCUS;
        final BaseEditFragment fragment = activity.createToolFragment(tool);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no fragment, input is switched back on and nothing is shown.
                if (fragment == null) {
                    activity.setInputEnabled(true);
                    return;
                }
                activity.doneButton.setVisibility(View.INVISIBLE);
                activity.showToolFragment(fragment);
            }
        });
    }
}
