/*
 * Glide request listener that hides one item holder's progress view once its image load ends,
 * whether it succeeds or fails, and otherwise leaves Glide's normal handling alone.
 */
package app.gallery.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ViewHidingListener implements RequestListener<Drawable> {
    public final GalleryHost.ItemHolder holder;

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        holder.progressView.setVisibility(View.GONE);
        // Returning false lets Glide still deliver the drawable to the target; true would mean the
        // listener handled it and the image would not be shown.
        return false;
    }

    public ViewHidingListener(GalleryHost host, GalleryHost.ItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        holder.progressView.setVisibility(View.GONE);
        // False here likewise lets Glide go on to show any error or fallback drawable on the
        // target.
        return false;
    }
}
