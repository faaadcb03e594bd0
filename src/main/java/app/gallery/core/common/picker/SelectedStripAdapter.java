/*
 * Builds and reorders the row of selected-photo items, and reports each removal and move by its
 * strip index so the listener can keep its own list in the same order. addPhoto makes a numbered
 * work folder and wraps the path in a SelectedPhoto, which it tags onto an inflated item. It then
 * wires the remove, long-press and touch handlers, appends the item and tells the listener. A long
 * press sets dragView, which onItemTouch moves and then drops. showThumbnail can be called from
 * any thread; it finds the item by its tag and sets the bitmap on the UI thread.
 */
package app.gallery.core.common.picker;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.valrerex.photovideomaker.videomaker.R;

import java.io.File;

/**
 * The strip of selected photos under the grid. Adding grows an item in and scrolls it into view;
 * an item's remove button takes it out; a long press lets it be dragged to another place.
 */
public class SelectedStripAdapter {
    public interface Listener {
        void onPhotoAdded(SelectedPhoto photo);

        void loadThumbnail(SelectedPhoto photo);

        void onPhotoMoved(int fromIndex, int toIndex);

        void removePhoto(int index);
    }

    public final PhotoSelectionActivity activity;
    public final Listener listener;
    public final LinearLayout strip;
    /**
     * Only addPhoto changes this, and only upward, so folder names never repeat within this
     * adapter, even after removals.
     */
    public int photoCounter;
    /**
     * The item chosen by a long press. onItemTouch moves only this view and clears the field on
     * release or cancel.
     */
    public View dragView;
    /**
     * The raw screen x of the last ACTION_DOWN. Raw coordinates are needed because the item itself
     * is translated under the finger while it moves.
     */
    public float dragStartX;

    public SelectedStripAdapter(PhotoSelectionActivity activity, ViewGroup root, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // Stored on the activity, where the long-press handler later tells this scroll view not to
        // intercept touches.
        activity.selectedScrollView = root.findViewById(R.id.selected_scroll_view);
        this.strip = root.findViewById(R.id.selected_strip);
    }

    /**
     * Adds the photo with no image; the item stays blank until showThumbnail sets the decoded
     * bitmap.
     */
    public void addPhotoFromPath(String path) {
        addPhoto(null, path);
    }

    public void addPhoto(Drawable drawable, String path) {
        // The counter is read before it is incremented, so the first photo gets the folder photo0
        // under the external cache dir and the second gets photo1.
        File folder = new File(activity.getExternalCacheDir(), "photo" + (photoCounter++));
        folder.mkdirs();
        SelectedPhoto photo = new SelectedPhoto(path, folder.getAbsolutePath(), listener);
        final View item = activity.getLayoutInflater().inflate(R.layout.item_selected_photo, strip, false);
        // The tag is what showThumbnail later uses with findViewWithTag to find this item again.
        item.setTag(photo);
        ((ImageView) item.findViewById(R.id.selected_image)).setImageDrawable(drawable);
        // The item starts at zero scale; the posted runItemAddingAnimation grows it in.
        item.setScaleX(0);
        item.setScaleY(0);
        item.findViewById(R.id.remove_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time because earlier removals and drags shift
                // positions. It is -1 once the item has left the strip, so a repeated click does
                // nothing.
                int index = strip.indexOfChild(item);
                if (index >= 0) {
                    strip.removeView(item);
                    listener.removePhoto(index);
                }
            }
        });
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dragView = v;
                v.setAlpha(0.6f);
                // Stops the scroll view from taking the following moves as a scroll, so they reach
                // onItemTouch instead.
                activity.selectedScrollView.requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
        item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onItemTouch(v, event);
            }
        });
        strip.addView(item);
        listener.onPhotoAdded(photo);
        // Posted so the animation runs only after the item is attached to the strip.
        item.post(new Runnable() {
            @Override
            public void run() {
                activity.runItemAddingAnimation(item);
            }
        });
    }

    /** Follows the finger with the dragged item; on release it drops into the place under its centre. */
    public boolean onItemTouch(View v, MotionEvent event) {
        // Every down records its start point, because the long press fires later in the same
        // gesture and the drag offset is measured from this down. Returning false leaves the
        // view's own handling free to detect the long press.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragStartX = event.getRawX();
            return false;
        }
        // Touches on any item that is not being dragged are left to the view's normal handling.
        if (dragView != v) {
            return false;
        }
        float dx = event.getRawX() - dragStartX;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            v.setTranslationX(dx);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragView = null;
            v.setTranslationX(0);
            v.setAlpha(1);
            int from = strip.indexOfChild(v);
            // The item's centre at the drop point is its layout left plus the finger's offset.
            // Example: left 200, width 100 and dx 150 give a centre of 400.
            float centre = v.getLeft() + dx + v.getWidth() / 2f;
            int to = from;
            // The last child whose span holds the centre wins. If the centre lands in a gap
            // between children, the target stays at from.
            for (int i = 0; i < strip.getChildCount(); i++) {
                View child = strip.getChildAt(i);
                if (centre >= child.getLeft() && centre < child.getRight()) {
                    to = i;
                }
            }
            // A centre past either end of the strip snaps the item to the last or the first place.
            if (centre >= strip.getWidth()) {
                to = strip.getChildCount() - 1;
            } else if (centre < 0) {
                to = 0;
            }
            // The item is removed, then added at the target index, so it ends at index to in
            // either direction. Example: with A B C D E, moving from 1 to 3 gives A C D B E.
            if (to != from) {
                strip.removeView(v);
                strip.addView(v, to);
                listener.onPhotoMoved(from, to);
            }
        }
        return true;
    }

    /** Called from the decoding thread: puts the decoded photo into its item on the UI thread. */
    public void showThumbnail(final SelectedPhoto photo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A photo removed in the meantime has no item, so it is skipped. A photo marked
                // recycled is skipped as well.
                View item = strip.findViewWithTag(photo);
                if (item != null && !photo.recycled) {
                    ((ImageView) item.findViewById(R.id.selected_image)).setImageBitmap(photo.bitmap);
                }
            }
        });
    }
}
