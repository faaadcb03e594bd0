/*
 * Handles the interstitial on the share screen. Dismissal goes to the dashboard through
 * navigateToDashboard. An error passes the stored AdMob id to loadAdMobInterstitial so AdMob can
 * take over. The display, load, click and impression events are ignored.
 */
package com.app.common.base.share;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valrerex.photovideomaker.videomaker.ShareAndSavePage.ShareActivity;

/** The share screen's Audience Network interstitial: closing it goes home; a failed load falls back to AdMob. */
public class FacebookInterstitialListener implements InterstitialAdListener {
    public final ShareActivity activity;
    /**
     * Used only when the Audience Network load fails.
     */
    public final String admobId;

    public FacebookInterstitialListener(ShareActivity activity, String admobId) {
        this.activity = activity;
        this.admobId = admobId;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        ShareActivity.navigateToDashboard(activity);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        activity.loadAdMobInterstitial(admobId);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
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
