/*
 * Binds a list of MediaInfo records, held by reference, to creation cards and routes card actions
 * to an OnItemActionListener. A tap on the card asks for a share of its current position. The
 * overflow button records that position as selected, redraws the card activated, and opens a popup
 * menu whose choice is reported with that position. Dismissing the menu clears the selection and
 * redraws the card again.
 */
package app.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.R;

import app.media.format.VideoResolution;
import app.media.info.MediaInfo;

import java.util.List;

/**
 * My creations' cards: the creation's thumbnail, its duration (MediaInfo.width, in ms) and its resolution badge
 * (MediaInfo.height, a VideoResolution code). A tap shares it; the overflow button opens its menu, and the card
 * stays selected while the menu is open.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

    public interface OnItemActionListener {
        void onMenuItemSelected(MenuItem item, int position);

        void onItemShare(int position);
    }

    public final List<MediaInfo> items;
    public final Context context;
    public OnItemActionListener itemActionListener;
    /**
     * -1 means no card is selected; otherwise it holds the position whose card is drawn activated.
     */
    public int selectedPosition = -1;

    public MediaAdapter(List<MediaInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void resetSelection() {
        // Only clears the field; callers redraw the affected card.
        selectedPosition = -1;
    }

    public void onItemRemoved(int position) {
        // The caller removes the entry from the shared list first; this only tells the
        // RecyclerView so it can animate the removal.
        notifyItemRemoved(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_creation, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        MediaInfo info = items.get(position);
        Glide.with(context).load(info.preview).into(holder.thumbnail);
        holder.duration.setVisibility(info.valid ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, so a recycled card never shows a stale duration once
        // valid becomes true.
        holder.duration.setText(AppUtils.formatDuration(info.width));
        // height is used as an index into VideoResolution's constants, so it must lie between 0
        // and values().length - 1 or this throws.
        holder.resolution.setText(VideoResolution.values()[info.height].label);
        // Reapplied on every bind because a recycled card would otherwise keep another position's
        // highlight.
        holder.itemView.setActivated(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, like the menu callback below, so the listener must
                // be set before cards are tapped.
                itemActionListener.onItemShare(holder.getAdapterPosition());
            }
        });
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAdapterPosition();
                // pos is captured here so the menu's later choice and its dismissal both refer to
                // this card.
                selectedPosition = pos;
                notifyItemChanged(pos);
                PopupMenu menu = new PopupMenu(context, v);
                menu.inflate(R.menu.creation_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        itemActionListener.onMenuItemSelected(item, pos);
                        return true;
                    }
                });
                menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu m) {
                        // Runs on every dismissal, including the one that follows a chosen menu
                        // item.
                        resetSelection();
                        notifyItemChanged(pos);
                    }
                });
                menu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView duration;
        public final TextView resolution;
        public final View menuButton;

        public Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.creation_thumbnail);
            duration = view.findViewById(R.id.creation_duration);
            resolution = view.findViewById(R.id.creation_resolution);
            menuButton = view.findViewById(R.id.creation_menu);
        }
    }
}
