package com.app.common.base.share;

import android.app.Dialog;
import android.view.View;
import android.widget.RatingBar;

import com.valrerex.photovideomaker.videomaker.ShareAndSavePage.ShareActivity;

/** Rate dialog's rate button: four or five stars lead to the store dialog, fewer to the feedback dialog. */
public class RateClickListener implements View.OnClickListener {
    public final ShareActivity activity;
    public final RatingBar ratingBar;
    public final Dialog dialog;

    public RateClickListener(ShareActivity activity, RatingBar ratingBar, Dialog dialog) {
        this.activity = activity;
        this.ratingBar = ratingBar;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (ratingBar.getRating() >= 4) {
            ShareActivity.rateOnGoogleFor(activity);
        } else {
            ShareActivity.feedbackFor(activity);
        }
    }
}
