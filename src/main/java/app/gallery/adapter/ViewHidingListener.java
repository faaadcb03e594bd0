package app.gallery.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Hides the holder's progress view on both callbacks, success and failure, so the indicator never
 * stays visible once a load ends.
 */
public class ViewHidingListener implements c.c.a.u.e_2 {
    public final GalleryHost.ItemHolder holder;

    @Override
    public boolean a(Object resource, Object model, c.c.a.u.j.i_2 target, c.c.a.q.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        holder.progressView.setVisibility(View.GONE);
        return false;
    }

    public ViewHidingListener(GalleryHost host, GalleryHost.ItemHolder h) {
        holder = h;
    }

    @Override
    public boolean a(c.c.a.q.n.r e, Object model, c.c.a.u.j.i_2 target, boolean isFirstResource) {
        holder.progressView.setVisibility(View.GONE);
        return false;
    }
}
