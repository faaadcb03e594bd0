/*
 * Keeps the album list for the photo picker. A ScanTask reads every image row from the media store
 * and groups the rows by bucket into Albums, each with a count and a small cover. The result is
 * handed to the UI thread, which refreshes the list adapter and tells the listener. The list view
 * is moved vertically to show or hide it, with the toggle icon rotated alongside. A tap on an
 * album makes it the current album, collapses the list and reports it; the first finished scan
 * also selects the newest photo's album when none is current.
 */
package app.gallery.core.common.picker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.gallery.core.common.ThumbnailLoader;

/**
 * The album list: the device's photo folders (media store buckets) with a cover and a count. It
 * slides down over the grid when expanded; picking an album collapses it and tells the listener.
 */
public class AlbumPicker {
    public interface Listener {
        void refreshAlbums();

        void onAlbumSelected(View view, int position, String album);
    }

    public final Context activity;
    public final ListView albumListContainer;
    public final Listener listener;
    public final ThumbnailLoader thumbnailLoader;
    /**
     * True while the list is shown; the post in the constructor reads it, so a list expanded
     * before layout is not moved away.
     */
    public boolean expanded;
    public ScanTask scanTask;
    /**
     * Scan results are applied only while this is true.
     */
    public boolean isActive;
    public boolean needsRefresh;
    /**
     * When set, the list's scroll state is restored after each scan.
     */
    public Parcelable savedListState;
    /**
     * Null until the user picks an album or the first scan selects one.
     */
    public String currentAlbum;
    public List<Album> albums = new ArrayList<>();
    public final AlbumAdapter adapter = new AlbumAdapter();

    public AlbumPicker(Activity activity, Context context, ListView list, Listener listener) {
        this.activity = activity;
        this.albumListContainer = list;
        this.listener = listener;
        this.thumbnailLoader = new ThumbnailLoader(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is recorded before collapse and the callback, so the listener already
                // sees it as current.
                currentAlbum = albums.get(position).name;
                collapse();
                AlbumPicker.this.listener.onAlbumSelected(view, position, currentAlbum);
            }
        });
        // Collapsed at first: the list waits above its parent's top edge.
        list.post(new Runnable() {
            @Override
            public void run() {
                if (!expanded) {
                    // Posted so it runs after layout, when getHeight is known; before layout the
                    // height is 0 and the list would not move.
                    albumListContainer.setY(-albumListContainer.getHeight());
                }
            }
        });
    }

    public void expand() {
        expanded = true;
        // Slides the list down to its parent's top over 200 ms while the album toggle turns to 0
        // degrees.
        albumListContainer.animate().y(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        ((Activity) activity).findViewById(R.id.album_toggle).animate().rotation(0).setDuration(200).start();
    }

    public void collapse() {
        expanded = false;
        // Moves the list up by its own height so it sits just out of view, and turns the toggle to
        // 180 degrees.
        albumListContainer.animate().y(-albumListContainer.getHeight()).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        ((Activity) activity).findViewById(R.id.album_toggle).animate().rotation(180).setDuration(200).start();
    }

    public static class Album {
        public String name;
        /**
         * Path of the album's newest photo, since rows arrive newest first.
         */
        public String cover;
        public Bitmap coverBitmap;
        public int count;
    }

    /** Reads the media store off the UI thread, newest first, and groups the photos by folder. */
    public class ScanTask extends Thread {
        /**
         * Checked on each row, before posting and again on the UI thread, so a cancelled scan
         * stops early and never replaces the list.
         */
        public volatile boolean cancelled;

        public ScanTask(Object unused) {
        }

        @Override
        public void run() {
            // Insertion order is kept, so albums come out ordered by their newest photo. Photos x
            // in A, y in B and z in A give A first, with 2 photos and cover x, then B with 1.
            final Map<String, Album> found = new LinkedHashMap<>();
            try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext() && !cancelled) {
                    String path = cursor.getString(0);
                    String bucket = cursor.getString(1);
                    // Rows without a path or folder name are skipped and not counted.
                    if (path == null || bucket == null) {
                        continue;
                    }
                    Album album = found.get(bucket);
                    if (album == null) {
                        album = new Album();
                        album.name = bucket;
                        album.cover = path;
                        // Decoded here on the scan thread, once per album, within 96 by 96 bounds.
                        album.coverBitmap = thumbnailLoader.load(path, 96, 96);
                        found.put(bucket, album);
                    }
                    album.count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cancelled) {
                return;
            }
            ((Activity) activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cancelled || !isActive) {
                        return;
                    }
                    // A new list replaces the old one, rather than being changed in place, and
                    // only on the UI thread where the adapter reads it.
                    albums = new ArrayList<>(found.values());
                    adapter.notifyDataSetChanged();
                    if (savedListState != null) {
                        albumListContainer.onRestoreInstanceState(savedListState);
                    }
                    listener.refreshAlbums();
                    // The first scan opens the newest photo's folder.
                    if (currentAlbum == null && !albums.isEmpty()) {
                        currentAlbum = albums.get(0).name;
                        listener.onAlbumSelected(null, 0, currentAlbum);
                    }
                }
            });
        }
    }

    public class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, and all three of its fields are set again below.
            if (view == null) {
                view = ((Activity) activity).getLayoutInflater().inflate(R.layout.item_album, parent, false);
            }
            Album album = albums.get(position);
            ((ImageView) view.findViewById(R.id.album_cover)).setImageBitmap(album.coverBitmap);
            ((TextView) view.findViewById(R.id.album_title)).setText(album.name);
            ((TextView) view.findViewById(R.id.album_count)).setText(String.valueOf(album.count));
            return view;
        }
    }
}
