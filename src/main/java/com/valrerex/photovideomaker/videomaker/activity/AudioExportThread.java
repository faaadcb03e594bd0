/*
 * Runs off the main thread to write a millisecond range of an AudioClipEditor's audio to
 * outputPath, then reopens the written file through AudioClipEditor.create. Results go back
 * through the Handler: success posts an ExportSuccessTask holding the file, and any exception
 * posts an ExportErrorTask with a message taken from resources. The progress dialog is dismissed
 * before either task is posted, and the public final fields let those tasks read the activity,
 * project, title and duration from this thread object.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.app.ProgressDialog;
import android.os.Handler;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;
import com.valrerex.photovideomaker.videomaker.sound.AudioClipEditor;

import java.io.File;

public class AudioExportThread extends Thread {
    public final VideoEditActivity activity;
    public final String outputPath;
    public final int startMs;
    public final int endMs;
    public final ProgressDialog progressDialog;
    public final int duration;
    public final Handler handler;
    public final CharSequence title;
    public final VideoProject project;
    public final AudioClipEditor editor;

    public AudioExportThread(VideoEditActivity activity,
                             String outputPath,
                             int startMs, AudioClipEditor editor, int endMs,
                             ProgressDialog progressDialog, int duration,
                             Handler handler, CharSequence title,
                             VideoProject project) {
        this.activity = activity;
        this.outputPath = outputPath;
        this.startMs = startMs;
        this.editor = editor;
        this.endMs = endMs;
        this.progressDialog = progressDialog;
        this.duration = duration;
        this.handler = handler;
        this.title = title;
        this.project = project;
    }

    @Override
    public void run() {

        File outputFile = new File(outputPath);


        try {
            // Both frame values come from activity.secondsToFrames; the second is converted from
            // the length of the range rather than from endMs, so startMs 2000 and endMs 5000 pass
            // 2.0 and 3.0 seconds.
            int startFrame = activity.secondsToFrames(startMs * 0.001, editor);
            int endFrame = activity.secondsToFrames((endMs - startMs) * 0.001, editor);

            editor.writeFile(outputFile, startFrame, endFrame);

            final AudioClipEditor.ProgressListener progressListener = new AudioExportThread.AlwaysContinueListener();

            // Any exception thrown while reopening the written file is reported the same way as a
            // write failure.
            AudioClipEditor.create(outputPath, progressListener);


            progressDialog.dismiss();

            handler.post(new ExportSuccessTask(this, outputFile));

        } catch (final Exception e) {
            progressDialog.dismiss();

            final CharSequence message;
            final Exception error;

            // Only an exception whose message is exactly this text gets the no-space message and
            // passes no exception on; every other failure passes e along with the generic write
            // error.
            if ("No space left on device".equals(e.getMessage())) {
                message = activity.getResources().
                        getText(R.string.no_space_error);
                error = null;
            } else {
                message = activity.getResources().
                        getText(R.string.write_error);
                error = e;
            }

            handler.post(new ExportErrorTask(this, message, error));

        }

    }

    /**
     * An implementation of a progress listener that always continues.
     */
    public class AlwaysContinueListener implements
            AudioClipEditor.ProgressListener {
        @Override
        public boolean reportProgress(double fractionComplete) {
            return true;
        }
    }
}
