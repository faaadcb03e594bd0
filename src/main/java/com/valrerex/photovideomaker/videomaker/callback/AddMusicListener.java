/*
 * Handles the Add button of the add-music dialog. It stops the preview player, sets the range
 * chosen in the player on a copy of the project, records the chosen group and sub for the music
 * feature, asks the editor to export that range, and closes the dialog.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.app.Dialog;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;
import com.valrerex.photovideomaker.videomaker.engine.music.AudioPlayer;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;

/** Add in the add-music dialog: trims the chosen range of the track into the music folder. */
public class AddMusicListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final VideoProject project;
    public final AudioPlayer player;
    public final int group, sub;
    public final Dialog dialog;

    public AddMusicListener(VideoEditActivity activity, VideoProject project, AudioPlayer player, int group, int sub, Dialog dialog) {
        this.activity = activity;
        this.project = project;
        this.player = player;
        this.group = group;
        this.sub = sub;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The preview is released before export, and musicPlaying is cleared so the editor knows
        // it has stopped.
        player.release();
        activity.musicPlaying = false;
        // The range is set on the result of copy(), not on project itself.
        VideoProject clip = project.copy();
        clip.startMs = player.startPosition;
        clip.endMs = player.endPositionMs;
        activity.setFeatureIds(app.effects.catalog.EffectType.MUSIC, group, sub);
        // The output name is the track name without spaces or apostrophes plus the range; "Rock 'n
        // Roll" from 5000 to 20000 gives RocknRoll_5000_20000.
        activity.exportAudio(clip, project.name.replace(" ", "").replace("'", "") + "_" + clip.startMs + "_" + clip.endMs);
        dialog.dismiss();
    }
}
