/*
 * Handles the interstitial shown on leaving the creations screen; only dismissal and error act.
 * Dismissal calls goBack to leave the screen. onError passes the stored AdMob id to
 * loadInterstitialHelper so AdMob can take over. The display, load, click and impression events
 * are ignored.
 */
package app.gallery.video.maker.creation;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valrerex.photovideomaker.videomaker.activity.MyCreationActivity;

/** My creations' Audience Network interstitial: closing it leaves the screen; a failed load falls back to AdMob. */
public class InterstitialLoadListener implements InterstitialAdListener {
    public final MyCreationActivity activity;
    /**
     * Read only on the error path.
     */
    public final String admobId;

    public InterstitialLoadListener(MyCreationActivity activity, String admobId) {
        this.activity = activity;
        this.admobId = admobId;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        MyCreationActivity.goBack(activity);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        activity.loadInterstitialHelper(admobId);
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
