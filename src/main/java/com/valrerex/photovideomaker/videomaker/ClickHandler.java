package com.valrerex.photovideomaker.videomaker;

import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

/** A tap on the editor's preview pauses it, or resumes it when paused. */
public class ClickHandler implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        VideoEditActivity activity = (VideoEditActivity) view.getContext();
        if (activity.animationPaused) {
            activity.resetPlayback();
        } else {
            activity.onPlaybackPaused();
        }
    }
}
