/*
 * Runs the video editing screen. The selected photos are scaled to the current frame size and
 * played in an AnimationView preview described by the AnimationModel in settings, while a strip of
 * feature panels changes the animation, particle, frame, filter, music, motion, speed, ratio and
 * photo order. renderModel mirrors settings and is loaded with a locked premium choice so the
 * premium dialog can preview it. RefreshTask rebuilds and filters originalBitmaps off the UI
 * thread, and ApplyFilterTask makes larger filtered copies before startVideoRendering hands them
 * to VideoRenderingActivity. Catalogue queries and ads load once the network is up, and panel
 * choices round-trip through "VideoMakerPagePrefs" between onStop and onCreate.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.android.media.util.BottomSheetFactory;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.BaseActivity;
import com.valrerex.photovideomaker.videomaker.ClickHandler;
import com.valrerex.photovideomaker.videomaker.PrefsHelper;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ToastHelper;
import com.valrerex.photovideomaker.videomaker.TopBarHelper;
import com.valrerex.photovideomaker.videomaker.CustomView.CustomRangeSeekBar;
import com.valrerex.photovideomaker.videomaker.CustomView.ResponsiveFeatureHorizontalScrollView;
import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.VideoAnimation.AnimationView;
import com.valrerex.photovideomaker.videomaker.VideoMakerPage.VideoRenderingActivity;
import com.valrerex.photovideomaker.videomaker.adapter.AnimationAdapter;
import com.valrerex.photovideomaker.videomaker.adapter.SubItemAdapter;
import com.valrerex.photovideomaker.videomaker.adapter.ThemeAdapter;
import com.valrerex.photovideomaker.videomaker.editor.WatermarkHolder;
import com.valrerex.photovideomaker.videomaker.engine.AnimationModel;
import com.valrerex.photovideomaker.videomaker.engine.frame.TextFrameRenderer;
import com.valrerex.photovideomaker.videomaker.engine.music.AudioPlayer;
import app.frame.text.LocationHelper;
import app.media.format.AspectPreset;
import com.valrerex.photovideomaker.videomaker.bitmap.BitmapUtils;
import com.valrerex.photovideomaker.videomaker.callback.AddMusicListener;
import com.valrerex.photovideomaker.videomaker.callback.AlertOkListener;
import com.valrerex.photovideomaker.videomaker.callback.EffectErrorListener;
import com.valrerex.photovideomaker.videomaker.callback.EffectQueryRequest;
import com.valrerex.photovideomaker.videomaker.callback.EffectResponseListener;
import com.valrerex.photovideomaker.videomaker.callback.FrameCategoryErrorListener;
import com.valrerex.photovideomaker.videomaker.callback.FrameCategoryRequest;
import com.valrerex.photovideomaker.videomaker.callback.FrameCategoryResponseListener;
import com.valrerex.photovideomaker.videomaker.callback.FrameDialogCancelListener;
import com.valrerex.photovideomaker.videomaker.callback.FrameDialogOkListener;
import com.valrerex.photovideomaker.videomaker.callback.InterstitialCallback;
import com.valrerex.photovideomaker.videomaker.callback.MusicCategoryRequest;
import com.valrerex.photovideomaker.videomaker.callback.MusicDialogCancelListener;
import com.valrerex.photovideomaker.videomaker.callback.MusicErrorListener;
import com.valrerex.photovideomaker.videomaker.callback.MusicPlayListener;
import com.valrerex.photovideomaker.videomaker.callback.MusicResponseListener;
import com.valrerex.photovideomaker.videomaker.callback.MusicSeekListener;
import com.valrerex.photovideomaker.videomaker.callback.PremiumCloseListener;
import com.valrerex.photovideomaker.videomaker.callback.PremiumGoListener;
import com.valrerex.photovideomaker.videomaker.callback.RewardedCallback;
import com.valrerex.photovideomaker.videomaker.callback.TransitionErrorListener;
import com.valrerex.photovideomaker.videomaker.callback.TransitionRequest;
import com.valrerex.photovideomaker.videomaker.callback.TransitionResponseListener;
import com.valrerex.photovideomaker.videomaker.dialog.ConnectionCallback;
import app.effects.catalog.Effect;
import app.effects.catalog.EffectCategory;
import app.effects.catalog.EffectGroup;
import app.effects.catalog.EffectType;
import app.editor.feature.BaseFeature;
import app.editor.feature.FeatureScroller;
import com.valrerex.photovideomaker.videomaker.feature.HideViewRunnable;
import app.editor.feature.MotionFeature;
import app.editor.feature.PhotoFeature;
import app.editor.feature.RecyclerFeature;
import com.valrerex.photovideomaker.videomaker.feature.SpeedFeature;
import com.valrerex.photovideomaker.videomaker.feature.WatermarkFeature;
import app.media.filter.FilterProcessor;
import com.valrerex.photovideomaker.videomaker.model.AdConfig;
import com.valrerex.photovideomaker.videomaker.model.EffectItem;
import com.valrerex.photovideomaker.videomaker.model.FrameAsset;
import com.valrerex.photovideomaker.videomaker.model.MusicItem;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;
import com.valrerex.photovideomaker.videomaker.model.ThemeItem;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;
import com.valrerex.photovideomaker.videomaker.network.ConnectivityReceiver;
import com.valrerex.photovideomaker.videomaker.sound.AudioClipEditor;
import com.valrerex.photovideomaker.videomaker.motion.MotionPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the scroller, the panels it builds, the frame text
 * renderer and the connectivity receiver, so every panel and callback passed this reports straight
 * into the shared settings model and the preview below.
 */
public class VideoEditActivity extends BaseActivity implements FeatureScroller.ItemSelectionListener, RecyclerFeature.FeatureListener, MotionFeature.OnToggleListener, SpeedFeature.SpeedListener, PhotoFeature.PhotoFeatureListener, TextFrameRenderer.FrameListener, ConnectivityReceiver.ConnectivityListener {
    /**
     * Second model built the same way as settings in onCreate. Music, motion, theme and
     * frame-effect choices are copied into it, and premium dialogs load a locked choice into it to
     * play in their own AnimationView without touching settings.
     */
    public AnimationModel renderModel;
    public AnimationView animationView;
    public View betaMsgContainer;
    /**
     * True after onPlaybackPaused and false again after resetPlayback. onResume resumes the
     * preview only while this is false, so a user pause survives leaving and returning to the
     * screen.
     */
    public boolean animationPaused;
    public TextView betaMsgText;
    public Context appContext;
    public RequestQueue requestQueue;
    /**
     * Type of the panel currently open. It starts as PHOTO, is written under
     * "video_maker_page_default_feature_id" in onStop, and is restored in onCreate when the start
     * is not fresh.
     */
    public EffectType currentFeature;
    /**
     * Panel view now shown. Several handlers cast it to RecyclerFeature or PhotoFeature, so those
     * callbacks rely on the matching panel being open when they fire.
     */
    public BaseFeature currentFeatureView;
    public int featureCount;
    public View layoutHolder;
    public ToastHelper toastHelper;
    public FeatureScroller featureSelector;
    public RelativeLayout featureViewsContainer;
    /**
     * Most recent RefreshTask started by startRefreshTask. finish cancels it, so its onPostExecute
     * does not touch views of a closing screen.
     */
    public RefreshTask refreshTask;
    /**
     * Task started by startFilterTask for a medium or high quality save. Its result goes into
     * filteredBitmaps.
     */
    public ApplyFilterTask filterTask;
    /**
     * Read from "video_maker_page_fresh_start" with a default of true, and set to false by finish.
     * While it is true, onCreate ignores every stored panel choice, speed, music path and
     * reshuffle flag. clearFreshStart removes the key, so the next launch counts as fresh again.
     */
    public boolean freshStart;
    /**
     * Lower and upper limits for speedScale, derived in onCreate from the preset size and the
     * unscaled animation length. SpeedFeature receives the same pair.
     */
    public PointF speedScaleBounds;
    /**
     * Number of photos in originalBitmaps when onCreate ran. Every refresh uses photoCount - 1 as
     * its last index, and a value of 1 removes the animation and speed panels.
     */
    public int photoCount;
    public PrefsHelper prefs;
    /**
     * Playback speed multiplier. The preview's durationScale is its reciprocal, so a speed of 2.0
     * sets durationScale to 0.5 and 0.5 sets it to 2.0.
     */
    public float speedScale;
    /**
     * Template id taken from the app's StyleSettings, or -100000 when there is none. Any other
     * value builds settings from the template and removes five panels in getFeatureList.
     */
    public int presetTemplateId;
    public TopBarHelper topBar;
    public WatermarkFeature watermarkFeature;
    /**
     * Folders where downloaded frame images, effect zips and music mp3 files are looked up by name
     * before they can be applied.
     */
    public File framesDir, effectsZipDir, musicDir;
    /**
     * Interstitial from the com.facebook.ads library, used when the stored interstitial type is 2.
     * The Google Mobile Ads interstitial below is used for type 1.
     */
    public InterstitialAd interstitialAd;
    public com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    /**
     * Rewarded ad from Google Mobile Ads, used for rewarded type 0. rewardedVideoAd is the
     * com.facebook.ads one for type 1.
     */
    public com.google.android.gms.ads.reward.RewardedVideoAd admobRewardedAd;
    public com.google.android.gms.ads.reward.RewardedVideoAdListener rewardedAdListener;
    public RewardedVideoAd rewardedVideoAd;
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Connection bottom sheet. onConnectivityChanged checks whether it is already showing so a
     * second sheet is not stacked on the first.
     */
    public Dialog dialogStartup;
    /**
     * Holder, position and sub-position saved by showPremiumDialog. They are applied to the
     * adapter once a reward is earned or no ad is available.
     */
    public RecyclerView.ViewHolder pendingViewHolder;
    public View loaderView;
    /**
     * The model the main preview plays and startVideoRendering hands to the renderer. Every panel
     * choice is written here.
     */
    public AnimationModel settings;
    public final String logTag = VideoEditActivity.class.getName();
    /**
     * Frame-size photos the preview animates, filtered once a RefreshTask result has been adopted.
     * It starts empty and is replaced whole on rebuilds, and onDestroy recycles it.
     */
    public Bitmap[] originalBitmaps = new Bitmap[0];
    /**
     * Save-size filtered copies made by ApplyFilterTask. They are rendered only when
     * useCustomResolution is set, and recycled when the next result replaces them.
     */
    public Bitmap[] filteredBitmaps = new Bitmap[0];
    /**
     * Ratio as "W:H", applied to the preview holder's ConstraintLayout dimensionRatio. The
     * particle panel shows the beta message for any value other than "1:1".
     */
    public String aspectRatio = "1:1";
    /**
     * Preset read once from HomeActivity.sharedData when the activity is constructed. onCreate
     * divides its size by the unscaled animation length to bound the speed.
     */
    public final AspectPreset previewConfig = HomeActivity.sharedData.preset;
    /**
     * Whether RecyclerFeature panels may show the reshuffle pop-up. onReshuffleDisabled clears it,
     * and onStop persists it.
     */
    public boolean reshuffleEnabled = true;
    public ThisApplication app = ThisApplication.getInstance();
    /**
     * Interstitial network read from the stored ad configuration: 0 loads nothing, 1 loads Google
     * Mobile Ads and 2 loads com.facebook.ads. It stays 0 when no matching entry exists.
     */
    public int interstitialAdType = 0;
    /**
     * Rewarded network: 0 loads Google Mobile Ads, 1 loads com.facebook.ads, and 2 unlocks ads in
     * the app and sets adsDisabled. With no matching entry it stays 0.
     */
    public int rewardedAdType = 0;
    /**
     * Set by onRewarded and cleared at the end of onRewardedVideoAdClosed. It decides whether the
     * pending premium choice is applied when the ad closes.
     */
    public boolean rewardEarned = false;
    /**
     * When true, locked premium animations, frames and filters apply at once without the premium
     * dialog.
     */
    public boolean adsDisabled = false;
    /**
     * Which premium choice is waiting. Every path that sets one of these three flags clears the
     * other two, so the reward and close handlers apply exactly one of pendingFrame, pendingFilter
     * or pendingAnimation.
     */
    public boolean pendingFilterSelected = false;
    public boolean pendingFrameSelected = false;
    public boolean pendingAnimationSelected = false;
    public ThemeItem pendingFrame = null;
    public EffectItem pendingFilter = null;
    public Effect pendingAnimation = null;
    /**
     * Set after fetchFeatureData has queued its queries, so retries and reconnects do not send
     * them again.
     */
    public boolean dataLoaded = false;
    public int pendingPosition = 0;
    public int pendingSubPosition = 0;
    /**
     * Icon ids kept in step with ratioLabels. Position i in these arrays is the ratioIndex that
     * onAspectSelected receives.
     */
    public int[] ratioIconIds = {R.drawable.ic_custom_normal, R.drawable.ic_2_3, R.drawable.ic_3_2, R.drawable.ic_3_4, R.drawable.ic_4_3, R.drawable.ic_4_5, R.drawable.ic_5_4};
    public int[] cropIconIds = {R.drawable.ic_custom_normal, R.drawable.ic_2_3, R.drawable.ic_3_2, R.drawable.ic_3_4, R.drawable.ic_4_3, R.drawable.ic_4_5, R.drawable.ic_5_4};
    /**
     * Ratio labels in the same order as the cases of onAspectSelected: index 3 is "3:4", which
     * selects a frame of 480 by 640.
     */
    public String[] ratioLabels = {"1:1", "2:3", "3:2", "3:4", "4:3", "4:5", "5:4"};
    public boolean musicPlaying;
    /**
     * Marks that originalBitmaps must be rebuilt from the selection at the current frame size.
     * RefreshTask then rescales instead of refiltering its existing array.
     */
    public boolean bitmapsNeedRebuild;
    /**
     * True until the first RefreshTask result is adopted. While it is true, rebuilds do not
     * recycle the current originalBitmaps, since the array from onCreate is not yet owned by a
     * refresh.
     */
    public boolean originalsKept;
    /**
     * Set whenever the filter or the photos change. It forces RefreshTask to start from fresh
     * scaled copies instead of refiltering already filtered bitmaps.
     */
    public boolean filterChanged;
    /**
     * Filter ids that were active before the latest filter choice. RefreshTask applies the filter
     * only when the current ids differ from these.
     */
    public int previousFilterId;
    public int previousFilterSubId;
    /**
     * Set by the medium and high save choices. startVideoRendering then renders filteredBitmaps at
     * renderWidth by renderHeight and clears the flag.
     */
    public boolean useCustomResolution;
    public float renderWidth, renderHeight;

    /**
     * Fills in defaults. renderWidth and renderHeight start at the frame size current at
     * construction, and the flags start so that the first refresh rebuilds and filters from the
     * selection.
     */
    public VideoEditActivity() {
        int[] colors = {Color.parseColor("#FFFFFF"), Color.parseColor("#F6402C"), Color.parseColor("#EB1460"),
                Color.parseColor("#9C1AB1"), Color.parseColor("#6633B9"), Color.parseColor("#3D4DB7"),
                Color.parseColor("#1093F5"), Color.parseColor("#00A6F6"), Color.parseColor("#00BBD5"),
                Color.parseColor("#009687"), Color.parseColor("#46AF4A"), Color.parseColor("#88C440"),
                Color.parseColor("#CCDD1E"), Color.parseColor("#FFEC16"), Color.parseColor("#FFC100"),
                Color.parseColor("#FF9800"), Color.parseColor("#FF5505"), Color.parseColor("#7A5547"),
                Color.parseColor("#9D9D9D"), Color.parseColor("#5E7C8B"), Color.parseColor("#6720d4"),
                Color.parseColor("#164c6e"), Color.parseColor("#9f9f9f"), Color.parseColor("#484848"),
                Color.parseColor("#000000")};
        musicPlaying = false;
        bitmapsNeedRebuild = true;
        originalsKept = true;
        filterChanged = true;
        previousFilterId = 0;
        previousFilterSubId = 0;
        useCustomResolution = false;
        renderWidth = ThisApplication.frameWidth;
        renderHeight = ThisApplication.frameHeight;
    }

    /**
     * Hands the bitmaps and settings to VideoRenderingActivity through its static setRenderData,
     * then starts it. A medium or high save renders filteredBitmaps at renderWidth by
     * renderHeight; otherwise originalBitmaps render at the frame size. A new interstitial load
     * starts first, and the connectivity receiver is unregistered; the catch absorbs the exception
     * thrown when it is already unregistered.
     */
    public static void startVideoRendering(VideoEditActivity videoEditActivity) {
        videoEditActivity.loadInterstitialAd();
        try {
            videoEditActivity.unregisterReceiver(videoEditActivity.connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        Runtime.getRuntime().gc();
        // The flag is cleared before use, so the next save defaults back to frame size unless the
        // user picks medium or high again.
        if (videoEditActivity.useCustomResolution) {
            videoEditActivity.useCustomResolution = false;
            VideoRenderingActivity.setRenderData(videoEditActivity.filteredBitmaps, videoEditActivity.settings, videoEditActivity.isPreviewOnly(), videoEditActivity.renderWidth, videoEditActivity.renderHeight);
        } else {
            VideoRenderingActivity.setRenderData(videoEditActivity.originalBitmaps, videoEditActivity.settings, videoEditActivity.isPreviewOnly(), ThisApplication.frameWidth, ThisApplication.frameHeight);
        }
        videoEditActivity.startActivity(new Intent(videoEditActivity.appContext, VideoRenderingActivity.class));
    }

    /**
     * Removing the key makes the next read of "video_maker_page_fresh_start" fall back to its
     * default of true, so the next onCreate ignores stored choices.
     */
    public static void clearFreshStart(Context context) {
        context.getSharedPreferences("VideoMakerPagePrefs", Context.MODE_PRIVATE).edit().remove("video_maker_page_fresh_start").apply();
    }

    /**
     * Starts ApplyFilterTask over photos 0 to photoCount - 1 at the given save size. Its
     * onPostExecute shows an interstitial or starts rendering. Setting bitmapsNeedRebuild makes
     * the next RefreshTask rescale from the selection. Nothing happens when there is no selection
     * list.
     */
    public static void startFilterTask(VideoEditActivity videoEditActivity, float width, float height) {
        if (videoEditActivity.getSelectedBitmaps() != null) {
            try {
                int maxIndex = videoEditActivity.photoCount - 1;
                videoEditActivity.bitmapsNeedRebuild = true;
                videoEditActivity.filterTask = videoEditActivity.new ApplyFilterTask(null, 0, maxIndex, null, width, height);
                videoEditActivity.filterTask.execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one new frame-size bitmap per selected photo, in selection order. Each photo is
     * copied, resized by BitmapUtils.resizeBitmap and passed to cropBitmap with the frame size,
     * after which the copy and the intermediate are recycled. A null photo, or a null from
     * resizeBitmap, leaves its slot null. If resizing throws, the slot gets a plain full-size
     * copy. Returns null when there is no selection list.
     */
    public static Bitmap[] scaleSelectedBitmaps(VideoEditActivity videoEditActivity) {
        if (videoEditActivity.getSelectedBitmaps() != null) {
            Bitmap[] bitmaps = new Bitmap[videoEditActivity.getSelectedBitmaps().length];
            try {
                for (int i = 0; i < videoEditActivity.getSelectedBitmaps().length; i++) {
                    if (videoEditActivity.getSelectedBitmaps()[i] != null) {
                        try {
                            // Works on a mutable copy, so recycling it below never recycles the
                            // selection's own bitmap.
                            Bitmap copy = videoEditActivity.getSelectedBitmaps()[i].copy(videoEditActivity.getSelectedBitmaps()[i].getConfig(), true);
                            Bitmap resizedBitmap = BitmapUtils.resizeBitmap(copy, (int) ThisApplication.frameWidth, (int) ThisApplication.frameHeight);
                            if (resizedBitmap != null) {
                                bitmaps[i] = BitmapUtils.cropBitmap(copy, resizedBitmap, (int) ThisApplication.frameWidth, (int) ThisApplication.frameHeight);
                            }
                            try {
                                copy.recycle();
                                resizedBitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmaps[i] = videoEditActivity.getSelectedBitmaps()[i].copy(videoEditActivity.getSelectedBitmaps()[i].getConfig(), true);
                        }
                    }
                }
                return bitmaps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same steps as the frame-size overload, but the target is width by height cut to int.
     * ApplyFilterTask calls it with the save size, so a 640 by 640 frame at the medium choice
     * becomes 720 by 720.
     */
    public static Bitmap[] scaleSelectedBitmaps(VideoEditActivity videoEditActivity, float width, float height) {
        if (videoEditActivity.getSelectedBitmaps() != null) {
            Bitmap[] bitmaps = new Bitmap[videoEditActivity.getSelectedBitmaps().length];
            try {
                for (int i = 0; i < videoEditActivity.getSelectedBitmaps().length; i++) {
                    if (videoEditActivity.getSelectedBitmaps()[i] != null) {
                        try {
                            Bitmap copy = videoEditActivity.getSelectedBitmaps()[i].copy(videoEditActivity.getSelectedBitmaps()[i].getConfig(), true);
                            int targetWidth = (int) width;
                            int targetHeight = (int) height;
                            Bitmap resizedBitmap = BitmapUtils.resizeBitmap(copy, targetWidth, targetHeight);
                            if (resizedBitmap != null) {
                                bitmaps[i] = BitmapUtils.cropBitmap(copy, resizedBitmap, targetWidth, targetHeight);
                            }
                            try {
                                copy.recycle();
                                resizedBitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmaps[i] = videoEditActivity.getSelectedBitmaps()[i].copy(videoEditActivity.getSelectedBitmaps()[i].getConfig(), true);
                        }
                    }
                }
                return bitmaps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Forwards to handleFatalError, which only writes a log line.
     */
    public static void handleSaveError(VideoEditActivity videoEditActivity, CharSequence errorKind, CharSequence message, Exception ex) {
        videoEditActivity.handleFatalError();
    }

    /**
     * Static entry used by the Save button; it opens the three-way resolution dialog.
     */
    public static void openResolutionDialog(VideoEditActivity videoEditActivity) {
        videoEditActivity.showResolutionDialog();
    }

    /**
     * Static entry used by the beta message link; it opens the dialog that offers switching to a
     * 1:1 frame.
     */
    public static void openBetaDialog(VideoEditActivity videoEditActivity) {
        videoEditActivity.showFrameRatioDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and setContentView, so
        // the layout is laid out without the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker__new);
        overridePendingTransition(R.anim.transition_enter, R.anim.transition_leave);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Resolved once per launch. Music, frame and theme clicks look up their downloaded files
        // inside these folders.
        framesDir = AppUtils.getFrameDir(this);
        effectsZipDir = AppUtils.getEffectDir(this);
        musicDir = AppUtils.getMusicDir(this);
        // A StyleSettings from the application means a template was chosen. Its templateId
        // replaces the -100000 marker that stands for no template.
        StyleSettings styleSettings = this.app.getStyleSettings();
        if (styleSettings != null) {
            presetTemplateId = styleSettings.templateId;
        } else {
            presetTemplateId = -100000;
        }
        appContext = this;
        prefs = new PrefsHelper(appContext, "VideoMakerPagePrefs");
        // Defaults to true when the key has never been written. finish writes false, so only a
        // first launch, or one after clearFreshStart, is fresh.
        freshStart = prefs.prefs.getBoolean("video_maker_page_fresh_start", true);
        animationPaused = false;
        currentFeature = EffectType.PHOTO;

        // Fills originalBitmaps at the current frame size before photoCount and the views below
        // are assigned. photoCount is read from the array this produces. The refresh and the
        // preview start at the end, once settings and the views exist.
        originalBitmaps = scaleSelectedBitmaps(this);

        // Everything that depends on the photos, including settings and renderModel, is built only
        // when the selection list exists.
        if (originalBitmaps != null) {
            photoCount = originalBitmaps.length;
            // Without a template both models start from AnimationModel defaults. With one, both
            // are built separately from the same preset, so they are equal but distinct objects.
            if (presetTemplateId == -100000) {
                settings = new AnimationModel();
                renderModel = new AnimationModel();
            } else {
                StyleSettings preset = this.app.getStyleSettings();
                settings = buildSettingsFromPreset(preset);
                renderModel = buildSettingsFromPreset(preset);
            }
            speedScale = 1.0F;
            PointF preview = previewConfig.getSize();
            // The duration at scale 1 for photoCount photos divides the preset size into scale
            // limits. With a duration of 10 and a size of (5, 15), maxScale is min(2, 1.5) = 1.5
            // and the lower bound is max(0.5, 0.5) = 0.5, giving speedBounds (0.5, 1.5).
            float animationDuration = AnimationModel.getDuration(settings, photoCount, 1.0F);
            float maxScale = Math.min(2.0F, preview.y / animationDuration);
            PointF speedBounds = new PointF(Math.min(Math.max(0.5F, preview.x / animationDuration), maxScale), maxScale);
            // speedScaleBounds holds the reciprocals of speedBounds and is the range speedScale must
            // stay in. With speedBounds (0.5, 1.5) it is (0.667, 2.0). refreshAnimationPreview
            // uses 1 / speedScale as durationScale, so durationScale then stays within 0.5 to 1.5.
            speedScaleBounds = new PointF(1.0F / speedBounds.y, 1.0F / speedBounds.x);

            if (!freshStart) {
                try {
                    // Goes over every EffectType and restores each one's stored value. A stored
                    // panel id that matches a type makes it the current panel, and a missing key
                    // keeps PHOTO, since the default is the current id.
                    for (EffectType feature : EffectType.values()) {
                        if (prefs.prefs.getInt("video_maker_page_default_feature_id", currentFeature.id) == feature.id) {
                            currentFeature = feature;
                        }
                        String whichFeature = "video_maker_page_feature_default_values" + feature.id;
                        // Motion is stored as a boolean and speed as a float, under the same
                        // per-type key; every other type stores an id pair under the key plus "id"
                        // and "sub_id".
                        if (feature == EffectType.MOTION) {
                            settings.motionEnabled = prefs.getBool(whichFeature, settings.motionEnabled);
                        } else if (feature == EffectType.SPEED) {
                            speedScale = prefs.prefs.getFloat(whichFeature, speedScale);
                        } else {
                            // setFeatureIds drops the types it does not handle. onStop never
                            // writes the FILTER keys, so the filter restored here is whatever was
                            // last stored there, or 0, 0. Restoring FILTER also sets filterChanged
                            // and, when they differ, moves the current filter ids into
                            // previousFilterId and previousFilterSubId.
                            setFeatureIds(feature, prefs.getInt(whichFeature + "id", 0), prefs.getInt(whichFeature + "sub_id", 0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A saved device music path is put back into both models, so the preview and a
                // premium preview play the same track.
                String musicDevicePath = prefs.prefs.getString("video_maker_page_device_music_path", null);
                if (musicDevicePath != null) {
                    settings.musicUri = Uri.parse(musicDevicePath);
                    renderModel.musicUri = Uri.parse(musicDevicePath);
                }
                reshuffleEnabled = prefs.prefs.getBoolean("video_maker_page_reshuffle_pop_up_enabled", reshuffleEnabled);
            }

            // A restored random animation needs its list of random transitions refilled, since
            // that list is not stored.
            if (settings.animationId == AnimationModel.RANDOM) {
                refreshAnimationList();
            }
            // Clamps the restored or default speed into speedScaleBounds. SpeedFeature is built with the
            // same two limits.
            speedScale = Math.min(Math.max(speedScale, speedScaleBounds.x), speedScaleBounds.y);

            // With one photo the speed panel is removed, and speed is pinned to 1 so the single
            // image plays at its default length.
            if (photoCount == 1) {
                speedScale = 1.0F;
            }
        }
        loaderView = findViewById(R.id.loader);
        ViewGroup rootView = findViewById(R.id.root);
        featureViewsContainer = findViewById(R.id.feature_views_container);
        topBar = new TopBarHelper((ViewGroup) findViewById(R.id.top_bar));
        topBar.setColor(getResources().getColor(R.color.main_bg_color));
        topBar.titleView.setText(" ");
        ((TextView) topBar.actionButton).setText("Save");
        // The top bar's back button calls finish, which cancels the current refresh and records
        // that the next start is not fresh.
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Save first asks for a resolution. Low renders at once or after an interstitial, while
        // medium and high build save-size filtered copies first.
        topBar.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openResolutionDialog(VideoEditActivity.this);
            }
        });
        toastHelper = new ToastHelper(rootView);
        watermarkFeature = new WatermarkFeature((FrameLayout) findViewById(R.id.watermark_anim_view));
        // Setting a listener makes the watermark view clickable, so taps on it are consumed there.
        findViewById(R.id.watermark_anim_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        animationView = findViewById(R.id.animation_view);
        layoutHolder = findViewById(R.id.video_maker_layout_holder);
        betaMsgContainer = findViewById(R.id.beta_msg_container);
        // Matches the current frame size exactly against the seven sizes onAspectSelected can
        // write. Any other size leaves aspectRatio at "1:1" and the layout ratio unchanged.
        if (ThisApplication.frameHeight == 640f && ThisApplication.frameWidth == 640f) {
            aspectRatio = "1:1";
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
        } else if (ThisApplication.frameHeight == 480f && ThisApplication.frameWidth == 320f) {
            // A restored particle panel on a non-square frame shows the beta message at once, as
            // selecting the panel would.
            if (currentFeature == EffectType.PARTICLE) {
                betaMsgContainer.setVisibility(View.VISIBLE);
            }
            aspectRatio = "2:3";
            animationView.setAspectRatio(2f / 3f);
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
        } else if (ThisApplication.frameHeight == 320f && ThisApplication.frameWidth == 480f) {
            if (currentFeature == EffectType.PARTICLE) {
                betaMsgContainer.setVisibility(View.VISIBLE);
            }
            animationView.setAspectRatio(3f / 2f);
            aspectRatio = "3:2";
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
        } else if (ThisApplication.frameHeight == 640f && ThisApplication.frameWidth == 480f) {
            if (currentFeature == EffectType.PARTICLE) {
                betaMsgContainer.setVisibility(View.VISIBLE);
            }
            animationView.setAspectRatio(3f / 4f);
            aspectRatio = "3:4";
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
        } else if (ThisApplication.frameHeight == 480f && ThisApplication.frameWidth == 640f) {
            if (currentFeature == EffectType.PARTICLE) {
                betaMsgContainer.setVisibility(View.VISIBLE);
            }
            animationView.setAspectRatio(4f / 3f);
            aspectRatio = "4:3";
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
        } else if (ThisApplication.frameHeight == 800f && ThisApplication.frameWidth == 640f) {
            if (currentFeature == EffectType.PARTICLE) {
                betaMsgContainer.setVisibility(View.VISIBLE);
            }
            animationView.setAspectRatio(4f / 5f);
            aspectRatio = "4:5";
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
        } else if (ThisApplication.frameHeight == 640f && ThisApplication.frameWidth == 800f) {
            if (currentFeature == EffectType.PARTICLE) {
                betaMsgContainer.setVisibility(View.VISIBLE);
            }
            animationView.setAspectRatio(5f / 4f);
            aspectRatio = "5:4";
            ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
        }
        animationView.setFrameTextEditable(true);
        animationView.setFrameShowTextBorder(true);
        animationView.setFrameListener(this);
        // Fills the progress bar from the preview's progress fraction: with a max of 100, a
        // progress of 0.25 gives 25. Without motion the bar stays at 0.
        animationView.setAnimationListener(new AnimationCallback() {
            ProgressBar progressBar = findViewById(R.id.video_animation_progress_bar);

            @Override
            public void onProgress(AnimationView view, float progress) {
                progressBar.setProgress(view.hasMotion() ? (int) (progress * progressBar.getMax()) : 0);
            }
        });
        animationView.setOnClickListener(new ClickHandler() {
        });

        // The strip is built from getFeatureList, so template and single-photo limits apply, with
        // the restored panel highlighted. This activity is both the selection listener and the
        // panel listener.
        featureSelector = new FeatureScroller((ResponsiveFeatureHorizontalScrollView) findViewById(R.id.feature_scroller_view), getFeatureList(), currentFeature, this, this);
        try {
            featureCount = EffectType.values().length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        betaMsgContainer = findViewById(R.id.beta_msg_container);
        betaMsgText = findViewById(R.id.tv_beta_msg);
        // Turns the text after the first ", " into a link that opens the ratio dialog, and shrinks
        // the text up to and including the comma to 80%. For "A, B", "B" is the link and "A," is
        // shrunk.
        try {
            String msg = betaMsgText.getText().toString();
            SpannableString betaMsgSpannable = new SpannableString(msg);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openBetaDialog(VideoEditActivity.this);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(Color.parseColor("#16a16e"));
                }
            };
            betaMsgSpannable.setSpan(clickableSpan, msg.indexOf(",") + 2, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            betaMsgSpannable.setSpan(new RelativeSizeSpan(0.8f), 0, msg.indexOf(",") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            betaMsgText.setText(betaMsgSpannable);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps, and a
            // transparent highlight hides the tap flash.
            betaMsgText.setMovementMethod(LinkMovementMethod.getInstance());
            betaMsgText.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Filters and adopts the photos in the background while the preview starts at once from
        // the unfiltered frame-size bitmaps.
        if (originalBitmaps != null) {
            startRefreshTask(null, 0, photoCount - 1, null);
            refreshAnimationPreview(true);
        }
        // Registered last: the sticky broadcast may arrive at once, and its catalogue fetch
        // refreshes the preview built above.
        connectivityReceiver = new ConnectivityReceiver(this);
        try {
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview's link to this screen: its thumb, duration text, watermark, progress, and the
     * photo strip that follows the shown image.
     */
    public class AnimationCallback implements AnimationView.AnimationListener {
        /**
         * Gives the preview the activity it runs in.
         */
        @Override
        public Activity getActivity() {
            return VideoEditActivity.this;
        }

        /**
         * Left empty here; the subclass built in onCreate overrides it to drive the progress bar.
         */
        @Override
        public void onProgress(AnimationView view, float progress) {
        }

        /**
         * The preview draws its watermark through the same WatermarkFeature that onPause and
         * onResume update.
         */
        @Override
        public WatermarkHolder getWatermarkHolder() {
            return watermarkFeature;
        }

        /**
         * Keeps the photo strip on the image the preview is showing, scrolling it into view. It
         * does this only while the photo panel is open.
         */
        @Override
        public void onImageShown(int index) {
            if (currentFeatureView instanceof PhotoFeature) {
                PhotoFeature photoFeature = (PhotoFeature) currentFeatureView;
                photoFeature.selectedIndex = index;
                photoFeature.scrollToItem(true);
            }
        }
    }

    /** The location fetched for a frame text: LocationHelper hands its result back here. */
    public static class LocationFetchCallback implements LocationHelper.LocationCallback {
        /**
         * The activity given by onRequestPermissionsResult, so the fetched location can reach
         * onLocationFetched.
         */
        public final VideoEditActivity activity;

        public LocationFetchCallback(VideoEditActivity activity) {
            this.activity = activity;
        }
    }

    /** A fetched address shows in the frame's location text. */
    public void onLocationFetched(boolean success) {
        if (success && !isFinishing()) {
            refreshAnimationPreview(true);
        }
    }

    /**
     * Pauses the preview and stops the watermark animation. Listeners are removed before end(), so
     * no end callback runs while the screen is leaving, and the animator is dropped. The watermark
     * is then marked for refresh and its state updated before the superclass pauses.
     */
    @Override
    public void onPause() {
        animationView.pause();
        WatermarkFeature watermark = watermarkFeature;
        ValueAnimator animator = watermark.animator;
        if (animator != null) {
            animator.removeAllListeners();
            watermark.animator.removeAllUpdateListeners();
            watermark.animator.end();
            watermark.animator = null;
        }
        watermark.refreshPending = true;
        watermark.updateState();
        super.onPause();
    }

    /**
     * Request 103 is the location request from onPermissionNeeded. If the permissions were
     * granted, a location fetch starts and reports back through LocationFetchCallback. Whether or
     * not they were, "user_already_know_about_location" is stored, so onPermissionNeeded does not
     * ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103 && grantResults != null) {
            if (AppUtils.hasPermissions(appContext, permissions)) {
                LocationHelper.fetchLocation(appContext, true, new LocationFetchCallback(this));
            }
            prefs.editor.putBoolean("user_already_know_about_location", true);
            prefs.editor.apply();
        }
    }

    /**
     * Refreshes the open list panel's adapter, since items can be downloaded or unlocked while the
     * screen was away. The category ordinal picks which adapter is live; ordinals 0, 5, 7 and 8
     * share itemAdapter, and ordinal 1 or any unlisted value refreshes nothing.
     */
    @Override
    public void onResume() {
        if (currentFeatureView != null && currentFeatureView instanceof RecyclerFeature) {
            RecyclerFeature recyclerFeature = (RecyclerFeature) currentFeatureView;
            RecyclerView.Adapter adapter;
            switch (recyclerFeature.category.ordinal()) {
                case 0:
                case 5:
                case 7:
                case 8:
                    adapter = recyclerFeature.itemAdapter;
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    adapter = recyclerFeature.animationAdapter;
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    adapter = recyclerFeature.themeAdapter;
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    adapter = recyclerFeature.subItemAdapter;
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    adapter = recyclerFeature.musicAdapter;
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
        // Only a preview the user had not paused starts playing again.
        if (!animationPaused) {
            animationView.resume();
        }
        // isPreviewOnly returns false here, so the watermark is refreshed but its animation does
        // not start.
        watermarkFeature.previewOnly = isPreviewOnly();
        WatermarkFeature watermark = watermarkFeature;
        watermark.refreshPending = true;
        watermark.updateState();
        if (watermark.previewOnly) {
            watermark.startAnimation();
        }
        super.onResume();
    }

    /**
     * Saves the open panel, each type's value, the music path and the reshuffle flag. onCreate
     * reads all of these back on the next non-fresh start. FILTER is skipped, so its stored keys
     * are never written here.
     */
    @Override
    public void onStop() {
        prefs.editor.putInt("video_maker_page_default_feature_id", currentFeature.id);
        prefs.editor.apply();
        try {
            for (EffectType feature : EffectType.values()) {
                String whichFeature = "video_maker_page_feature_default_values" + feature.id;
                if (feature == EffectType.MOTION) {
                    prefs.putBool(whichFeature, settings.motionEnabled);
                } else if (feature == EffectType.SPEED) {
                    // Speed is stored as the clamped speedScale. onCreate clamps it again against
                    // bounds computed for the next selection.
                    prefs.editor.putFloat(whichFeature, speedScale);
                    prefs.editor.apply();
                } else if (feature != EffectType.FILTER) {
                    Point ids = getFeatureIds(feature);
                    prefs.putInt(whichFeature + "id", ids.x);
                    prefs.putInt(whichFeature + "sub_id", ids.y);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null musicUri writes nothing, so a previously stored path stays in place.
        if (settings.musicUri != null) {
            prefs.editor.putString("video_maker_page_device_music_path", settings.musicUri.toString());
            prefs.editor.apply();
        }
        prefs.editor.putBoolean("video_maker_page_reshuffle_pop_up_enabled", reshuffleEnabled);
        prefs.editor.apply();
        super.onStop();
    }

    /**
     * Handles four request codes: 101 is a device audio pick, 102 is a return from
     * EditPhotoActivity, 105 is a return from SelectSongActivity, and 205 reloads the selection at
     * frame size. Codes 101, 105 and 205 end with a preview refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101 && resultCode == RESULT_OK && intent != null) {
            // 101: a device audio pick, converted to a file path before being stored as a Uri. A
            // Uri with no file path behind it is stored as picked.
            String selectedPath = getPathFromUri(intent.getData());
            settings.musicUri = selectedPath != null ? Uri.parse(selectedPath) : intent.getData();
            renderModel.musicUri = settings.musicUri;
            if (currentFeatureView instanceof RecyclerFeature) {
                ((RecyclerFeature) currentFeatureView).notifyAdapter();
            }
            refreshAnimationPreview(true);
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // Position of the edited photo, as sent by openPhotoEditor. It defaults to 0 when the
            // extra is missing.
            final int position = intent.getIntExtra("photo_position", 0);
            // Forces RefreshTask to start from the edited selection instead of refiltering the old
            // array.
            filterChanged = true;
            // Rebuilds every photo from the edited selection with the chosen filter, then seeks the
            // preview to the edited one.
            startRefreshTask(new Runnable() {
                @Override
                public void run() {
                    if (currentFeatureView instanceof PhotoFeature) {
                        ((PhotoFeature) currentFeatureView).setItemBitmap(getSelectedBitmaps()[position], position);
                        PhotoFeature photoFeature = (PhotoFeature) currentFeatureView;
                        photoFeature.selectedIndex = position;
                        photoFeature.scrollToItem(true);
                    }

                    refreshAnimationPreview(true);
                    // Clears any user pause, so the refreshed preview plays from the edited photo.
                    resetPlayback();
                }
            }, 0, photoCount - 1, position);
        } else {
            if (requestCode == 105 && resultCode == RESULT_OK) {
                Log.e(logTag, "onActivityResult: song path++" + intent.getStringExtra("select_song"));
                // The picked song's path arrives in the "select_song" extra and goes into both
                // models, so the export and the premium preview use the same track.
                String selectedSong = intent.getStringExtra("select_song");
                settings.musicUri = Uri.parse(selectedSong);
                renderModel.musicUri = Uri.parse(selectedSong);
                if (currentFeatureView instanceof RecyclerFeature) {
                    ((RecyclerFeature) currentFeatureView).notifyAdapter();
                }
            } else {
                // Any other request code, or a result that is not OK, returns without touching the
                // preview.
                if (requestCode != 205 || resultCode != RESULT_OK) {
                    return;
                }
                originalBitmaps = null;
                originalBitmaps = new Bitmap[0];
                // Frame-size copies, so a later recycle of originalBitmaps leaves the selection's
                // own bitmaps alone.
                originalBitmaps = scaleSelectedBitmaps(this);
            }
            refreshAnimationPreview(true);
        }
    }

    /**
     * Group 0 applies the project as music and refreshes the preview. Group 1 stores it and opens
     * the song picker. Any other group needs a sub-position above 0 and a downloaded file before
     * the add-music dialog opens. For a project named "Rock 'n Roll" and sub-position 2, the file
     * looked up is "RocknRoll1.mp3".
     */
    @Override
    public void onMusicItemClicked(int soundGroupPosition, VideoProject project, int subPosition) {
        if (soundGroupPosition == 0) {
            settings.music = project;
            renderModel.music = project;
            refreshAnimationPreview(true);
        } else if (soundGroupPosition == 1) {
            settings.music = project;
            renderModel.music = project;
            openSongPicker();
        } else if (subPosition != 0) {
            String musicFileName = project.name.replace(" ", "").replace("'", "") + (subPosition - 1) + ".mp3";
            File file = new File(musicDir, musicFileName);
            // The preview is paused before the dialog plays the track, so the two sounds do not
            // overlap.
            animationView.pause();
            if (file.exists() && !isFinishing()) {
                Uri uri = Uri.parse(project.uri);
                musicPlaying = false;
                // One player is shared by the play button, the range bar, the add button and the
                // cancel handler, so all of them act on the same playback.
                AudioPlayer audioPlayer = new AudioPlayer(this);

                final Dialog addMusicDialog = new Dialog(VideoEditActivity.this, R.style.ThemeWithNoCorners);
                addMusicDialog.setContentView(R.layout.dialog_add_music);
                addMusicDialog.setCancelable(true);
                addMusicDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
                final TextView songTitleView = addMusicDialog.findViewById(R.id.text_tital);

                songTitleView.setText(project.name);
                final ImageButton play = addMusicDialog.findViewById(R.id.play);
                play.setOnClickListener(new MusicPlayListener(this, audioPlayer, play));
                final CustomRangeSeekBar rangeSeekBar = addMusicDialog.findViewById(R.id.range_bar);
                rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicSeekListener(this, audioPlayer, play));
                rangeSeekBar.setNotifyWhileDragging(true);

                // The track length in milliseconds becomes the range bar's maximum and the
                // player's end position, so the default selection is the whole track.
                float range = 0;

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(appContext, uri);

                    range = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    rangeSeekBar.setRangeValues(0f, range);
                    retriever.release();

                    // playback starts only when the duration could be read
                    try {
                        // The chained assignment sets the player's current and start positions to
                        // 0, so playback begins at the start of the range.
                        int startPosition = audioPlayer.currentPosition = 0;
                        audioPlayer.setSource(uri);
                        audioPlayer.endPositionMs = (int) range;
                        audioPlayer.startPosition = startPosition;

                        musicPlaying = true;

                        audioPlayer.play();

                        play.setImageResource(R.drawable.ic_pause);
                        play.setContentDescription(getResources().getText(R.string.stop));
                    } catch (Exception e) {
                        try {
                            Toast.makeText(appContext, "Music can't be loaded", Toast.LENGTH_SHORT).show();
                        } catch (Exception toastError) {
                            toastError.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    try {
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }

                final Button add = addMusicDialog.findViewById(R.id.item_add);
                // Add passes the project, the player, both positions and the dialog to
                // AddMusicListener; cancelling passes the player and project to
                // MusicDialogCancelListener.
                add.setOnClickListener(new AddMusicListener(this, project, audioPlayer, soundGroupPosition, subPosition, addMusicDialog));
                addMusicDialog.setOnCancelListener(new MusicDialogCancelListener(this, audioPlayer, project));
                if (!isFinishing()) {
                    addMusicDialog.show();
                }
            }
        }
    }

    /**
     * RANDOM sets the ids, moves the selection and rebuilds the random list. Any other animation
     * clears that list. A locked premium animation, while ads are on, is stored as pending and
     * opens the premium dialog without changing settings. Otherwise the adapter selection and
     * settings ids change and the preview refreshes. Any exception, such as a non-list panel,
     * skips the refresh.
     */
    @Override
    public void onAnimationItemClicked(AnimationAdapter.AnimationViewHolder holder, int position, int subPosition, EffectType feature, Effect animation, boolean selected) {
        try {
            int animationId = animation.effectId;
            int animationSubId = animation.direction;
            if (animation.effectId == AnimationModel.RANDOM) {
                setFeatureIds(feature, animationId, animationSubId);
                ((RecyclerFeature) currentFeatureView).animationAdapter.setSelectedPosition(position);
                refreshAnimationList();
            } else {
                if (settings.randomAnimations != null) {
                    settings.randomAnimations.clear();
                }
                if (!adsDisabled) {
                    if (animation.premium && animation.locked) {
                        pendingAnimation = animation;
                        pendingAnimationSelected = true;
                        pendingFilterSelected = false;
                        pendingFrameSelected = false;
                        showPremiumDialog(holder, position, subPosition);
                        return;
                    }
                    ((RecyclerFeature) currentFeatureView).animationAdapter.setSelectedPosition(position);
                    settings.animationId = animation.effectId;
                    settings.animationSubId = animation.direction;
                } else {
                    ((RecyclerFeature) currentFeatureView).animationAdapter.setSelectedPosition(position);
                    settings.animationId = animation.effectId;
                    settings.animationSubId = animation.direction;
                }
            }
            refreshAnimationPreview(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false here. It feeds the watermark's previewOnly flag and the preview flag passed to
     * rendering.
     */
    public boolean isPreviewOnly() {
        return false;
    }

    /**
     * Hides the play overlay and resumes the preview, and clears animationPaused so onResume also
     * keeps it playing.
     */
    public void resetPlayback() {
        findViewById(R.id.video_play_image).setVisibility(View.GONE);
        animationView.resume();
        animationPaused = false;
    }

    /**
     * Unregisters the connectivity receiver before finishing; the catch absorbs the exception
     * thrown if startVideoRendering already removed it.
     */
    @Override
    public void onBackPressed() {
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * cancel(false) does not interrupt the running task, but once it is cancelled its
     * onPostExecute does nothing and the filter loop stops at its next check. Storing false makes
     * the next launch restore the saved choices.
     */
    @Override
    public void finish() {
        AsyncTask task = refreshTask;
        if (task != null) {
            task.cancel(false);
        }
        prefs.editor.putBoolean("video_maker_page_fresh_start", false);
        prefs.editor.apply();
        super.finish();
        overridePendingTransition(R.anim.transition_enter1, R.anim.transition_leave1);
    }

    @Override
    public void onDestroy() {
        // The preview is reset before its bitmaps are recycled, so it no longer draws them.
        animationView.reset();
        try {
            for (Bitmap b : originalBitmaps) {
                b.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bitmap[] animatingBitmaps = animationView.animatingBitmaps;
            for (int i = 0; i < animatingBitmaps.length; i++) {
                animatingBitmaps[i].recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        originalBitmaps = null;
        animationView.animatingBitmaps = null;
        super.onDestroy();
    }

    /**
     * Rebuilds the main preview from settings. The first photo shows as a thumbnail while the view
     * resets, so originalBitmaps must not be empty. durationScale is set before the model is
     * handed over, so a speed of 1.5 plays at 0.667. Bitmaps and model are set before prepare.
     */
    public void refreshAnimationPreview(boolean showStartBubble) {
        final ImageView animationThumb = findViewById(R.id.animation_thumb);
        animationThumb.setVisibility(View.VISIBLE);
        animationThumb.setImageBitmap(originalBitmaps[0]);
        animationView.reset();
        settings.durationScale = 1f / speedScale;
        animationView.setAnimatingBitmaps(originalBitmaps);
        animationView.setAnimationModel(settings);

        animationView.prepare();
        animationView.attachLayoutListener();
        // The start indicator grows from 1.0 to 1.1 and fades out over 500 ms, after which
        // HideViewRunnable hides it.
        if (showStartBubble) {
            final View indicator = findViewById(R.id.animation_start_indicator);
            indicator.setVisibility(View.VISIBLE);
            indicator.setScaleX(1f);
            indicator.setScaleY(1f);
            indicator.setAlpha(1f);
            indicator.animate().scaleX(1.1f).scaleY(1.1f).alpha(0f).setDuration(500).withEndAction(new HideViewRunnable(indicator)).start();
        }
    }

    /**
     * Converts seconds to audio frames and rounds to the nearest frame by adding 0.5 before
     * truncating. Two seconds at 44100 Hz with 1152 samples per frame gives 88200 / 1152 =
     * 76.5625, then 77.0625, then 77.
     */
    public int secondsToFrames(double timeInSeconds, AudioClipEditor audioClip) {
        return (int) ((timeInSeconds * audioClip.getSampleRate() / audioClip.getSamplesPerFrame()) + 0.5);
    }

    /**
     * The play overlay appears only when the preview has motion. animationPaused stays true until
     * resetPlayback clears it, so onResume does not restart playback.
     */
    @Override
    public void onPlaybackPaused() {
        if (animationView.hasMotion()) {
            findViewById(R.id.video_play_image).setVisibility(View.VISIBLE);
        }
        animationView.pause();
        animationPaused = true;
    }

    /**
     * Starts from every EffectType in declaration order and removes what cannot be used. A
     * template fixes animation, particle, frame, filter and crop, and a single photo has no
     * animation or speed panel. Removing a type twice is harmless because List.remove ignores an
     * absent element.
     */
    public final List<EffectType> getFeatureList() {
        ArrayList<EffectType> featureList = new ArrayList<EffectType>();
        try {
            for (EffectType feature : EffectType.values()) {
                featureList.add(feature);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (presetTemplateId != -100000) {
                featureList.remove(EffectType.ANIMATION);
                featureList.remove(EffectType.PARTICLE);
                featureList.remove(EffectType.FRAME);
                featureList.remove(EffectType.FILTER);
                featureList.remove(EffectType.CROP);
            }

            if (photoCount == 1) {
                featureList.remove(EffectType.ANIMATION);
                featureList.remove(EffectType.SPEED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return featureList;
    }

    /**
     * Request 105 comes back to onActivityResult with the chosen song in the "select_song" extra.
     */
    @Override
    public void openSongPicker() {
        startActivityForResult(new Intent(VideoEditActivity.this, SelectSongActivity.class), 105);
    }

    /**
     * With an exception, the message and stack trace are logged, the title reads as a failure, and
     * the result is set to RESULT_CANCELED; with none, the title reads as a success. The dialog
     * cannot be cancelled, so it closes only through AlertOkListener.
     */
    public final void showErrorDialog(Exception exception, int messageResourceId) {
        CharSequence message = getResources().getText(messageResourceId);
        CharSequence title;
        if (exception != null) {
            Log.e("", "Error: " + message);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            exception.printStackTrace(new PrintWriter(stream, true));
            Log.e("", stream.toString());
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Log.i("Ringdroid", "Success: " + message);
            title = getResources().getText(R.string.alert_title_success);
        }
        new AlertDialog.Builder(VideoEditActivity.this, R.style.Theme_MovieMaker_AlertDialog).setTitle(title).setMessage(message).setPositiveButton(R.string.alert_ok_button, new AlertOkListener(this)).setCancelable(false).show();
    }

    /**
     * Only writes a log line.
     */
    public final void handleFatalError() {
        Log.i("Savesong", "handleFatalError");
    }

    /**
     * Cuts the project's audio between startMs and endMs into "<title>.mp3" in the music folder.
     * An existing file with that name is deleted first, a spinner that cannot be dismissed is
     * shown, and AudioExportThread does the work. An IOException while decoding the source ends
     * the export before any dialog appears.
     */
    public final void exportAudio(VideoProject projectCopy, CharSequence title) {
        // Created on the calling thread's looper, so the export thread can post its results back
        // to that thread.
        Handler handler = new Handler();
        try {
            // The progress listener returns true on every report and shows no progress of its own;
            // the spinner below is indeterminate.
            AudioClipEditor soundFile = AudioClipEditor.create(projectCopy.uri, new AudioClipEditor.ProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }
            });

            int startTime = projectCopy.startMs;
            int endTime = projectCopy.endMs;

            File destinationFolder = AppUtils.getMusicDir(this);
            File destinationFile = new File(destinationFolder, title + ".mp3");
            if (destinationFile.exists()) {
                AppUtils.deleteRecursive(destinationFile);
            }
            String outPath = destinationFile.getAbsolutePath();
            if (outPath == null) {
                if (!isFinishing()) {
                    showErrorDialog(new Exception(), R.string.no_unique_filename);
                }
                return;
            }
            double startTimeSec = startTime / 1000;
            double endTimeSec = endTime / 1000;
            System.out.println("save time" + startTimeSec + "end time" + endTimeSec);
            // Length in whole seconds between start and end, passed to the export thread along
            // with the raw millisecond bounds.
            int duration = (int) (endTimeSec - startTimeSec);

            // Create an indeterminate progress dialog
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(R.string.progress_dialog_saving);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            if (!isFinishing()) {
                progressDialog.show();
            }

            // Save the sound file in a background thread
            new AudioExportThread(this, outPath, startTime, soundFile, endTime, progressDialog, duration, handler, title, projectCopy).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAspectSelected(ArrayList<String> filePaths, Integer ratioIndex, String ratioLabel, Activity context) {
        // ratioIndex holds a position in ratioLabels, 0 to 6, not a pixel size. Other values change
        // nothing. Each case writes the exact frame size that onCreate later matches against.
        switch (ratioIndex) {
            case 0:
                ThisApplication.frameHeight = 640;
                ThisApplication.frameWidth = 640;
                animationView.setAspectRatio(1);
                aspectRatio = "1:1";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
                // The rebuild flag is set before rescaleBitmaps, which makes new frame-size copies
                // and then clears it, so the refresh it starts refilters those copies.
                bitmapsNeedRebuild = true;
                rescaleBitmaps();
                break;
            case 1:
                ThisApplication.frameHeight = 480;
                ThisApplication.frameWidth = 320;
                animationView.setAspectRatio(2f / 3f);
                aspectRatio = "2:3";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
                bitmapsNeedRebuild = true;
                rescaleBitmaps();
                break;
            case 2:
                ThisApplication.frameHeight = 320;
                ThisApplication.frameWidth = 480;
                // 480 / 320 is the same 1.5 as 3 / 2.
                animationView.setAspectRatio(480f / 320f);
                aspectRatio = "3:2";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
                bitmapsNeedRebuild = true;
                rescaleBitmaps();
                break;
            case 3:
                ThisApplication.frameHeight = 640;
                ThisApplication.frameWidth = 480;
                animationView.setAspectRatio(3f / 4f);
                aspectRatio = "3:4";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
                bitmapsNeedRebuild = true;
                rescaleBitmaps();
                break;
            case 4:
                ThisApplication.frameHeight = 480;
                ThisApplication.frameWidth = 640;
                animationView.setAspectRatio(4f / 3f);
                aspectRatio = "4:3";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
                bitmapsNeedRebuild = true;
                rescaleBitmaps();
                break;
            case 5:
                ThisApplication.frameHeight = 800;
                ThisApplication.frameWidth = 640;
                animationView.setAspectRatio(4f / 5f);
                aspectRatio = "4:5";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
                bitmapsNeedRebuild = true;
                rescaleBitmaps();
                break;
            case 6:
                ThisApplication.frameHeight = 640;
                ThisApplication.frameWidth = 800;
                animationView.setAspectRatio(5f / 4f);
                aspectRatio = "5:4";
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = aspectRatio;
                bitmapsNeedRebuild = true;
                rescaleBitmaps();
                break;
        }
    }

    /**
     * Rebuilds originalBitmaps at the current frame size after a ratio change. Each photo is
     * copied, resized and passed to cropBitmap as in scaleSelectedBitmaps, but any exception
     * abandons the whole rebuild. The old array is recycled only once a RefreshTask result owns
     * it, that is when originalsKept is false. A refresh over every photo and a preview restart
     * follow.
     */
    public final void rescaleBitmaps() {
        if (getSelectedBitmaps() != null) {
            Bitmap[] frameSizeBitmaps = new Bitmap[getSelectedBitmaps().length];
            try {
                for (int i = 0; i < getSelectedBitmaps().length; i++) {
                    Bitmap bitmap = getSelectedBitmaps()[i];
                    if (bitmap != null) {
                        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                        Bitmap resizedBitmap = BitmapUtils.resizeBitmap(copy, (int) ThisApplication.frameWidth, (int) ThisApplication.frameHeight);
                        if (resizedBitmap != null) {
                            frameSizeBitmaps[i] = BitmapUtils.cropBitmap(copy, resizedBitmap, (int) ThisApplication.frameWidth, (int) ThisApplication.frameHeight);
                        }

                        try {
                            copy.recycle();
                            resizedBitmap.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cleared before the refresh starts, so RefreshTask refilters the new frame-size
                // copies instead of scaling the selection again. It still rebuilds when
                // filterChanged is set.
                bitmapsNeedRebuild = false;
                if (!originalsKept) {
                    try {
                        for (Bitmap b : originalBitmaps) {
                            b.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                originalBitmaps = null;
                originalBitmaps = new Bitmap[0];
                originalBitmaps = frameSizeBitmaps;

                try {
                    // Reapplies the panel list and the current selection to the strip after the
                    // rebuild.
                    featureSelector.setItems(getFeatureList(), currentFeature);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startRefreshTask(null, 0, photoCount - 1, null);

                refreshAnimationPreview(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks whether to switch to a 1:1 frame. OK sets 640 by 640, hides the beta message, stores
     * ratio index 0 in the application and rebuilds the bitmaps; cancel only closes the dialog.
     * The dialog cannot be dismissed by tapping outside it.
     */
    public final void showFrameRatioDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithNoCorners);
        dialog.setContentView(R.layout.beta_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        Button btnOk = dialog.findViewById(R.id.auto_start_btn_ok);
        Button btnCancel = dialog.findViewById(R.id.auto_start_btn_cancel);

        AppUtils.applyFont(this, btnOk);
        AppUtils.applyFont(this, btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThisApplication.frameHeight = 640;
                ThisApplication.frameWidth = 640;
                animationView.setAspectRatio(1);
                ((ConstraintLayout.LayoutParams) layoutHolder.getLayoutParams()).dimensionRatio = "1:1";
                aspectRatio = "1:1";
                betaMsgContainer.setVisibility(View.GONE);
                app.setRatioIndex(0);
                rescaleBitmaps();

                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Offers three save sizes. Low keeps the frame size, because originalBitmaps already carry the
     * filter. Medium and high multiply the frame size by 18/16 and 27/16, so a 640 by 640 frame
     * becomes 720 or 1080, and a 480 side becomes 540 or 810, before ApplyFilterTask builds copies
     * at that size.
     */
    public final void showResolutionDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.video_resolution_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;

        dialog.findViewById(R.id.ly_low).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                useCustomResolution = false;

                // A loaded interstitial is shown first. Closing the Google Mobile Ads one starts
                // rendering through its onAdClosed listener, and rendering starts at once when no
                // ad is loaded.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else {
                    startVideoRendering(VideoEditActivity.this);
                }
            }
        });

        dialog.findViewById(R.id.ly_medium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderWidth = ThisApplication.frameWidth * 18 / 16;
                renderHeight = ThisApplication.frameHeight * 18 / 16;
                dialog.dismiss();
                useCustomResolution = true;
                startFilterTask(VideoEditActivity.this, renderWidth, renderHeight);
            }
        });

        dialog.findViewById(R.id.ly_high).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderWidth = ThisApplication.frameWidth * 27 / 16;
                renderHeight = ThisApplication.frameHeight * 27 / 16;
                useCustomResolution = true;
                dialog.dismiss();
                startFilterTask(VideoEditActivity.this, renderWidth, renderHeight);
            }
        });

        dialog.show();
    }

    /**
     * Shows the no-connection sheet. Retry fetches the catalogues when the network is back and
     * they are not loaded yet; otherwise it builds and shows another sheet.
     */
    public void showStartupDialog() {
        dialogStartup = BottomSheetFactory.createConnectionDialog(this, new ConnectionCallback() {
            @Override
            public void onRetry() {
                if (AppUtils.isNetworkAvailable(VideoEditActivity.this)) {
                    if (!dataLoaded)
                        fetchFeatureData();
                } else {
                    showStartupDialog();
                }
            }
        });
        if (!isFinishing()) {
            dialogStartup.show();
        }
    }

    /**
     * Loads both ads, restarts the preview without the start indicator, then queues four POST
     * queries on one Volley queue: effects, frame categories, music categories and transition
     * videos, each ordered by sequence_number. Unreadable JSON skips only its own query.
     * dataLoaded is set once all are queued, so the queries are not sent again even before
     * responses arrive.
     */
    public final void fetchFeatureData() {
        loadInterstitialAd();
        loadRewardedAd();
        refreshAnimationPreview(false);
        try {

            String queryJson = "{\n" + "\t\"query\": \"query MyQuery {\\n  Effect(order_by: {sequence_number: asc}) {\\n    data\\n    id\\n    is_premium\\n    is_prod\\n    name\\n    sequence_number\\n    thumb_image_url\\n  }\\n}\\n\",\n" + "\t\"variables\": null,\n" + "\t\"operationName\": \"MyQuery\"\n" + "}";

            JSONObject jsonBody = null;

            jsonBody = new JSONObject(queryJson);

            // An empty base URL or user secret is refilled from "ThisAppPreference" before each
            // request is built.
            if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                settings.edit();
                ThisApplication.baseUrl = settings.getString("base_url", "");
            }

            if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
                SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                settings.edit();
                app.setUserSecret(settings.getString("user_secret", ""));
            }

            Request effectQueryRequest = new EffectQueryRequest(this, Request.Method.POST, ThisApplication.baseUrl, jsonBody, new EffectResponseListener(this), new EffectErrorListener(this));

            // A 5000 ms first timeout with 2 retries and multiplier 1.0. Volley adds the timeout
            // times the multiplier on each retry, so the attempts wait 5 s, 10 s and 20 s.
            effectQueryRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
            // The queue is created lazily and reused by all four requests and by later calls.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(effectQueryRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            String queryJson = "{\n" +
                    "\t\"query\": \"query MyQuery {\\n  FrameCategories(order_by: {sequence_number: asc}) {\\n    id\\n    name\\n    sequence_number\\n    thumb_image_url\\n  }\\n}\\n\",\n" +
                    "\t\"variables\": null,\n" +
                    "\t\"operationName\": \"MyQuery\"\n" +
                    "}";

            JSONObject jsonBody = null;

            jsonBody = new JSONObject(queryJson);

            if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                settings.edit();
                ThisApplication.baseUrl = settings.getString("base_url", "");
            }

            if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
                SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                settings.edit();
                app.setUserSecret(settings.getString("user_secret", ""));
            }

            Request frameCategoryRequest = new FrameCategoryRequest(this, Request.Method.POST, ThisApplication.baseUrl, jsonBody, new FrameCategoryResponseListener(this), new FrameCategoryErrorListener(this));

            frameCategoryRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(frameCategoryRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            String queryJson = "{\n" +
                    "\t\"query\": \"query MyQuery {\\n  MusicCategories(order_by: {sequence_number: asc}) {\\n    id\\n    name\\n    sequence_number\\n    thumb_image_url\\n  }\\n}\\n\",\n" +
                    "\t\"variables\": null,\n" +
                    "\t\"operationName\": \"MyQuery\"\n" +
                    "}";

            JSONObject jsonBody = null;

            jsonBody = new JSONObject(queryJson);

            if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                settings.edit();
                ThisApplication.baseUrl = settings.getString("base_url", "");
            }

            if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
                SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                settings.edit();
                app.setUserSecret(settings.getString("user_secret", ""));
            }

            Request musicRequest = new MusicCategoryRequest(this, Request.Method.POST, ThisApplication.baseUrl, jsonBody, new MusicResponseListener(this), new MusicErrorListener(this));

            musicRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(musicRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            String queryJson = "{\n    \"query\": \"query MyQuery {\\n  TransitionVideo(order_by: {sequence_number: asc}) {\\n    id\\n    animation_name\\n    video_url\\n    is_premium\\n    is_prod\\n    sequence_number\\n  }\\n}\\n\",\n    \"variables\": null,\n    \"operationName\": \"MyQuery\"\n}";

            JSONObject jsonBody = null;

            jsonBody = new JSONObject(queryJson);

            if (ThisApplication.baseUrl == null || ThisApplication.baseUrl.equalsIgnoreCase("")) {
                SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                settings.edit();
                ThisApplication.baseUrl = settings.getString("base_url", "");
            }
            if (app.getUserSecret() == null || app.getUserSecret().equalsIgnoreCase("")) {
                SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
                settings.edit();
                app.setUserSecret(settings.getString("user_secret", ""));
            }

            Request transitionRequest = new TransitionRequest(this, Request.Method.POST, ThisApplication.baseUrl, jsonBody, new TransitionResponseListener(this), new TransitionErrorListener(this));

            transitionRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0F));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(transitionRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        dataLoaded = true;
    }

    /**
     * Turns a template into an AnimationModel. The effect item gives the theme id and zip path,
     * the music item is marked downloaded at its file path, and a frame item becomes a type 1
     * frame effect. The transition name is lowercased with spaces removed, so "Move Bottom"
     * becomes "movebottom" and gives id 1 with sub-id 3.
     */
    public final AnimationModel buildSettingsFromPreset(StyleSettings preset) {
        AnimationModel model = new AnimationModel();
        // The template's downloaded effect zip, music and frame, as the preview's models.
        model.theme = new ThemeItem();
        if (preset.effectItem != null) {
            model.theme.id = preset.effectItem.number;
            model.theme.path = preset.effectItem.filePath;
        }
        model.music = preset.musicItem;
        if (model.music != null && model.music.filePath != null) {
            model.music.localPath = model.music.filePath;
            model.music.downloaded = true;
        }
        if (preset.frameItem != null) {
            model.frameEffect = new EffectItem();
            model.frameEffect.type = 1;
            model.frameEffect.filePath = preset.frameItem.filePath;
        }
        // Cases ending in return keep the sub-id they set; cases ending in break fall through to a
        // sub-id of 0 below. An unknown name returns the model with the animation id a new
        // AnimationModel starts with.
        switch (preset.transitionName.toLowerCase().toLowerCase().replace(" ", "")) {
            case "bubble":
                model.animationId = 30;
                break;
            case "chroma":
                model.animationId = 28;
                break;
            case "colors":
                model.animationId = 6;
                model.animationSubId = AnimationModel.MIX;
                return model;
            case "devour":
                model.animationId = 17;
                break;
            case "rotatemix":
                model.animationId = 5;
                model.animationSubId = AnimationModel.MIX;
                return model;
            case "jigsaw":
                model.animationId = 19;
                break;
            case "movebottom":
                model.animationId = 1;
                model.animationSubId = 3;
                return model;
            case "kernel":
                model.animationId = 29;
                break;
            case "random":
                model.animationId = AnimationModel.RANDOM;
                break;
            case "slideways":
                model.animationId = 27;
                break;
            case "window":
                model.animationId = 20;
                break;
            case "flipmix":
                model.animationId = 4;
                model.animationSubId = AnimationModel.MIX;
                return model;
            case "fliptop":
                model.animationId = 4;
                model.animationSubId = 3;
                return model;
            case "moveleft":
                model.animationId = 1;
                model.animationSubId = 2;
                return model;
            case "rotatebt":
                model.animationId = 5;
                model.animationSubId = 4;
                return model;
            case "rotatelr":
                model.animationId = 5;
                model.animationSubId = 1;
                return model;
            case "rotaterl":
                model.animationId = 5;
                model.animationSubId = 2;
                return model;
            case "rotatetb":
                model.animationId = 5;
                model.animationSubId = 3;
                return model;
            case "fade":
                model.animationId = 0;
                break;
            case "grid":
                model.animationId = 12;
                model.animationSubId = AnimationModel.MIX;
                return model;
            case "none":
                model.animationId = -5000000;
                break;
            case "skew":
                model.animationId = 2;
                model.animationSubId = AnimationModel.MIX;
                return model;
            case "wave":
                model.animationId = 10;
                break;
            case "wink":
                model.animationId = 21;
                break;
            case "holography":
                model.animationId = 24;
                break;
            case "arrow":
                model.animationId = 11;
                break;
            case "bloom":
                model.animationId = 31;
                break;
            case "flash":
                model.animationId = 14;
                break;
            case "heart":
                model.animationId = 7;
                break;
            case "midst":
                model.animationId = 9;
                break;
            case "pixel":
                model.animationId = 13;
                break;
            case "rhyme":
                model.animationId = 32;
                break;
            case "slice":
                model.animationId = 15;
                break;
            case "split":
                model.animationId = 18;
                break;
            case "surge":
                model.animationId = 25;
                break;
            case "twins":
                model.animationId = 8;
                break;
            case "twist":
                model.animationId = 3;
                break;
            case "harmony":
                model.animationId = 22;
                break;
            case "moveright":
                model.animationId = 1;
                model.animationSubId = 1;
                return model;
            case "curtain":
                model.animationId = 23;
                break;
            case "movemix":
                model.animationId = 1;
                model.animationSubId = AnimationModel.MIX;
                return model;
            case "movetop":
                model.animationId = 1;
                model.animationSubId = 4;
                return model;
            case "flipbottom":
                model.animationId = 4;
                model.animationSubId = 4;
                return model;
            case "flipright":
                model.animationId = 4;
                model.animationSubId = 1;
                return model;
            case "flipleft":
                model.animationId = 4;
                model.animationSubId = 2;
                return model;
            case "shutter":
                model.animationId = 16;
                break;
            default:
                return model;
        }
        model.animationSubId = 0;
        return model;
    }

    /**
     * Reads the stored "ad_data" JSON as a list of AdConfig and takes the first entry for
     * "Interstitial_VideoMakerActivity". Its Google id, its com.facebook.ads id and its numeric
     * type are used. An empty store parses to null, the type keeps its previous value, and with
     * the initial 0 nothing loads. A type that is not a number is caught and nothing loads.
     */
    public void loadInterstitialAd() {
        SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
        settings.edit();
        Gson gson = new Gson();
        Type collectionType = new TypeToken<ArrayList<AdConfig>>() {
        }.getType();
        String iPlacementId = "";
        String adObj = (settings.getString("ad_data", ""));
        ArrayList<AdConfig> adDataObject = gson.fromJson(adObj, collectionType);

        String iAdId = "";
        try {
            if (adDataObject != null) {
                for (AdConfig adConfig : adDataObject) {
                    if (adConfig.placement.equalsIgnoreCase("Interstitial_VideoMakerActivity")) {
                        iPlacementId = adConfig.googleAdId;
                        iAdId = adConfig.facebookAdId;
                        interstitialAdType = Integer.parseInt(adConfig.type);
                        break;
                    }
                }
            }

            switch (interstitialAdType) {
                case 0:
                    break;
                case 1:
                    loadAdmobInterstitial(iPlacementId);
                    break;
                case 2:
                    try {
                        // The com.facebook.ads interstitial is created once and reused, but gets a
                        // new InterstitialCallback and a new load on every call.
                        if (interstitialAd == null) {
                            interstitialAd = new InterstitialAd(this, iAdId);
                        }
                        interstitialAd.setAdListener(new InterstitialCallback(this, iPlacementId));
                        interstitialAd.loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a Google Mobile Ads interstitial. Its listener starts rendering when the ad is
     * closed, which is how Save continues after the ad. Failures are only logged, and
     * showResolutionDialog and ApplyFilterTask render directly when no ad is loaded.
     */
    public final void loadAdmobInterstitial(String id) {
        try {
            // The AdMob ad and its id are set once. Later calls reuse that id even if the stored
            // configuration changes.
            if (admobInterstitialAd == null) {
                admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                admobInterstitialAd.setAdUnitId(id);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            admobInterstitialAd.loadAd(adRequest);
            admobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e(logTag, "onAdFailedToLoad: " + errorCode);
                    System.out.println("error load++" + errorCode);
                }

                @Override
                public void onAdClosed() {
                    startVideoRendering(VideoEditActivity.this);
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

    /**
     * Reads the "Reward_VideoMakerActivity" entry from the same stored list. Type 0, which also
     * applies when no entry exists, loads a Google Mobile Ads rewarded ad. Type 1 creates a new
     * com.facebook.ads rewarded ad. Type 2 unlocks ads in the application and sets adsDisabled, so
     * premium items apply without a dialog. Only a NumberFormatException from the type is caught
     * here.
     */
    public void loadRewardedAd() {
        SharedPreferences settings = getSharedPreferences("ThisAppPreference", Context.MODE_PRIVATE);
        settings.edit();
        Gson gson = new Gson();
        Type collectionType = new TypeToken<ArrayList<AdConfig>>() {
        }.getType();
        String rPlacementId = "";
        String adObj = (settings.getString("ad_data", ""));
        ArrayList<AdConfig> adDataObject = gson.fromJson(adObj, collectionType);

        String rAdId = "";

        try {

            if (adDataObject != null) {
                for (AdConfig adConfig : adDataObject) {
                    if (adConfig.placement.equalsIgnoreCase("Reward_VideoMakerActivity")) {
                        rPlacementId = adConfig.googleAdId;
                        rAdId = adConfig.facebookAdId;
                        rewardedAdType = Integer.parseInt(adConfig.type);
                        break;
                    }
                }
            }

            switch (rewardedAdType) {
                case 0:
                    loadRewardedAdUnit(rPlacementId);
                    break;
                case 1:
                    rewardedVideoAd = new RewardedVideoAd(this, rAdId);
                    rewardedVideoAd.setAdListener(new RewardedCallback(this, rPlacementId));
                    rewardedVideoAd.loadAd();
                    break;
                case 2:
                    app.setAdsUnlocked(true);
                    adsDisabled = true;
                    break;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a Google Mobile Ads rewarded ad and attaches the listener that applies the pending
     * premium choice. The listener is also kept in rewardedAdListener.
     */
    public final void loadRewardedAdUnit(String id) {
        admobRewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobRewardedAd.loadAd(id, adRequest);

        com.google.android.gms.ads.reward.RewardedVideoAdListener callback = new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdClosed() {
                // Runs when the rewarded ad is closed. The pending frame, filter or
                // animation is applied to settings only if onRewarded set rewardEarned first.
                if (rewardEarned) {
                    app.setAdsUnlocked(true);
                    if (pendingFrameSelected) {
                        ((RecyclerFeature) currentFeatureView).themeAdapter.setSelectedPosition(pendingPosition);
                        app.setSelectedIndex(pendingPosition);
                        settings.theme = pendingFrame;
                    } else if (pendingFilterSelected) {
                        ((RecyclerFeature) currentFeatureView).subItemAdapter.setSelectedItem(pendingPosition, pendingSubPosition);
                        settings.frameEffect = pendingFilter;
                    } else if (pendingAnimationSelected) {
                        AnimationAdapter animationAdapter = ((RecyclerFeature) currentFeatureView).animationAdapter;
                        AnimationAdapter.AnimationViewHolder holder = (AnimationAdapter.AnimationViewHolder) pendingViewHolder;
                        animationAdapter.setSelectedPosition(pendingPosition);
                        settings.animationId = pendingAnimation.effectId;
                        settings.animationSubId = pendingAnimation.direction;
                    }

                    refreshAnimationPreview(true);
                }
                // Requests the next rewarded ad right after one closes, so a later premium choice
                // has an ad ready.
                loadRewardedAd();

                // Without a reward, renderModel is put back to the values in settings, undoing the
                // pending choice the premium preview had loaded into it.
                if (!rewardEarned) {
                    if (pendingFrameSelected) {
                        renderModel.theme = settings.theme;
                    }
                    if (pendingAnimationSelected) {
                        renderModel.animationId = settings.animationId;
                        renderModel.animationSubId = settings.animationSubId;
                    }
                    if (pendingFilterSelected) {
                        renderModel.frameEffect = settings.frameEffect;
                    }
                }
                // Cleared here so each reward applies to one dialog only; onRewarded is the only place
                // that sets it.
                rewardEarned = false;
                System.out.println("close++");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                System.out.println("onRewarded");
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.e(logTag, "onRewardedVideoAdFailedToLoad: " + i);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
                System.out.println("onRewardedVideoCompleted");
            }
        };
        rewardedAdListener = callback;
        admobRewardedAd.setRewardedVideoAdListener(callback);
    }

    /**
     * Remembers the holder and positions for the reward handlers, then builds a dialog that cannot
     * be cancelled, whose own AnimationView plays renderModel with the pending choice at the
     * current speed and preview ratio. Close puts renderModel back to settings. Go shows a
     * com.facebook.ads ad if loaded, then a Google Mobile Ads one, and with neither it applies the
     * pending choice directly.
     */
    public final void showPremiumDialog(final RecyclerView.ViewHolder pendingViewHolder, final int pendingPosition, final int pendingSubPosition) {
        this.pendingViewHolder = pendingViewHolder;
        this.pendingPosition = pendingPosition;
        this.pendingSubPosition = pendingSubPosition;

        final Dialog premiumDialog = new Dialog(VideoEditActivity.this, R.style.ThemeWithCorners);
        premiumDialog.setContentView(R.layout.premium_dialog);
        premiumDialog.setCancelable(false);

        ImageView ivClose = premiumDialog.findViewById(R.id.iv_close);
        premiumDialog.findViewById(R.id.iv_thumb).setVisibility(View.GONE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pendingFrameSelected) {
                    renderModel.theme = settings.theme;
                }
                if (pendingAnimationSelected) {
                    renderModel.animationId = settings.animationId;
                    renderModel.animationSubId = settings.animationSubId;
                }
                if (pendingFilterSelected) {
                    renderModel.frameEffect = settings.frameEffect;
                }
                premiumDialog.dismiss();
            }
        });

        AnimationView animationViewDialog = premiumDialog.findViewById(R.id.animation_view_dialog);

        // renderModel takes the same duration scale as the main preview, so both play at the
        // chosen speed.
        renderModel.durationScale = 1f / speedScale;

        // The flags are tested in order frame, filter, animation; the paths that set them leave
        // only one true.
        if (pendingFrameSelected) {
            renderModel.theme = pendingFrame;
        } else if (pendingFilterSelected) {
            renderModel.frameEffect = pendingFilter;
        } else if (pendingAnimationSelected) {
            renderModel.animationId = pendingAnimation.effectId;
            renderModel.animationSubId = pendingAnimation.direction;
        }
        animationViewDialog.setAnimatingBitmaps(originalBitmaps);
        animationViewDialog.setAnimationModel(renderModel);

        animationViewDialog.setAspectRatio(animationView.getAspectRatio());
        animationViewDialog.prepare();
        animationViewDialog.attachLayoutListener();

        premiumDialog.findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                    rewardedVideoAd.show();
                } else if (admobRewardedAd != null && admobRewardedAd.isLoaded()) {
                    admobRewardedAd.show();
                } else {
                    // With no ad available the choice is granted at once: it goes into both models
                    // and the adapter, and a new rewarded ad is requested for next time.
                    loadRewardedAd();
                    if (pendingFrameSelected) {
                        ThemeAdapter themeAdapter = ((RecyclerFeature) currentFeatureView).themeAdapter;
                        if (themeAdapter != null) {
                            themeAdapter.setSelectedPosition(pendingPosition);
                            app.setSelectedIndex(pendingPosition);
                            settings.theme = pendingFrame;
                            renderModel.theme = pendingFrame;
                        }
                    } else if (pendingFilterSelected) {
                        ((RecyclerFeature) currentFeatureView).subItemAdapter.setSelectedItem(pendingPosition, pendingSubPosition);
                        settings.frameEffect = pendingFilter;
                        renderModel.frameEffect = pendingFilter;
                    } else if (pendingAnimationSelected) {
                        AnimationAdapter animationAdapter = ((RecyclerFeature) currentFeatureView).animationAdapter;
                        AnimationAdapter.AnimationViewHolder holder = (AnimationAdapter.AnimationViewHolder) pendingViewHolder;
                        animationAdapter.setSelectedPosition(pendingPosition);
                        settings.animationId = pendingAnimation.effectId;
                        settings.animationSubId = pendingAnimation.direction;
                    }

                    refreshAnimationPreview(true);
                }
                premiumDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            premiumDialog.show();
        }
    }

    /**
     * Writes an id pair into the settings fields for that type. PHOTO, MOTION, SPEED, CROP and any
     * other type are ignored.
     */
    public final void setFeatureIds(EffectType feature, int featureId, int subFeatureId) {
        if (feature == EffectType.ANIMATION) {
            settings.animationId = featureId;
            settings.animationSubId = subFeatureId;
            Log.e(logTag, "setSelectedIdSubIdForFeature: +animationid" + settings.animationId + "animationsubid+" + settings.animationSubId);
        } else if (feature == EffectType.PARTICLE) {
            settings.particleId = featureId;
            settings.particleSubId = subFeatureId;
        } else if (feature == EffectType.FRAME) {
            settings.frameId = featureId;
            settings.frameSubId = subFeatureId;
        } else if (feature == EffectType.FILTER) {
            // Keeps the outgoing filter ids so RefreshTask can tell whether the filter actually
            // changed. The same filter chosen again keeps the ids from before it.
            filterChanged = true;
            if (featureId != settings.filterId || subFeatureId != settings.filterSubId) {
                previousFilterId = settings.filterId;
                previousFilterSubId = settings.filterSubId;
            }
            settings.filterId = featureId;
            settings.filterSubId = subFeatureId;
        } else if (feature == EffectType.MUSIC) {
            settings.musicId = featureId;
            settings.musicSubId = subFeatureId;
        }
    }

    /**
     * Reads back the pair setFeatureIds writes. Types it does not store give (0, 0), and onStop
     * saves those as well.
     */
    public final Point getFeatureIds(EffectType feature) {
        int id = 0;
        int subId;
        if (feature == EffectType.ANIMATION) {
            id = settings.animationId;
            subId = settings.animationSubId;
        } else if (feature == EffectType.PARTICLE) {
            id = settings.particleId;
            subId = settings.particleSubId;
        } else if (feature == EffectType.FRAME) {
            id = settings.frameId;
            subId = settings.frameSubId;
        } else if (feature == EffectType.FILTER) {
            id = settings.filterId;
            subId = settings.filterSubId;
        } else if (feature == EffectType.MUSIC) {
            id = settings.musicId;
            subId = settings.musicSubId;
        } else {
            subId = 0;
        }
        return new Point(id, subId);
    }

    /**
     * Opens the panel for the chosen feature. Each branch records the feature, highlights it in
     * the strip and builds a new panel from the ids in settings. The old and new panel views are
     * swapped only when both exist, and the playback pause is cleared at the end.
     */
    @Override
    public void onFeatureSelected(int featureId, int featureIndex, EffectType feature) {
        findViewById(R.id.reshuffle_pop_image).setVisibility(View.INVISIBLE);
        topBar.titleView.setText(feature.title);
        final BaseFeature previousFeatureView = currentFeatureView;

        if (feature == EffectType.MOTION) {
            betaMsgContainer.setVisibility(View.GONE);
            currentFeature = feature;
            featureSelector.highlight(featureIndex);
            currentFeatureView = new MotionFeature(featureViewsContainer, settings.motionEnabled, this);
        } else if (feature == EffectType.SPEED) {
            betaMsgContainer.setVisibility(View.GONE);
            currentFeature = feature;
            featureSelector.highlight(featureIndex);
            final SpeedFeature speedFeature = new SpeedFeature(featureViewsContainer, speedScale, speedScaleBounds.x, speedScaleBounds.y);
            speedFeature.listener = this;
            currentFeatureView = speedFeature;
        } else if (feature != EffectType.PHOTO) {
            RecyclerFeature recyclerFeature;
            if (feature == EffectType.FRAME) {
                // A frame needs a 640 by 640 frame size. At any other size only the question
                // dialog appears; currentFeature and the open panel stay as they were until
                // FrameDialogOkListener acts.
                if (ThisApplication.frameHeight != 640 || ThisApplication.frameWidth != 640) {
                    final Dialog dialog = new Dialog(this, R.style.ThemeWithNoCorners);
                    dialog.setContentView(R.layout.beta_dialog);
                    dialog.setCancelable(false);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
                    TextView tvMsg = dialog.findViewById(R.id.bottom_sheet_message);
                    tvMsg.setText("As of now, Frame is available for 1:1 ratio only. Would you like to change ratio?");
                    Button btnOk = dialog.findViewById(R.id.auto_start_btn_ok);
                    Button btnCancel = dialog.findViewById(R.id.auto_start_btn_cancel);

                    AppUtils.applyFont(this, btnOk);
                    AppUtils.applyFont(this, btnCancel);

                    btnOk.setOnClickListener(new FrameDialogOkListener(this, featureIndex, feature, dialog));
                    btnCancel.setOnClickListener(new FrameDialogCancelListener(this, dialog));

                    if (!isFinishing()) {
                        dialog.show();
                    }
                } else {
                    currentFeature = feature;
                    betaMsgContainer.setVisibility(View.GONE);
                    featureSelector.highlight(featureIndex);
                    Point selectedIds = getFeatureIds(feature);
                    ArrayList<FrameAsset> frameAssets = app.getFrameAssets();
                    recyclerFeature = new RecyclerFeature(featureViewsContainer, feature, selectedIds.x, selectedIds.y, this, frameAssets, this, loaderView);
                    recyclerFeature.setPreviewState(reshuffleEnabled, findViewById(R.id.reshuffle_pop_image), toastHelper);
                    currentFeatureView = recyclerFeature;
                }
            } else {
                if (feature == EffectType.PARTICLE) {
                    // Particles show the beta message on any ratio other than 1:1.
                    if (!aspectRatio.equalsIgnoreCase("1:1")) {
                        betaMsgContainer.setVisibility(View.VISIBLE);
                    } else {
                        betaMsgContainer.setVisibility(View.GONE);
                    }
                    currentFeature = feature;
                    featureSelector.highlight(featureIndex);
                    Point selectedIds = getFeatureIds(feature);
                    ArrayList<ThemeItem> particleItems = app.getParticleItems();
                    recyclerFeature = new RecyclerFeature(featureViewsContainer, feature, selectedIds.x, selectedIds.y, this, this, particleItems, loaderView);
                } else if (feature == EffectType.MUSIC) {
                    betaMsgContainer.setVisibility(View.GONE);
                    currentFeature = feature;
                    featureSelector.highlight(featureIndex);
                    Point selectedIds = getFeatureIds(feature);
                    ArrayList<MusicItem> musicItems = app.getMusicItems();
                    recyclerFeature = new RecyclerFeature(featureViewsContainer, feature, selectedIds.x, selectedIds.y, musicItems, this, this, loaderView);
                } else if (feature == EffectType.CROP) {
                    betaMsgContainer.setVisibility(View.GONE);
                    currentFeature = feature;
                    featureSelector.highlight(featureIndex);
                    // The crop panel is built from the ratio icon arrays and ratioLabels, whose
                    // positions line up with the cases of onAspectSelected.
                    recyclerFeature = new RecyclerFeature(featureViewsContainer, feature, ratioIconIds, cropIconIds, ratioLabels, this, this);
                } else {
                    betaMsgContainer.setVisibility(View.GONE);
                    currentFeature = feature;
                    featureSelector.highlight(featureIndex);
                    Point selectedIds = getFeatureIds(feature);
                    recyclerFeature = new RecyclerFeature(featureViewsContainer, feature, selectedIds.x, selectedIds.y, this, loaderView);
                }
                recyclerFeature.setPreviewState(reshuffleEnabled, findViewById(R.id.reshuffle_pop_image), toastHelper);
                currentFeatureView = recyclerFeature;
            }
        } else {
            betaMsgContainer.setVisibility(View.GONE);
            currentFeature = feature;

            if (getSelectedBitmaps() != null) {
                // The photo panel starts on the image the preview is showing. Without a selection
                // list the panel is not replaced, although currentFeature still becomes PHOTO.
                currentFeatureView = new PhotoFeature(featureViewsContainer, (ViewGroup) findViewById(R.id.root), getSelectedBitmaps(), animationView.getCurrentlyShownImageIndex(), this);
                featureSelector.highlight(featureIndex);
            }
        }

        if (feature != EffectType.FRAME) {
            if (previousFeatureView != null && currentFeatureView != null) {
                BottomSheetFactory.swapPanels(findViewById(R.id.feature_scroller_view), featureViewsContainer, previousFeatureView.getView(), currentFeatureView.getView());
            }
        } else {
            // A frame panel at a non-square size did not change currentFeatureView, so nothing is
            // swapped there.
            if (ThisApplication.frameHeight == 640 && ThisApplication.frameWidth == 640) {
                if (previousFeatureView != null && currentFeatureView != null) {
                    BottomSheetFactory.swapPanels(findViewById(R.id.feature_scroller_view), featureViewsContainer, previousFeatureView.getView(), currentFeatureView.getView());
                }
            }
        }
        resetPlayback();
    }

    /**
     * Offline, the connection sheet appears unless one is already showing. Online, the sheet
     * closes and the catalogues are fetched if they were not queued yet.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        try {
            if (!isConnected) {
                if (dialogStartup != null) {
                    if (!dialogStartup.isShowing()) {
                        showStartupDialog();
                    }
                } else {
                    showStartupDialog();
                }
            } else {
                if (dialogStartup != null && dialogStartup.isShowing()) {
                    dialogStartup.dismiss();
                }
                if (!dataLoaded) {
                    fetchFeatureData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates both models, so the premium preview matches, then confirms the state with a toast
     * and restarts the preview.
     */
    @Override
    public void onMotionToggled(boolean isMotionOn) {
        settings.motionEnabled = isMotionOn;
        renderModel.motionEnabled = isMotionOn;
        String message = "Motion is " + (isMotionOn ? "on" : "off");
        toastHelper.show(message);

        refreshAnimationPreview(true);
    }

    /**
     * Request 102 returns to onActivityResult, which reads "photo_position" back to rebuild and
     * show the edited photo.
     */
    @Override
    public void openPhotoEditor(final int position) {
        Intent intent = new Intent(appContext, EditPhotoActivity.class);
        intent.putExtra("photo_position", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onSeekChanged(int photoIndex) {
        animationView.seekToImage(photoIndex);
    }

    /**
     * Only the in-memory flag changes here; onStop persists it.
     */
    @Override
    public void onReshuffleDisabled() {
        reshuffleEnabled = false;
    }

    /**
     * Moves the photo in the shared selection, then applies the same move to originalBitmaps.
     * Removing at fromPosition and inserting at toPosition turns [A, B, C, D] with 0 to 2 into [B,
     * C, A, D]. toArray writes into the existing array because it has the same length, so holders
     * of that array see the new order.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        try {
            PhotoSelectionActivity.movePhoto(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Bitmap> bitmapList = new ArrayList<>(Arrays.asList(originalBitmaps));
        try {
            Bitmap b = bitmapList.get(fromPosition);
            try {
                bitmapList.remove(fromPosition);
                bitmapList.add(toPosition, b);
            } catch (Exception e) {
                e.printStackTrace();
            }

            bitmapList.toArray(originalBitmaps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The panel keeps the value within speedScaleBounds. The restart applies the new reciprocal as
     * durationScale.
     */
    @Override
    public void onSpeedChanged(float speed) {
        speedScale = speed;
        refreshAnimationPreview(true);
    }

    @Override
    public void onOptionSelected(EffectType feature, int itemId, int subItemId, boolean forceReselect) {
        // Clears the "new" badge on the feature the strip has centred.
        featureSelector.hideNewIndicator(featureSelector.lastCenteredIndex);
        // setFeatureIds has already written the ids into settings here; a premium animation below
        // puts the previous ids back until it is granted.
        Point previousIds = getFeatureIds(feature);
        setFeatureIds(feature, itemId, subItemId);
        if (feature == EffectType.ANIMATION) {
            // A random animation refreshes its transition list without a preview restart here; any
            // other animation clears the list before being looked up.
            if (settings.animationId == AnimationModel.RANDOM) {
                refreshAnimationList();
            } else {
                List<MotionPoint> randomAnimations = settings.randomAnimations;
                if (randomAnimations != null) {
                    randomAnimations.clear();
                }
                // Finds the Effect matching the chosen id and direction across every group of the
                // animation category; if several match, the last one wins.
                EffectCategory category = app.getCategory(feature);
                if (category != null) {
                    List<EffectGroup> groups = category.groups;
                    if (groups != null) {
                        Effect animation = null;
                        for (EffectGroup candidate : groups) {
                            for (Effect effect : candidate.effects) {
                                if (effect.effectId == itemId && effect.direction == subItemId) {
                                    animation = effect;
                                }
                            }
                        }
                        {
                            pendingAnimation = animation;
                            // Any premium effect found here restores the previous ids to settings
                            // and opens the premium dialog, so the main preview keeps the old
                            // animation until the choice is granted.
                            if (animation != null && animation.premium) {
                                setFeatureIds(feature, previousIds.x, previousIds.y);
                                pendingAnimationSelected = true;
                                pendingFilterSelected = false;
                                pendingFrameSelected = false;

                                final Dialog premiumDialog = new Dialog(VideoEditActivity.this, R.style.ThemeWithCorners);
                                premiumDialog.setContentView(R.layout.premium_dialog);
                                premiumDialog.setCancelable(false);

                                ImageView ivClose = premiumDialog.findViewById(R.id.iv_close);
                                premiumDialog.findViewById(R.id.iv_thumb).setVisibility(View.GONE);
                                ivClose.setOnClickListener(new PremiumCloseListener(this, premiumDialog));

                                // The dialog's preview holder takes the current ratio, so the
                                // premium preview has the same shape as the main one.
                                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) premiumDialog.findViewById(R.id.video_maker_layout_holder).getLayoutParams();
                                lp.dimensionRatio = aspectRatio;

                                AnimationView animationViewDialog = premiumDialog.findViewById(R.id.animation_view_dialog);

                                // previewModel is renderModel itself, not a copy, so the pending
                                // animation stays in renderModel after the dialog closes unless a
                                // close or reward handler resets it.
                                AnimationModel previewModel = renderModel;
                                previewModel.durationScale = 1f / speedScale;

                                if (pendingFrameSelected) {
                                    previewModel.theme = pendingFrame;
                                } else if (pendingFilterSelected) {
                                    previewModel.frameEffect = pendingFilter;
                                } else if (pendingAnimationSelected) {
                                    previewModel.animationId = pendingAnimation.effectId;
                                    previewModel.animationSubId = pendingAnimation.direction;
                                }
                                animationViewDialog.setAnimatingBitmaps(originalBitmaps);
                                animationViewDialog.setAnimationModel(previewModel);

                                animationViewDialog.prepare();
                                animationViewDialog.attachLayoutListener();

                                premiumDialog.findViewById(R.id.btn_go).setOnClickListener(new PremiumGoListener(this, premiumDialog));

                                if (!isFinishing()) {
                                    premiumDialog.show();
                                }
                            } else {
                                refreshAnimationPreview(true);
                            }
                        }
                    } else {
                        // Missing categories or groups ask the application to reload the effects,
                        // and the preview is not restarted.
                        app.reloadEffects();
                    }
                } else {
                    app.reloadEffects();
                }
            }
        }
        // setFeatureIds set filterChanged, so this refresh rebuilds every photo from the selection
        // and applies the new filter when its ids differ from the previous ones.
        if (feature == EffectType.FILTER) {
            startRefreshTask(null, 0, photoCount - 1, null);
        }
    }

    /**
     * Builds a new array from the static selection list on every call, in list order; a photo
     * without a bitmap leaves a null slot. Returns null when the list is null or reading it
     * throws. The loops above call this repeatedly and get a fresh array each time.
     */
    public Bitmap[] getSelectedBitmaps() {
        try {
            if (PhotoSelectionActivity.selectedPhotos != null) {
                Bitmap[] bitmaps = new Bitmap[PhotoSelectionActivity.selectedPhotos.size()];
                for (int i = 0; i < PhotoSelectionActivity.selectedPhotos.size(); i++) {
                    if (PhotoSelectionActivity.selectedPhotos.get(i).bitmap != null) {
                        bitmaps[i] = PhotoSelectionActivity.selectedPhotos.get(i).bitmap;
                    }
                }
                return bitmaps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The frame list comes from the application, and nothing happens while it is null. For a
     * non-zero effect, a sub-item of 0 changes nothing, and a locked premium item opens the
     * premium dialog while ads are on. Every other case selects the item, puts the effect into
     * both models and restarts the preview.
     */
    @Override
    public void onEffectSubItemClicked(SubItemAdapter.SubItemViewHolder holder, int effectId, EffectItem clickedEffect, int subItemId) {
        ArrayList<FrameAsset> frames = app.getFrameAssets();
        if (frames != null) {
            if (effectId != 0) {
                FrameAsset frame = frames.get(effectId);
                if (subItemId == 0) {
                    return;
                }
                String fileName = frame.prefix + subItemId + ".png";
                File frameFile = new File(framesDir, fileName);

                if (!adsDisabled && clickedEffect.premium && clickedEffect.locked) {
                    pendingFilter = clickedEffect;
                    pendingFrameSelected = false;
                    pendingFilterSelected = true;
                    pendingAnimationSelected = false;
                    showPremiumDialog(holder, effectId, subItemId);
                    return;
                }
            }
            ((RecyclerFeature) currentFeatureView).subItemAdapter.setSelectedItem(effectId, subItemId);
            settings.frameEffect = clickedEffect;
            renderModel.frameEffect = clickedEffect;
            refreshAnimationPreview(true);
        }
    }

    /**
     * A theme with id 0 applies without a file. Any other theme needs its zip, named after the
     * theme with spaces removed, in effectsZipDir, or the click does nothing. A locked premium
     * theme, while ads are on, keeps its path and opens the premium dialog; otherwise the path is
     * set and the theme goes into both models.
     */
    @Override
    public void onThemeItemClicked(RecyclerView recyclerView, int position, ThemeItem theme) {
        if (theme.id.intValue() != 0) {
            File themeFolder = new File(effectsZipDir, theme.name.replace(" ", "") + ".zip");
            if (!themeFolder.exists()) {
                return;
            }
            if (!adsDisabled && theme.premium && theme.locked) {
                theme.path = themeFolder.getAbsolutePath();
                pendingFrame = theme;
                pendingFrameSelected = true;
                pendingFilterSelected = false;
                pendingAnimationSelected = false;
                // The holder is looked up by adapter position, so a row that is not laid out gives
                // null.
                showPremiumDialog((ThemeAdapter.ThemeViewHolder) recyclerView.findViewHolderForAdapterPosition(position), position, 0);
                return;
            }
            theme.path = themeFolder.getAbsolutePath();
        }
        settings.theme = theme;
        renderModel.theme = theme;
        refreshAnimationPreview(true);
    }

    /**
     * Asks for the location permissions with request 103, unless they are already granted or the
     * user was asked before. onRequestPermissionsResult records that the question was asked.
     */
    @Override
    public void onPermissionNeeded(int start, int end) {
        if (!prefs.prefs.getBoolean("user_already_know_about_location", false) && !AppUtils.hasPermissions(appContext, LocationHelper.LOCATION_PERMISSIONS)) {
            androidx.core.app.ActivityCompat.requestPermissions(this, LocationHelper.LOCATION_PERMISSIONS, 103);
        }
    }

    /**
     * Turns a picked Uri into a file path. External storage documents become the storage root plus
     * the part after ':', so "primary:Music/a.mp3" gives that root plus "/Music/a.mp3". Download
     * documents become a public_downloads content Uri. Media documents query the image, video or
     * audio table by _id. Content Uris are then read from the "_data" column and file Uris give
     * their path. Any failure gives null.
     */
    public String getPathFromUri(Uri contentUri) {
        if (contentUri != null) {
            Uri queryUri;
            String sel;
            String[] args;
            if (DocumentsContract.isDocumentUri(getApplicationContext(), contentUri)) {
                if ("com.android.externalstorage.documents".equals(contentUri.getAuthority())) {
                    String[] splits = DocumentsContract.getDocumentId(contentUri).split(":");
                    return Environment.getExternalStorageDirectory() + "/" + splits[1];
                }
                if ("com.android.providers.downloads.documents".equals(contentUri.getAuthority())) {
                    String id = DocumentsContract.getDocumentId(contentUri);
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    queryUri = contentUri;
                    sel = null;
                    args = null;
                } else if ("com.android.providers.media.documents".equals(contentUri.getAuthority())) {
                    String[] splits = DocumentsContract.getDocumentId(contentUri).split(":");
                    String type = splits[0];
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    args = new String[]{splits[1]};
                    queryUri = contentUri;
                    sel = "_id=?";
                } else {
                    queryUri = contentUri;
                    sel = null;
                    args = null;
                }
            } else {
                queryUri = contentUri;
                sel = null;
                args = null;
            }
            if ("content".equalsIgnoreCase(queryUri.getScheme())) {
                String[] projection = {"_data"};
                // The cursor closes at the end of try-with-resources. A null cursor or a missing
                // column throws, the catch swallows it, and the method returns null.
                try (Cursor cursor = getContentResolver().query(queryUri, projection, sel, args, null)) {
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    if (cursor.moveToFirst()) {
                        return cursor.getString(columnIndex);
                    }
                } catch (Exception e) {
                }
            } else if ("file".equalsIgnoreCase(queryUri.getScheme())) {
                return queryUri.getPath();
            }
        }
        return null;
    }

    /**
     * Replaces the random transition list with a new draw from EffectCategory.randomTransitions. A
     * null list throws when added to, and the catch swallows it.
     */
    public final void refreshAnimationList() {
        try {
            if (settings.randomAnimations != null) {
                settings.randomAnimations.clear();
            }
            settings.randomAnimations.addAll(EffectCategory.randomTransitions(app));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and starts a new RefreshTask each time. Only the newest one is kept in refreshTask,
     * which is the one finish cancels.
     */
    public final void startRefreshTask(Runnable callback, int startIndex, int endIndex, Integer imageIndex) {
        refreshTask = new RefreshTask(callback, startIndex, endIndex, imageIndex);
        refreshTask.execute(new Void[0]);
    }

    /**
     * Builds save-size filtered copies of every photo for a medium or high save and then starts
     * rendering, through an interstitial when one is loaded. Input is blocked and the loading bar
     * shown for the whole run.
     */
    public class ApplyFilterTask extends AsyncTask<Void, Void, Bitmap[]> {
        public float targetHeight = 0.0F;
        public float targetWidth = 0.0F;
        public Runnable callback;
        public int startIndex;
        public int endIndex;
        public Integer imageIndex;

        public ApplyFilterTask(Runnable callback, int startIndex, int endIndex, Integer imageIndex, float targetWidth, float targetHeight) {
            this.callback = callback;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.imageIndex = imageIndex;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setInputEnabled(false);
            findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        }

        /**
         * Scales the selection to the save size, then filters indexes startIndex to endIndex with
         * the current filter ids, stopping early if cancelled. The filter is applied whether or
         * not it changed since the last refresh. An index beyond the array, an exception or
         * running out of memory while working at the larger size all end in a null result.
         */
        @Override
        public Bitmap[] doInBackground(Void... voids) {
            Bitmap[] bitmaps = null;
            if (!isCancelled()) {
                try {
                    Bitmap[] scaledBitmaps = scaleSelectedBitmaps(VideoEditActivity.this, targetWidth, targetHeight);
                    if (scaledBitmaps != null) {
                        Log.e(logTag, "doInBackground: filter++");
                        FilterProcessor filterProcessor = new FilterProcessor(appContext);
                        for (int i = startIndex; i <= endIndex && !isCancelled(); i++) {
                            scaledBitmaps[i] = filterProcessor.applyFilter(settings.filterId, settings.filterSubId, scaledBitmaps[i]);
                        }
                        filterProcessor.release();
                        if (!isCancelled()) {
                            bitmaps = scaledBitmaps;
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
            }
            return bitmaps;
        }

        @Override
        public void onPostExecute(Bitmap[] bitmaps) {
            // A cancelled task skips all of this. A null result hides the loading bar and
            // re-enables the UI with a message, and rendering does not start.
            if (!isCancelled() && bitmaps != null) {
                try {
                    // The previous save-size copies are recycled before the new ones are adopted,
                    // so repeated saves do not keep two sets alive.
                    for (Bitmap b : filteredBitmaps) {
                        b.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                filteredBitmaps = null;
                filteredBitmaps = new Bitmap[0];
                filteredBitmaps = bitmaps;
                // The preview keeps the frame-size bitmaps; only rendering uses the larger copies.
                // It is then re-seeked to imageIndex or to the image it was showing.
                animationView.setAnimatingBitmaps(originalBitmaps);
                animationView.seekToImage(imageIndex == null ? animationView.getCurrentlyShownImageIndex() : imageIndex.intValue());
                findViewById(R.id.loading_bar).setVisibility(View.GONE);
                setInputEnabled(true);
                if (callback != null) {
                    callback.run();
                }
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else {
                    startVideoRendering(VideoEditActivity.this);
                }
            } else if (!isCancelled()) {
                findViewById(R.id.loading_bar).setVisibility(View.GONE);
                setInputEnabled(true);
                toastHelper.show("The photos could not be prepared");
            }
        }
    }

    /**
     * Rebuilds and filters the preview bitmaps off the UI thread and adopts them on the UI thread,
     * blocking input and showing the loading bar meanwhile. It runs after launch, ratio changes,
     * filter choices and photo edits, and the optional callback runs once the new bitmaps are in
     * the preview.
     */
    public class RefreshTask extends AsyncTask<Void, Void, Bitmap[]> {
        public Runnable callback;
        public int startIndex;
        public int endIndex;
        public Integer imageIndex;

        public RefreshTask(Runnable callback, int startIndex, int endIndex, Integer imageIndex) {
            this.callback = callback;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.imageIndex = imageIndex;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setInputEnabled(false);
            findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap[] doInBackground(Void... voids) {
            Bitmap[] bitmaps = null;
            if (!isCancelled()) {
                try {
                    Bitmap[] sourceBitmaps;
                    // With no pending rebuild and no filter change, the filter runs on a copy of
                    // the originalBitmaps array the preview is showing, which onPostExecute adopts
                    // on the UI thread. Otherwise it works on fresh copies at the frame size from
                    // scaleSelectedBitmaps.
                    if (!bitmapsNeedRebuild && !filterChanged) {
                        sourceBitmaps = originalBitmaps.clone();
                    } else {
                        sourceBitmaps = scaleSelectedBitmaps(VideoEditActivity.this);
                    }
                    if (sourceBitmaps != null) {
                        // The filter runs only when its ids differ from the previous ones. After
                        // choosing (3, 1) over (0, 0) the previous ids are (0, 0), so every photo
                        // is filtered. Choosing (3, 1) again leaves the previous ids at (0, 0), so
                        // a rebuild still applies the filter.
                        if (settings.filterId != previousFilterId || settings.filterSubId != previousFilterSubId) {
                            Log.e(logTag, "doInBackground: filter++");
                            FilterProcessor filterProcessor = new FilterProcessor(appContext);
                            // Only photos startIndex through endIndex are filtered. An endIndex of
                            // -1 gives an empty range.
                            for (int i = startIndex; i <= endIndex && !isCancelled(); i++) {
                                sourceBitmaps[i] = filterProcessor.applyFilter(settings.filterId, settings.filterSubId, sourceBitmaps[i]);
                            }
                            filterProcessor.release();
                            // A cancellation during the loop returns null, so partly filtered
                            // bitmaps are never adopted.
                            if (isCancelled()) {
                                return bitmaps;
                            }
                        }
                        bitmaps = sourceBitmaps;
                    }
                } catch (Exception e) {
                }
            }
            return bitmaps;
        }

        @Override
        public void onPostExecute(Bitmap[] bitmaps) {
            // A cancelled task skips everything here. A null result (no selection, or an
            // exception swallowed in doInBackground) only hides the loading bar and re-enables
            // the UI with a message; the callback does not run.
            if (!isCancelled() && bitmaps != null) {
                if (bitmapsNeedRebuild || filterChanged) {
                    if (!originalsKept) {
                        try {
                            for (Bitmap b : originalBitmaps) {
                                b.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        originalBitmaps = null;
                        originalBitmaps = new Bitmap[0];
                        originalBitmaps = bitmaps;
                    }
                } else {
                    // The refiltered copy of the array; its unfiltered bitmaps are not recycled,
                    // as slots outside the filtered range still hold them.
                    originalBitmaps = bitmaps;
                }
                // From here on, rebuilds own and recycle the array they replace, and the next
                // refresh refilters its existing array unless a flag is set again.
                originalsKept = false;
                bitmapsNeedRebuild = false;
                filterChanged = false;
                animationView.setAnimatingBitmaps(originalBitmaps);
                // Seeks to the requested photo, such as the one just edited, or stays on the image
                // the preview was showing.
                animationView.seekToImage(imageIndex == null ? animationView.getCurrentlyShownImageIndex() : imageIndex.intValue());
                findViewById(R.id.loading_bar).setVisibility(View.GONE);
                setInputEnabled(true);
                if (callback != null) {
                    callback.run();
                }
            } else if (!isCancelled()) {
                findViewById(R.id.loading_bar).setVisibility(View.GONE);
                setInputEnabled(true);
                toastHelper.show("The photos could not be prepared");
            }
        }
    }
}
