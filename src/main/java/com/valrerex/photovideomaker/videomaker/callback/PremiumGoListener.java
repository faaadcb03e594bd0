/*
 * Handles the premium dialog's go button by trying the Audience Network rewarded ad first, then
 * the AdMob one. With neither loaded, it starts a new rewarded load, grants the pending animation
 * at once and refreshes the preview. The dialog is dismissed in every case.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.app.Dialog;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

import app.editor.feature.RecyclerFeature;

/** "Go" in the premium dialog: shows a loaded rewarded ad, or with none grants the pending transition. */
public class PremiumGoListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final Dialog dialog;

    public PremiumGoListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // When an ad is shown, this click changes no settings; what follows is left to the ad's
        // callbacks.
        if (activity.rewardedVideoAd != null && activity.rewardedVideoAd.isAdLoaded()) {
            activity.rewardedVideoAd.show();
        } else if (activity.admobRewardedAd != null && activity.admobRewardedAd.isLoaded()) {
            activity.admobRewardedAd.show();
        } else {
            activity.loadRewardedAd();
            // The grant needs both the pending flag and a pending animation. The adapter selection
            // moves only when the open panel is a RecyclerFeature with an animation adapter.
            if (activity.pendingAnimationSelected && activity.pendingAnimation != null) {
                if (activity.currentFeatureView instanceof RecyclerFeature && ((RecyclerFeature) activity.currentFeatureView).animationAdapter != null) {
                    ((RecyclerFeature) activity.currentFeatureView).animationAdapter.setSelectedPosition(activity.pendingPosition);
                }
                activity.settings.animationId = activity.pendingAnimation.effectId;
                activity.settings.animationSubId = activity.pendingAnimation.direction;
            }
            // Runs on every fallback path, even when nothing was pending.
            activity.refreshAnimationPreview(true);
        }
        dialog.dismiss();
    }
}
