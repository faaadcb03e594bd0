/*
 * Runs the photo grid for one album at a time. setAlbum cancels any running LoadTask and starts a
 * new one, which reads the album's image paths newest first, swaps them in on the UI thread and
 * reports the count. The grid adapter draws each path as a square ImageView. A missing thumbnail
 * is decoded on one background thread, cached in memory, and set on the cell only if the cell
 * still shows that path. A tap passes the cell, position, path and current drawable to the
 * listener.
 */
package app.gallery.core.common.picker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrerex.photovideomaker.videomaker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gallery.core.common.ThumbnailLoader;

/** The photo grid of one album: lists the album's photos off the UI thread, decodes the cells' thumbnails in the background and reports taps. */
public class PhotoGridController {
    public interface Listener {
        void onPhotoChosen(View holder, int position, String path, Drawable photo);

        void updateEmptyState(int photoCount);
    }

    public final Context context;
    public final GridView grid;
    public final Listener listener;
    public final ThumbnailLoader thumbnailLoader;
    /**
     * A single worker, so thumbnails decode one at a time in request order.
     */
    public final ExecutorService thumbnailExecutor = Executors.newSingleThreadExecutor();
    /**
     * Sized in bytes at an eighth of the heap limit, with each entry weighed by its pixel bytes. A
     * 256 MB limit gives 32 MB, which holds 128 thumbnails of 256 by 256 at 4 bytes per pixel.
     */
    public final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    public List<String> paths = new ArrayList<>();
    public LoadTask loadTask;
    /**
     * Set by setAlbum; a finished load is dropped while this is false.
     */
    public boolean active;

    public PhotoGridController(Context context, GridView grid, Listener listener) {
        this.context = context;
        this.grid = grid;
        this.listener = listener;
        this.thumbnailLoader = new ThumbnailLoader((Activity) context);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid cells are the ImageViews made in getView; the drawable is null when the
                // thumbnail has not loaded yet.
                PhotoGridController.this.listener.onPhotoChosen(view, position, paths.get(position), ((ImageView) view).getDrawable());
            }
        });
    }

    /** Shows the photos of the named album; null shows every photo. */
    public void setAlbum(String album) {
        if (loadTask != null) {
            // The old task may still be running; the flag stops its loop and keeps its results
            // from replacing the new album's.
            loadTask.cancelled = true;
        }
        active = true;
        loadTask = new LoadTask(album);
        loadTask.start();
    }

    public class LoadTask extends Thread {
        public final String album;
        public volatile boolean cancelled;

        public LoadTask(String album) {
            this.album = album;
        }

        @Override
        public void run() {
            final List<String> found = new ArrayList<>();
            // With a null album the query has no selection and returns every image; otherwise the
            // bucket name is bound as the query argument.
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, album == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                    album == null ? null : new String[]{album}, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext() && !cancelled) {
                    // Rows without a path are left out, so found.size() can be smaller than the
                    // row count.
                    if (cursor.getString(0) != null) {
                        found.add(cursor.getString(0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cancelled || !active) {
                        return;
                    }
                    // Replaced whole on the UI thread, where the adapter reads it.
                    paths = found;
                    adapter.notifyDataSetChanged();
                    listener.updateEmptyState(found.size());
                }
            });
        }
    }

    public final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ImageView cell;
            if (view != null) {
                cell = (ImageView) view;
            } else {
                cell = new ImageView(context);
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // This background shows until the thumbnail arrives.
                cell.setBackgroundResource(R.color.picker_strip);
            }
            // The column width sets both the cell's square size and the bounds of the decode.
            final int cellSize = grid.getColumnWidth();
            cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            final String path = paths.get(position);
            // The tag records which path this cell currently shows, so a late result for a reused
            // cell can be recognised.
            cell.setTag(path);
            Bitmap cached = thumbnails.get(path);
            // A null bitmap clears a recycled cell's previous photo until its own thumbnail is
            // ready.
            cell.setImageBitmap(cached);
            if (cached == null) {
                thumbnailExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the decode when the cell was reused for another path before this
                        // job ran.
                        if (!path.equals(cell.getTag())) {
                            return;
                        }
                        final Bitmap bitmap = thumbnailLoader.load(path, cellSize, cellSize);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    // Cached even if the cell has moved on, so the next bind of
                                    // this path finds the thumbnail ready.
                                    thumbnails.put(path, bitmap);
                                    if (path.equals(cell.getTag())) {
                                        cell.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });
                    }
                });
            }
            return cell;
        }
    };
}
