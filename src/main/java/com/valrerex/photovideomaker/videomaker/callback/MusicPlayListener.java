/*
 * Toggles the add-music preview between playing and paused. The activity's shared musicPlaying
 * flag holds the state, and the button's icon and content description are swapped to match.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.view.View;
import android.widget.ImageButton;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;
import com.valrerex.photovideomaker.videomaker.engine.music.AudioPlayer;

/** The add-music dialog's play button: pauses or plays the track's range. */
public class MusicPlayListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final AudioPlayer player;
    public final ImageButton button;

    public MusicPlayListener(VideoEditActivity activity, AudioPlayer player, ImageButton button) {
        this.activity = activity;
        this.player = player;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // musicPlaying is also set by the seek and cancel listeners, so after a seek has started
        // playback, the next tap here pauses.
        if (activity.musicPlaying) {
            activity.musicPlaying = false;
            player.pause();
            button.setImageResource(R.drawable.ic_media_play);
            // The description names the action the next tap performs: after a pause it reads play,
            // and while playing it reads stop.
            button.setContentDescription(activity.getResources().getText(R.string.play));
        } else {
            activity.musicPlaying = true;
            player.play();
            button.setImageResource(R.drawable.ic_pause);
            button.setContentDescription(activity.getResources().getText(R.string.stop));
        }
    }
}
