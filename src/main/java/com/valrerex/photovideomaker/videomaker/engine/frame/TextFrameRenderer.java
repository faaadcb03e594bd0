package com.valrerex.photovideomaker.videomaker.engine.frame;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrerex.photovideomaker.videomaker.model.EffectItem;

import java.util.ArrayList;

/** Lays the chosen frame (its PNG) over the slideshow. */
public class TextFrameRenderer {
    public interface FrameListener {
        void onPermissionNeeded(int requestCode, int index);
    }

    public boolean textEditable, showTextBorder;
    public ArrayList<String> frameSettings;
    public FrameListener frameListener;
    public EffectItem frame;
    private final Context context;

    public TextFrameRenderer(Context context) {
        this.context = context;
    }

    public void setFrame(EffectItem frame) {
        this.frame = frame;
    }

    public void show(ViewGroup parent, boolean showTextBorder, ArrayList<String> frameSettings) {
        this.showTextBorder = showTextBorder;
        this.frameSettings = frameSettings;
        parent.removeAllViews();
        if (frame == null || frame.filePath == null) return;
        ImageView frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameView.setImageBitmap(BitmapFactory.decodeFile(frame.filePath));
        parent.addView(frameView);
    }
}
