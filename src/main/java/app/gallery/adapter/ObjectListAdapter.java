/*
 * Adapter base that keeps a list of arbitrary objects for a RecyclerView and tells the view about
 * each single appended item; subclasses supply view holders and binding.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Object> items = new ArrayList<>();
    public LayoutInflater inflater;

    public synchronized void addItem(Object obj) {
        items.add(obj);
        onItemAdding();
        // The object was just appended, so lastIndexOf gives its end index (a list of 3 becomes 4,
        // giving 3) unless the onItemAdding hook changes the list first.
        int itemPosition = items.lastIndexOf(obj);
        notifyItemRangeInserted(itemPosition ,1);
    }

    public ObjectListAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public synchronized void onItemAdding() {

    }

}
