package com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing;

/**
 * Runs on the UI thread once edits are applied. It enables input, shows the new bitmaps, then
 * hides the panel, and the hide animation disables input again until it ends.
 */
public class EditPhotoActivity$ApplyEditsUiTask implements Runnable {
    public final EditPhotoActivity$ApplyEditsTask this$0;

    public EditPhotoActivity$ApplyEditsUiTask(EditPhotoActivity$ApplyEditsTask editPhotoActivity_ApplyEditsTask) {
        this.this$0 = editPhotoActivity_ApplyEditsTask;
    }

    @Override
    public void run() {
        this.this$0.activity.setInputEnabled(true);
        this.this$0.activity.refreshImageViews();
        this.this$0.activity.hideToolFragment(this.this$0.fragment);
    }
}
