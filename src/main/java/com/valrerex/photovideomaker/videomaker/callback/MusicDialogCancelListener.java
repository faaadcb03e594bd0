/*
 * Runs when the add-music dialog is cancelled by the back key or an outside tap. It releases the
 * dialog's AudioPlayer, clears the activity's shared musicPlaying flag and calls resetPlayback.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.content.DialogInterface;

import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;
import com.valrerex.photovideomaker.videomaker.engine.music.AudioPlayer;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;

/** Cancelling the add-music dialog stops the track and resumes the preview it paused. */
public class MusicDialogCancelListener implements DialogInterface.OnCancelListener {
    public final VideoEditActivity activity;
    public final AudioPlayer player;
    public final VideoProject project;

    public MusicDialogCancelListener(VideoEditActivity activity, AudioPlayer player, VideoProject project) {
        this.activity = activity;
        this.player = player;
        this.project = project;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // After release the player's MediaPlayer is null, so play on this player returns without
        // sound until setSource is called again.
        player.release();
        activity.musicPlaying = false;
        activity.resetPlayback();
    }
}
