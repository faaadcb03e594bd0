package com.app.common.base;

import android.content.Context;
import android.widget.LinearLayout;

import com.app.common.base.listener.AdLoadListener;

/**
 * Loads the native ad of a screen into its container: type 1 from AdMob, 2 from Audience Network. Neither ad
 * service fills here (see the stand-ins in stubs/), so nothing is added and the listener is not told of a load.
 */
public class NativeAdLoader {
    public static void loadNativeAd(int type, Context context, LinearLayout container, int heightDp, String admobId,
                                    String facebookId, AdLoadListener listener) {
    }
}
