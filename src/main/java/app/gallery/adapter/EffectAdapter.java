/*
 * Shows the aspect ratios as flat catalogue groups with no sub items, preselecting the ratio
 * stored on the application. A tap stores the new index, moves the selection mark and passes the
 * ratio's index and label to the feature listener.
 */
package app.gallery.adapter;

import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

/** The ratio tab: the seven ratios with their icons; a tap hands the ratio's index on. */
public class EffectAdapter extends CatalogueAdapter {
    public final int[] iconIds;
    public final String[] labels;
    public final VideoEditActivity activity;

    public EffectAdapter(int[] iconIds, int[] selectedIconIds, String[] labels, VideoEditActivity activity) {
        // No RecyclerView is passed, so the inherited recyclerView field stays null.
        super(activity, null);
        this.iconIds = iconIds;
        this.labels = labels;
        this.activity = activity;
        selectedGroup = activity.app.ratioIndex;
        selectedSub = 0;
        rebuild();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // With itemCount 0 every row is a group tile, so the row position indexes iconIds
        // directly.
        holder.image.setImageResource(iconIds[position]);
    }

    @Override
    public int groupCount() {
        return labels.length;
    }

    @Override
    public int itemCount(int group) {
        return 0;
    }

    @Override
    public String title(int group, int sub) {
        return labels[group];
    }

    @Override
    public boolean locked(int group, int sub) {
        return false;
    }

    @Override
    public void onEntryClicked(ItemHolder holder, int position, int group, int sub) {
        // listener must be assigned before the first tap.
        activity.app.setRatioIndex(position);
        setSelectedItem(position, 0);
        listener.onAspectSelected(null, position, labels[position], activity);
    }
}
