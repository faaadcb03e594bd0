/*
 * Receives the interstitial callbacks for the template list; only dismissal and error do anything,
 * and the other four callbacks are empty. Dismissal moves on to photo selection, so the ad sits
 * between the tap and the next screen. An error logs the message and passes the stored AdMob id to
 * loadAdmobInterstitial, which takes over from there.
 */
package app.gallery.slideshow.core.helper;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valrerex.photovideomaker.videomaker.activity.TemplateListActivity;

/** The template list's Audience Network interstitial: once closed photo selection opens; on an error AdMob is tried. */
public class AdLoadListener implements InterstitialAdListener {
    public final TemplateListActivity activity;
    /**
     * Used only when the Audience Network ad fails to load.
     */
    public final String admobId;

    public AdLoadListener(TemplateListActivity activity, String admobId) {
        this.activity = activity;
        this.admobId = admobId;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        TemplateListActivity.launchPhotoSelection(activity);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e(activity.logTag, "onError: fb_inter_ad" + adError.getErrorMessage());
        activity.loadAdmobInterstitial(admobId);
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
