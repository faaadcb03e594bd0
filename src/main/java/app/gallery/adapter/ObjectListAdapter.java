package app.gallery.adapter;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListAdapter<T> extends RecyclerView.g_2<RecyclerView.d0> {
    public List<Object> items = new ArrayList<>();

    public synchronized void addItem(Object obj) {
        items.add(obj);
        onItemAdding();
        // Looked up after onItemAdding runs, so the position reflects any change that hook makes
        // to the list.
        int itemPosition = items.indexOf(obj);
        a_5.b(itemPosition ,1);
    }

    public ObjectListAdapter(Activity activity) {
        activity.getLayoutInflater();

    }

    @Override
    public int a() {
        return this.items.size();
    }

    /**
     * Empty hook for subclasses, called inside addItem after the add.
     */
    public synchronized void onItemAdding() {

    }

}
