/*
 * Implements the interstitial callbacks for the photo picker. Only dismissal and error do
 * anything, and both hand off to the picker activity; the remaining callbacks are required by the
 * interface.
 */
package app.gallery.core.common.picker;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;

/** The picker's Audience Network interstitial: closing it goes on to the editor; a failed load falls back to AdMob. */
public class FacebookAdListener implements InterstitialAdListener {
    public final PhotoSelectionActivity activity;
    public final String adId;

    public FacebookAdListener(PhotoSelectionActivity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Dismissal is the only event that moves the picker on; display and click events do not.
        PhotoSelectionActivity.onAdClosed(activity);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Logged under the activity's className tag; the fallback request then reuses the same
        // adId.
        Log.e(activity.className, "onError: fb_inter_ad " + adError.getErrorMessage());
        activity.loadAdMobInterstitial(adId);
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
