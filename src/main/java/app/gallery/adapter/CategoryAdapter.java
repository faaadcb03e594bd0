/*
 * Binds template categories to one of two layouts chosen at construction. In trending style each
 * row loads its thumbnail with Glide; otherwise each row shows a name chip whose selected state
 * follows selectedId. Taps go to clickListener with the row's position and its category.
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
import com.valrerex.photovideomaker.videomaker.model.TemplateCategory;

import java.util.ArrayList;

/** Template categories: big thumbnails on the home page (trendingStyle), else name chips with the selected one marked. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    public final Context context;
    public final ArrayList<TemplateCategory> categories;
    public final boolean trendingStyle;
    /**
     * A category id, not a position, compared with each category's id.
     */
    public int selectedId;
    public CategoryClickListener clickListener;

    public CategoryAdapter(Context context, ArrayList<TemplateCategory> categories, boolean trendingStyle, int selectedId) {
        this.context = context;
        this.categories = categories;
        this.trendingStyle = trendingStyle;
        this.selectedId = selectedId;
    }

    /**
     * Rebinds every row, so the old selection clears and the new one shows.
     */
    public void setSelectedId(Integer id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(
                trendingStyle ? R.layout.item_trending_category : R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TemplateCategory category = categories.get(position);
        holder.name.setText(category.name);
        if (trendingStyle) {
            Glide.with(context).load(category.thumbImageUrl).into(holder.thumb);
        } else {
            // Only the chip style shows selection; trending rows ignore selectedId.
            holder.itemView.setSelected(category.id == selectedId);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after binding; with none set,
                // taps do nothing.
                if (clickListener != null) {
                    // The position is read at click time and may be -1 while the row is being
                    // removed.
                    clickListener.onCategoryClicked(holder.getAdapterPosition(), category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView thumb;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_category);
            thumb = view.findViewById(R.id.iv_category);
        }
    }

    public interface CategoryClickListener {
        void onCategoryClicked(int position, TemplateCategory category);
    }
}
