package app.gallery.core.common.picker;

import android.graphics.Bitmap;

/**
 * One photo of the selection, shared through PhotoSelectionActivity.selectedPhotos with the
 * editors: its file, its work folder (the photo editor keeps info.txt there), the decoded bitmap
 * and whether that decode has run.
 */
public class SelectedPhoto {
    public final String path;
    public final String folder;
    public Bitmap bitmap;
    public boolean recycled;
    public volatile boolean ready;
    /** Decodes the bitmap through the listener, then marks the photo ready; run off the UI thread. */
    public final Runnable loadTask;

    public SelectedPhoto(String path, String folder, final SelectedStripAdapter.Listener listener) {
        this.path = path;
        this.folder = folder;
        this.loadTask = new Runnable() {
            @Override
            public void run() {
                listener.loadThumbnail(SelectedPhoto.this);
                ready = true;
            }
        };
    }
}
