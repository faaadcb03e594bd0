package app.gallery.video.maker.creation;

import com.valrerex.photovideomaker.videomaker.activity.MyCreationActivity;

/** Runs once a deleted creation's row has animated away: touch comes back and the empty text is updated. */
public class DeleteRefreshRunnable implements Runnable {
    public final MyCreationActivity activity;

    public DeleteRefreshRunnable(MyCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setTouchEnabled(true);
        activity.updateEmptyState(activity.mediaList.size(), -123);
    }
}
