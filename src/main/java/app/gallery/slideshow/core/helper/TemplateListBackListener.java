/*
 * Sends a click on the back arrow through the activity's onBackPressed, so it behaves the same way
 * as the system back key.
 */
package app.gallery.slideshow.core.helper;

import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.TemplateListActivity;

/** The back arrow of the template list. */
public class TemplateListBackListener implements View.OnClickListener {
    public final TemplateListActivity activity;

    public TemplateListBackListener(TemplateListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
