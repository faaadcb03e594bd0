/*
 * Shows a finished video on a preview screen with play, pause and seek controls, lets the user
 * share it, and sends the user to the home screen, sometimes after an interstitial ad. onCreate
 * finds the video path with findVideoInDirectory, wires the views and player listeners, reads ad
 * placements from a JSON list in shared preferences, and shows a rating dialog while the user has
 * not rated. The playback listeners share isPaused, playbackPosition and the seek bar, and onPause
 * saves the position that onPrepared later seeks back to. The back and home paths set exitTarget,
 * then show a loaded interstitial or call openDashboard directly.
 */
package com.valrerex.photovideomaker.videomaker.ShareAndSavePage;

import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.BaseActivity;
import com.app.common.base.NativeAdLoader;
import com.valrerex.photovideomaker.videomaker.TopBarHelper;
import com.app.common.base.dialog.ConfirmCallback;
import com.app.common.base.listener.AdLoadListener;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import com.app.common.base.share.FacebookInterstitialListener;
import com.app.common.base.share.LaterClickListener;
import com.app.common.base.share.RateClickListener;
import com.app.common.base.share.RatingChangeListener;
import com.tools.android.media.util.BottomSheetFactory;

import com.facebook.ads.InterstitialAd;
import com.valrerex.photovideomaker.videomaker.CustomView.VideoView;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set to this activity in onCreate and used as the context for intents, dialogs and toasts.
     */
    public Context context;
    /**
     * Created only when the interstitial placement type is 2. Both exit paths check it before the
     * AdMob interstitial.
     */
    public InterstitialAd facebookInterstitial;
    /**
     * Used as the log tag.
     */
    public final String className = ShareActivity.class.getName();
    /**
     * Preferences file that holds the isRated flag. The rate and feedback dialogs set that flag
     * through preferencesEditor.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Comes from the source_dir_path extra and is searched only when no video_file_path extra is
     * given.
     */
    public File sourceDir;
    public String videoFilePath;
    /**
     * Becomes true once findVideoInDirectory settles on videoPath. It gates playback setup, the
     * lifecycle handling and which path gets shared.
     */
    public boolean hasLocalVideo = false;

    /**
     * Value 0 selects the enter/leave slide pair on opening and closing. Any other value selects
     * the up/down pair.
     */
    public int openingStyle = 1;
    /**
     * Value 1 loads an AdMob interstitial, 2 loads a Facebook one, and any other value loads none.
     * It is overwritten by the matching ad placement's type.
     */
    public int interstitialType = 1;
    /**
     * Value 0 means leaving by back and 1 means leaving by the home icon. openDashboard acts only
     * on these two values.
     */
    public int exitTarget = 0;
    /**
     * Replaced by the type of the Native_ShareActivity placement before the native ad loads.
     */
    public int nativeAdType = 2;

    public com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    public ThisApplication app;
    /**
     * Stays empty until findVideoInDirectory picks a playable file.
     */
    public String videoPath = "";
    /**
     * First file accepted by isSupportedFile. It is used for sharing only when no video file was
     * found.
     */
    public String otherVideoPath = "";
    public View fullVideoPlayLayout;
    public ImageView playPauseIcon;
    /**
     * Animates from 1 to 0 over 200 ms. hideControlsRunnable starts it, and cancelHideControls
     * ends it.
     */
    public ValueAnimator fadeAnimator;
    /**
     * Created along with the activity. It runs the delayed hideControlsRunnable.
     */
    public Handler handler = new Handler();
    public Runnable hideControlsRunnable;
    public ImageView thumbView;
    /**
     * Records whether the user asked for a pause. onResume and onStopTrackingTouch use it to
     * decide whether playback should restart.
     */
    public boolean isPaused = false;
    public VideoView videoView;
    public TextView currentTimeText;
    public TextView totalDurationText;
    public SeekBar seekBar;
    public View backButton;
    /**
     * Position in milliseconds. onPause stores it, and onPrepared seeks back to it.
     */
    public int playbackPosition = 0;

    public ShareActivity() {
        // Gets the application singleton at construction, so it is ready before onCreate runs.
        this.app = ThisApplication.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Fullscreen is requested before super.onCreate and setContentView, so the window is set
        // up before any content is attached.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_video_play_activity);


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Replaces the VM policy with one built without detections, so the Uri.fromFile intents
        // used for scanning and sharing are not stopped by the file-URI exposure check.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        preferences = getSharedPreferences("Prefrences", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        context = ShareActivity.this;

        if (getIntent() != null) {
            // Falls back to the default of 1 when the extra is missing.
            openingStyle = getIntent().getIntExtra("opening_style", openingStyle);

        }
        // finish() makes the same openingStyle choice, so the closing animation matches the
        // opening one.
        if (openingStyle == 0) {
            overridePendingTransition(com.valrerex.photovideomaker.videomaker.R.anim.transition_enter, com.valrerex.photovideomaker.videomaker.R.anim.transition_leave);
        } else {
            overridePendingTransition(com.valrerex.photovideomaker.videomaker.R.anim.transition_up, com.valrerex.photovideomaker.videomaker.R.anim.transition_up1);
        }


        // video_file_path takes priority over source_dir_path. A plain file has no listing, so,
        // for example, "/x/out.mp4" goes through the null branch of findVideoInDirectory and
        // becomes videoPath itself.
        this.videoFilePath = getIntent().getStringExtra("video_file_path");

        if (getIntent().hasExtra("source_dir_path"))
            sourceDir = new File(getIntent().getStringExtra("source_dir_path"));

        if (videoFilePath != null)
            findVideoInDirectory(new File(videoFilePath));
        else
            findVideoInDirectory(sourceDir);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs on every opening until isRated is saved as true. Submitting feedback or choosing to
        // rate on the store saves it.
        if (preferences.getBoolean("isRated", false) == false) {
            final Dialog rateappdialog = new Dialog(this, R.style.ThemeWithCorners);
            rateappdialog.setContentView(R.layout.pm_rateapp_dialog);
            rateappdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
            ImageView imgvw = rateappdialog.findViewById(R.id.iv_background);
            TextView txtTitle = rateappdialog.findViewById(R.id.txtTitle);
            final TextView DescTitle = rateappdialog.findViewById(R.id.txtDescription);
            final TextView DescTitle2 = rateappdialog.findViewById(R.id.txtDescription2);
            final TextView rateText = rateappdialog.findViewById(R.id.ratetext);
            Button btn5Rate = rateappdialog.findViewById(R.id.btn5StareRate);
            Button btnNoThanks = rateappdialog.findViewById(R.id.btnNoThanks);
            Button btnhome = rateappdialog.findViewById(R.id.btnhome);

            RatingBar ratingBarvw = rateappdialog.findViewById(R.id.ratingbar);
            ratingBarvw.setNumStars(5);

            //setting the star rating initially to 0.0
            ratingBarvw.setRating(0);

            // The rating was just set to 0, so this branch shows the description whenever the
            // dialog opens.
            if (ratingBarvw.getRating() == 0) {
                DescTitle.setVisibility(View.VISIBLE);
            }
            // Rating changes update the description and rate-text views through
            // RatingChangeListener.
            ratingBarvw.setOnRatingBarChangeListener(new RatingChangeListener(this, DescTitle, rateText));

            btnhome.setVisibility(View.GONE);

            AppUtils.applyButtonStyle(this, btn5Rate);
            AppUtils.applyButtonStyle(this, btnNoThanks);

            LinearLayout lin_ad_lay = rateappdialog.findViewById(R.id.linear_ads);
            // The rate button works from the rating bar's value and closes the same dialog. The
            // later button closes it as well.
            btn5Rate.setOnClickListener(new RateClickListener(this, ratingBarvw, rateappdialog));
            btnNoThanks.setOnClickListener(new LaterClickListener(this, rateappdialog));

            rateappdialog.show();


        }
        findViewById(R.id.iv_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the exit as coming from home, then makes the same choice as back: a loaded
                // Facebook ad first, then a loaded AdMob ad, otherwise leave at once.
                exitTarget = 1;
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded())
                    facebookInterstitial.show();
                else if (adMobInterstitial != null && adMobInterstitial.isLoaded())
                    adMobInterstitial.show();
                else
                    openDashboard();

            }
        });

        // fullVideoPlayLayout is assigned further down, which works because it is read only when
        // clicked. This toggle shows the full player and hides the icon only when playback starts.
        this.findViewById(R.id.ry_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fullVideoPlayLayout.setVisibility(View.VISIBLE);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    isPaused = true;
                } else {
                    videoView.start();
                    isPaused = false;
                    playPauseIcon.setVisibility(View.GONE);

                }
            }

        });

        fullVideoPlayLayout = findViewById(R.id.ly_full_video_play);

        findViewById(R.id.imgFacebook).setOnClickListener(this);
        findViewById(R.id.imgWhatsApp).setOnClickListener(this);
        findViewById(R.id.imgInstagram).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        findViewById(R.id.imgTwitter).setOnClickListener(this);
        findViewById(R.id.imgMessenger).setOnClickListener(this);

        videoView = findViewById(R.id.videoView);
        playPauseIcon = findViewById(R.id.ivPlayPause);
        // Swaps the icon to match the new state. After a start, the pause icon stays visible for
        // 500 ms before it hides.
        this.playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_icon));
                    videoView.pause();
                    isPaused = true;
                } else {
                    videoView.start();
                    isPaused = false;
                    playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.pause_icon));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            playPauseIcon.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        });

        thumbView = findViewById(R.id.iv_video_thumb);
        seekBar = findViewById(R.id.sbVideo);
        backButton = findViewById(R.id.back_button_image);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        currentTimeText = findViewById(R.id.tvDuration1);
        totalDurationText = findViewById(R.id.tvDuration);

        seekBar.setOnSeekBarChangeListener(this);

        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setDuration(200);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });

        // scheduleHideControls posts this runnable and cancelHideControls removes it.
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                fadeAnimator.start();
            }
        };

        TextView pathView = findViewById(R.id.tv_video_path);


        // Starts loading the interstitial early, so it may be ready when the user leaves.
        loadInterstitialAd();


        findViewById(R.id.ly_default_ad_container);
        LinearLayout linear_ad = findViewById(R.id.linear_ad);

        // Reads the same ad_data JSON list as loadInterstitialAd. Gson yields null for the empty
        // default, so the loop is skipped when nothing is stored.
        SharedPreferences pref = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
        pref.edit();
        Gson jsonParser = new Gson();
        Type type = new TypeToken<ArrayList<AdConfig>>() {
        }.getType();
        String data = pref.getString("ad_data", "");
        String facebookPlacementId = "";
        String googleAdUnitId = "";
        ArrayList<AdConfig> creatives = new ArrayList<>();
        creatives = jsonParser.fromJson(data, type);
        if (creatives != null) {
            for (AdConfig creative : creatives) {
                // Only the first placement named Native_ShareActivity, ignoring case, is used. Its
                // type must be a numeric string for parseInt, and the break stops any second load.
                if (creative.placement.equalsIgnoreCase("Native_ShareActivity")) {
                    googleAdUnitId = creative.googleAdId;
                    facebookPlacementId = creative.facebookAdId;
                    Log.e(className, "onCreate: adid+" + googleAdUnitId + " " + facebookPlacementId);
                    nativeAdType = Integer.parseInt(creative.type);
                    NativeAdLoader.loadNativeAd(nativeAdType, ShareActivity.this, linear_ad, 300, googleAdUnitId, facebookPlacementId, new AdLoadListener() {
                        @Override
                        public void onAdLoaded(boolean loaded) {

                        }
                    });
                    break;
                }
            }

        }

        // Without a found video, the thumbnail, player source and path text stay unset. A failed
        // Glide load is ignored, so the player still receives the path.
        if (hasLocalVideo) {
            try {
                Glide.with(this).asDrawable().load(videoPath).into(thumbView);
            } catch (Exception e) {
            }
            videoView.setVideoPath(videoPath);
            pathView.setText(videoPath);
        }

        // Reuses the shared top bar with a fixed title. Its extra and action buttons are hidden,
        // and its back button follows the same route as the device back key.
        ViewGroup top_bar = findViewById(R.id.top_bar);
        TopBarHelper topBarHelper = new TopBarHelper(top_bar);
        topBarHelper.titleView.setText("Preview");
        topBarHelper.setup();
        topBarHelper.extraButton.setVisibility(View.GONE);
        topBarHelper.actionButton.setVisibility(View.GONE);
        topBarHelper.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        topBarHelper.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // When playback ends, the player and controls return to the start. Reloading videoPath
        // prepares the player again, so onPrepared seeks to the reset position 0.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

                mp.stop();
                playbackPosition = 0;
                videoView.seekTo(playbackPosition);
                currentTimeText.setText("00:00");
                seekBar.setProgress(0);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_icon));
                videoView.setVideoPath(videoPath);

            }
        });
        // Shows the icon that matches the current state on any touch. Returning false lets the
        // touch continue to other handlers.
        findViewById(R.id.list_item_video_clicker).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (videoView.isPlaying()) {
                    playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.pause_icon));
                } else {
                    playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_icon));
                }
                playPauseIcon.setVisibility(View.VISIBLE);

                return false;
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled. Under the MediaPlayer contract, this
                // stops the completion listener from being called for the error.
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Restores the position saved by onPause or reset elsewhere. Setting the seek bar
                // max to the duration makes progress values milliseconds, for example 0 to 65000
                // for a 65-second clip.
                videoView.seekTo(playbackPosition);
                seekBar.setMax(videoView.getDuration());

                totalDurationText.setText(AppUtils.formatDuration(videoView.getDuration()));

            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        // Ask the media scanner to index the video file
        File file = new File(videoPath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        this.context.sendBroadcast(intent);

        // Connects the player's progress reports to this screen through the nested listener.
        videoView.setProgressListener(new ShareProgressListener(this));

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP toggles playback, so one tap gives one toggle. Returning true
                // consumes the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isPaused) {
                        videoView.start();
                        scheduleHideControls();
                        isPaused = false;

                    } else {
                        videoView.pause();
                        cancelHideControls();
                        isPaused = true;

                    }

                }
                return true;
            }
        });
    }

    /**
     * Makes two passes over the listing. The first keeps the first path accepted by isVideoFile,
     * and the second returns at the first path accepted by isSupportedFile, saving it only when no
     * video was found. If listFiles returns null, as it does for a plain file, the given path
     * itself becomes videoPath.
     */
    public final void findVideoInDirectory(File directory) {
        File[] files = directory.listFiles();

        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String path = file.getAbsolutePath();

                if (BottomSheetFactory.isVideoFile(path)) {
                    hasLocalVideo = true;
                    videoPath = path;
                    break;
                }
            }

            // This pass runs even after a video was found, but then it returns without changing
            // otherVideoPath.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String path = file.getAbsolutePath();

                if (BottomSheetFactory.isSupportedFile(path)) {
                    if (hasLocalVideo)
                        return;

                    otherVideoPath = path;
                    return;
                }
            }

        } else {
            hasLocalVideo = true;
            videoPath = directory.getAbsolutePath();
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing while the thumb is dragged keeps the player from moving the bar. Cancelling the
        // hide keeps the controls visible.
        videoView.pause();
        cancelHideControls();
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes after a drag only if the user had not paused. Otherwise the player stays at the
        // new position.
        if (!isPaused) {
            videoView.start();
            scheduleHideControls();
        }
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {

        // Seeks only when the bar and the player differ by at least 100 ms, so the player's own
        // progress updates do not cause seeks. For example, progress 5000 at position 5040 does
        // not seek, while a drag to 12000 does.
        if (Math.abs(progress - videoView.getCurrentPosition()) >= 100) {
            videoView.seekTo(progress);
        }
        currentTimeText.setText(AppUtils.formatDuration(progress));
    }


    public void scheduleHideControls() {
        // Starts the fade 500 ms after playback resumes. A call to cancelHideControls before then
        // stops it.
        handler.postDelayed(hideControlsRunnable, 500);
    }

    public void cancelHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
        // end() jumps any running fade straight to its final value rather than leaving it
        // part-way.
        fadeAnimator.end();
    }


    @Override
    public void onResume() {
        if (hasLocalVideo) {
            // Restarts only playback that the lifecycle paused. Playback the user paused stays
            // paused.
            if (videoView.isPaused() && !this.isPaused) {
                videoView.start();
            }
        }
        super.onResume();

    }


    @Override
    public void onPause() {
        if (hasLocalVideo) {

            // Saves the position after pausing, so onPrepared can seek back to it when the player
            // is prepared again.
            videoView.pause();
            playbackPosition = videoView.getCurrentPosition();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasLocalVideo) {
            // Releases playback once the screen is no longer visible. This only happens when a
            // video was loaded.
            videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        // Without the video_file_path extra, the app's frame, theme and music indexes reset to 0
        // and the shared frame size resets to 640 by 640.
        if (!getIntent().hasExtra("video_file_path")) {
            app.setFrameIndex(0);
            app.setThemeIndex(0);
            app.setMusicIndex(0);

            ThisApplication.frameWidth = 640f;
            ThisApplication.frameHeight = 640f;
        }
        // While the full player is visible, back only closes it and rewinds. Leaving the screen
        // needs a second back press.
        if (this.fullVideoPlayLayout.getVisibility() == View.VISIBLE) {


            // Reset video location to the start and show the play icon
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            videoView.seekTo(0);
            currentTimeText.setText("00:00");
            playbackPosition = 0;
            seekBar.setProgress(playbackPosition);
            this.fullVideoPlayLayout.setVisibility(View.GONE);
            videoView.setVideoPath(videoPath);
            this.playPauseIcon.setVisibility(View.VISIBLE);
            this.playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_icon));

        } else {

            // exitTarget 0 marks leaving by back and 1 marks the home button, and openDashboard
            // accepts both. When an interstitial is shown instead of calling openDashboard,
            // leaving depends on that ad's listener. The listener set in loadAdMobInterstitial
            // calls navigateToDashboard from its onAdClosed() callback.
            exitTarget = 0;
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded())
                facebookInterstitial.show();
            else if (adMobInterstitial != null && adMobInterstitial.isLoaded())
                adMobInterstitial.show();
            else
                openDashboard();

        }


    }

    public final void openDashboard() {
        // Acts only for exitTarget 0 or 1. It resets the same shared app state as onBackPressed,
        // starts the home screen and finishes this one.
        if (exitTarget == 0 || exitTarget == 1) {
            Intent go_to_home_page = new Intent(context, HomeActivity.class);
            go_to_home_page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            go_to_home_page.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            app.setFrameIndex(0);
            app.setThemeIndex(0);
            app.setMusicIndex(0);

            ThisApplication.frameWidth = 640f;
            ThisApplication.frameHeight = 640f;
            startActivity(go_to_home_page);
            finish();
        }
    }

    @Override
    public void finish() {
        // The transition is set after super.finish, so the closing animation follows openingStyle
        // like the opening one did.
        super.finish();

        if (openingStyle == 0) {
            overridePendingTransition(com.valrerex.photovideomaker.videomaker.R.anim.transition_enter1, com.valrerex.photovideomaker.videomaker.R.anim.transition_leave1);

        } else {
            overridePendingTransition(com.valrerex.photovideomaker.videomaker.R.anim.transition_down1, com.valrerex.photovideomaker.videomaker.R.anim.transition_down);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled. Nothing is shown when every permission in the result
        // is granted.
        if (requestCode == 101) {
            int rationaleForAll = 0;
            // When a permission is still denied, rationaleForAll becomes 1 only if every requested permission
            // still allows a rationale, and then only a toast is shown. If any permission returns
            // false (typically after the user chose not to be asked again), the SDK is below 23,
            // or permissions is null, rationaleForAll stays 0. In that case the dialog offers the app settings
            // instead.
            if (!AppUtils.hasPermissions(this, permissions)) {
                if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int length = permissions.length;
                    int permissionIndex = 0;
                    // Stops at the first permission with no rationale. It reaches the end, setting
                    // rationaleForAll to 1, only when every permission allows one.
                    while (true) {
                        if (permissionIndex >= length) {
                            rationaleForAll = 1;
                            break;
                        } else if (!shouldShowRequestPermissionRationale(permissions[permissionIndex])) {
                            break;
                        } else {
                            permissionIndex++;
                        }
                    }
                }
                if (rationaleForAll == 0) {
                    BottomSheetFactory.showConfirmDialog(this.context, null, "You must allow storage permission" + " from Settings", "Settings", "Cancel", new ConfirmCallback() {
                        @Override
                        public void onButtonClick(int type) {

                            // Only button type 1 opens the app settings. Any other type just
                            // closes the dialog.
                            if (type == 1) {
                                BottomSheetFactory.openAppSettings(context);
                            }
                        }
                    });
                } else {
                    try {
                        Toast.makeText(this.context, "You must allow storage permission", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        String packageString = "";
        String appName = "";
        // Each of the five app-specific icons passes a package name and a label to shareToPackage.
        // The general share icon sends the chosen path to an unrestricted chooser.
        switch (view.getId()) {
            case R.id.imgFacebook:
                packageString = "com.facebook.katana";
                appName = "Facebook";
                shareToPackage(packageString, appName);
                break;
            case R.id.imgInstagram:
                packageString = "com.instagram.android";
                appName = "Instagram";
                shareToPackage(packageString, appName);
                break;
            case R.id.imgMessenger:
                packageString = "com.facebook.orca";
                appName = "Messenger";
                shareToPackage(packageString, appName);
                break;
            case R.id.imgTwitter:

                packageString = "com.twitter.android";
                appName = "Twitter";
                shareToPackage(packageString, appName);
                break;
            case R.id.imgWhatsApp:
                packageString = "com.whatsapp";
                appName = "Whatsapp";
                shareToPackage(packageString, appName);
                break;

            case R.id.imgShare:
                String path = "";
                if (hasLocalVideo) {
                    path = videoPath;
                } else {
                    path = otherVideoPath;
                }
                shareToOtherApps(path);
                break;


        }
    }


    /**
     * These static helpers give outside listener objects that hold a ShareActivity access to its
     * navigation, dialog and store methods. The AdMob listener uses navigateToDashboard.
     */
    public static void navigateToDashboard(ShareActivity activity) {
        activity.openDashboard();
    }


    public static void rateOnGoogleFor(ShareActivity activity) {
        activity.showRateOnGoogleDialog();
    }

    public static void feedbackFor(ShareActivity activity) {
        activity.showFeedbackDialog();
    }

    public static void openPlayStoreFor(ShareActivity activity) {
        activity.openPlayStore();
    }


    /**
     * Builds one ACTION_SEND intent with the file URI, a store link and the video/mp4 type. It
     * limits the intent to the package only when getPackageInfo finds it installed, and otherwise
     * shows an install toast. Any other failure shows a sharing-problem toast.
     */
    public void shareToPackage(final String targetPackage, final String appName) {

        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String path = "";
            if (hasLocalVideo) {
                path = videoPath;
            } else {
                path = otherVideoPath;
            }
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

            // The link is built from this app's own package name, so it points to this app's store
            // page.
            intent.putExtra(Intent.EXTRA_TEXT, "Download  " + "Video Maker App : " + Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));

            intent.setType("video/mp4");
            boolean isAppInstalled = false;
            try {
                getPackageManager().getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
                isAppInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isAppInstalled = false;

            }


            if (isAppInstalled) {

                intent.setPackage(targetPackage);

                // The chooser is still shown when the intent is limited to one package, so the
                // user picks among that app's matching activities.
                startActivity(Intent.createChooser(intent, "Share Video"));

            } else {
                try {
                    Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

            try {
                Toast.makeText(context, "Problem occurred while sharing", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    private void shareToOtherApps(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share via..."));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("tomaaaaa....", "shareToOtherApps: " + e.getMessage());
            try {
                Toast.makeText(this, "Problem occurred while sharing", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Submit needs at least one of the four reasons to be checked. Submitting then closes the
     * dialog and saves isRated, which stops the rating dialog in onCreate from showing again.
     * Cancel closes the dialog without saving.
     */
    public final void showFeedbackDialog() {

        final Dialog rateappdialog = new Dialog(this, R.style.ThemeWithCorners);
        rateappdialog.setContentView(R.layout.user_feedback);
        rateappdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        final Button btncancel = rateappdialog.findViewById(R.id.btncancel);
        final Button btnsubmit = rateappdialog.findViewById(R.id.btnsubmit);
        TextView txt_feedback = rateappdialog.findViewById(R.id.txt_feedback);

        final CheckBox chk_reason1 = rateappdialog.findViewById(R.id.chk_reason1);
        final CheckBox chk_reason2 = rateappdialog.findViewById(R.id.chk_reason2);
        final CheckBox chk_reason3 = rateappdialog.findViewById(R.id.chk_reason3);
        final CheckBox chk_reason4 = rateappdialog.findViewById(R.id.chk_reason4);


        AppUtils.applyButtonStyle(this, btncancel);
        AppUtils.applyButtonStyle(this, btnsubmit);
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateappdialog.dismiss();
            }
        });

        btnsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isSelected = false;

                if (chk_reason1.isChecked() || chk_reason2.isChecked() || chk_reason3.isChecked() || chk_reason4.isChecked()) {
                    isSelected = true;
                }

                if (isSelected) {
                    rateappdialog.dismiss();
                    preferencesEditor.putBoolean("isRated", true);
                    preferencesEditor.apply();
                    preferencesEditor.commit();
                } else {
                    try {
                        Toast.makeText(v.getContext(), "Please Select one option to give your feedback", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


            }
        });
        rateappdialog.show();
    }

    public final void showRateOnGoogleDialog() {

        final Dialog rateappdialog = new Dialog(this, R.style.ThemeWithCorners);
        rateappdialog.setContentView(R.layout.pm_rate_on_google_dialog);
        rateappdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        final Button btnrateongoogle = rateappdialog.findViewById(R.id.btnrateongoogle);
        final Button btncncl = rateappdialog.findViewById(R.id.btncancel);
        TextView txtdesc1 = rateappdialog.findViewById(R.id.txtdesc1);
        TextView txtdesc2 = rateappdialog.findViewById(R.id.txtdesc2);

        AppUtils.applyButtonStyle(this, btncncl);
        AppUtils.applyButtonStyle(this, btnrateongoogle);

        btnrateongoogle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the store page first, then saves isRated before closing the dialog.
                openPlayStoreFor(ShareActivity.this);
                preferencesEditor.putBoolean("isRated", true);
                preferencesEditor.apply();
                preferencesEditor.commit();

                rateappdialog.dismiss();
            }
        });
        btncncl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateappdialog.dismiss();
            }
        });
        rateappdialog.show();

    }

    public final void openPlayStore() {

        Intent viewIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(new StringBuilder("market://details?id=").append(getPackageName()).toString())
        );
        startActivity(viewIntent);

    }

    public void loadInterstitialAd() {
        // Reads the same stored placement list as the native ad block in onCreate, but looks for
        // the interstitial placement.
        SharedPreferences pref = getSharedPreferences("ThisAppPreference", MODE_PRIVATE);
        pref.edit();
        Gson jsonParser = new Gson();
        Type type = new TypeToken<ArrayList<AdConfig>>() {
        }.getType();
        String data = pref.getString("ad_data", "");
        String facebookPlacementId = "";
        String googleAdUnitId = "";
        ArrayList<AdConfig> creatives = new ArrayList<>();
        creatives = jsonParser.fromJson(data, type);
        // Takes the first entry named "Interstitial_ShareActivity", ignoring case. Its type must
        // be a numeric string, or parseInt throws. With no match or a null parse result,
        // interstitialType keeps its default of 1, and the empty googleAdUnitId goes to
        // loadAdMobInterstitial.
        if (creatives != null) {
            for (AdConfig creative : creatives) {
                if (creative.placement.equalsIgnoreCase("Interstitial_ShareActivity")) {
                    googleAdUnitId = creative.googleAdId;
                    facebookPlacementId = creative.facebookAdId;
                    interstitialType = Integer.parseInt(creative.type);
                    break;
                }
            }

        }
        // 1 loads through loadAdMobInterstitial and 2 builds a Facebook InterstitialAd from facebookPlacementId.
        // 0 or any other value loads nothing.
        switch (interstitialType) {
            case 1:
                loadAdMobInterstitial(googleAdUnitId);

                break;
            case 2:
                try {

                    // An existing InterstitialAd is reused, so a later call keeps the first facebookPlacementId
                    // but still gets a new listener and a fresh load.
                    if (facebookInterstitial == null) {
                        this.facebookInterstitial = new InterstitialAd(this, facebookPlacementId);
                    }
                    // The listener receives this activity together with the AdMob unit id, so a
                    // new listener with both is set on every load.
                    this.facebookInterstitial.setAdListener(new FacebookInterstitialListener(this, googleAdUnitId));
                    this.facebookInterstitial.loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                break;
        }


    }


    public final void loadAdMobInterstitial(String unitId) {

        try {
            // The AdMob interstitial is created and given the id only on the first call. Later calls reuse it
            // with that first id, though a new request and listener are still set each time.
            if (adMobInterstitial == null) {
                adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
                this.adMobInterstitial.setAdUnitId(unitId);
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            this.adMobInterstitial.loadAd(adRequest);
            // Closing the ad completes an exit started by back or home, because openDashboard
            // still sees the exitTarget set there. A failed load is only logged, so isLoaded stays
            // false and the exit paths call openDashboard directly.
            this.adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    ShareActivity.this.navigateToDashboard(ShareActivity.this);

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(className, "onAdFailedToLoad: " + errorCode);

                    System.out.println("error load++" + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    System.out.println("loaded");

                }

                @Override
                public void onAdOpened() {

                }


            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Joins the video view to this screen: ProgressUpdater moves the owner's seek bar to the playing position. */
    public static class ShareProgressListener implements VideoView.ProgressListener {
        /**
         * The activity this listener reports to, fixed at construction.
         */
        public final ShareActivity owner;

        public ShareProgressListener(ShareActivity owner) {
            this.owner = owner;
        }
    }
}
