/*
 * Routes an Audience Network interstitial's outcome into the editor: closing the ad calls
 * EditPhotoActivity.commitAndExit, and a failure passes the stored unit id to loadAdmobAd. The
 * other four callbacks do nothing.
 */
package com.photoeditor.app.core.image.crop;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;

/** The editor's Audience Network interstitial: closing it commits the edits; a failed load falls back to AdMob. */
public class InterstitialListener implements InterstitialAdListener {
    public final EditPhotoActivity activity;
    /**
     * Handed unchanged to loadAdmobAd when this ad reports an error.
     */
    public final String adUnitId;

    public InterstitialListener(EditPhotoActivity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        EditPhotoActivity.commitAndExit(activity);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        activity.loadAdmobAd(adUnitId);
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
