/*
 * Reacts to a new range on the add-music seek bar by storing its ends in the player, rewinding to
 * the start and playing. It then shows the pause icon and sets musicPlaying, so the play button's
 * next tap pauses.
 */
package com.valrerex.photovideomaker.videomaker.callback;

import android.widget.ImageButton;

import com.valrerex.photovideomaker.videomaker.CustomView.CustomRangeSeekBar;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;
import com.valrerex.photovideomaker.videomaker.engine.music.AudioPlayer;

/** The add-music dialog's range bar: plays the chosen range (ms) from its start. */
public class MusicSeekListener implements CustomRangeSeekBar.RangeChangeListener {
    public final VideoEditActivity activity;
    public final AudioPlayer player;
    public final ImageButton button;

    public MusicSeekListener(VideoEditActivity activity, AudioPlayer player, ImageButton button) {
        this.activity = activity;
        this.player = player;
        this.button = button;
    }

    @Override
    public void onRangeSeekBarValuesChanged(CustomRangeSeekBar bar, Object minValue, Object maxValue) {
        // Values arrive as Object and are read through Number. For example, a range of 12000 to
        // 42000 loops the 30 seconds that start at 12 s.
        player.startPosition = ((Number) minValue).intValue();
        player.endPositionMs = ((Number) maxValue).intValue();
        // Resetting currentPosition makes play() seek to the new start instead of resuming where
        // the old range left off.
        player.currentPosition = player.startPosition;
        activity.musicPlaying = true;
        player.play();
        button.setImageResource(R.drawable.ic_pause);
        button.setContentDescription(activity.getResources().getText(R.string.stop));
    }
}
