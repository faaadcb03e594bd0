/*
 * Shows the caller's template list by reference, so the caller edits that list and then notifies
 * the adapter. Each bind sets the card's title, premium badge and thumbnail. It also installs a
 * click handler that reports the tap to the TemplateClickListener if one is set.
 */
package app.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;

import java.util.ArrayList;

/** The grid of templates: thumbnail, title and a badge on premium ones. It shows the caller's list as it changes. */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.Holder> {
    public final Context context;
    public final ArrayList<StyleSettings> templates;
    /**
     * May stay null; taps are then ignored.
     */
    public TemplateClickListener clickListener;

    public TemplateAdapter(Context context, ArrayList<StyleSettings> templates) {
        this.context = context;
        this.templates = templates;
    }

    public void setTemplateClickListener(TemplateClickListener listener) {
        clickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        StyleSettings template = templates.get(position);
        holder.title.setText(template.title);
        // GONE rather than INVISIBLE, so non-premium cards leave no room for the badge and
        // recycled cards lose a previous badge.
        holder.premium.setVisibility(template.isPremium() ? View.VISIBLE : View.GONE);
        Glide.with(context).load(template.thumbImageUrl).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time, while template is the one captured at
                    // bind, so the two can differ if the list changed without a rebind.
                    clickListener.onTemplateClick(holder.getAdapterPosition(), template);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView title;
        public final View premium;

        public Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_template);
            title = view.findViewById(R.id.tv_template);
            premium = view.findViewById(R.id.tv_premium);
        }
    }

    public interface TemplateClickListener {
        void onTemplateClick(int position, StyleSettings template);
    }
}
