/*
 * Passes Audience Network rewarded-video events to the editor. Completion sets rewardEarned, and
 * closing forwards to the activity's rewardedAdListener.onRewardedVideoAdClosed. An error logs and
 * reloads through loadRewardedAdUnit with this placement id. Load, click and impression events are
 * ignored.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

/** The Audience Network rewarded video: a completed video earns the pending item, closing applies it as the AdMob unit does. */
public class RewardedCallback implements RewardedVideoAdListener {
    public final VideoEditActivity activity;
    public final String placementId;

    public RewardedCallback(VideoEditActivity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Only sets the flag; acting on it is left to the close handler.
        activity.rewardEarned = true;
    }

    @Override
    public void onRewardedVideoClosed() {
        activity.rewardedAdListener.onRewardedVideoAdClosed();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e(activity.logTag, "rewarded onError: " + adError);
        activity.loadRewardedAdUnit(placementId);
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
