/*
 * Builds and runs a photo slideshow, both as an on-screen preview and as a frame-by-frame export
 * pass. Three child layers are stacked in order: the motion layer for the images, a layer for the
 * theme animation, and a layer for the text frame. prepare() turns the model and the image count
 * into per-phase timings, frame counts and music trim settings. attachLayoutListener() then waits
 * for the next layout, builds an AnimationDriver and starts it. The driver runs a forward half (a
 * pan and zoom hold) and a backward half (a transition into the next image) for each phase, timed
 * by a FrameTicker. pause(), resume(), seekToImage() and reset() act on the driver, the preview
 * view and the music player.
 */
package com.valrerex.photovideomaker.videomaker.VideoAnimation;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.math.anim.Interpolation;
import com.airbnb.lottie.LottieDrawable;
import com.tools.android.media.util.BottomSheetFactory;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.editor.WatermarkHolder;
import com.valrerex.photovideomaker.videomaker.engine.AnimationModel;
import com.valrerex.photovideomaker.videomaker.engine.FrameTicker;
import com.valrerex.photovideomaker.videomaker.engine.MotionController;
import com.valrerex.photovideomaker.videomaker.engine.MotionLayer;
import com.valrerex.photovideomaker.videomaker.engine.TickEndListener;
import com.valrerex.photovideomaker.videomaker.engine.TickUpdateListener;
import com.valrerex.photovideomaker.videomaker.engine.frame.TextFrameRenderer;
import com.valrerex.photovideomaker.videomaker.engine.music.AudioPlayer;
import com.valrerex.photovideomaker.videomaker.engine.music.MusicController;
import com.valrerex.photovideomaker.videomaker.engine.preview.AnimatedDrawable;
import com.valrerex.photovideomaker.videomaker.engine.preview.AnimatedPreview;
import com.valrerex.photovideomaker.videomaker.engine.preview.AnimatedPreviewView;
import com.valrerex.photovideomaker.videomaker.engine.transition.TransitionSet;
import com.valrerex.photovideomaker.videomaker.engine.transition.effect.TransitionEffect;
import com.valrerex.photovideomaker.videomaker.model.VideoProject;
import com.valrerex.photovideomaker.videomaker.motion.MotionKeyframe;
import com.valrerex.photovideomaker.videomaker.motion.MotionPoint;

import com.valrerex.photovideomaker.videomaker.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationView extends FrameLayout {
    private static final String TAG = "AnimationView";
    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#B313181e");
    /**
     * True during export. setForVideo() copies it into the preview and the music controller. The
     * driver then times halves with a frame-counting thread, music is never started, and reaching
     * the last phase ends the run instead of looping.
     */
    public boolean forVideo;
    // 0 = idle, 1 = waiting for layout, 2 = paused, 3 = playing
    public int state = 0;
    /**
     * One entry per phase, in seconds: x is the forward half (the image held under motion) and y
     * is the backward half (the transition into the next image). prepare() rebuilds it.
     */
    public List<PointF> points;
    public TextFrameRenderer frameRenderer;
    /**
     * points multiplied by frameRate and truncated to whole frames. At 30 fps a 0.85 s half
     * becomes 25 frames.
     */
    public List<Point> scaledPoints;
    /**
     * Total length in seconds, from AnimationModel.getDuration(points). updateFrame divides the
     * elapsed time by it to get the progress fraction.
     */
    public float duration;
    /**
     * Sum of x + y over scaledPoints, which counts every frame of every phase. It is passed to the
     * theme preview.
     */
    public int totalFrames;
    public MotionLayer mainView;
    public FrameLayout primaryLayer, secondaryLayer;
    /**
     * Created by the layout callback and dropped by reset(). It is null before the first layout,
     * so every caller checks it first.
     */
    public AnimationDriver controller;
    public AnimatedPreview animatedPreview;
    public LayoutListener layoutListener;
    public AnimationListener animationListener;
    public VideoListener videoListener;
    /**
     * Frames per second used to turn phase seconds into frame counts. It must be set before
     * prepare() to take effect.
     */
    public float frameRate = 30f;

    /**
     * Copied into each new FrameTicker by advance() and pushed into the current one by the
     * setters, so a flag set between two halves is not lost.
     */
    public boolean videoUpdateHeld = false;
    public boolean videoUpdatePaused = false;
    public TextFrameRenderer preLoadedFrame;
    public Size waterMarkSize = new Size(0, 0);
    /**
     * Indexed by image number. prepareFrame reads both the current entry and the following one, so
     * it must hold imageCount bitmaps.
     */
    public Bitmap animatingBitmaps[] = new Bitmap[]{};
    public MusicController musicController;
    /**
     * prepare() sets it to points.size(). The driver's frameIndex counts up toward this value.
     */
    public int frameCount; //In a complete loop
    public int imageCount;
    /**
     * Any value other than 1 makes prepare() drop the built-in frame. The value is also passed to
     * the transition, motion and preview objects.
     */
    public float aspectRatio = 1f;
    public AnimationModel animationModel;

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Child order sets drawing order: the motion layer is drawn first, primaryLayer (handed to
        // AnimatedPreview) above it, and secondaryLayer, which receives the text frame, on top.
        mainView = new MotionLayer(getContext());
        addView(mainView);

        primaryLayer = new FrameLayout(getContext());
        addView(primaryLayer);

        secondaryLayer = new FrameLayout(getContext());
        addView(secondaryLayer);

        animatedPreview = new AnimatedPreview(primaryLayer);
        frameRenderer = new TextFrameRenderer(getContext());

        //If a music is selected, musicController will handle them
        musicController = new MusicController(getContext());

        animationModel = new AnimationModel();
    }

    public void setWatermarkEnabled(boolean enabled) {
    }

    /** The editor screen that shows the preview (VideoEditActivity.AnimationCallback). */
    public interface AnimationListener {
        Activity getActivity();

        /**
         * progress is elapsed time divided by duration, computed in updateFrame once per tick.
         */
        void onProgress(AnimationView view, float progress);

        /** The editor's watermark (VideoEditActivity.watermarkHolder). */
        WatermarkHolder getWatermarkHolder();

        /** A transition leads to this image: the editor's photo strip follows it. */
        void onImageShown(int index);
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setForVideo(boolean forVideo) {
        // The flag is held in three places. prepare() reads the music controller's copy to decide
        // whether to load the player, so this must be set before prepare().
        this.forVideo = forVideo;
        animatedPreview.forVideo = forVideo;
        musicController.forVideo = forVideo;
    }

    public void setFrameTextEditable(boolean editable) {
        frameRenderer.textEditable = editable;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public Size getWaterMarkSize() {
        return waterMarkSize;
    }

    /*
     * User selected bitmaps will be filled in this array
     * */
    public void setAnimatingBitmaps(Bitmap[] bitmaps) {
        // A null array is ignored and keeps the previous images and count. Otherwise imageCount
        // follows the new array's length, which prepare() and the driver both rely on.
        if (bitmaps != null) {
            this.animatingBitmaps = null;
            this.animatingBitmaps = new Bitmap[]{};
            this.animatingBitmaps = bitmaps;
            this.imageCount = bitmaps.length;
        }
    }

    public void setPreLoadedFrame(TextFrameRenderer preLoadedFrame) {
        this.preLoadedFrame = preLoadedFrame;
    }

    public float getDuration() {
        return duration;
    }

    public int getTotalFrames() {
        return totalFrames;
    }

    // --- Animation ---

    public void prepare() {
        // Must run after the images, model, frame rate and aspect ratio are set, and before
        // attachLayoutListener(). The driver built on layout reads points, scaledPoints and
        // frameCount from here.
        try {
            if (points == null) {
                points = new ArrayList<>();
            }

            if (scaledPoints == null) {
                scaledPoints = new ArrayList<>();
            }

            // Both lists are emptied so that a second prepare() starts from no phases instead of
            // appending to the old ones.
            if (points != null) {
                points.clear();
            }

            if (scaledPoints != null) {
                scaledPoints.clear();
            }

            // hasMotion below reads the types, so they follow the model's choices first.
            if (animationModel.theme != null) {
                animationModel.backgroundType = animationModel.theme.id;
            }
            if (animationModel.music != null) {
                animationModel.musicType = animationModel.music.type;
            }

            // Several images take their phase list from the model, scaled by durationScale. A
            // single image, or none, gets evenly split synthetic phases instead.
            if (imageCount > 1) {
                points = AnimationModel.getPhases(animationModel, imageCount, animationModel.durationScale);
            } else {
                float translateValue;

                // For one image the base length is 6.8 s. For no images it is the model's duration
                // for a zero-count phase list at scale 1.
                if (imageCount == 1) {
                    translateValue = 6.8f;
                } else {
                    translateValue = AnimationModel.getDuration(AnimationModel.getPhases(animationModel, imageCount, 1));
                }

                if (!hasMotion()) {
                    translateValue = 1;
                }
                // Worked case: one image with motion gives 6.8 / (4 * 2) = 0.85, so four phases of
                // (0.85, 0.85). Without motion the base is forced to 1, which gives a single phase
                // of (0.5, 0.5).
                int subdivisionCount = hasMotion() ? 4 : 1;
                translateValue /= (subdivisionCount * 2);
                for (int i = 0; i < subdivisionCount; i++) {
                    points.add(new PointF(translateValue, translateValue));
                }
            }

            duration = AnimationModel.getDuration(points);

            scaledPoints = translatePoints(
                    points,
                    frameRate);

            // This local frameCount holds the frame total; the field with the same name receives
            // the phase count a few lines down. Four phases of (25, 25) frames give totalFrames
            // 200.
            int frameCount = 0;
            for (Point point : scaledPoints) {
                frameCount += (point.x + point.y);
            }
            this.totalFrames = frameCount;
            this.frameCount = points.size();

            if (animationModel.theme != null) {
                animatedPreview.load(animationModel.theme.id.intValue(),
                        animationModel.theme,
                        this.totalFrames,
                        60.0F);
            }

            // When a preloaded renderer is supplied it is shown instead, so the model's frame
            // settings are copied into the built-in renderer only when there is none.
            if (preLoadedFrame == null) {
                frameRenderer.frameSettings = animationModel.frameSettings;
                if (animationModel.frameEffect != null) {
                    animationModel.frameType = animationModel.frameEffect.type;
                    frameRenderer.setFrame(animationModel.frameEffect);
                }
            }

            // Only the built-in renderer's frame is cleared here; a preloaded renderer is left
            // unchanged.
            if (aspectRatio != 1f) {
                frameRenderer.setFrame(null);
            }

            musicController.musicUri = animationModel.musicUri;
            // Grants read access on the model's music URI to this app's own package. Any exception
            // thrown by the grant is swallowed.
            try {
                Context context = musicController.context;
                context.grantUriPermission(context.getPackageName(),
                        musicController.musicUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                // Permission could not be granted; playback is attempted anyway
            }

            // Music type 0 disables music. Type 1 plays the URI already held in
            // musicController.musicUri and disables music when that is null. Any other type plays
            // the track's local path once it is downloaded, and its URL otherwise.
            if (animationModel.music != null) {
                MusicController music = musicController;
                int musicType = animationModel.music.type;
                VideoProject track = animationModel.music;
                float animationDuration = duration;
                music.enabled = true;
                music.useFullLength = true;
                music.playUri = null;
                if (musicType != 0) {
                    if (musicType != 1) {
                        String path;
                        if (track.downloaded) {
                            path = track.localPath;
                        } else {
                            path = track.url;
                        }
                        music.path = path;
                        music.playUri = Uri.parse(path);
                        music.useFullLength = false;
                    } else {
                        Uri uri = music.musicUri;
                        music.playUri = uri;
                        music.useFullLength = false;
                        if (uri != null) {
                            music.path = uri.getPath();
                        } else {
                            music.enabled = false;
                            music.useFullLength = false;
                        }
                    }
                } else {
                    music.enabled = false;
                    music.useFullLength = false;
                }
                if (music.enabled) {
                    music.musicDuration = 0.0F;
                    // The length is read from metadata in milliseconds. A 20500 ms track gives
                    // durationSeconds 20, loopCount 3 (20 / 6) and musicDuration 20.5. If the
                    // source can't be opened or the value can't be parsed, the catch leaves
                    // musicDuration at 0.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(music.path);
                        long durationSeconds = (long) (float) Integer.parseInt(
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000L;
                        long loops = durationSeconds / 6L;
                        music.loopCount = loops;
                        Log.e(TAG, "set: duration+" + durationSeconds);
                        Log.e(TAG, "set: seconds+" + loops);
                        music.musicDuration = Integer.parseInt(
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        music.musicDuration /= 1000.0F;
                        retriever.release();
                    } catch (Exception e) {
                        retriever.release();
                    }
                    // A track whose length can't be read is neither played nor exported.
                    if (music.musicDuration <= 0.0F) {
                        music.enabled = false;
                    }
                    music.startPosition = 0.0F;
                    music.endPosition = music.musicDuration;
                    Log.e(TAG, "set: Music++" + music.endPosition);
                    music.fadeDuration = 0.0F;
                    float musicLength = music.musicDuration;
                    // A track at least as long as the animation is cut to the animation's length,
                    // with a 1 s fade.
                    if (musicLength >= animationDuration) {
                        music.endPosition = animationDuration;
                        music.fadeDuration = 1.0F;
                    } else if (music.useFullLength) {
                        music.endPosition = musicLength;
                    } else {
                        // For a shorter track, repeats is the number of whole plays that fit and
                        // remainder is the time left over. Animation 20 s with a 6 s track gives
                        // minTail 3, repeats 3 and remainder 2. Since 2 lies strictly between 0
                        // and 3, the end becomes (20 - 3) / 3 ≈ 5.67 s. An 8 s track gives minTail
                        // 4 and remainder 4, so its end stays at 8.
                        float minTail = Math.min(musicLength / 2.0F, 5.0F);
                        float repeats = (int) (animationDuration / musicLength);
                        float remainder = animationDuration - music.musicDuration * repeats;
                        music.endPosition = !(remainder <= 0.0F) && !(remainder >= minTail)
                                ? (animationDuration - minTail) / repeats
                                : music.musicDuration;
                        float endPosition = music.endPosition;
                        float fullLength = music.musicDuration;
                        // The end never goes past the track's length, and only an end beyond 3 s
                        // gets a 1 s fade.
                        if (endPosition > fullLength) {
                            music.endPosition = fullLength;
                        }
                        if (music.endPosition > 3.0F) {
                            music.fadeDuration = 1.0F;
                        }
                    }
                    Log.e(TAG,
                            "setupValuesAccordingToAnimationDuration: musicEndPosition+" + music.endPosition);
                    // Export never loads the player. In preview the player gets the source and,
                    // unless full music was requested, the computed end and fade converted to
                    // milliseconds.
                    if (!music.forVideo && music.enabled) {
                        try {
                            music.player.setSource(music.playUri);
                            if (!music.playFullMusic) {
                                AudioPlayer player = music.player;
                                player.endPositionMs = (int) (music.endPosition * 1000.0F);
                                player.fadeDurationMs = (int) (music.fadeDuration * 1000.0F);
                            }
                        } catch (Exception e) {
                            // A load failure only shows a short toast; music.enabled keeps its
                            // value.
                            try {
                                Toast.makeText(music.context, "Music can't be loaded", Toast.LENGTH_SHORT).show();
                            } catch (Exception toastError) {
                                toastError.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrows whatever was caught unchanged, so callers see the original exception,
            // checked ones included.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Example: one image with musicType 0, backgroundType 0 and motion off gives false. Enabling
     * motion, or picking any nonzero theme or music type, gives true, and so does any count of two
     * or more images.
     */
    public boolean hasMotion() {
        //Return true if two or more images have been selected to animate or
        //if an image is selected but
        // needs motion
        return imageCount > 1 || !(animationModel.musicType == 0 &&
                animationModel.backgroundType == 0 &&
                !animationModel.motionEnabled);
    }

    /**
     * Meaningful only after prepare(), which decides whether music is enabled.
     */
    public boolean hasMusic() {
        return musicController.enabled;
    }

    public void pause() {
        // The driver's paused field is true once a cycle has started. Its resume() stops the
        // running ticker and rewinds to the start of the current image, so this call freezes the
        // slideshow on that image's first frame. The layout callback also checks state 2, so
        // pausing before layout stops playback right after it starts.
        state = 2;
        if (controller != null) controller.resume();
        if (animatedPreview.previewView != null) animatedPreview.previewView.paused = true;
        if (musicController.enabled && !musicController.forVideo) {
            musicController.player.pause();
        }
    }

    public void attachLayoutListener() {
        // Acts only from state 0, so repeated calls before reset() do nothing. The old listener is
        // disabled so any runnable it already posted returns early. requestLayout() makes sure a
        // layout pass happens to fire the new listener.
        if (state == 0) {
            state = 1;
            //Disabling previously attached listener
            if (layoutListener != null) {
                layoutListener.disable();
            }
            //Registering new listener
            layoutListener = new LayoutListener();
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            requestLayout();
        }
    }

    public void resume() {
        // A cycle is started only when the driver has none running (its paused field is false),
        // and the driver is then marked as started; a running driver is left alone. Music restarts
        // through the underlying MediaPlayer directly.
        state = 3;
        if (controller != null && !controller.paused) {
            controller.advance();
            controller.paused = true;
        }
        if (animatedPreview.previewView != null) animatedPreview.previewView.paused = false;
        if (musicController.enabled && !musicController.forVideo) {
            MediaPlayer mediaPlayer = musicController.player.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    public int getCurrentlyShownImageIndex() {
        // Returns the image the viewer sees: during a backward half the transition leads into the
        // next image. With 3 images, frameIndex 2 going backward gives 0.
        if (controller == null) return 0;
        int index = controller.wrapIndex(controller.frameIndex);
        return !controller.forward ? controller.nextIndex(index) : index;
    }

    /**
     * Truncates instead of rounding: 0.85 s at 30 fps is 25.5 and is stored as 25, so totalFrames
     * can fall slightly short of duration times frameRate.
     */
    private List<Point> translatePoints(List<PointF> points, float frameRate) {
        List<Point> scaledPoints = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            scaledPoints.add(new Point(
                    (int) (point.x * frameRate),
                    (int) (point.y * frameRate)));
        }
        return scaledPoints;
    }

    public void reset() {
        // Returns to state 0 so attachLayoutListener() can run again. The driver's resume()
        // releases its running ticker before the driver is dropped, and the preview view stops
        // rendering before its reference is cleared.
        state = 0;
        if (controller != null) {
            controller.resume();
            controller = null;
        }
        mainView.removeAllViews();
        animatedPreview.container.removeAllViews();

        if (animatedPreview.previewView != null) {
            animatedPreview.previewView.stopRendering();
            animatedPreview.previewView.playState = 0;
            animatedPreview.previewView.paused = false;
            animatedPreview.previewView = null;
        }

        if (animatedPreview.imageView != null) {
            animatedPreview.imageView = null;
        }
        if (animatedPreview.drawable != null) {
            // Clearing the callback means the drawable no longer invalidates a view that has been
            // removed.
            animatedPreview.drawable.clearComposition();
            animatedPreview.drawable.setCallback(null);
            animatedPreview.drawable = null;
        }


        secondaryLayer.removeAllViews();
        // Only a preview run loads the player, so only then is it released.
        if (musicController.enabled && !musicController.forVideo) {
            musicController.player.release();
        }
        // Disabling makes any runnable this listener already posted return without building a
        // driver.
        if (layoutListener != null) layoutListener.disable();
    }

    // --- Audio ---

    public void setMuted(boolean isMuted) {
        // The mute takes effect on the current player at once through applyVolume().
        AudioPlayer player = musicController.player;
        player.muted = isMuted;
        player.applyVolume();
    }

    public void setPlayFullMusic(boolean playFullMusic) {
        musicController.playFullMusic = playFullMusic;
    }

    public void seekToImage(int index) {
        // Ignored before the first layout. The driver's seekTo() drops out-of-range indexes.
        if (controller != null) {
            controller.seekTo(index);
        }
    }


    public void setVideoUpdateHeld(boolean isHeld) {
        videoUpdateHeld = isHeld;
        if (controller != null && controller.timer != null) {
            controller.timer.held = isHeld;
        }
    }

    public void setVideoUpdatePaused(boolean isPaused) {
        videoUpdatePaused = isPaused;
        if (controller != null && controller.timer != null) {
            controller.timer.paused = isPaused;
        }
    }

    public Bitmap captureBitmap(int w, int h) {
        // Draws the view at its own size into a new w by h ARGB_8888 bitmap without scaling.
        // Content beyond w or h is cut off, and any area the view doesn't cover stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    public boolean isVideoUpdatePaused() {
        return videoUpdatePaused;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAnimationModel(AnimationModel animationModel) {
        this.animationModel = animationModel;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public float getMusicEndPosition() {
        return musicController.endPosition;
    }

    public float getMusicFadeDuration() {
        return musicController.fadeDuration;
    }

    public float getMusicDuration() {
        return musicController.musicDuration;
    }

    public float getMusicStartPosition() {
        return musicController.startPosition;
    }

    public Uri getMusicUri() {
        return musicController.playUri;
    }

    public float getMusicLoopCount() {
        return musicController.loopCount;
    }

    public String getMusicPath() {
        return musicController.path;
    }

    public void setFrameShowTextBorder(boolean show) {
        frameRenderer.showTextBorder = show;
    }

    public void setFrameListener(TextFrameRenderer.FrameListener frameListener) {
        frameRenderer.frameListener = frameListener;
    }

    // Rethrows any throwable unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the compiler lets a checked Throwable pass without a throws
        // clause. The RuntimeException return type lets callers write throw in front of the call.
        throw (T) thrown;
    }

    /**
     * onProgress fires on every updateFrame call. onFinished fires only when an export run
     * finishes the backward half of its last phase, and no further half starts after it.
     */
    public interface VideoListener {
        void onProgress();

        void onFinished();
    }











    /**
     * A one-shot listener: onGlobalLayout unregisters it at once and defers the real work with
     * post(), so that work runs after the current layout pass.
     */
    public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Set by disable() and checked inside the posted runnable, which may run after this
         * listener has been replaced or the view has been reset.
         */
        public boolean disabled = false;

        void disable() {
            this.disabled = true;
            unregister();
        }

        public void unregister() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (disabled) return;
                    // State 0 here means reset() ran in between, so no driver is built.
                    if (state != 0) {
                        controller = new AnimationDriver();
                        AnimatedPreview preview = animatedPreview;
                        mainView.getWidth();
                        mainView.getHeight();
                        float ratio = aspectRatio;
                        if (preview.animationEnabled) {
                            try {
                                preview.drawable = new AnimatedDrawable();
                                LottieDrawable drawable = preview.drawable;
                                drawable.setComposition(preview.composition);
                                preview.drawable.setImagesAssetsFolder(preview.drawableSetting);
                                Rect bounds = preview.composition.getBounds();
                                Log.e(preview.tag, "play: width++" + bounds.width());
                                Log.e(preview.tag, "play: height++" + bounds.height());
                                // Scale example: a 1080 x 1920 composition in a 720 x 1280
                                // container gives min(0.74, 0.42) = 0.42 for the 800 px cap and
                                // 0.67 for the container, so its bounds become 450 x 800. A
                                // composition with zero width or height keeps its default bounds.
                                if (preview.composition.getBounds().width() != 0.0F && preview.composition.getBounds().height() != 0) {
                                    LottieDrawable scaled = preview.drawable;
                                    float scale = (Math.min(
                                            Math.min(800.0F / preview.composition.getBounds().width(),
                                                    800.0F / preview.composition.getBounds().height()),
                                            Math.min((float) preview.container.getWidth() / preview.composition.getBounds().width(),
                                                    (float) preview.container.getHeight() / preview.composition.getBounds().height())));
                                    scaled.setBounds(0, 0, Math.round(bounds.width() * scale), Math.round(bounds.height() * scale));
                                }
                                // Export draws the drawable frame by frame into a plain ImageView
                                // from updateFrame. Preview hands it to AnimatedPreviewView, whose
                                // render thread starts here only if isAvailable() is already true.
                                if (preview.forVideo) {
                                    preview.imageView = new ImageView(preview.container.getContext());
                                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
                                    preview.container.addView(preview.imageView);
                                } else {
                                    preview.previewView = new AnimatedPreviewView(preview.container.getContext(),
                                            preview.drawable, ratio, preview.imageView);
                                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
                                    preview.container.addView(preview.previewView);
                                    preview.container.getHeight();
                                    AnimatedPreviewView previewView = preview.previewView;
                                    previewView.playState = 1;
                                    if (previewView.isAvailable()) {
                                        previewView.stopRendering();
                                        previewView.renderThread = previewView.new RenderThread();
                                        previewView.renderThread.start();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The driver was just created, so this always starts its first forward
                        // half.
                        if (!controller.paused) {
                            controller.advance();
                            controller.paused = true;
                        }
                        // A preloaded renderer, when set, is shown instead of the built-in one,
                        // each with its own border flag and settings.
                        TextFrameRenderer frame = preLoadedFrame;
                        if (frame == null) {
                            frame = frameRenderer;
                        }
                        frame.show(secondaryLayer,
                                frame.showTextBorder,
                                frame.frameSettings);

                        if (musicController.enabled && !musicController.forVideo) {
                            musicController.player.play();
                        }
                        ((LayoutParams) getLayoutParams()).gravity = Gravity.CENTER;
                    }
                    // If pause() was called while waiting for layout, the playback just started is
                    // stopped again right away.
                    if (state == 2) {
                        pause();
                    }
                    if (state != 0) {
                        if (animationListener != null) {
                            // The activity must contain both the thumbnail and the duration text
                            // views. The text reads 0 when there is no motion.
                            Activity activity = animationListener.getActivity();
                            activity.findViewById(R.id.animation_thumb).setVisibility(View.GONE);
                            String timerText = AppUtils.formatDuration((int) (getDuration() * 1000));
                            if (!hasMotion()) {
                                timerText = AppUtils.formatDuration(0);
                            }
                            ((TextView) activity.findViewById(R.id.video_animation_duration_text)).setText(timerText);
                            // The watermark view is sized from waterMarkSize, which starts at 0 by
                            // 0.
                            WatermarkHolder watermarkHolder = animationListener.getWatermarkHolder();
                            Size size = getWaterMarkSize();
                            watermarkHolder.watermarkView.getLayoutParams().width = size.getWidth();
                            watermarkHolder.watermarkView.getLayoutParams().height = size.getHeight();
                            watermarkHolder.watermarkView.requestLayout();
                        }
                    }
                }
            });
            unregister();
        }
    }

    /**
     * Steps through the phases: each frameIndex gets a forward half and then a backward half, and
     * advance() starts one ticker per half. Its paused field is true once a cycle has been
     * started, and false before the first advance() or after resume().
     */
    public class AnimationDriver {

        public TransitionSet transition;
        public int frameIndex = 0;
        public boolean forward = true;
        public MotionController motion;
        public FrameTicker timer;
        public boolean paused = false;

        public AnimationDriver() {
            List<MotionPoint> allPoints = animationModel.getTransitionPoints();

            // A single image replaces the model's transition points with one fixed point.
            if (imageCount == 1) {
                allPoints = new ArrayList<>();
                allPoints.add(new MotionPoint(-5 * (int) Math.pow(10, 6), 0));
            }

            transition = new TransitionSet(
                    mainView,
                    frameCount,
                    allPoints,
                    aspectRatio);

            boolean motionEnabled = animationModel.motionEnabled;

            motion = new MotionController(
                    mainView,
                    motionEnabled,
                    aspectRatio);

        }

        // --- Cycle ---

        public void advance() {
            // The previous ticker is released before a new one is made, so only the newest half
            // reports updates through cycleListener.
            releaseTimer();

            float time = 0;
            int totalDuration = 0;

            // A frameIndex past the end of the lists gives a zero-length half instead of an
            // exception.
            if (forward) {
                time = frameIndex < points.size() ? points.get(frameIndex).x : 0;
                totalDuration = frameIndex < scaledPoints.size() ? scaledPoints.get(frameIndex).x : 0;
                prepareFrame(frameIndex);
            } else {
                time = frameIndex < points.size() ? points.get(frameIndex).y : 0;
                totalDuration = frameIndex < scaledPoints.size() ? scaledPoints.get(frameIndex).y : 0;
                // Backward halves don't call prepareFrame, so the effect and motion target chosen
                // at the start of the forward half carry through the transition.
                if (animationListener != null) {
                    // During a backward phase the photo selection follows the image being
                    // transitioned into.
                    int mapIndex = nextIndex(wrapIndex(frameIndex));
                    animationListener.onImageShown(mapIndex);
                }
            }

            timer = new FrameTicker(forVideo);
            timer.duration = time;
            timer.totalFrames = totalDuration;
            timer.paused = videoUpdatePaused;
            timer.held = videoUpdateHeld;
            timer.cycleListener = new FrameTicker.OnCycleListener() {
                @Override
                public void onUpdate(float progress) {
                    updateFrame(progress);
                }

                @Override
                public void onCycleEnd() {
                    // Every half end flips direction, and frameIndex moves on only after a
                    // backward half. With frameCount 4 in preview the order is 0 forward, 0
                    // backward, 1 forward, through 3 backward, then back to 0. In export the same
                    // point calls onFinished and stops.
                    forward = !forward;
                    if (forward) frameIndex++;
                    if (!forVideo) {
                        if (frameIndex >= frameCount) frameIndex = 0;
                    } else {
                        if (frameIndex >= frameCount) {
                            if (videoListener != null) videoListener.onFinished();
                            return;
                        }
                    }
                    advance();
                }
            };

            FrameTicker ticker = timer;
            // Export counts totalFrames on a fresh thread, after cancelling any thread still
            // attached. Preview runs a linear ValueAnimator (a null interpolator means linear)
            // from 0 to 1 over the half's length, so 0.85 s becomes 850 ms.
            if (ticker.forVideo) {
                FrameTicker.TickThread previous = ticker.tickThread;
                if (previous != null) {
                    previous.cancelled = true;
                    ticker.tickThread = null;
                }
                ticker.tickThread = ticker.new TickThread(ticker.totalFrames);
                FrameTicker.TickThread thread = ticker.tickThread;
                thread.currentFrame = 0;
                thread.done = false;
                thread.start();
            } else {
                ValueAnimator animator = ticker.animator;
                if (animator != null) {
                    animator.removeAllUpdateListeners();
                    ticker.animator.removeAllListeners();
                    ticker.animator.end();
                    ticker.animator = null;
                }
                ticker.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                ticker.animator.setDuration(Math.round(ticker.duration * 1000.0F));
                ticker.animator.setInterpolator(null);
                ticker.animator.addUpdateListener(new TickUpdateListener(ticker));
                ticker.animator.addListener(new TickEndListener(ticker));
                ticker.animator.start();
            }
        }


        public final int wrapIndex(int index) {
            // Only indexes at or past imageCount are mapped, and all of them to 0. It is not a
            // modulo: 5 with 3 images gives 0, not 2.
            return (index >= imageCount) ? 0 : index;
        }

        public final int nextIndex(int index) {
            // With a single image the next index is 0 again, so that image transitions into
            // itself.
            int n = index + 1;
            if (n >= imageCount) n = 0;
            return n;
        }

        public void resume() {
            // Called by pause() and reset(). It stops the ticker, redraws the current image's
            // first frame through seekTo(), and clears the flag so the next advance() can start.
            if (paused) {
                releaseTimer();
                seekTo(frameIndex);
                paused = false;
            }
        }


        public void seekTo(int index) {
            // Shows progress 0 of the chosen image's forward half. Indexes outside 0 to imageCount
            // - 1 are ignored, and this call starts no ticker itself.
            if (index >= 0 && index < imageCount) {
                frameIndex = index;
                forward = true;
                prepareFrame(frameIndex);
                updateFrame(0);
            }
        }

        public final void releaseTimer() {
            // Listeners are removed before end() so that ending the animator delivers no end
            // callback through TickEndListener. A frame thread is only flagged as cancelled and
            // then forgotten.
            FrameTicker ticker = timer;
            if (ticker != null) {
                ticker.cycleListener = null;
                ValueAnimator animator = ticker.animator;
                if (animator != null) {
                    animator.removeAllUpdateListeners();
                    ticker.animator.removeAllListeners();
                    ticker.animator.end();
                    ticker.animator = null;
                }
                FrameTicker.TickThread thread = ticker.tickThread;
                if (thread != null) {
                    thread.cancelled = true;
                    ticker.tickThread = null;
                }
                timer = null;
            }
        }

        // --- Frame ---

        public final void prepareFrame(int index) {

            // index is frameIndex, which can reach or pass imageCount when there are more phases
            // than images (four phases for one image, for example). The bitmap index is folded to
            // 0 in that case, while the phase lookup below still uses the raw index.
            int effectiveIndex = index >= imageCount ? 0 : index;

            Bitmap currentImage,
                    nextImage;
            currentImage = animatingBitmaps[effectiveIndex];
            nextImage = animatingBitmaps[nextIndex(effectiveIndex)];

            List<TransitionEffect> effects = transition.effects;
            // Effects are used in turn regardless of image: with three effects, successive phases
            // get 0, 1, 2, 0 and so on.
            if (effects != null && effects.size() > 0) {
                transition.currentEffect = transition.effects.get(transition.position);
                transition.position++;
                if (transition.position == transition.effects.size()) {
                    transition.position = 0;
                }
                transition.currentEffect.setImages(currentImage, nextImage, effectiveIndex);
                TransitionEffect effect = transition.currentEffect;
                // The effect's image view is removed and added again so it becomes the container's
                // last child and shows the current image above the others.
                effect.container.removeView(effect.imageView);
                effect.imageView.setImageBitmap(null);
                effect.imageView.setImageBitmap(currentImage);
                effect.container.addView(effect.imageView);
            }

            if (index < points.size()) {
                PointF config = points.get(index);
                MotionController motionController = motion;
                float duration = config.x + config.y;
                int frames = frameCount;
                if (motionController.enabled) {
                    // Motion starts from wherever the layer currently is, so consecutive phases
                    // chain without a jump.
                    motionController.startX = motionController.layer.getMotionX();
                    motionController.startY = motionController.layer.getMotionY();
                    motionController.startScaleX = motionController.layer.getMotionScaleX();
                    motionController.startScaleY = motionController.layer.getMotionScaleY();
                    // Pan and zoom grow with phase length. A 1.7 s phase gives zoom 0.0425 and
                    // target scale 1.0425. A horizontal pan then moves the center by 21.25 px on a
                    // 1000 px wide layer.
                    float zoom = duration * 0.025F;
                    float scale = 1.0F;
                    float zoomedScale = zoom + 1.0F;
                    MotionPoint center = new MotionPoint(motionController.width / 2.0F, motionController.height / 2.0F);
                    int position = index + 1;
                    // The last image, and every fourth one except the second to last, keep the plain centered view
                    if (position != frames && (position % 4 != 0 || position >= frames - 1)) {
                        // position % 8 picks the pan: 2 and 6 move the center left by half the
                        // zoom margin, 5 moves it right, 3 down and 7 up. Other values zoom in
                        // place.
                        switch (position % 8) {
                            case 2:
                                center = new MotionPoint(center.x - motionController.width * zoom / 2.0F, center.y);
                                break;
                            case 3:
                                center = new MotionPoint(center.x, motionController.height * zoom / 2.0F + center.y);
                                break;
                            case 5:
                                center = new MotionPoint(motionController.width * zoom / 2.0F + center.x, center.y);
                                break;
                            case 6:
                                center = new MotionPoint(center.x - motionController.width * zoom / 2.0F, center.y);
                                break;
                            case 7:
                                center = new MotionPoint(center.x, center.y - motionController.height * zoom / 2.0F);
                                break;
                            default:
                                break;
                        }
                        scale = zoomedScale;
                    }
                    motionController.target = new MotionKeyframe(center.x, center.y, scale, scale);
                }
                mainView.setPerformingMotionEnabled(true);
            }
        }

        public void updateFrame(float progress) {

            // Motion
            float motionProgress = progress / 2;

            mainView.setPerformingMotionEnabled(true);

            // Transition
            if (!forward) {
                motionProgress += 0.5f;
                TransitionEffect ef = transition.currentEffect;
                if (ef != null) {
                    // An effect with disablesMotion turns motion display off only during its
                    // backward half, because every update first turns it back on.
                    mainView.setPerformingMotionEnabled(!ef.disablesMotion);
                }
            }

            MotionController motionController = motion;
            if (motionController.enabled) {
                float eased = Interpolation.easeInOut(motionProgress > 1.0F ? 1.0F : motionProgress);
                // Target centers are turned into offsets from the layer's middle by subtracting
                // half the width and height, so a centered target ends at offset 0.
                float x = BottomSheetFactory.lerp(motionController.startX,
                        motionController.target.x - motionController.width / 2, eased);
                float y = BottomSheetFactory.lerp(motionController.startY,
                        motionController.target.y - motionController.height / 2, eased);
                float scaleX = BottomSheetFactory.lerp(motionController.startScaleX, motionController.target.scaleX, eased);
                float scaleY = BottomSheetFactory.lerp(motionController.startScaleY, motionController.target.scaleY, eased);
                motionController.layer.setMotionX(x);
                motionController.layer.setMotionY(y);
                motionController.layer.setMotionScaleX(scaleX);
                motionController.layer.setMotionScaleY(scaleY);
                motionController.layer.applyMotion();
            }

            if (!forward) {
                TransitionEffect ef = transition.currentEffect;
                if (ef != null) ef.setProgress(progress);
            }

            // Export moves the theme animation one frame per update through its segments. When
            // frameCounter passes segmentFrames the next length is loaded, and once segmentLengths
            // is used up the last length is reused. With segmentFrames 60, the 30th update of a
            // segment sets progress 0.5.
            if (animatedPreview.forVideo && animatedPreview.animationEnabled) {
                try {
                    if (animatedPreview.frameCounter > animatedPreview.segmentFrames) {
                        if (animatedPreview.segmentIndex < animatedPreview.segmentLengths.length) {
                            animatedPreview.segmentFrames = animatedPreview.segmentLengths[animatedPreview.segmentIndex];
                        }
                        animatedPreview.segmentIndex++;
                        animatedPreview.frameCounter = 1;
                    }
                    // A zero segment length skips drawing, which avoids dividing by zero.
                    if (animatedPreview.segmentFrames != 0) {
                        float segmentProgress = (float) animatedPreview.frameCounter / (float) animatedPreview.segmentFrames;
                        animatedPreview.drawable.setProgress(segmentProgress);
                        animatedPreview.imageView.setImageDrawable(animatedPreview.drawable);
                        animatedPreview.frameCounter++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Elapsed time is x + y summed over finished phases plus the part of the current half.
            // With four (0.85, 0.85) phases, frameIndex 2, backward, progress 0.5 gives 3.4 + 0.85
            // + 0.425 = 4.675 s, which reports about 0.69 when duration is 6.8.
            if (animationListener != null) {
                int iteration = frameIndex - 1;
                float accumulatedTime = 0;
                // The sum is skipped when points no longer matches frameCount, so progress then
                // counts only the current phase.
                if (points != null && points.size() == frameCount && iteration >= 0 && iteration < frameCount) {
                    for (int i = 0; i <= iteration; i++) {
                        if (i < points.size()) {
                            PointF pt = points.get(i);
                            accumulatedTime += (pt.x + pt.y);
                        }
                    }
                }

                if (frameIndex < points.size()) {
                    PointF pt = points.get(frameIndex);
                    float currentTime;
                    if (forward) {
                        currentTime = pt.x;
                    } else {
                        accumulatedTime += pt.x;
                        currentTime = pt.y;
                    }
                    float elapsed = currentTime * progress + accumulatedTime;
                    float percentage = elapsed / duration;
                    animationListener.onProgress(AnimationView.this, percentage);
                }
            }

            // Called after every update, in both directions, after the preview progress callback.
            if (videoListener != null) videoListener.onProgress();
        }

    }
}
