/* Stand-in for Google Mobile Ads (AdMob): a reward (never granted, no ad fills). */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
