/*
 * Renders a prepared animation off screen into either an MP4 video or a single JPEG photo, reports
 * progress, then hands the result to the share screen. The static render inputs must be set
 * through setRenderData before the activity starts, and finish clears most of them. onCreate sizes
 * and hides the AnimationView, builds a VideoEncoder when the animation has motion, and runs
 * writeVideo on a BackgroundTaskThread. The view then calls onProgress, which captures and encodes
 * frames and updates the on-screen percentage and the notification with ID 1001. When the view
 * calls onFinished, encoding is drained in the background, and on the main thread the activity
 * notifies, opens ShareActivity, broadcasts the new memory and finishes, while a separate timed
 * thread only logs staged messages and memory readings.
 */
package com.valrerex.photovideomaker.videomaker.VideoMakerPage;

import com.valrerex.photovideomaker.videomaker.ShareAndSavePage.ShareActivity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;

import com.app.common.base.NativeAdLoader;
import com.app.common.base.listener.AdLoadListener;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.BaseActivity;
import com.valrerex.photovideomaker.videomaker.TouchEffectListener;
import com.valrerex.photovideomaker.videomaker.engine.AnimationModel;
import com.valrerex.photovideomaker.videomaker.home.MemoryHolder;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import app.editor.feature.CancelClickListener;
import app.editor.feature.CancelFallbackListener;
import app.editor.feature.VideoEncoder;
import app.media.format.AspectPreset;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.VideoAnimation.AnimationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoRenderingActivity extends BaseActivity implements AnimationView.VideoListener {
    /**
     * Frames supplied by setRenderData before launch; onCreate shows the failure dialog when this
     * is still null, and finish nulls it together with animationModel and watermarkEnabled.
     */
    public static Bitmap[] animatingBitmaps;
    public static AnimationModel animationModel;
    public static boolean watermarkEnabled;
    /**
     * Output size in pixels, truncated from the floats given to setRenderData; used for the view's
     * layout size and aspect ratio, the encoder size and every captured frame. finish does not
     * reset videoWidth or videoHeight.
     */
    public static int videoWidth;
    public static int videoHeight;
    public String logTag = VideoRenderingActivity.class.getName();
    public View cancelButton;
    public View processingDialog;
    public TextView progressText;
    public AnimationView animationView;
    public View processingMessageHolder;
    public VideoEncoder videoEncoder;
    /**
     * Holds a captured frame only between capture and addFrame in onProgress; after a successful
     * add it is recycled and set back to null.
     */
    public Bitmap currentFrame = null;
    public File outputFile;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder progressNotification;
    /**
     * Set by stopRenderingUpdates; once true, onStop no longer pauses the view or shows the paused
     * toast.
     */
    public boolean isFinished = false;
    /**
     * Session ID taken from the shared home data; AppUtils.getMemoryDir turns it into the folder
     * that holds the output file and info.txt and that clearTempFiles empties.
     */
    public String tempDirName;
    /**
     * Counts onProgress calls; divided by the view's total frames to get the percentage.
     */
    public int frameCount;
    /**
     * Lets the still-photo branch of onProgress write the JPEG only on the first call.
     */
    public boolean hasRenderedFrame;
    public int memoryFreed;
    /**
     * Used memory in MB measured once in onCreate; logMemoryUsage subtracts the current used
     * memory from it to get memoryFreed, which is negative if usage has grown.
     */
    public int initialUsedMemory;
    public int templateId;
    /**
     * Created in the instance initializer, so it is bound to the Looper of the thread that
     * constructs the activity; BackgroundTaskThread posts its completion runnable through it.
     */
    public Handler mainHandler;

    /**
     * Only its code is stored, as the "preset" entry of info.txt.
     */
    public AspectPreset videoPreset;
    /**
     * Defaults to 2 and is replaced by the parsed type of the matching ad config before the native
     * ad is loaded.
     */
    public int adType;


    public boolean adsEnabled;

    {
        // Runs before any constructor body, so HomeActivity.sharedData must already be filled when
        // the activity is instantiated; if it is null, reading sessionId throws a
        // NullPointerException during construction.
        MemoryHolder memoryHolder = HomeActivity.sharedData;
        tempDirName = memoryHolder.sessionId;
        frameCount = 0;
        videoPreset = memoryHolder.preset;
        hasRenderedFrame = false;
        templateId = HomeActivity.sharedData.templateId;
        mainHandler = new Handler();
        adType = 2;
        ThisApplication.getInstance();
        adsEnabled = true;
    }

    /**
     * Runs on the UI thread once for each tick of RenderProgressTask and only reacts to certain
     * tick values; most of them just log a staged message, while ticks 65, 75 and 90 also call
     * killBackgroundApps, logMemoryUsage and onOptimizationDone. Values with no branch pass
     * through without effect.
     */
    public class ProgressMessageTask implements Runnable {
        public final int progressPercent;

        public ProgressMessageTask(int progress) {
            this.progressPercent = progress;
        }

        public void run()
        {
            if (this.progressPercent == 1)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Started  ");
                sb.append(this.progressPercent);
                sb.append("%");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb++" + sb.toString());
                return;
            }
            if (this.progressPercent == 2)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Theads cache Collecting..  ");
                sb.append(this.progressPercent);
                sb.append("%");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb++" + sb.toString());
                return;
            }
            if (this.progressPercent == 15)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Wait..  ");
                sb.append(this.progressPercent);
                sb.append("%");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb++" + sb.toString());
                return;
            }
            if (this.progressPercent == 25)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Wait...  ");
                sb.append(this.progressPercent);
                sb.append("%");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb2++" + sb.toString());
                return;
            }
            if (this.progressPercent == 40)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Collected  ");
                sb.append(this.progressPercent);
                sb.append("%");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb++" + sb.toString());
                return;
            }
            if (this.progressPercent == 50)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Cleaning Started.  ");
                sb.append(this.progressPercent);
                sb.append("%");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb++" + sb.toString());
                return;
            }
            if (this.progressPercent == 65)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Cleaning..  ");
                sb.append(this.progressPercent);
                sb.append("%");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb3++" + sb.toString());
                // Tick 65 arrives roughly 3.3 s after start (65 × 50 ms plus 10 ms extra at tick
                // 42), and comes before the memory reading at tick 75.
                VideoRenderingActivity.this.killBackgroundApps();
                return;
            }
            if (this.progressPercent == 75)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Cleaning...  ");
                sb.append(this.progressPercent);
                sb.append("%");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb4++" + sb.toString());
                // Tick 75 recomputes memoryFreed, which the tick 90 branch then logs, so this
                // order must hold.
                VideoRenderingActivity.this.logMemoryUsage();
                return;
            }
            if (this.progressPercent == 85)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Cleaned Sucessfully  ");
                sb.append(this.progressPercent);
                sb.append("%");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb++" + sb.toString());
                return;
            }
            if (this.progressPercent == 90)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("RAM Optimized  ");
                // memoryFreed is in whole megabytes and is logged without a unit.
                sb.append(VideoRenderingActivity.this.memoryFreed);
                sb.append("");
                Log.e(VideoRenderingActivity.this.logTag, "run: sb5++" + sb.toString());
                VideoRenderingActivity.this.onOptimizationDone();
                return;
            }
            if (this.progressPercent == 110)
            {
                boolean z = VideoRenderingActivity.this.adsEnabled;
            }
        }
    }

    /**
     * Posted once after the 120th tick, so the memory reading and onOptimizationDone each run a
     * second time, after their first runs at ticks 75 and 90.
     */
    public class MemoryCleanupTask implements Runnable {
        public MemoryCleanupTask() {
        }

        public void run()
        {
            VideoRenderingActivity.this.logMemoryUsage();
            VideoRenderingActivity.this.onOptimizationDone();
        }
    }

    /**
     * Started on its own thread in onCreate and independent of the real encoding progress: 120
     * ticks 50 ms apart, plus 10 ms after ticks 42 and 80, give about 6.02 s before
     * MemoryCleanupTask is posted.
     */
    public class RenderProgressTask implements Runnable {
        public RenderProgressTask() {
        }

        public void run()
        {
            try {
                for (int i = 1; i <= 120; i++) {
                    try {
                        // An interruption is swallowed here, so the loop neither stops nor
                        // shortens; the tick is still posted.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                    if (i == 42) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (i == 80) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    VideoRenderingActivity.this.runOnUiThread(new ProgressMessageTask(i));
                }
                VideoRenderingActivity.this.runOnUiThread(new MemoryCleanupTask());
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Runs task on this thread, then posts onFinished to mainHandler so UI work happens on the
     * main thread. The cancelled flag is checked before the task, after it, and again inside the
     * posted runnable, so setting it at any of these points keeps onFinished from running.
     */
    public class BackgroundTaskThread extends Thread {
        public Runnable onFinished;
        public Runnable task;
        public boolean cancelled = false;

        public BackgroundTaskThread(Runnable task, Runnable onFinished) {
            this.task = task;
            this.onFinished = onFinished;
        }

        @Override
        public void run()
        {
            try {
                if (!this.cancelled) {
                    this.task.run();
                    if (!this.cancelled) {
                        VideoRenderingActivity.this.mainHandler.post(new Runnable() {
                            public void run()
                            {
                                if (!cancelled) {
                                    onFinished.run();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any Exception from the task, including the RuntimeException wrappers used by
                // onCreate's encoder task, skips onFinished and shows the failure dialog on the UI
                // thread; throwables that are not Exceptions are not caught here.
                e.printStackTrace();
                Log.e(VideoRenderingActivity.this.logTag, "run:BackGroundTask1 " + e);
                VideoRenderingActivity.this.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        VideoRenderingActivity.this.showProcessingFailure();
                    }
                });
            }
        }

    }

    /**
     * Replaces the progress notification, since it uses the same ID 1001, with a tappable one that
     * opens ShareActivity with the video path both as EXTRA_TEXT and as video_file_path. Once the
     * "default" channel exists, calling createNotificationChannel again only updates its name and
     * description, so the sound and vibration given here apply only if this call is the one that
     * first creates it.
     */
    public static void showVideoCreatedNotification(VideoRenderingActivity context, String videoPath) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "YOUR_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationChannel.setSound(defaultSound, null);
            notificationChannel.enableVibration(true);
            nm.createNotificationChannel(notificationChannel);
        }

        Resources res = context.getResources();

        Intent shareIntent = new Intent(context, ShareActivity.class);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.putExtra(Intent.EXTRA_TEXT, videoPath);
        shareIntent.putExtra("video_file_path", videoPath);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an earlier matching
        // pending intent, so a tap delivers the newest path; FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(com.valrerex.photovideomaker.videomaker.R.drawable.notification_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(res, (com.valrerex.photovideomaker.videomaker.R.mipmap.ic_launcher)));
        builder.setWhen(System.currentTimeMillis());
        builder.setColor(context.getResources().getColor(com.valrerex.photovideomaker.videomaker.R.color.notification_color));
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getResources().getString(com.valrerex.photovideomaker.videomaker.R.string.app_name));
        builder.setContentText("Video Created");
        Notification notification = builder.build();
        builder.setVibrate(new long[]{});
        // defaults are written on the already built Notification, so they take effect for the
        // notify call below.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        if (nm != null) {
            // ID 1001 is shared with the progress notification created in onCreate, so this one
            // takes its place in the shade.
            nm.notify(1001, notification);
        }
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * connected.
     */
    public boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Calls killBackgroundProcesses for the package name of every installed application; a failure
     * for one package is logged and the loop goes on, and a failure while listing packages is
     * logged and ends the call. The platform only applies this to processes it treats as
     * background and requires the KILL_BACKGROUND_PROCESSES permission.
     */
    public void killBackgroundApps() {
        try {
            List<ApplicationInfo> installedApps = getPackageManager()
                    .getInstalledApplications(0);
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            getApplicationContext().getPackageName();
            for (ApplicationInfo appInfo : installedApps) {
                if (appInfo.packageName != null) {
                    try {
                        activityManager.killBackgroundProcesses(appInfo.packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts bytes to whole megabytes by integer division by 1,048,576 (2^20); for example
     * 3,221,225,472 bytes gives 3072.
     */
    public final long getAvailableMemoryMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / 1048576L;
    }

    /**
     * Same conversion for total device memory, so both values can be subtracted in MB.
     */
    public final long getTotalMemoryMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / 1048576L;
    }

    /**
     * Used memory is total minus available. memoryFreed is initialUsedMemory minus current used:
     * 2500 MB at start and 2300 MB now gives 200. The percentage uses long arithmetic, so 2300 of
     * 4000 gives 230000 / 4000 = 57, and a total of 0 would throw ArithmeticException.
     */
    public void logMemoryUsage() {
        long availMemSize = getAvailableMemoryMb();
        long totalMemorySize = getTotalMemoryMb();

        Log.e(this.logTag, "".concat("Used RAM\n  " + (totalMemorySize - availMemSize) + ""));
        Log.e(this.logTag, "Free RAM\n " + availMemSize + "");
        this.memoryFreed = (int) (this.initialUsedMemory - (totalMemorySize - availMemSize));
        int percentage = (int) (((totalMemorySize - availMemSize) * 100) / totalMemorySize);
        Log.e(this.logTag, "mo10005c: persentage++".concat(percentage + "%"));
    }

    /**
     * Empty; it is called at tick 90 and again from MemoryCleanupTask.
     */
    public void onOptimizationDone() {
    }

    /**
     * Asks the media scanner to index the output file, then opens ShareActivity with opening_style
     * 0, the session folder path and the file path; outputFile must already have been set by
     * onCreate.
     */
    public void scanAndShareVideo() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(this.outputFile));
        sendBroadcast(intent);
        String sourceDirPath = AppUtils.getMemoryDir(this, this.tempDirName).getAbsolutePath();

        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("opening_style", 0);
        shareIntent.putExtra("source_dir_path", sourceDirPath);
        shareIntent.putExtra("video_file_path", this.outputFile.getAbsolutePath());
        startActivity(shareIntent);
    }

    public void writeInfoFile() {
        // My creations reads the preset back from info.txt.
        try {
            // Writes a single "preset" key holding the preset code as text into info.txt in the
            // session folder; an IOException is only logged, so the render still completes without
            // this file.
            AppUtils.writeJson(new String[]{"preset"}, new String[]{String.valueOf(this.videoPreset.code)}, new File(AppUtils.getMemoryDir(this, this.tempDirName), "info.txt"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every entry of the session folder except the output file. onFinished runs this
     * before writeInfoFile, so the info.txt written afterwards survives; if listFiles returns
     * null, the resulting exception is caught and logged.
     */
    public void clearTempFiles() {
        File destDir = AppUtils.getMemoryDir(this, this.tempDirName);
        try {
            if (destDir.isDirectory()) {
                for (File file : destDir.listFiles()) {
                    // The video stays: My creations and the share screen read it from this folder.
                    if (!file.equals(this.outputFile)) AppUtils.deleteRecursive(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Stops view updates and cancels the encoder through cancelRendering, hides the progress panel
     * and shows a non-cancelable dialog whose OK button deletes the output file and finishes; the
     * message says "video" or "photo" depending on whether the animation has motion.
     */
    public void showProcessingFailure() {
        cancelRendering();
        this.processingDialog.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.VideoProcessingFailureAlertTheme));
        builder.setCancelable(false);
        builder.setTitle("Processing failed");
        String str = "Unable to process the ";
        StringBuilder sb = new StringBuilder();
        sb.append(this.animationView.hasMotion() ? "video" : "photo");
        builder.setMessage(str + sb.toString());
        android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                System.gc();
                Runtime.getRuntime().gc();
                AppUtils.deleteRecursive(VideoRenderingActivity.this.outputFile);
                VideoRenderingActivity.this.finish();
            }
        };
        builder.setPositiveButton("OK", onClickListener);
        builder.create().show();
    }

    /**
     * Must be called before this activity starts, because onCreate reads these statics. width and
     * height are truncated toward zero, so 1079.9f becomes 1079.
     */
    public static void setRenderData(Bitmap[] bitmaps, AnimationModel animationModel, boolean watermark, float width, float height) {
        animatingBitmaps = bitmaps;
        VideoRenderingActivity.animationModel = animationModel;
        watermarkEnabled = watermark;
        videoWidth = (int) width;
        videoHeight = (int) height;
    }

    /**
     * stopRenderingUpdates runs synchronously first and detaches this activity as the view's
     * listener; the encoder cancel then runs on a new thread so the caller, often the UI thread,
     * is not blocked. Exceptions and OutOfMemoryError from it are only logged.
     */
    public void cancelRendering() {
        stopRenderingUpdates();
        new Thread(new Runnable() {
            public void run()
            {
                try {
                    if (animationView.hasMotion()) {
                        videoEncoder.cancel(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(VideoRenderingActivity.this.logTag, "run: cancel" + e);
                } catch (OutOfMemoryError e) {
                    Log.e(VideoRenderingActivity.this.logTag, "run: cancel1 " + e);
                }
            }
        }).start();
    }

    /**
     * Detaches the listener, resets the view and sets isFinished, which from then on keeps onStop
     * from pausing rendering.
     */
    public void stopRenderingUpdates() {
        this.animationView.setVideoListener(null);
        this.animationView.reset();
        this.isFinished = true;
    }

    /**
     * Sets up the off-screen renderer and the encoder, starts the encoding thread and the timed
     * progress thread, loads a native ad and posts the ongoing progress notification. The view
     * gets its bitmaps, model and prepare call before hasMotion is used to choose the file
     * extension and whether an encoder is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(com.valrerex.photovideomaker.videomaker.R.anim.transition_up, com.valrerex.photovideomaker.videomaker.R.anim.transition_up1);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_processing_dialog);
        setFinishOnTouchOutside(false);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.processingDialog = findViewById(R.id.video_processing_dialog);
        ProgressBar loadingBar = findViewById(R.id.loading_bar);
        this.progressText = findViewById(R.id.progress_text);
        this.processingMessageHolder = findViewById(R.id.processing_message_holder);
        TextView messageView = findViewById(R.id.video_processing_message);
        this.cancelButton = findViewById(R.id.cancel_video_rendering_button);
        this.animationView = findViewById(R.id.animation_view);
        // The view is moved to twice the screen size on both axes, for example to 2160, 4680 on a
        // 1080 × 2340 screen, so it lies outside the visible area while rendering at the full
        // output size.
        Point point = AppUtils.getScreenSize(this);
        int width = videoWidth;
        int height = videoHeight;
        this.animationView.getLayoutParams().width = width;
        this.animationView.getLayoutParams().height = height;
        this.animationView.requestLayout();
        this.animationView.setX((float) (point.x * 2));
        this.animationView.setY((float) (point.y * 2));
        this.animationView.setWatermarkEnabled(watermarkEnabled);
        this.animationView.setVideoListener(this);
        this.animationView.setForVideo(true);
        // 60 fps here matches the 60.0f frame rate given to the VideoEncoder below.
        this.animationView.setFrameRate(60.0f);
        this.animationView.setAspectRatio((float) videoWidth / videoHeight);
        try {
            if (!isNetworkConnected()) {
                this.adsEnabled = true;
            }
            getAvailableMemoryMb();
            getTotalMemoryMb();
            // Baseline used memory in MB, taken before the progress thread starts so that the
            // reading at tick 75 has something to compare against.
            this.initialUsedMemory = (int) (getTotalMemoryMb() - (int) getAvailableMemoryMb());
            new Thread(new RenderProgressTask()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without bitmaps the failure dialog is shown, but the rest of onCreate still runs.
        if (animatingBitmaps != null) {
            this.animationView.setAnimatingBitmaps(animatingBitmaps);
        } else {
            showProcessingFailure();
        }
        this.animationView.setAnimationModel(animationModel);
        this.animationView.prepare();
        // The creation's own folder, where My creations and the share screen look for it.
        File destDir = AppUtils.getMemoryDir(this, this.tempDirName);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // A timestamped name keeps earlier outputs in the folder from clashing; the extension is
        // .mp4 when the animation has motion and .jpg otherwise, for example
        // videomaker_video_<millis>.mp4.
        this.outputFile = new File(destDir, "videomaker_video_" + System.currentTimeMillis() + (this.animationView.hasMotion() ? ".mp4" : ".jpg"));
        AppUtils.deleteRecursive(this.outputFile);
        if (this.animationView.hasMotion()) {
            // The encoder gets the output path, size and frame rate, then copies duration and all
            // music settings from the view so the audio can be mixed in while encoding.
            this.videoEncoder = new VideoEncoder(this, this.outputFile.getAbsolutePath(), videoWidth, videoHeight, 60.0f);
            this.videoEncoder.duration = this.animationView.getDuration();
            this.videoEncoder.hasMusic = this.animationView.hasMusic();
            this.videoEncoder.setMusicUri(this.animationView.getMusicUri());
            this.videoEncoder.musicPath = this.animationView.getMusicPath();
            this.videoEncoder.musicEndPosition = this.animationView.getMusicEndPosition();
            this.videoEncoder.musicLoopCount = this.animationView.getMusicLoopCount();
            this.videoEncoder.setMusicStartPosition(this.animationView.getMusicStartPosition());
            this.videoEncoder.musicFadeDuration = this.animationView.getMusicFadeDuration();
        }
        // Cancel stays disabled until writeVideo returns and the completion runnable below turns
        // it back on.
        this.cancelButton.setEnabled(false);
        // For a still photo the task does nothing, so the completion runs almost at once.
        // Exceptions and OutOfMemoryError from writeVideo are rethrown as RuntimeException so that
        // BackgroundTaskThread's catch shows the failure dialog.
        new BackgroundTaskThread(new Runnable() {
            public void run()
            {
                if (animationView.hasMotion()) {
                    try {
                        videoEncoder.writeVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(VideoRenderingActivity.this.logTag, "run: " + e);
                        throw new RuntimeException(e);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        Log.e(VideoRenderingActivity.this.logTag, "run: " + e);
                        throw new RuntimeException(e);
                    }
                }
            }
        }, new Runnable() {
            public void run()
            {
                try {
                    // Runs on the main thread through mainHandler, and only if the task finished
                    // without throwing.
                    animationView.attachLayoutListener();
                    cancelButton.setEnabled(true);
                } catch (Exception e) {
                    Log.e(VideoRenderingActivity.this.logTag, "run: " + e);
                    e.printStackTrace();
                    VideoRenderingActivity.this.showProcessingFailure();
                }
            }
        }).start();
        findViewById(R.id.ly_default_ad_container);
        LinearLayout nativeAdContainer = findViewById(R.id.linear_ad);
        // Ad settings are a JSON array of AdConfig stored under "ad_data"; with no stored value
        // the empty string makes Gson return null, which skips ad loading.
        SharedPreferences sharedPrefs = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
        sharedPrefs.edit();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<AdConfig>>() {
        }.getType();
        String adDataJson = sharedPrefs.getString("ad_data", "");

        ArrayList<AdConfig> adConfigs = gson.fromJson(adDataJson, type);
        if (adConfigs != null) {
            try {
                // Only the first config whose placement matches, ignoring case, is used. Its type
                // string is parsed into adType, and a non-numeric value ends ad loading through
                // the NumberFormatException catch.
                for (AdConfig adConfig : adConfigs) {
                    if (adConfig.placement.equalsIgnoreCase("Native_VideoProcessingActivity"))
                    {
                        String adunitID = adConfig.googleAdId;
                        String fallbackUnit = adConfig.facebookAdId;
                        Log.e(logTag, "onCreate: adid+" + adunitID + " " + fallbackUnit);
                        adType = Integer.parseInt(adConfig.type);
                        NativeAdLoader.loadNativeAd(adType, this, nativeAdContainer, 300, adunitID, fallbackUnit, new AdLoadListener() {
                            @Override
                            public void onAdLoaded(boolean isLoaded)
                            {
                            }
                        });
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(this.logTag, "onCreate: " + e);
            }
        }


        // Creates the "default" channel with no sound and no vibration on Android O and later; the
        // settings of whichever call first creates the channel stay in force for both
        // notifications in this file.
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel("default", "YOUR_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent notificationIntent = new Intent(this, VideoRenderingActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the progress notification brings this activity back, with CLEAR_TOP, instead of
        // opening a new screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), com.valrerex.photovideomaker.videomaker.R.mipmap.ic_launcher);
        this.progressNotification = new NotificationCompat.Builder(this, "default");
        this.progressNotification.setContentIntent(pendingIntent);
        this.progressNotification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Starts as a determinate bar at 0 of 100; onProgress moves it forward.
        this.progressNotification.setProgress(100, 0, false);
        this.progressNotification.setContentTitle("Creating Video Status....");
        this.progressNotification.setContentText("Creating Video Status....");
        this.progressNotification.setSmallIcon(com.valrerex.photovideomaker.videomaker.R.drawable.notification_icon);
        this.progressNotification.setLargeIcon(largeIcon);
        this.progressNotification.setColor(getResources().getColor(com.valrerex.photovideomaker.videomaker.R.color.notification_color));
        this.progressNotification.setOnlyAlertOnce(true);
        this.progressNotification.setOngoing(true);
        this.progressNotification.setAutoCancel(true);
        this.progressNotification.setCategory("progress");
        Notification notification = this.progressNotification.build();
        // Ongoing and no-clear flags are added to the built object so the user cannot swipe it
        // away while rendering; onFinished later replaces it under the same ID.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(1001, notification);
        if (this.animationView == null || !this.animationView.hasMotion()) {
            this.processingMessageHolder.setVisibility(View.GONE);
        } else {
            // Advances a stored index through 0 to 23 and wraps it, so a stored 23 becomes 24 and
            // is saved as 0.
            SharedPreferences sharedPreferences = getSharedPreferences("video_recording_prefs", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            int messageIndex = sharedPreferences.getInt("video_rendering_message_index", 0);
            messageIndex++;
            if (messageIndex == 24) {
                messageIndex = 0;
            }
            edit.putInt("video_rendering_message_index", messageIndex);
            edit.apply();
        }
        // If setting up CancelClickListener throws, the cancel button gets CancelFallbackListener
        // instead.
        try {
            this.cancelButton.setOnTouchListener(new TouchEffectListener());
            this.cancelButton.setOnClickListener(new CancelClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.logTag, "setCancelButtonAction: " + e);
            this.cancelButton.setOnClickListener(new CancelFallbackListener(this));
        }
    }


    /**
     * overridePendingTransition must follow super.finish for the exit animation to apply. The
     * static render inputs are cleared so the next render needs a fresh setRenderData call;
     * videoWidth and videoHeight keep their values.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.transition_down1, R.anim.transition_down);
        animatingBitmaps = null;
        animationModel = null;
        watermarkEnabled = false;
    }

    /**
     * Left empty, so the back key does nothing while rendering and the cancel button is the only
     * way out.
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * Shows "Rendering resumed" only when onStop had paused rendering, then always clears the
     * pause flag.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (this.animationView.isVideoUpdatePaused()) {
            try {
                Toast.makeText(this, "Rendering resumed", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(this.logTag, "onResume: " + e);
            }
        }
        this.animationView.setVideoUpdatePaused(false);
    }

    /**
     * Pauses rendering whenever the activity stops before isFinished is set, and the matching
     * onResume undoes it.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (!this.isFinished) {
            this.animationView.setVideoUpdatePaused(true);
            try {
                Toast.makeText(this, "Rendering paused", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(this.logTag, "onStop: " + e);
            }
        }
    }

    /**
     * View callback at the end of the animation. Cancel is disabled, then in the background temp
     * files are cleared, encoding is drained, the encoder is cancelled and info.txt is written.
     * After that the main thread updates the notification, stops updates, posts the completion
     * notification, opens the share screen, broadcasts the new memory and finishes.
     */
    @Override
    public void onFinished() {
        this.cancelButton.setEnabled(false);
        new BackgroundTaskThread(new Runnable() {
            public void run()
            {
                VideoRenderingActivity.this.clearTempFiles();
                if (VideoRenderingActivity.this.animationView.hasMotion()) {
                    try {
                        VideoEncoder videoEncoder = VideoRenderingActivity.this.videoEncoder;
                        // Keeps stepping only while the encoder is running, unfinished and has
                        // music; without music it goes straight to cancel. An exception ends the
                        // loop, but the cancel below still runs.
                        while (videoEncoder.running && !videoEncoder.finished && videoEncoder.hasMusic) {
                            videoEncoder.encodeStep();
                        }
                    } catch (Exception e) {
                        Log.e(VideoRenderingActivity.this.logTag, "run:BackGroundTask " + e);
                    }
                    try {
                        VideoRenderingActivity.this.videoEncoder.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(VideoRenderingActivity.this.logTag, "run:BackGroundTask2 " + e);
                    }
                }
                VideoRenderingActivity.this.writeInfoFile();
            }
        }, new Runnable() {
            public void run() {
                try {
                    progressNotification.setContentText("Video created ");
                    progressNotification.setProgress(0, 0, false);
                    // The progress notification under ID 1001 is set to "Video created" with its
                    // bar removed, just before showVideoCreatedNotification replaces it under the
                    // same ID.
                    notificationManager.notify(1001, progressNotification.build());
                    VideoRenderingActivity.this.stopRenderingUpdates();
                    VideoRenderingActivity.showVideoCreatedNotification(VideoRenderingActivity.this, VideoRenderingActivity.this.outputFile.getAbsolutePath());
                    VideoRenderingActivity.this.scanAndShareVideo();
                    // Sends a broadcast with action new_memory_created_broadcast_action carrying
                    // templateId; finish below then clears the static render inputs.
                    Intent intent = new Intent("new_memory_created_broadcast_action");
                    intent.putExtra("new_memory_template_id_key", VideoRenderingActivity.this.templateId);
                    VideoRenderingActivity.this.sendBroadcast(intent);
                    VideoRenderingActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(VideoRenderingActivity.this.logTag, "run: after done" + e);
                }
            }
        }).start();
    }

    /**
     * With motion, the view's updates are held before posting, and the posted work captures a
     * frame at the output size, adds it to the encoder, recycles it and releases the hold even if
     * the add failed. A still photo is written only on the first call. Both paths then update the
     * counter and the notification.
     */
    @Override
    public void onProgress() {
        if (this.animationView.hasMotion()) {
            this.animationView.setVideoUpdateHeld(true);
            this.animationView.post(new Runnable() {
                public void run() {
                    currentFrame = VideoRenderingActivity.this.animationView.captureBitmap(videoWidth, videoHeight);
                    try {
                        videoEncoder.addFrame(currentFrame);
                        currentFrame.recycle();
                        // Nulling after recycle keeps no reference to a recycled bitmap in the
                        // field.
                        currentFrame = null;
                    } catch (Exception e) {
                        Log.e(VideoRenderingActivity.this.logTag, "run:onProgress " + e);
                        VideoRenderingActivity.this.showProcessingFailure();
                    } catch (OutOfMemoryError e) {
                        Log.e(VideoRenderingActivity.this.logTag, "run:onProgress1 " + e);
                        VideoRenderingActivity.this.showProcessingFailure();
                    }
                    VideoRenderingActivity.this.animationView.setVideoUpdateHeld(false);
                }
            });
        } else if (!this.hasRenderedFrame) {
            // A still photo is saved as one image.
            try {
                // JPEG at quality 95 written straight into the output file; an IOException shows
                // the failure dialog.
                FileOutputStream out = new FileOutputStream(this.outputFile);
                this.animationView.captureBitmap(videoWidth, videoHeight).compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.close();
            } catch (IOException e) {
                showProcessingFailure();
            }
        }
        this.hasRenderedFrame = true;
        this.frameCount++;
        // Percentage is frameCount / total frames × 100, truncated, so 45 of 180 gives 25. The
        // float math means a total of 0 does not throw: Infinity casts to Integer.MAX_VALUE and
        // 0/0 (NaN) casts to 0.
        int percent = (int) ((((float) this.frameCount) / ((float) this.animationView.getTotalFrames())) * 100.0f);
        this.progressText.setText(percent + "%");
        this.progressNotification.setContentText(percent + "%");
        this.progressNotification.setProgress(100, percent, false);
        // The notification is rebuilt under ID 1001 on each call, and setOnlyAlertOnce from
        // onCreate keeps these updates from alerting again.
        this.notificationManager.notify(1001, this.progressNotification.build());
    }


}
