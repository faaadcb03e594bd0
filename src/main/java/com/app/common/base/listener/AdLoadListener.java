package com.app.common.base.listener;

/** Told when a native ad has loaded into its container. */
public interface AdLoadListener {
    void onAdLoaded(boolean isCustomAd);
}
