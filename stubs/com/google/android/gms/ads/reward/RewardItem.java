/* Stand-in for Google Mobile Ads (AdMob): the reward of a watched rewarded video. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
