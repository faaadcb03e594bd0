/*
 * Finishes the song picker when the dialog's button is pressed. The dialog and button arguments
 * are ignored, so any button wired to this listener closes the screen.
 */
package app.slideshow.video.editor.listener;

import android.content.DialogInterface;

import com.valrerex.photovideomaker.videomaker.activity.SelectSongActivity;

/** OK of the song picker's result dialog: closes the screen. */
public class ActivityCloseListener implements DialogInterface.OnClickListener {
    private final SelectSongActivity activity;

    public ActivityCloseListener(SelectSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
