/*
 * Filters the song list in place: each change rebuilds filteredSongs from songs and tells the
 * adapter to redraw. Matching is a case-insensitive substring test in the default locale, so empty
 * text matches every song that has a non-null title or file name.
 */
package app.slideshow.video.editor.listener;

import androidx.appcompat.widget.SearchView;

import app.slideshow.video.editor.model.Song;

import com.valrerex.photovideomaker.videomaker.activity.SelectSongActivity;

import java.util.Locale;

/** The song picker's search field: keeps the listed songs whose title or file name holds the text. */
public class SearchQueryListener implements SearchView.OnQueryTextListener {
    private final SelectSongActivity activity;

    public SearchQueryListener(SelectSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting runs the same filter as typing.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The list exists only once songs were loaded.
        if (activity.songAdapter == null) {
            return false;
        }
        // The query is lowercased once and each song field is lowercased too, so "Rock" matches
        // "rock song".
        String text = newText.toLowerCase(Locale.getDefault());
        activity.filteredSongs.clear();
        for (Song song : activity.songs) {
            if ((song.title != null && song.title.toLowerCase(Locale.getDefault()).contains(text))
                    || (song.displayName != null && song.displayName.toLowerCase(Locale.getDefault()).contains(text))) {
                activity.filteredSongs.add(song);
            }
        }
        activity.songAdapter.notifyDataSetChanged();
        return true;
    }
}
