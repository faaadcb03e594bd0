package com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing;

import android.graphics.Bitmap;

import image.crop.AdjustmentFragment;
import image.crop.BaseEditFragment;
import com.photoeditor.app.core.image.crop.CropFragment;
import com.photoeditor.app.core.image.crop.FilterFragment;
import image.crop.FocusTracker;

import java.util.ArrayList;

/**
 * Runs off the UI thread. A crop result becomes the new base image; if applyCrop returns null, the
 * previous base is kept. Values from other fragments are copied into the activity's arrays, with
 * the activity array's length deciding how many are copied. The screen image is then rebuilt from
 * the base with every tool in enum order.
 */
public class EditPhotoActivity$ApplyEditsTask implements Runnable {
    public final EditPhotoActivity activity;
    public final BaseEditFragment fragment;

    @Override
    public void run() {
        if (this.fragment instanceof CropFragment) {
            CropFragment cropFragment = (CropFragment) this.fragment;
            this.activity.imageWidth = cropFragment.resultWidth;
            this.activity.imageHeight = cropFragment.resultHeight;
            this.activity.editState.update(cropFragment);
            // The crop is applied again from the file at photoPath, not from the bitmap currently
            // shown.
            Bitmap bitmap = this.activity.editState.applyCrop(this.activity.photoPath, this.activity.imageWidth, this.activity.imageHeight);
            if (bitmap != null) {
                this.activity.selectedPhoto = bitmap;
            }
        }
        int i;
        if (this.fragment instanceof AdjustmentFragment) {
            float[] target = this.activity.adjustmentValues;
            float[] source = ((AdjustmentFragment) this.fragment).values;
            i = 0;
            while (i < target.length) {
                target[i] = source[i];
                i++;
            }
        } else if (this.fragment instanceof FilterFragment) {
            String[] target = this.activity.filterValues;
            String[] source = ((FilterFragment) this.fragment).values;
            i = 0;
            while (i < target.length) {
                target[i] = source[i];
                i++;
            }
        } else if (this.fragment instanceof FocusTracker) {
            String[] target = this.activity.focusValues;
            String[] source = ((FocusTracker) this.fragment).values;
            i = 0;
            while (i < target.length) {
                target[i] = source[i];
                i++;
            }
        }
        ArrayList<EditPhotoActivity.EditTool> arrayList = new ArrayList<>();
        for (EditPhotoActivity.EditTool editTool : EditPhotoActivity.EditTool.values()) {
            arrayList.add(editTool);
        }
        try {
            // applyTools never recycles its input, so selectedPhoto stays valid for later renders.
            this.activity.onScreenBitmap = this.activity.applyTools(this.activity.selectedPhoto, arrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity.runOnUiThread(new EditPhotoActivity$ApplyEditsUiTask(this));
    }

    public EditPhotoActivity$ApplyEditsTask(EditPhotoActivity editPhotoActivity, BaseEditFragment baseEditFragment) {
        this.activity = editPhotoActivity;
        this.fragment = baseEditFragment;
    }
}
