/*
 * Lists the particle effects as single tiles in CatalogueAdapter, one per ThemeItem, with no
 * sub-items. Tapping a real effect downloads its zip into the effect folder and then runs the same
 * apply step that the "None" entry runs at once: mark the tile selected unless it is locked, then
 * tell the listener.
 */
package com.valrerex.photovideomaker.videomaker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.model.ThemeItem;

import java.io.File;
import java.util.ArrayList;

import app.gallery.adapter.CatalogueAdapter;

/** The effect tab: particle effects (id 0 is "None"); a tap downloads the effect's zip, then hands it on. */
public class ThemeAdapter extends CatalogueAdapter {
    public class ThemeViewHolder extends ItemHolder {
        public ThemeViewHolder(View view) {
            super(view);
        }
    }

    public final ArrayList<ThemeItem> themes;

    public ThemeAdapter(Context context, ArrayList<ThemeItem> themes, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.themes = themes;
        rebuild();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(super.onCreateViewHolder(parent, viewType).itemView);
    }

    @Override
    public int groupCount() {
        return themes.size();
    }

    @Override
    public int itemCount(int group) {
        return 0;
    }

    @Override
    public String title(int group, int sub) {
        return themes.get(group).name;
    }

    @Override
    public boolean locked(int group, int sub) {
        return themes.get(group).premium && themes.get(group).locked;
    }

    @Override
    public void onEntryClicked(ItemHolder holder, final int position, int group, int sub) {
        // position doubles as the index into themes, because each theme is one group with no
        // sub-items.
        final ThemeItem theme = themes.get(position);
        final Runnable apply = new Runnable() {
            @Override
            public void run() {
                // A locked premium tile is not marked selected, but the listener still hears about
                // the tap.
                if (!locked(position, 0)) {
                    setSelectedPosition(position);
                }
                listener.onThemeItemClicked(recyclerView, position, theme);
            }
        };
        // Id 0 has no file to fetch, so it applies immediately.
        if (theme.id == 0) {
            apply.run();
        } else {
            // The zip is named after the theme with spaces removed, so "Snow Fall" becomes
            // SnowFall.zip. Two names that differ only in spaces share one file.
            download(assetUrl(context) + theme.data, new File(AppUtils.getEffectDir(context), theme.name.replace(" ", "") + ".zip"), holder.progressView, apply);
        }
    }
}
