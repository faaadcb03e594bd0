package com.valrerex.photovideomaker.videomaker.engine.preview;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.valrerex.photovideomaker.videomaker.model.ThemeItem;

import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

/**
 * The theme (particle) animation over the slideshow: a Lottie composition from the theme's zip.
 * The preview plays it in an AnimatedPreviewView; the export steps it frame by frame through
 * segmentLengths, one loop of the animation per segment.
 */
public class AnimatedPreview {
    public boolean forVideo, animationEnabled;
    public AnimatedPreviewView previewView;
    public ImageView imageView;
    public AnimatedDrawable drawable;
    public ViewGroup container;
    public LottieComposition composition;
    public String drawableSetting;
    public String tag = "AnimatedPreview";
    public int frameCounter, segmentFrames, segmentIndex;
    public int[] segmentLengths = new int[0];

    public AnimatedPreview(FrameLayout container) {
        this.container = container;
    }

    /** Type 0 (no theme) or a zip that can't be read leaves the animation off. */
    public void load(int type, ThemeItem background, int totalFrames, float fps) {
        animationEnabled = false;
        composition = null;
        frameCounter = 1;
        segmentFrames = 0;
        segmentIndex = 0;
        if (type == 0 || background == null || background.path == null) return;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(background.path))) {
            composition = LottieCompositionFactory.fromZipStreamSync(zip, background.path).getValue();
        } catch (Exception e) {
            Log.e(tag, "load: " + e);
        }
        if (composition == null) return;
        int loopFrames = Math.max(1, Math.round(composition.getDuration() / 1000f * fps));
        segmentLengths = new int[Math.max(1, (totalFrames + loopFrames - 1) / loopFrames)];
        java.util.Arrays.fill(segmentLengths, loopFrames);
        animationEnabled = true;
    }
}
