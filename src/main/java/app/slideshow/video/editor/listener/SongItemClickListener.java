package app.slideshow.video.editor.listener;

import android.view.View;

import app.slideshow.video.editor.model.Song;

import com.valrerex.photovideomaker.videomaker.activity.SelectSongActivity;

/** A tap on a song of the list: selects it and opens the add-music dialog for it. */
public class SongItemClickListener implements View.OnClickListener {
    private final SelectSongActivity.SongListAdapter adapter;
    private final int position;
    private final Song song;

    public SongItemClickListener(SelectSongActivity.SongListAdapter adapter, int position, Song song) {
        this.adapter = adapter;
        this.position = position;
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        // The row was inflated with the list's context, which is the activity.
        SelectSongActivity activity = (SelectSongActivity) view.getContext();
        adapter.selectedPositions.clear();
        adapter.selectedPositions.put(position, true);
        activity.selectedSong = song;
        SelectSongActivity.setSelectedPath(activity, song.path);
        SelectSongActivity.runAddMusicDialog(activity, song);
    }
}
