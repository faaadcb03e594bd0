package app.gallery.video.maker.creation;

import com.valrerex.photovideomaker.videomaker.activity.MyCreationActivity;

import java.io.File;
import java.util.Comparator;

/** Orders the creations' folders oldest first, by their last-modified time. */
public class FileDateComparator implements Comparator<File> {
    public FileDateComparator(MyCreationActivity.LoadFilesTask task) {
    }

    @Override
    public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
