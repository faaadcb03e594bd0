/*
 * Handles the home interstitial's callbacks. Closing the ad continues the home page's pending
 * navigation. A load error is logged and hands over to loading an AdMob interstitial with the
 * stored unit id. The other callbacks do nothing.
 */
package com.valrerex.photovideomaker.videomaker.home;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;

/** The home interstitial from Audience Network: once closed the chosen screen opens; on an error AdMob is tried. */
public class FacebookInterstitialListener implements InterstitialAdListener {
    public final HomeActivity activity;
    public final String googleAdId;

    public FacebookInterstitialListener(HomeActivity activity, String googleAdId) {
        this.activity = activity;
        this.googleAdId = googleAdId;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // The user reaches the chosen screen only after the ad closes.
        activity.navigateAfterAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e(activity.logTag, "onError: fb_inter_ad" + adError.getErrorMessage());
        // The fallback ad unit id supplied at construction.
        activity.loadInterstitial(googleAdId);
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
