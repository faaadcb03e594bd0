/*
 * Handles the Audience Network rewarded video on the trending player and shares its state with the
 * activity. An error hands over to the activity's AdMob loader with the stored id. Completion sets
 * the activity's rewardEarned flag, and closing reads it: if it is set, the selected item is made
 * non-premium and selected again through onItemSelected. The flag is then cleared and the ad
 * config reloaded, so the reward applies only when completion comes before close.
 */
package app.callback;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.valrerex.photovideomaker.videomaker.activity.TrendingVideoPlayActivity;

/**
 * The trending player's Audience Network rewarded video: on an error AdMob is tried; once a watched video
 * closes, the premium template is used as a free one.
 */
public class RewardedAdListener implements RewardedVideoAdListener {
    public final TrendingVideoPlayActivity activity;
    public final String admobId;

    public RewardedAdListener(TrendingVideoPlayActivity activity, String admobId) {
        this.activity = activity;
        this.admobId = admobId;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("PotraitVideoActivity", "onError: fb_reward_ad" + adError.getErrorMessage());
        TrendingVideoPlayActivity.loadRewardedAdFor(activity, admobId);
    }

    @Override
    public void onRewardedVideoCompleted() {
        activity.rewardEarned = true;
    }

    @Override
    public void onRewardedVideoClosed() {
        if (activity.rewardEarned) {
            activity.selectedItem.setPremium(false);
            activity.onItemSelected(activity.currentHolder, 0, activity.selectedItem);
        }
        // Cleared on every close, so a reward earned in one showing never carries over to the
        // next.
        activity.rewardEarned = false;
        activity.loadAdConfig();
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
