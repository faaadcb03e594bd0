/*
 * Runs on the handler's thread after a successful export: it rejects an output file too small to
 * use, otherwise marks the exporter's VideoProject as downloaded at the file's path, makes it the
 * music of both the activity's settings and render model, and refreshes the animation preview.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.util.Log;

import com.valrerex.photovideomaker.videomaker.R;

import java.io.File;

public class ExportSuccessTask implements Runnable {

    public final AudioExportThread exporter;
    public final File file;

    public ExportSuccessTask(AudioExportThread exporter, File file) {
        this.exporter = exporter;
        this.file = file;
    }

    @Override
    public void run() {
        try {
            // A file of 512 bytes or less is deleted and reported as too small, and the project is
            // left unchanged; the alert is skipped when the activity is already finishing.
            if (this.file.length() <= 512) {
                this.file.delete();

                if (!exporter.activity.isFinishing()) {
                    new AlertDialog.Builder(exporter.activity).setTitle(R.string.alert_title_failure).setMessage(R.string.too_small_error).setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final long size = this.file.length();
        final String artist = (String) exporter.activity.getResources().getText(R.string.artist_name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, this.exporter.outputPath);
        values.put(MediaStore.MediaColumns.TITLE, this.exporter.title.toString());
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, this.exporter.duration);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        Log.e("audio", "duaration is " + exporter.duration);

        exporter.project.downloaded = true;
        exporter.project.localPath = file.getAbsolutePath();
        exporter.activity.settings.music = exporter.project;
        exporter.activity.renderModel.music = exporter.project;

        exporter.activity.refreshAnimationPreview(true);


    }
}
