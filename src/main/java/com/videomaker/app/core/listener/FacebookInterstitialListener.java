/*
 * Drives the splash activity's own fields from an Audience Network interstitial's callbacks. A
 * load swaps the loader for the start button. A dismissal opens the home screen. An error asks the
 * activity to load an AdMob interstitial with the id given at construction. Clicks, impressions
 * and display do nothing.
 */
package com.videomaker.app.core.listener;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valrerex.photovideomaker.videomaker.activity.SplashActivity;

/** The splash's Audience Network interstitial: a load shows the start button, a close opens the home screen, an error falls back to AdMob. */
public class FacebookInterstitialListener implements InterstitialAdListener {
    public final SplashActivity activity;
    public final String admobId;

    public FacebookInterstitialListener(SplashActivity activity, String admobId) {
        this.activity = activity;
        this.admobId = admobId;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        activity.loadAdmobInterstitial(admobId);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        activity.loaderView.setVisibility(View.GONE);
        activity.startButton.setVisibility(View.VISIBLE);
        activity.startButton.startAnimation(activity.pressAnimation);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Home opens only once the ad is dismissed, not when it is displayed.
        activity.openHomeActivity();
    }
}
