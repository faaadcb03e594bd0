/*
 * Runs on the handler's thread after a failed export and passes the chosen message and exception,
 * which is null for a full disk, to VideoEditActivity.handleSaveError under the "WriteError"
 * label.
 */
package com.valrerex.photovideomaker.videomaker.activity;

public class ExportErrorTask implements Runnable {
    public final AudioExportThread exporter;
    public final CharSequence message;
    public final Exception error;

    public ExportErrorTask(AudioExportThread exporter, CharSequence message, Exception error) {
        this.exporter = exporter;
        this.message = message;
        this.error = error;
    }

    @Override
    public void run() {
        VideoEditActivity.handleSaveError(this.exporter.activity, "WriteError", this.message, this.error);
    }
}
