package app.editor.feature;

import com.valrerex.photovideomaker.videomaker.VideoMakerPage.VideoRenderingActivity;

/** Cancel, set when the press effect can't be attached: the same stop, delete and leave. */
public class CancelFallbackListener extends CancelClickListener {
    public CancelFallbackListener(VideoRenderingActivity activity) {
        super(activity);
    }
}
