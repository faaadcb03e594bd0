package com.valrerex.photovideomaker.videomaker.dialog;

/** The Retry button of the "no internet connection" dialog. */
public interface ConnectionCallback {
    void onRetry();
}
