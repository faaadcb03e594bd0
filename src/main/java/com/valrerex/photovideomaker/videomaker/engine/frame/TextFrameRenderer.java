/*
 * Builds the frame overlay inside a given parent. It clears the parent, adds the frame bitmap
 * stretched to fill, then adds a bottom-aligned vertical column with one TextView per frame text.
 * Each text comes from frameSettings by index, else a saved location address, else the item's own
 * text. When textEditable is set, a tap on the column requests permission for each location text
 * and opens FrameTextDialog on the same items. An edit calls show again with the returned values.
 */
package com.valrerex.photovideomaker.videomaker.engine.frame;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.model.EffectItem;

import java.util.ArrayList;

import app.frame.text.EditItem;
import app.frame.text.FrameTextDialog;
import app.frame.text.LocationHelper;

/**
 * Lays the chosen frame (its PNG) over the slideshow, with the frame's texts at its foot. When
 * texts are editable a tap on them opens FrameTextDialog, whose values become frameSettings.
 */
public class TextFrameRenderer {
    /**
     * Called once per location text with request code 103 and that text's index, before the edit
     * dialog opens.
     */
    public interface FrameListener {
        void onPermissionNeeded(int requestCode, int index);
    }

    /**
     * textEditable must be set before show(), since the tap listener is only attached at the end
     * of show.
     */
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

    public void show(final ViewGroup parent, boolean showTextBorder, ArrayList<String> frameSettings) {
        this.showTextBorder = showTextBorder;
        this.frameSettings = frameSettings;
        // Clearing first makes show() repeatable, so each edit rebuilds the overlay rather than
        // stacking a second one. With no frame or no file path, the parent is left empty.
        parent.removeAllViews();
        if (frame == null || frame.filePath == null) return;
        ImageView frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameView.setImageBitmap(BitmapFactory.decodeFile(frame.filePath));
        parent.addView(frameView);
        if (frame.texts == null || frame.texts.isEmpty()) return;
        final ArrayList<EditItem> items = new ArrayList<>();
        final ArrayList<Integer> order = new ArrayList<>();
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < frame.texts.size(); i++) {
            // The chosen text is written back into the frame's own EditItem. For example, with one
            // saved setting and two texts, text 0 takes the saved value and text 1 takes its
            // location or default text.
            EditItem item = frame.texts.get(i);
            // A saved edit wins; else a location text shows the saved address of its type.
            item.text = frameSettings != null && i < frameSettings.size() ? frameSettings.get(i)
                    : item.isLocation ? LocationHelper.getSavedAddress(context, item.style) : item.text;
            items.add(item);
            order.add(i);
            TextView textView = new TextView(context);
            textView.setText(item.text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            // A translucent white fill marks each text's bounds when borders are requested.
            if (showTextBorder) textView.setBackgroundColor(0x40FFFFFF);
            textLayout.addView(textView);
        }
        parent.addView(textLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (!textEditable) return;
        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isLocation && frameListener != null) {
                        frameListener.onPermissionNeeded(103, i);
                    }
                }
                FrameTextDialog dialog = new FrameTextDialog(context);
                dialog.items = items;
                dialog.orderedIndexes = order;
                dialog.initialIndex = 0;
                dialog.listener = new FrameTextDialog.EditResultListener() {
                    @Override
                    public void onTextsEdited(ArrayList<String> values) {
                        // Re-entering show with the dialog's values rebuilds the views;
                        // textEditable and frameListener are kept, so the new column is tappable
                        // too.
                        show(parent, TextFrameRenderer.this.showTextBorder, values);
                    }
                };
                dialog.show();
            }
        });
    }
}
