package app.slideshow.video.editor.listener;

import android.view.View;

import com.valrerex.photovideomaker.videomaker.activity.SelectSongActivity;

/** The song picker's back button: leaves the screen as the back key does. */
public class BackClickListener implements View.OnClickListener {
    private final SelectSongActivity activity;

    public BackClickListener(SelectSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
