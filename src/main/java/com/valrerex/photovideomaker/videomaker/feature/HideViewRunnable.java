package com.valrerex.photovideomaker.videomaker.feature;

import android.view.View;

/** Hides a view at the end of its animation. */
public class HideViewRunnable implements Runnable {
    public final View view;

    public HideViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
    }
}
