/*
 * Listens to an Audience Network interstitial for the editor. Dismissing the ad calls
 * VideoEditActivity.startVideoRendering. An error logs the AdError and asks the activity to load
 * an AdMob interstitial with this listener's placement id. The four other callbacks do nothing.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

/** The Audience Network interstitial before a render: closing it starts the render; a failure falls back to AdMob. */
public class InterstitialCallback implements InterstitialAdListener {
    public final VideoEditActivity activity;
    /**
     * Used only in onError, where it is passed unchanged to loadAdmobInterstitial.
     */
    public final String placementId;

    public InterstitialCallback(VideoEditActivity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Only this dismiss callback starts the render here; display and load events leave the
        // render waiting.
        VideoEditActivity.startVideoRendering(activity);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e(activity.logTag, "interstitial onError: " + adError);
        activity.loadAdmobInterstitial(placementId);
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
