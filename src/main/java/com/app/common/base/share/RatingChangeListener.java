/*
 * Keeps the rate dialog's text in step with the stars: each change rounds the rating up to whole
 * stars, picks that count's label and shows the description only at zero stars.
 */
package com.app.common.base.share;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.ShareAndSavePage.ShareActivity;

/** Rate dialog: names the chosen star count; the description shows only while no star is chosen. */
public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    private static final String[] LABELS = {"", "Hated it", "Disliked it", "It's OK", "Liked it", "Loved it!"};
    public final TextView description;
    public final TextView rateText;

    public RatingChangeListener(ShareActivity activity, TextView description, TextView rateText) {
        this.description = description;
        this.rateText = rateText;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // A partial star counts as a whole one, so 3.5 becomes 4 and reads "Liked it"; Math.min
        // keeps any count above five on the last label.
        int stars = (int) Math.ceil(rating);
        description.setVisibility(stars == 0 ? View.VISIBLE : View.GONE);
        rateText.setText(LABELS[Math.min(stars, 5)]);
    }
}
