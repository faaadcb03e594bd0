package app.editor.feature;

import android.view.View;

/** A panel of the editor's bottom area, one per feature tab. */
public abstract class BaseFeature {
    public abstract View getView();
}
