/* Stand-in for Google Mobile Ads (AdMob), which needs Google Play services: initialisation does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }

    private static com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd;

    /** The process's one rewarded video unit. */
    public static com.google.android.gms.ads.reward.RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new com.google.android.gms.ads.reward.RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
