/*
 * Listens for Facebook interstitial events for a HomeFragment: a dismissed ad opens photo
 * selection through the fragment, and a load error falls back to an AdMob interstitial.
 */
package app.home;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class HomeInterstitialListener implements InterstitialAdListener {
    public final HomeFragment fragment;
    /**
     * The AdMob id may be empty when no config matched; it goes unchanged to loadInterstitialAd.
     */
    public final String admobId;

    public HomeInterstitialListener(HomeFragment fragment, String admobId) {

        this.fragment = fragment;
        this.admobId = admobId;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        HomeFragment.launchPhotoSelection(fragment);

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e(fragment.logTag, "onError: fb_inter_ad" + adError.getErrorMessage());
        fragment.loadInterstitialAd(admobId);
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
