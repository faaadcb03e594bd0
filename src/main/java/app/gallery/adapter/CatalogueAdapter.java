/*
 * Flattens groups and their sub items into one list of (group, sub) pairs, which subclasses fill
 * through groupCount, itemCount, title and locked and react to through onEntryClicked. rebuild
 * recomputes the pairs whenever the open group changes, and binding compares each pair with the
 * selected one to mark a tile. fetchRows posts a GraphQL query on the editor's shared Volley
 * queue, and download fetches a file on a worker thread before running its callback on the main
 * thread.
 */
package app.gallery.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;
import com.valrerex.photovideomaker.videomaker.callback.EffectQueryRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.editor.feature.RecyclerFeature;

/**
 * The editor's server-backed lists: rows of (group, sub) entries in editor_list_item tiles, where
 * sub 0 is a group's own tile. A group's items are fetched from the server the first time it
 * opens, and an item's file is downloaded into the app's asset folders before it is handed on.
 */
public abstract class CatalogueAdapter extends RecyclerView.Adapter<CatalogueAdapter.ItemHolder> {

    /**
     * Row view for one entry; a click maps the row's current adapter position back to its (group,
     * sub) pair.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView image;
        public final TextView nameText;
        public final View selectedCover, premiumIndicator, progressView;

        public ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.main_image);
            nameText = view.findViewById(R.id.name_text);
            selectedCover = view.findViewById(R.id.selected_cover);
            premiumIndicator = view.findViewById(R.id.premium_indicator);
            progressView = view.findViewById(R.id.item_progress);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative while the row has no position, for example during a
            // data change, so such clicks are dropped.
            if (position >= 0) {
                int[] entry = entries.get(position);
                onEntryClicked(this, position, entry[0], entry[1]);
            }
        }
    }

    public final Context context;
    public final RecyclerView recyclerView;
    public RecyclerFeature.FeatureListener listener;
    /** (group, sub) of each row; sub 0 is the group's own tile. */
    public final List<int[]> entries = new ArrayList<>();
    /**
     * Index of the one open group, or -1 when every group is closed.
     */
    public int expandedGroup = -1;
    /**
     * The pair that shows the selected cover; -1 marks nothing.
     */
    public int selectedGroup = -1, selectedSub = -1;
    /**
     * Main-thread handler that download uses to get back to the UI.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public CatalogueAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /** Number of groups, and of the items of an open group (0 while not fetched). */
    public abstract int groupCount();

    public abstract int itemCount(int group);

    public abstract String title(int group, int sub);

    public abstract boolean locked(int group, int sub);

    public abstract void onEntryClicked(ItemHolder holder, int position, int group, int sub);

    /**
     * With 3 groups and group 1 open holding 2 items, the rows are (0,0), (1,0), (1,1), (1,2),
     * (2,0), so position 3 is group 1, sub 2.
     */
    public void rebuild() {
        entries.clear();
        for (int g = 0; g < groupCount(); g++) {
            entries.add(new int[]{g, 0});
            if (g == expandedGroup) {
                for (int s = 1; s <= itemCount(g); s++) {
                    entries.add(new int[]{g, s});
                }
            }
        }
        // The whole list is redrawn, since the rows after the open group shift.
        notifyDataSetChanged();
    }

    public void toggleGroup(int group) {
        // Tapping the open group closes it; tapping another group opens that one and closes the
        // previous one.
        expandedGroup = expandedGroup == group ? -1 : group;
        rebuild();
    }

    public void setSelectedItem(int group, int sub) {
        selectedGroup = group;
        selectedSub = sub;
        notifyDataSetChanged();
    }

    public void applySetting(int selected) {
        setSelectedPosition(selected);
    }

    /**
     * The position is taken as a group index and marks its sub 0; it equals the row position only
     * while no group is expanded.
     */
    public void setSelectedPosition(int position) {
        setSelectedItem(position, 0);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        int[] entry = entries.get(position);
        holder.nameText.setText(title(entry[0], entry[1]));
        // Group tiles get the darker background and sub items the lighter one.
        holder.image.setBackgroundColor(entry[1] == 0 ? 0xFF2A2F37 : 0xFF3D4450);
        holder.selectedCover.setVisibility(entry[0] == selectedGroup && entry[1] == selectedSub ? View.VISIBLE : View.INVISIBLE);
        // Locked entries show the premium badge; others take it out of the layout with GONE.
        holder.premiumIndicator.setVisibility(locked(entry[0], entry[1]) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Returns the application's cached asset url, filling it from the stored preference when it is
     * null or empty; with nothing stored it stays the empty string.
     */
    public static String assetUrl(Context context) {
        ThisApplication app = ThisApplication.getInstance();
        if (app.getAssetUrl() == null || app.getAssetUrl().isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
            app.setAssetUrl(prefs.getString("asset_url", ""));
        }
        return app.getAssetUrl();
    }

    /** Queries table's rows whose field equals id, e.g. Frame(where:{frame_category_id:{_eq:2}}). */
    public void fetchRows(String table, String field, int id, String columns, Response.Listener<JSONObject> listener) {
        try {
            JSONObject body = new JSONObject();
            // Rows come back ordered by sequence_number, ascending, and columns is inserted as the
            // selection set exactly as given.
            body.put("query", "query MyQuery {\n  " + table + "(where: {" + field + ": {_eq: " + id + "}}, order_by: {sequence_number: asc}) {\n    "
                    + columns + "\n  }\n}\n");
            body.put("variables", JSONObject.NULL);
            body.put("operationName", "MyQuery");
            Request<JSONObject> request = new EffectQueryRequest(null, Request.Method.POST, ThisApplication.baseUrl, body, listener, null);
            // The editor's queue, made on first use, serves every list.
            VideoEditActivity activity = (VideoEditActivity) context;
            // The context must be the VideoEditActivity, since its queue is created here and
            // reused by every list.
            if (activity.requestQueue == null) {
                activity.requestQueue = Volley.newRequestQueue(activity);
            }
            activity.requestQueue.add(request);
        } catch (JSONException e) {
            // If the body can't be built, the request is never sent and listener is never called.
            e.printStackTrace();
        }
    }

    /** Downloads url to target on a background thread (unless it is there), then runs done on the main thread if it exists. */
    public void download(final String url, final File target, final View progressView, final Runnable done) {
        // An existing file short-circuits: done runs at once on the caller's thread and no
        // progress is shown.
        if (target.exists()) {
            done.run();
            return;
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bytes go to a .part file first, so target only appears once the whole body has
                // been copied.
                File part = new File(target.getPath() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // If the rename fails, target still doesn't exist and done is skipped below.
                    part.renameTo(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure removes the partial file, so a later call starts from nothing.
                    part.delete();
                }
                // Posted whether or not the download worked, so the progress view is hidden in
                // both cases.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        // done runs only when the file is in place; a failed download ends without
                        // a callback.
                        if (target.exists()) {
                            done.run();
                        }
                    }
                });
            }
        }).start();
    }
}
