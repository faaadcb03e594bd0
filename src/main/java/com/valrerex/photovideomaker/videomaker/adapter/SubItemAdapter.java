/*
 * Feeds the frame catalogue to CatalogueAdapter as a two-level list. Each FrameAsset is a group:
 * its header is sub 0, and its frames, once fetched, are subs 1 onward. Tapping a header fetches
 * that category's frames from the server on first use and expands it; later taps only toggle it.
 * Tapping a frame downloads its image and reports it to the listener with its group and sub.
 */
package com.valrerex.photovideomaker.videomaker.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.callback.CatalogueResponse;
import com.valrerex.photovideomaker.videomaker.model.EffectItem;
import com.valrerex.photovideomaker.videomaker.model.FrameAsset;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import app.gallery.adapter.CatalogueAdapter;

/**
 * The frame tab: frame categories (group 0 is "None"); opening one lists its frames, and a tap on
 * a frame downloads its PNG as framesDir/prefix + number + ".png" and hands it on.
 */
public class SubItemAdapter extends CatalogueAdapter {
    public class SubItemViewHolder extends ItemHolder {
        public SubItemViewHolder(View view) {
            super(view);
        }
    }

    public final ArrayList<FrameAsset> frames;

    public SubItemAdapter(ArrayList<FrameAsset> frames, Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.frames = frames;
        rebuild();
    }

    @Override
    public ItemHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new SubItemViewHolder(super.onCreateViewHolder(parent, viewType).itemView);
    }

    @Override
    public int groupCount() {
        return frames.size();
    }

    @Override
    public int itemCount(int group) {
        // A category whose frames have not been fetched has null frames and counts as having none,
        // so only its header shows.
        return frames.get(group).frames == null ? 0 : frames.get(group).frames.size();
    }

    @Override
    public String title(int group, int sub) {
        // Headers show the category name, and frames show their 1-based number, so the third frame
        // reads "3".
        return sub == 0 ? frames.get(group).name : String.valueOf(sub);
    }

    @Override
    public boolean locked(int group, int sub) {
        // sub is 1-based among the frames, hence sub - 1. Headers are never locked.
        return sub != 0 && frames.get(group).frames.get(sub - 1).premium && frames.get(group).frames.get(sub - 1).locked;
    }

    @Override
    public void onEntryClicked(final ItemHolder holder, int position, final int group, final int sub) {
        final FrameAsset asset = frames.get(group);
        // Group 0, the "None" entry, clears the frame: the listener gets group 0, no frame and sub
        // 0.
        if (group == 0) {
            listener.onEffectSubItemClicked((SubItemViewHolder) holder, 0, null, 0);
        } else if (sub == 0) {
            // If the frames were already fetched, the group expands or collapses without a new
            // request.
            if (asset.frames != null) {
                toggleGroup(group);
                return;
            }
            // The field list is the GraphQL selection for this category's Frame rows.
            fetchRows("Frame", "frame_category_id", asset.id, "id\n    data\n    is_premium\n    texts\n    thumb_image_url", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    asset.frames = CatalogueResponse.rows(response, "Frame", new TypeToken<ArrayList<EffectItem>>() {
                    });
                    // The prefix names this category's downloaded files; for category 7, its
                    // second frame is saved as Frame7_2.png.
                    asset.prefix = "Frame" + asset.id + "_";
                    // Marking the group as expanded before rebuild makes the newly fetched frames
                    // appear straight away.
                    expandedGroup = group;
                    rebuild();
                }
            });
        } else {
            final EffectItem frame = asset.frames.get(sub - 1);
            // The file name depends only on the category and the position, so the same frame maps
            // to the same file on every tap.
            final File file = new File(AppUtils.getFrameDir(context), asset.prefix + sub + ".png");
            download(assetUrl(context) + frame.data, file, holder.progressView, new Runnable() {
                @Override
                public void run() {
                    frame.filePath = file.getAbsolutePath();
                    frame.type = 1;
                    // The holder is looked up again by adapter position because the list may have
                    // scrolled or been rebuilt during the download. RecyclerView returns null for
                    // a row that is not laid out.
                    listener.onEffectSubItemClicked((SubItemViewHolder) recyclerView.findViewHolderForAdapterPosition(holder.getAdapterPosition()), group, frame, sub);
                }
            });
        }
    }
}
