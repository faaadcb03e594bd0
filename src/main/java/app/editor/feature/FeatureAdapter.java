/*
 * Shows an EffectCategory as a horizontal RecyclerView in which each row is one EffectGroup. The
 * group's first effect is a tile that is always shown. A group with more than one effect can
 * expand so the rest appear inline in a container whose width is animated. Tile clicks go from
 * FeatureViewHolder.onClick to the FeatureListener as group and sub indices. selectOption either
 * toggles a header's expansion, or records the selection, tells the application and listener, and
 * rebinds rows. The state in expandedPosition, selectedPosition, selectedSubPosition and each
 * Effect's expanded flag is read by refreshSubItems to draw indicators and selection. For filter
 * categories, each attached row runs a ThumbnailTask, and detaching cancels it.
 */
package app.editor.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.effects.catalog.Effect;
import app.effects.catalog.EffectCategory;
import app.effects.catalog.EffectGroup;
import app.effects.catalog.EffectType;
import app.media.filter.FilterProcessor;
import app.ui.text.TextStyler;
import app.util.log.LogMessageBuilder;

import com.tools.android.media.util.BottomSheetFactory;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;

import java.util.ArrayList;
import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Renders the shared filterIcon through FilterProcessor with one filter id and direction off
     * the UI thread, then puts the bitmap into an ImageView; the view reference may be cleared
     * from outside to drop the result.
     */
    public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        public int filterId;
        public int direction;

        public ImageView thumbnail;

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap result = null;

            // Returns null when cancelled before starting or when the icon failed to decode;
            // onPostExecute ignores a null result.
            if (!isCancelled() && filterIcon != null) {
                FilterProcessor filterProcessor = new FilterProcessor(FeatureAdapter.this.context);

                result = filterProcessor.applyFilter(filterId, direction, filterIcon);
                // A processor is created and released per task, so no filter state is shared
                // between thumbnails.
                filterProcessor.release();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // onViewDetachedFromWindow nulls thumbnail and cancels, so a task whose row has left
            // the window does not paint into a view that may now show another group.
            if (!isCancelled() && result != null && thumbnail != null) {
                thumbnail.setImageBitmap(result);
            }
        }

        public ThumbnailTask(ImageView thumbnail, int filterId, int direction) {
            this.thumbnail = thumbnail;
            this.filterId  = filterId;
            this.direction = direction;

            // Puts the unfiltered icon in place at once so the tile has a placeholder until the
            // filtered bitmap arrives.
            thumbnail.setImageBitmap(filterIcon);
        }
    }

    /**
     * onOptionSelected reports a committed selection, with reselected true when the same group and
     * sub index were already selected; onSubItemClicked reports a raw tile tap with the group
     * index as parentIndex and the effect index as childIndex.
     */
    public interface FeatureListener {
        void onOptionSelected(EffectType type, int effectId, int direction, boolean reselected);
        void onSubItemClicked(FeatureAdapter adapter, EffectType type, EffectCategory catalog, int parentIndex, int childIndex);
    }

    /**
     * One row per group: subItemHolders[0] is the fixed first tile from the row layout, and
     * entries 1.. are tiles inflated into subItemsContainer while the group is expanded.
     */
    public class FeatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout subItemsContainer;

        public List<SubItemHolder> subItemHolders;

        public FeatureViewHolder(View view) {
            super(view);

            subItemHolders = new ArrayList<>();
            subItemsContainer = view.findViewById(R.id.expandable_sub_items_container);

            // Position 0 matches the group's first effect; the holder itself is the click listener
            // for every tile in the row.
            subItemHolders
                    .add(new SubItemHolder(view.findViewById(R.id.sub_item), 0, this));
        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                // The group comes from the row's adapter position and the effect index from the
                // tag each SubItemHolder stored on its view.
                int tParentIndex = getAdapterPosition();
                int tChildIndex = (int)view.getTag(R.id.feature_sub_item_position_tag);

                // Click listener is not relevant for comingSoon items
                if (getOption(tParentIndex, tChildIndex).effectId == -100)
                    return;

                if (FeatureAdapter.this.listener != null) {
                    FeatureAdapter.this.listener.onSubItemClicked(
                            FeatureAdapter.this,
                            FeatureAdapter.this.type,
                            FeatureAdapter.this.catalog,
                            tParentIndex,
                            tChildIndex);
                }
            }
        }
    }

    /**
     * Wraps one tile's views and the index of the effect it shows within the group; that index is
     * fixed at construction and also stored as a view tag for click handling.
     */
    public class SubItemHolder {

        public ImageView thumbnail;
        public View selectedCover;
        public View newIndicator;
        public View premiumIndicator;
        public View selectedIcon;
        public TextView nameText;
        public TextView comingSoonText;
        public int position;

        public SubItemHolder(View view, int position, View.OnClickListener clickListener) {
            this.position = position;

            view.setOnClickListener(clickListener);
            view.setTag(R.id.feature_sub_item_position_tag, position);

            thumbnail = view.findViewById(R.id.main_image);
            selectedCover = view.findViewById(R.id.selected_cover);
            newIndicator = view.findViewById(R.id.new_indicator);
            premiumIndicator = view.findViewById(R.id.premium_indicator);
            selectedIcon = view.findViewById(R.id.selected_icon);

            // Selection visuals start hidden; refreshSubItems animates them to their bound state.
            selectedCover.setAlpha(0.0f);
            selectedIcon.setAlpha(0.0f);

            nameText = view.findViewById(R.id.name_text);

            if (nameText != null) {
                // textSize is in pixels (13dp converted in the adapter constructor), hence
                // COMPLEX_UNIT_PX; gradientColors is set in the constructor before any holder
                // exists.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                TextStyler.applyGradient(nameText, gradientColors, 0);
            }

            comingSoonText = view.findViewById(R.id.coming_soon_text);
        }
    }

    /**
     * Finishes a width animation started by selectOption: after an expand it scrolls the row into
     * view and may collapse the previously expanded group; after a collapse it removes the
     * inflated tiles.
     */
    public class ExpandAnimatorListener extends AnimatorListenerAdapter {

        /**
         * Clears the expanded flag of the previously expanded header and rebinds that row, which
         * makes onBindViewHolder remove its sub tiles.
         */
        public class ResetSelectionRunnable implements Runnable {

            public final ExpandAnimatorListener expandAnimatorListener;

            public ResetSelectionRunnable(ExpandAnimatorListener expandAnimatorListener) {
                this.expandAnimatorListener = expandAnimatorListener;
            }

            @Override
            public void run() {
                ExpandAnimatorListener thisListener = this.expandAnimatorListener;

                Effect expandableOption = thisListener.adapter.getOption(thisListener.previousPosition, 0);
                expandableOption.expanded = false;

                thisListener.adapter.notifyItemChanged(thisListener.previousPosition);
            }
        }

        public final FeatureAdapter adapter;
        public final FeatureViewHolder holder;
        public final Effect effect;
        /**
         * The expandedPosition before the toggle, or -1 if no group was expanded.
         */
        public final int previousPosition;
        public final int targetPosition;

        public ExpandAnimatorListener(FeatureAdapter adapter, Effect effect, int fromPosition, int targetPosition, FeatureViewHolder holder) {
            this.adapter = adapter;
            this.effect = effect;
            this.previousPosition = fromPosition;
            this.targetPosition = targetPosition;
            this.holder = holder;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // Expanded: scroll to the item
            if (effect.expanded) {
                ResetSelectionRunnable runnable = null;

                // Collapse the previously expanded item once scrolling ends
                if (previousPosition != -1 && previousPosition != targetPosition) {
                    runnable = new ResetSelectionRunnable(this);
                }

                // The runnable may be null here; the listener is registered before the smooth
                // scroll starts so it observes that scroll.
                ScrollEndListener listener = new ScrollEndListener(adapter, runnable);

                adapter.recyclerView.addOnScrollListener(listener);

                RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(adapter, adapter.context);
                scroller.setTargetPosition(targetPosition);
                adapter.layoutManager.startSmoothScroll(scroller);
            }
            // Otherwise we have just been collapsed, so we need to remove all of our sub items.
            else {
                // The width has already reached 0; this removes the tiles and resets the width to
                // WRAP_CONTENT.
                adapter.collapseSubItems(holder);
            }

            // Cleared here so selectOption sees no running animation; animator.end() in
            // selectOption also reaches this line synchronously.
            adapter.animating = false;
        }
    }

    public Context context;
    public EffectCategory catalog;
    public RecyclerView recyclerView;
    public LayoutInflater inflater;
    public EffectType type;

    public FeatureListener listener;

    /**
     * True from the start of an expand or collapse animation until
     * ExpandAnimatorListener.onAnimationEnd.
     */
    public boolean animating = false;
    public ValueAnimator animator;

    public int gradientColors[];
    public int textSize;

    /**
     * Created only for FILTER categories: one slot per group holding that row's running thumbnail
     * task, or null.
     */
    public List<ThumbnailTask> tasks;
    /**
     * Source bitmap for every filter thumbnail, decoded once in the constructor.
     */
    public Bitmap filterIcon;

    public Integer pendingPosition;

    public LinearLayoutManager layoutManager;

    /**
     * Group whose header is expanded, or -1 when none is.
     */
    public int expandedPosition = -1;
    /**
     * Group index of the current selection; selectedSubPosition is the effect index inside it.
     * Both start at 0.
     */
    public int selectedPosition = 0;
    public int selectedSubPosition = 0;

    /**
     * The RecyclerView must already have a LinearLayoutManager and a SimpleItemAnimator, since
     * both are cast.
     */
    public FeatureAdapter(RecyclerView recyclerView, EffectType type, EffectCategory catalog) {
        super();

        context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        this.type = type;
        inflater = LayoutInflater.from(context);
        this.catalog = catalog;
        textSize = AppUtils.dpToPx(13.0f, context);
        gradientColors = BottomSheetFactory.createGradientColors(textSize);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // With no item animator, notifyItemChanged rebinds rows in place without change
        // animations.
        recyclerView.setItemAnimator(null);

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Filter categories render a thumbnail per group, so the icon is decoded once and tasks
        // gets one null slot per group, which set() by index needs.
        if (type == EffectType.FILTER) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 at native pixel size (inScaled false) gives filters full-colour pixels
            // independent of screen density.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inScaled = false;
            options.inDither = true;
            options.inJustDecodeBounds = false;
            filterIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_common_icon, options);

            tasks = new ArrayList<>();

            for (int i = 0; i < catalog.groups.size(); ++i) {
                tasks.add(null);
            }
        }

        // Expanded flags live on the catalog's Effect objects rather than in the adapter, so they
        // are cleared here and every group starts collapsed.
        for (int i = 0; i < catalog.groups.size(); ++i) {
            EffectGroup group = catalog.groups.get(i);

            for (int j = 0; j < group.effects.size(); ++j) {
                group.effects.get(j).expanded = false;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeatureViewHolder(inflater.inflate(R.layout.feature_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Makes the inflated tiles agree with the header's expanded flag before refreshing: an
        // expanded group with an empty container gets its tiles, a collapsed one with tiles loses
        // them.
        FeatureViewHolder featureViewHolder = (FeatureViewHolder) holder;

        Effect effect = getOption(position, 0);

        if (hasSubItems(position) && effect.expanded) {
            if (featureViewHolder.subItemsContainer.getChildCount() == 0) {
                inflateSubItems(featureViewHolder);
            }
        } else {
            if (hasSubItems(position) && !effect.expanded) {
                if (featureViewHolder.subItemsContainer.getChildCount() > 0) {
                    collapseSubItems(featureViewHolder);
                }
            }
        }

        refreshSubItems(featureViewHolder);
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        // A recycled row drops its sub tiles so, when reused for another group, it does not show
        // the old group's tiles.
        collapseSubItems((FeatureViewHolder) holder);
    }

    public final boolean isUnlocked(Effect option) {
        return ((ThisApplication) context.getApplicationContext()).isUnlocked(option);
    }

    /**
     * A group can expand only when it holds more than one effect; a single-effect group's tile is
     * selected directly.
     */
    public final boolean hasSubItems(int position) {
        return catalog.groups.get(position).effects.size() > 1;
    }

    /**
     * Adds one tile per effect from index 1, since index 0 is the fixed tile; a group of 4 effects
     * adds tiles for 1, 2 and 3, growing subItemHolders to 4.
     */
    public final void inflateSubItems(FeatureViewHolder holder) {
        EffectGroup group = getGroup(holder.getAdapterPosition());

        for (int i = 1; i < group.effects.size(); ++i) {
            View subItem = inflater.inflate(R.layout.feature_sub_item_view, holder.subItemsContainer, false);
            holder.subItemsContainer.addView(subItem);

            holder.subItemHolders.add(new SubItemHolder(subItem, i, holder));
        }
    }

    /**
     * Returns the row to its one-tile state: removes inflated tiles, undoes the fixed width set by
     * the animation, and trims subItemHolders to the fixed first tile.
     */
    public void collapseSubItems(FeatureViewHolder holder) {
        holder.subItemsContainer.removeAllViews();
        holder.subItemsContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.subItemsContainer.requestLayout();

        // Keep the holder of the first sub item, which is not part of the container
        FeatureAdapter.SubItemHolder firstSubItem = holder.subItemHolders.get(0);

        if (holder.subItemHolders != null) {
            holder.subItemHolders.clear();
        }

        holder.subItemHolders.add(firstSubItem);
    }

    /**
     * Binds every tile of the row: icon, new indicator, title, coming-soon text, tick icon and
     * selection alpha.
     */
    public final void refreshSubItems(FeatureViewHolder holder) {
        final int position = holder.getAdapterPosition();

        for (int i = 0; i < holder.subItemHolders.size(); ++i) {
            SubItemHolder subItemHolder = holder.subItemHolders.get(i);

            Effect option = getOption(position, subItemHolder.position);

            // -1 means no icon resource, so the tile keeps its current image, such as a filter
            // thumbnail.
            if (option.iconResId != -1) {
                subItemHolder.thumbnail.setImageResource(option.iconResId);
            }

            boolean showNewIndicator = false;

            // A plain tile shows the indicator when its own effect is unlocked; the header of an
            // expandable group shows it when any effect from index 1 up is unlocked. In a 3-effect
            // group where only effect 2 is unlocked, the header shows it.
            if (subItemHolder.position != 0 || !hasSubItems(position)) {
                showNewIndicator = isUnlocked(option);
            }
            else {
                if (hasSubItems(position)) {
                    for (int j = 1; j < getGroup(position).effects.size(); j++) {
                        if (isUnlocked(getOption(position, j))) {
                            showNewIndicator = true;
                            break;
                        }
                    }
                }
            }

            if (showNewIndicator) {
                subItemHolder.newIndicator.setVisibility(View.VISIBLE);
            }
            else {
                subItemHolder.newIndicator.setVisibility(View.GONE);
            }

            subItemHolder.premiumIndicator.setVisibility(View.GONE);

            /*
             * Naming
             */
            if (subItemHolder.nameText != null && option.title != null) {
                subItemHolder.nameText.setText(option.title);
            }

            /*
             * Coming soon
             */
            if (subItemHolder.comingSoonText != null) {
                // -100 marks a coming-soon placeholder; its text wraps the effect type's label in
                // fixed lines.
                if (option.effectId == -100) {
                    subItemHolder.comingSoonText.setVisibility(View.VISIBLE);

                    StringBuilder textBuilder = LogMessageBuilder.startBuilder("More\n");
                    textBuilder.append(type.label);
                    textBuilder.append("\nComing\nSoon !");

                    subItemHolder.comingSoonText.setText(textBuilder.toString());
                }
                else
                    subItemHolder.comingSoonText.setVisibility(View.GONE);
            }

            // -50 gets the reload image in place of the tick.
            if (option.effectId == -50) {
                subItemHolder.selectedIcon.setBackgroundResource(R.drawable.tik_icon_reload);
            }
            else {
                subItemHolder.selectedIcon.setBackgroundResource(R.drawable.tik_icon_blue);
            }

            /*
             * Selection cover and icon
             */
            if (subItemHolder.position == 0 && hasSubItems(position)) {
                if (option.expanded) {
                    continue;
                }

                if (!hasSubItems(position)) {
                    continue;
                }

                boolean selected = false;

                for (int j = 1; j < getGroup(position).effects.size(); ++j) {
                    if (selectedPosition == position && selectedSubPosition == j) {
                        selected = true;
                        break;
                    }
                }

                // A collapsed header shows the selection of one of its sub effects like a selected tile.
                LogMessageBuilder.animateAlpha(subItemHolder.selectedCover, selected ? 0.5f : 0.0f, 250L);
                subItemHolder.selectedIcon.animate().alpha(selected ? 1.0f : 0.0f).setDuration(250L).start();
            }
            else if (position != selectedPosition) {
                // Tiles of other groups are cleared with zero duration, so a rebound row shows no
                // earlier selection.
                LogMessageBuilder.animateAlpha(subItemHolder.selectedCover, 0.0f, 0L);
                subItemHolder.selectedIcon.animate().alpha(0.0f).setDuration(0L).start();
            }
            else {
                // Reached for any tile of the selected group other than an expandable header.
                LogMessageBuilder.animateAlpha(subItemHolder.selectedCover, 0.5f, 100L);
                subItemHolder.selectedIcon.animate().alpha(1.0f).setDuration(100L).start();
            }
        }
    }

    @Override
    public int getItemCount() {
        return catalog.groups.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both indices must be in range; List.get throws otherwise.
     */
    public Effect getOption(int position, int subItemPosition) {
        return getGroup(position).effects.get(subItemPosition);
    }

    public final EffectGroup getGroup(int position) {
        return catalog.groups.get(position);
    }

    /**
     * Handles a tap at a group and effect index. The header of an expandable group toggles
     * expansion with a 250 ms width animation; any other tile becomes the selection.
     */
    public void selectOption(int position, int subItemPosition) {
        // Finish a running expand/collapse animation before handling the new selection
        if (animating && animator != null) {
            // end() jumps to the final width and runs ExpandAnimatorListener.onAnimationEnd
            // synchronously, clearing animating before this tap is handled.
            animator.end();
        }

        if (subItemPosition == 0 && hasSubItems(position)) {
            int fromPosition = expandedPosition;
            // Set again below only when this toggle expands, so a collapse leaves no group
            // expanded.
            expandedPosition = -1;
            FeatureViewHolder holder = (FeatureViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            final LinearLayout container = holder.subItemsContainer;
            Effect effect = getOption(position, subItemPosition);
            effect.expanded = !effect.expanded;
            // A collapse runs from the current width to 0; an expand runs from 0 to the measured
            // width after the tiles are inflated.
            int from = container.getWidth();
            int to = 0;

            if (effect.expanded) {
                inflateSubItems(holder);

                // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth is the full width
                // the new tiles want.
                container.measure(0, 0);
                expandedPosition = position;
                to = container.getMeasuredWidth();
                from = 0;
            }

            // Refreshed before animating so new tiles have content and the header's selection
            // visuals follow the new expanded flag.
            refreshSubItems(holder);

            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(250);

            final int finalFrom = from;
            final int finalTo = to;

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Each frame sets a fixed pixel width on the container and requests layout, so
                    // the row grows or shrinks over the 250 ms.
                    int currentWidth = (int) BottomSheetFactory.lerp(finalFrom, finalTo, value);

                    container.getLayoutParams().width = currentWidth;

                    container.requestLayout();
                }
            });
            animator.addListener(new ExpandAnimatorListener(this, effect, fromPosition, position, holder));
            animator.start();

            animating = true;

            return;
        }

        // The old selection is kept to detect a reselection and to rebind the old row.
        int prevSelectedPosition = selectedPosition;
        int prevSelectedSubPosition = selectedSubPosition;

        selectedPosition = position;
        selectedSubPosition = subItemPosition;

        Effect option = getOption(selectedPosition, selectedSubPosition);
        ((ThisApplication) context.getApplicationContext()).onEffectSelected(option);

        boolean reselected = prevSelectedPosition == selectedPosition && prevSelectedSubPosition == selectedSubPosition;

        if (listener != null) {
            listener.onOptionSelected(type, option.effectId, option.direction, reselected);
        }

        // The old row is rebound only when the group changed; the current row is always rebound,
        // which covers a move between effects of one group.
        if (position != prevSelectedPosition) {
            notifyItemChanged(prevSelectedPosition);
        }

        notifyItemChanged(selectedPosition);
    }

    /**
     * Sets the selection without telling the listener or application, expands the group when a sub
     * effect is selected, and scrolls so the selected tile is near the left edge.
     */
    public void restoreState(int position, int subPosition) {
        selectedPosition = position;
        selectedSubPosition = subPosition;

        // Sub index 0 is a header or a single-effect tile, so nothing needs expanding.
        if (selectedSubPosition > 0) {
            getOption(selectedPosition, 0).expanded = true;
            expandedPosition = selectedPosition;
        }

        // Restore scroll offset
        float subItemWidth = context.getResources().getDimension(R.dimen.feature_recycler_sub_item_width);
        float leftMargin = context.getResources().getDimension(R.dimen.feature_recycler_sub_item_left_margin);
        float expandableWidth = context.getResources().getDimension(R.dimen.feature_recycler_expandable_sub_item_width);
        // The width of the tiles before the selected one: for selectedSubPosition 3 it is the
        // first tile (subItemWidth + leftMargin) plus two expandable tiles of (leftMargin +
        // expandableWidth) each.
        int offset = selectedSubPosition == 0
                ? 0
                : (int)((leftMargin + expandableWidth) * (selectedSubPosition - 1) + (subItemWidth + leftMargin));

        // A negative offset places the row's start that many pixels left of the list's start,
        // bringing the selected tile into view.
        layoutManager.scrollToPositionWithOffset(selectedPosition, -offset);}

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Filter categories only: an attached row starts rendering its first effect's thumbnail,
        // and the task is stored by group index so detach can cancel it. A position below 0 means
        // the row is not bound.
        FeatureViewHolder featureViewHolder = (FeatureViewHolder) holder;
        final int position = featureViewHolder.getAdapterPosition();
        if (position < 0 || tasks == null || tasks.size() <= position) {
            return;
        }
        final SubItemHolder subItemHolder = featureViewHolder.subItemHolders.get(0);
        Effect option = getOption(position, 0);
        ImageView thumbnail = subItemHolder.thumbnail;

        ThumbnailTask task = new ThumbnailTask(thumbnail, option.effectId, option.direction);
        task.execute();

        tasks.set(position, task);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        final int position = ((FeatureViewHolder) holder).getAdapterPosition();
        if (position < 0 || tasks == null || tasks.size() <= position || tasks.get(position) == null) {
            return;
        }

        ThumbnailTask task = tasks.get(position);

        // Release the view reference held by the task
        task.thumbnail = null;

        // cancel(false) does not interrupt a running applyFilter; the isCancelled checks in both
        // task methods drop its result.
        task.cancel(false);

        // The slot is cleared so a later detach finds no task to cancel.
        tasks.set(position, null);
    }
}
