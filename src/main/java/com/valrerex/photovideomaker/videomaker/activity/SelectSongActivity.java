/*
 * Lets the user pick an MP3 from the device's MediaStore, preview a chosen range of it, and cut
 * that range into a new file whose path goes back to the caller as the activity result.
 * LoadSongsTask queries the songs off the main thread, then fills the RecyclerView through
 * SongListAdapter on the main thread. Each list row hands its taps to SongItemClickListener.
 * showAddMusicDialog plays the song through an AudioPlayer bounded by a range seek bar, and its
 * add button passes the chosen millisecond range to saveSongClip. saveSongClip writes the clip on
 * a worker thread, then posts back to the main thread to finish with RESULT_OK and the path under
 * the extra "select_song".
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.slideshow.video.editor.listener.ActivityCloseListener;
import app.slideshow.video.editor.listener.BackClickListener;
import app.slideshow.video.editor.listener.SearchQueryListener;
import app.slideshow.video.editor.listener.SongItemClickListener;
import app.slideshow.video.editor.model.Song;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.CustomView.CustomRangeSeekBar;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.engine.music.AudioPlayer;
import com.valrerex.photovideomaker.videomaker.sound.AudioClipEditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class SelectSongActivity extends AppCompatActivity {

    /**
     * Set to the activity itself in onCreate and used as the context for the metadata retriever
     * and toasts.
     */
    public Context context;

    public RecyclerView recyclerView;
    public ImageView backButton;
    /**
     * Full list from loadSongs. It is written on the background thread in doInBackground and read
     * in onPostExecute.
     */
    public ArrayList<Song> songs;
    public Song selectedSong;
    /**
     * The value "record" marks that no song was found. onPostExecute compares against it to choose
     * between building the list and showing the empty toast.
     */
    public String selectedPath = "record";
    /**
     * Play state of the preview player in the open dialog. showAddMusicDialog resets it because
     * each dialog starts paused.
     */
    public boolean isPlaying = false;
    /**
     * A second list holding the same Song objects as songs, so duration updates made while binding
     * show up in both lists.
     */
    public ArrayList<Song> filteredSongs;
    /**
     * Stays null until onPostExecute finds at least one song.
     */
    public SongListAdapter songAdapter;
    public SearchView searchView;
    public String logTag = SelectSongActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.context = this;
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.recyclerView = (RecyclerView) findViewById(R.id.rvMusicList);
        this.searchView = (SearchView) findViewById(R.id.action_search);
        this.searchView.setQueryHint("Search Here");
        ((EditText) this.searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.white));
        // Loads songs on the thread pool. The list only gets its adapter once onPostExecute runs.
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        this.searchView.setFocusable(false);
        this.searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    public final void showAddMusicDialog(Song song) {
        Uri uri = Uri.parse(song.path);
        // Every new dialog starts paused, so the shared flag is cleared here.
        this.isPlaying = false;
        // A new player is made for each dialog and released either by the add button or by
        // cancelling.
        final AudioPlayer audio = new AudioPlayer(this);
        final Dialog dialog = new Dialog(this, R.style.ThemeWithNoCorners);
        dialog.setContentView(R.layout.dialog_add_music);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        final ImageButton play = (ImageButton) dialog.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Toggles between pause and play, and swaps the icon and accessibility text to
                // match.
                if (SelectSongActivity.this.isPlaying) {
                    SelectSongActivity.this.isPlaying = false;
                    audio.pause();
                    play.setImageResource(R.drawable.ic_media_play);
                    play.setContentDescription(SelectSongActivity.this.getResources().getText(R.string.play));
                    return;
                }
                SelectSongActivity.this.isPlaying = true;
                audio.play();
                play.setImageResource(R.drawable.ic_pause);
                play.setContentDescription(SelectSongActivity.this.getResources().getText(R.string.stop));
            }
        });
        CustomRangeSeekBar rangeSeekBar = (CustomRangeSeekBar) dialog.findViewById(R.id.range_bar);
        // The bar's values are milliseconds, because its range is set from the media duration
        // below.
        rangeSeekBar.setOnRangeSeekBarChangeListener(new CustomRangeSeekBar.RangeChangeListener() {

            @Override
            public void onRangeSeekBarValuesChanged(CustomRangeSeekBar bar, Object minValue, Object maxValue) {
                Number min = (Number) minValue;
                Number max = (Number) maxValue;
                StringBuilder minMessage = new StringBuilder("onRangeSeekBarValuesChanged: min value++");
                minMessage.append(min.floatValue());
                Log.e(SelectSongActivity.this.logTag, minMessage.toString());
                StringBuilder maxMessage = new StringBuilder("onRangeSeekBarValuesChanged: max value++");
                maxMessage.append(max.floatValue());
                Log.e(SelectSongActivity.this.logTag, maxMessage.toString());
                // The float values are truncated to whole milliseconds. For example, 30000.7 and
                // 60000.2 give a startPosition of 30000 and an endPositionMs of 60000.
                audio.startPosition = min.intValue();
                audio.endPositionMs = max.intValue();
                // Any range change also marks the preview as playing and calls play, so the button
                // shows pause afterwards.
                SelectSongActivity.this.isPlaying = true;
                audio.play();
                play.setImageResource(R.drawable.ic_pause);
                play.setContentDescription(SelectSongActivity.this.getResources().getText(R.string.stop));
            }
        });
        // Stays 0 if reading the metadata fails. In that case the bar's range is never set and
        // endPositionMs becomes 0.
        float temp = 0.0f;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this.context, uri);
            // METADATA_KEY_DURATION is in milliseconds. A value of "215000" gives a bar range from
            // 0 to 215000. A null or non-numeric value is caught below.
            temp = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            rangeSeekBar.setRangeValues(Float.valueOf(0.0f), Float.valueOf(temp));
            retriever.release();
        } catch (Exception e) {
            try {
                // The retriever is still released on the failure path.
                retriever.release(); // declared to throw IOException since API 29
            } catch (IOException ignored) {
            }
        }
        // The preview starts at the beginning and is bounded by the full duration until the user
        // moves the bar.
        try {
            audio.setSource(uri);
            audio.startPosition = 0;
            audio.endPositionMs = (int) temp;
            audio.currentPosition = 0;
        } catch (Exception e) {
            Toast.makeText(this.context, "Music can't be loaded", Toast.LENGTH_SHORT).show();
        }
        ((Button) dialog.findViewById(R.id.item_add)).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The preview player is released before the clip is written.
                if (audio != null) {
                    audio.release();
                }
                // The title is always "temp", so every save targets temp.mp3 in the output
                // directory.
                SelectSongActivity.runSaveSongClip(SelectSongActivity.this, song, "temp", audio.startPosition, audio.endPositionMs);
                dialog.dismiss();
            }
        });
        // Makes the range listener fire during a drag, so each move resets the bounds and calls
        // play again.
        rangeSeekBar.setNotifyWhileDragging(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            // Releases the preview player when the dialog is canceled.
            @Override
            public void onCancel(DialogInterface dialog) {
                if (audio != null) {
                    audio.release();
                }
            }
        });

        // Shows the dialog
        dialog.show();
    }

    /**
     * Cuts the range from start to end (in milliseconds) out of tempSong into an mp3 named after
     * title. The cutting runs on a new thread behind a progress dialog that cannot be cancelled.
     * If AudioClipEditor.create throws IOException, the failure dialog is shown.
     */
    public final void saveSongClip(Song tempSong, CharSequence title, int start, int end) {
        // Created on the calling thread, which is the main thread when the add button triggers it.
        // Runnables posted from the worker thread therefore run on that thread.
        final Handler handler = new Handler();
        double startTime;
        int duration;
        final String outPath;
        File file;
        final ProgressDialog dialog;
        try {
            // Opening the source here means a read failure throws IOException before any dialog or
            // thread starts. That is handled by the catch at the bottom.
            final AudioClipEditor clipEditor = AudioClipEditor.create(tempSong.path, new AudioClipEditor.ProgressListener() {

                // Returns true on every progress report.
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }


            });
            file = AppUtils.getOutputDirectory(this);
            File outFile = new File(file, title + ".mp3");
            // Any earlier file with the same name is deleted first, so the name is reused.
            if (outFile.exists()) {
                AppUtils.deleteRecursive(outFile);
            }
            outPath = outFile.getAbsolutePath();
            if (outPath == null) {
                showResultDialog(new Exception(), R.string.no_unique_filename);
                return;
            }
            // Integer division keeps whole seconds. For example, start 2500 and end 7900 give 2.0
            // and 7.0, so duration is 5.
            startTime = (double) (start / 1000);
            double endTime = (double) (end / 1000);
            System.out.println("save time" + startTime + "end time" + endTime);
            duration = (int) (endTime - startTime);
            // Not cancellable. It is dismissed on both the success and the failure path of the
            // worker.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(R.string.progress_dialog_saving);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            dialog = progressDialog;
            new Thread() {


                public void run() {
                    File outputFile = new File(outPath);
                    try {
                        // The start is converted from milliseconds to seconds and then to a frame.
                        // For example, 30000 ms becomes 30.0 s.
                        int startFrame = SelectSongActivity.this.toFrameIndex(start * 0.001d, clipEditor);
                        // The third argument comes from the clip length end - start, not from end.
                        // For example, start 30000 and end 60000 give the frames for 30 s.
                        clipEditor.writeFile(outputFile, startFrame, SelectSongActivity.this.toFrameIndex((end - start) * 0.001d, clipEditor));
                        // Re-opens the written file. Its result is not kept, but an exception it
                        // throws still takes the failure path below.
                        AudioClipEditor.create(outPath, new ProgressCallback());
                        dialog.dismiss();
                        final File finalFile = outputFile;
                        handler.post(new Runnable() {


                            public void run() {
                                // A file of 512 bytes or less is deleted and a failure alert is
                                // shown. In that case the activity stays open.
                                if (finalFile.length() <= 512) {
                                    finalFile.delete();
                                    new AlertDialog.Builder(SelectSongActivity.this).setTitle(R.string.alert_title_failure).setMessage(R.string.too_small_error).setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();
                                    return;
                                }
                                long filesize = finalFile.length();
                                String artist = (String) SelectSongActivity.this.getResources().getText(R.string.artist_name);
                                ContentValues values = new ContentValues();
                                values.put("_data", outPath);
                                values.put("title", title.toString());
                                values.put("_size", Long.valueOf(filesize));
                                values.put("mime_type", "audio/mpeg");
                                values.put("artist", artist);
                                values.put("duration", Integer.valueOf(duration));
                                values.put("is_music", Boolean.valueOf(true));
                                Log.e("audio", "duaration is " + duration);
                                // Returns the clip's absolute path under "select_song" and closes
                                // the activity.
                                SelectSongActivity.this.setResult(RESULT_OK, new Intent().putExtra("select_song", outPath));
                                SelectSongActivity.this.finish();
                            }
                        });
                    } catch (Exception e) {
                        dialog.dismiss();
                        // Only this exact exception message selects the no-space text. Any other
                        // message selects the generic write error.
                        final boolean noSpaceLeft = "No space left on device".equals(e.getMessage());
                        final CharSequence errorMessage = noSpaceLeft ? SelectSongActivity.this.getResources().getText(R.string.no_space_error) : SelectSongActivity.this.getResources().getText(R.string.write_error);
                        // The exception is dropped for the no-space case and kept otherwise.
                        final Exception finalException = noSpaceLeft ? null : e;
                        handler.post(new Runnable() {


                            public void run() {
                                // handleWriteError only reaches logFatalError, which writes an
                                // info log.
                                SelectSongActivity.handleWriteError(SelectSongActivity.this, "WriteError", errorMessage, finalException);
                            }
                        });
                    }
                }

                // Used only when re-opening the written file. It returns true on every report.
                public class ProgressCallback implements AudioClipEditor.ProgressListener {
                    ProgressCallback() {
                    }

                    @Override
                    public boolean reportProgress(double fractionComplete) {
                        return true;
                    }
                }
            }.start();
        } catch (IOException e) {
            e.printStackTrace();
            showResultDialog(e, R.string.write_error);
        }
    }

    // Converts a time in seconds to the nearest frame index of the sound file.
    public int toFrameIndex(double seconds, AudioClipEditor soundFile) {
        // For example, 2.0 s at 44100 samples per second with 1152 samples per frame gives 88200 /
        // 1152 = 76.56, and adding 0.5 before truncation yields 77.
        return (int) ((((seconds * 1.0d) * ((double) soundFile.getSampleRate())) / ((double) soundFile.getSamplesPerFrame())) + 0.5d);
    }

    /**
     * A non-null err gives a failure title and sets RESULT_CANCELED. A null err gives a success
     * title. Either way, the OK button hands off to ActivityCloseListener.
     */
    public final void showResultDialog(Exception err, int messageResourceId) {
        int titleId;
        CharSequence message = getResources().getText(messageResourceId);


        if (err != null) {
            Log.e("", "Error: " + message);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Captures the stack trace as text so it can go to the log in one call.
            err.printStackTrace(new PrintWriter(stream, true));
            Log.e("", stream.toString());
            titleId = R.string.alert_title_failure;
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Log.i("Ringdroid", "Success: " + message);
            titleId = R.string.alert_title_success;
        }
        new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog).setTitle(titleId).setMessage(message).setPositiveButton(R.string.alert_ok_button, new ActivityCloseListener(this)).setCancelable(false).show();
    }

    /**
     * Shows one row per song, with its display name and its formatted duration.
     */
    public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public SparseBooleanArray selectedPositions = new SparseBooleanArray();
        public ArrayList<Song> songs = new ArrayList<>();

        public SongListAdapter(ArrayList<Song> songs) {
            this.songs = songs;
            // Position 0 starts marked as selected.
            this.selectedPositions.put(0, true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            SongViewHolder holder = (SongViewHolder) viewHolder;
            // Rows past the end of the list are left unbound.
            if (position < this.songs.size()) {
                final Song song = this.songs.get(position);
                holder.titleText.setText(song.displayName);
                // The duration from the file itself replaces the MediaStore value on every bind.
                // If an IOException occurs, the cursor's duration is shown instead. The player is
                // only read for the duration and is released at once.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(song.path);
                    mediaPlayer.prepare();
                    System.out.println("time song++" + mediaPlayer.getDuration());
                    // Overwrites the Song object's own duration, and that object is shared with
                    // the full song list.
                    song.duration = mediaPlayer.getDuration();
                } catch (IOException e) {
                } finally {
                    mediaPlayer.release();
                }
                // Shows whichever duration is current: the file's own, or the MediaStore value if
                // preparing the file failed.
                holder.durationText.setText(AppUtils.formatDuration(song.duration, false));
                // A new listener is attached on every bind, carrying this adapter, the row
                // position and the song.
                holder.itemLayout.setOnClickListener(new SongItemClickListener(this, position, song));
            }
        }

        @Override
        public int getItemCount() {
            return this.songs.size();
        }

        public class SongViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemLayout;
            public TextView durationText;
            public TextView titleText;

            public SongViewHolder(View view) {
                super(view);
                this.itemLayout = (RelativeLayout) view.findViewById(R.id.ry_music_item);
                this.durationText = (TextView) view.findViewById(R.id.tv_musicDuration);
                this.titleText = (TextView) view.findViewById(R.id.tv_musicname);
            }
        }
    }

    /**
     * Passes straight to logFatalError, which writes a single info log line.
     */
    public static void handleWriteError(SelectSongActivity selectSongActivity, CharSequence stringId, CharSequence errorMessage, Exception exception) {
        selectSongActivity.logFatalError();
    }

    public final void logFatalError() {
        Log.i("Savesong", "handleFatalError");
    }

    public class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        public LoadSongsTask() {
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            super.onPreExecute();
            // Shown before the background query and dismissed in onPostExecute.
            this.progressDialog = new ProgressDialog(SelectSongActivity.this);
            this.progressDialog.setTitle("Please wait");
            this.progressDialog.setMessage("Loading music...");
            this.progressDialog.show();
        }

        @Override // android.os.AsyncTask
        public Void doInBackground(Void... values) {
            // Runs the MediaStore query off the main thread.
            SelectSongActivity.this.songs = SelectSongActivity.fetchSongs(SelectSongActivity.this);
            if (SelectSongActivity.this.songs != null) {
                if (SelectSongActivity.this.songs.size() > 0) {
                    // The first song becomes the selection, and its path replaces "record".
                    SelectSongActivity.this.selectedSong = SelectSongActivity.this.songs.get(0);
                    SelectSongActivity.this.setSelectedPath( SelectSongActivity.this, SelectSongActivity.this.selectedSong.path);
                } else {
                    // An empty result keeps selectedPath at "record", which onPostExecute reads as
                    // "nothing found".
                    setSelectedPath(SelectSongActivity.this, "record");
                }
            }
            return null;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Void res) {
            super.onPostExecute(res);
            this.progressDialog.dismiss();
            // A selected path other than "record" means at least one song loaded, so the adapter
            // is built over a copy of the list.
            if (!SelectSongActivity.this.selectedPath.equals("record")) {
                SelectSongActivity.this.filteredSongs = new ArrayList<>();
                SelectSongActivity.this.filteredSongs.addAll(SelectSongActivity.this.songs);
                SelectSongActivity.this.songAdapter = new SongListAdapter(SelectSongActivity.this.filteredSongs);
                SelectSongActivity.this.recyclerView.setLayoutManager(new LinearLayoutManager(SelectSongActivity.this.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                SelectSongActivity.this.recyclerView.setItemAnimator(new DefaultItemAnimator());
                SelectSongActivity.this.recyclerView.setAdapter(SelectSongActivity.this.songAdapter);
                // Asks for the options menu to be rebuilt now that songs are available.
                SelectSongActivity.this.supportInvalidateOptionsMenu();
            } else if (SelectSongActivity.this.songs.size() == 0) {
                try {
                    Toast.makeText(SelectSongActivity.this.getApplicationContext(), "No Music found in device\nPlease add music in sdCard", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the path on the given activity and returns the same value.
     */
    public static String setSelectedPath(SelectSongActivity selectSongActivity, String path) {
        selectSongActivity.selectedPath = path;
        return path;
    }

    /**
     * Static forwarder to loadSongs. It returns an empty list, never null.
     */
    public static ArrayList fetchSongs(SelectSongActivity selectSongActivity) {
        return selectSongActivity.loadSongs();
    }
    /**
     * Static forwarder used by the add button to start saving the clip.
     */
    public static void runSaveSongClip(SelectSongActivity selectSongActivity,
                                       Song tempSong, CharSequence title, int start, int end) {
        selectSongActivity.saveSongClip(tempSong, title, start, end);
    }
    /**
     * Static forwarder that opens the add-music dialog for a song.
     */
    public static void runAddMusicDialog(SelectSongActivity selectSongActivity, Song song) {
        selectSongActivity.showAddMusicDialog(song);
    }
    public final ArrayList<Song> loadSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        // Queries external audio flagged as music, sorted by title. It requests the id, title,
        // file path, display name and duration.
        Cursor cursor = getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "_data", "_display_name", "duration"}, "is_music != 0", null, "title ASC");
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex("_id");
            int titleColumn = cursor.getColumnIndex("title");
            int displayNameColumn = cursor.getColumnIndex("_display_name");
            int dataColumn = cursor.getColumnIndex("_data");
            int durationColumn = cursor.getColumnIndex("duration");
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                // Only rows with a non-empty path ending in lowercase ".mp3" are kept. Other
                // formats and ".MP3" are skipped.
                if (!TextUtils.isEmpty(path) && path.endsWith(".mp3")) {
                    Song song = new Song();
                    song.id = cursor.getLong(idColumn);
                    song.title = cursor.getString(titleColumn);
                    song.path = path;
                    // The MediaStore duration, in milliseconds. onBindViewHolder replaces it with
                    // the file's own duration when it can.
                    song.duration = cursor.getLong(durationColumn);
                    song.displayName = cursor.getString(displayNameColumn);
                    songs.add(song);
                }
            }
            // The cursor is closed after the last row is read.
            cursor.close();
        }
        // If the query returns no cursor, the result is an empty list.
        return songs;
    }


    }
