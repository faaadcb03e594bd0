package com.valrerex.photovideomaker.videomaker.callback;

import android.app.Dialog;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

import app.effects.catalog.EffectType;

/** OK in the "Frame is 1:1 only" dialog: switches to 1:1, then opens the frame tab. */
public class FrameDialogOkListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final int featureIndex;
    public final EffectType feature;
    public final Dialog dialog;

    public FrameDialogOkListener(VideoEditActivity activity, int featureIndex, EffectType feature, Dialog dialog) {
        this.activity = activity;
        this.featureIndex = featureIndex;
        this.feature = feature;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // FRAME becomes current first, so the rebuilt tab strip stays on it.
        activity.currentFeature = feature;
        activity.app.setRatioIndex(0);
        activity.onAspectSelected(null, 0, null, activity);
        activity.onFeatureSelected(-1, featureIndex, feature);
    }
}
