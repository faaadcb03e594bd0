/*
 * Adapts one EffectCategory to the shared CatalogueAdapter list. Each group of the category
 * becomes one tile, titled and locked after that group's first effect, with no sub-items. A tap is
 * passed to the Callback along with the tapped effect and whether that tile was already the
 * selected group.
 */
package com.valrerex.photovideomaker.videomaker.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.effects.catalog.Effect;
import app.effects.catalog.EffectCategory;
import app.effects.catalog.EffectType;
import app.gallery.adapter.CatalogueAdapter;

/** The transition tab: one tile per transition of the catalogue; a tap hands the transition on. */
public class AnimationAdapter extends CatalogueAdapter {
    public interface Callback {
        void onItemPrepared(AnimationViewHolder holder, int position, int subPosition, EffectType type, Effect effect, boolean sameAsBefore);
    }

    public class AnimationViewHolder extends ItemHolder {
        public AnimationViewHolder(View view) {
            super(view);
        }
    }

    public final EffectType type;
    public final EffectCategory category;
    public Callback callback;

    public AnimationAdapter(RecyclerView recyclerView, EffectType type, EffectCategory category) {
        super(recyclerView.getContext(), recyclerView);
        this.type = type;
        this.category = category;
        rebuild();
    }

    /**
     * A group is represented by its first effect. Because no group has sub-items, a list position
     * is the same as a group index.
     */
    public Effect effect(int position) {
        return category.groups.get(position).effects.get(0);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnimationViewHolder(super.onCreateViewHolder(parent, viewType).itemView);
    }

    @Override
    public int groupCount() {
        return category.groups.size();
    }

    @Override
    public int itemCount(int group) {
        // With zero sub-items, every group stays a single tile that never expands.
        return 0;
    }

    @Override
    public String title(int group, int sub) {
        return effect(group).title;
    }

    @Override
    public boolean locked(int group, int sub) {
        // A tile shows as locked only when its effect is both premium and still locked.
        return effect(group).premium && effect(group).locked;
    }

    @Override
    public void onEntryClicked(ItemHolder holder, int position, int group, int sub) {
        if (callback != null) {
            // sameAsBefore lets the callback spot a repeat tap on the selected tile. subPosition
            // is always 0 here.
            callback.onItemPrepared((AnimationViewHolder) holder, position, 0, type, effect(position), position == selectedGroup);
        }
    }
}
