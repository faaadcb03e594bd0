/*
 * Polls a playing video and copies its position onto the share screen's seek bar. It reposts
 * itself on the video view's handler every progressDelay ms. When playback stops or no listener is
 * set, it asks the view to stop updates instead.
 */
package app.ui.overlay;

import com.valrerex.photovideomaker.videomaker.CustomView.VideoView;
import com.valrerex.photovideomaker.videomaker.ShareAndSavePage.ShareActivity.ShareProgressListener;

public class ProgressUpdater implements Runnable {

    public final VideoView videoView;

    public ProgressUpdater(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void run() {

        if (videoView.progressListener != null && videoView.isPlaying()) {
            int currentPosition = videoView.getCurrentPosition();
            ((ShareProgressListener) videoView.progressListener).owner.seekBar.setProgress(currentPosition);
            videoView.handler.postDelayed(this, videoView.progressDelay);
        } else {
            videoView.stopProgressUpdates();
        }
    }

}
