package app.editor.feature;

import android.view.View;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.VideoMakerPage.VideoRenderingActivity;

/** The processing screen's Cancel: stops the render, deletes the partial file and leaves. */
public class CancelClickListener implements View.OnClickListener {
    public final VideoRenderingActivity activity;

    public CancelClickListener(VideoRenderingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelRendering();
        AppUtils.deleteRecursive(activity.outputFile);
        activity.finish();
    }
}
