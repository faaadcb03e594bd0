/*
 * Lists music categories as expandable groups: a header at sub 0, then tracks at sub 1 and up. The
 * first two groups are picked directly. Any other group's tracks are fetched from the server on
 * its first tap and kept on the category, so later taps only toggle it. Picking a track downloads
 * it with a progress view, then reports a VideoProject to the listener.
 */
package app.gallery.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.callback.CatalogueResponse;
import com.valrerex.photovideomaker.videomaker.model.MusicItem;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The music tab: group 0 is "None", group 1 the device's music, then the server's music
 * categories; opening one lists its tracks, and a tap on a track downloads it as
 * musicDir/name + (number - 1) + ".mp3" and hands it on.
 */
public class GalleryHost extends CatalogueAdapter {
    public final ArrayList<MusicItem> music;

    public GalleryHost(ArrayList<MusicItem> music, Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.music = music;
        rebuild();
    }

    public void selectItem(int group, int sub) {
        setSelectedItem(group, sub);
    }

    @Override
    public int groupCount() {
        return music.size();
    }

    @Override
    public int itemCount(int group) {
        // A category whose tracks have not been fetched yet has no rows.
        return music.get(group).tracks == null ? 0 : music.get(group).tracks.size();
    }

    @Override
    public String title(int group, int sub) {
        // Sub 0 is the group's own header, so track rows are offset by one.
        return sub == 0 ? music.get(group).name : music.get(group).tracks.get(sub - 1).name;
    }

    @Override
    public boolean locked(int group, int sub) {
        // No music entry is ever shown as locked.
        return false;
    }

    @Override
    public void onEntryClicked(ItemHolder holder, int position, final int group, final int sub) {
        final MusicItem category = music.get(group);
        // Groups 0 and 1 have no track list to open; the reported project's type is the group
        // index itself, and sub is reported as 0.
        if (group <= 1) {
            VideoProject track = new VideoProject();
            track.type = group;
            track.name = category.name;
            setSelectedItem(group, 0);
            listener.onMusicItemClicked(group, track, 0);
        } else if (sub == 0) {
            // Tracks are already loaded, so opening or closing the group needs no request.
            if (category.tracks != null) {
                toggleGroup(group);
                return;
            }
            fetchRows("Music", "music_category_id", category.id, "id\n    name\n    data\n    thumb_image_url", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    category.tracks = CatalogueResponse.rows(response, "Music", new TypeToken<ArrayList<VideoProject>>() {
                    });
                    // The newly filled group is opened before the list is rebuilt.
                    expandedGroup = group;
                    rebuild();
                }
            });
        } else {
            final VideoProject track = category.tracks.get(sub - 1);
            // Spaces and apostrophes are stripped and the zero-based track index is appended:
            // "Happy Day's" at sub 3 gives HappyDays2.mp3 in the music folder.
            final File file = new File(AppUtils.getMusicDir(context), track.name.replace(" ", "").replace("'", "") + (sub - 1) + ".mp3");
            download(assetUrl(context) + track.urlSuffix, file, holder.progressView, new Runnable() {
                @Override
                public void run() {
                    // Type 2 marks a downloaded track, whose uri is the local file's path.
                    track.type = 2;
                    track.uri = file.getAbsolutePath();
                    listener.onMusicItemClicked(group, track, sub);
                }
            });
        }
    }
}
