/* Stand-in for Meta Audience Network, which needs the vendor's app and servers: initialisation does nothing. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
