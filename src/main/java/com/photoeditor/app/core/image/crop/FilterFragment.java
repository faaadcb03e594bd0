/*
 * Runs the filter tool around values, a two-entry string array holding the chosen filter code and
 * the intensity as text. onViewCreated builds the slider and one thumbnail per code, then renders
 * the thumbnails on a background thread from a scaled-down copy of the source and hands each one
 * to its ImageView through post. Taps and slider moves write into values and call updatePreview,
 * and processBitmap runs the same static applyFilter on the full bitmap. values must be filled,
 * for example by resetValues, before the view is created, since the slider parses the intensity.
 */
package com.photoeditor.app.core.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.media.filter.FilterProcessor;

import com.photoeditor.app.core.EditorHelper;
import com.tools.android.media.util.BottomSheetFactory;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;

import image.crop.BaseEditFragment;

/**
 * The filter tool: a row of thumbnails, one per FilterProcessor code, and an intensity slider
 * that mixes the filtered photo over the unfiltered one.
 */
public class FilterFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {
    /** Filter codes shown in the row; 7 and 18 have no filter of their own in FilterProcessor and are left out. */
    public static final int[] FILTERS = new int[54];

    static {
        // Codes 0 to 55 are 56 values; skipping two leaves exactly the 54 slots of the array.
        for (int code = 0, i = 0; code <= 55; code++) {
            if (code != 7 && code != 18) {
                FILTERS[i++] = code;
            }
        }
    }

    public enum FilterKey { POSITION, INTENSITY }

    /**
     * Indexed by FilterKey ordinal: slot 0 is the filter code and slot 1 the intensity, both as
     * text.
     */
    public String[] values = new String[FilterKey.values().length];

    public FilterFragment() {
        this.editMode = EditPhotoActivity.EditTool.FILTER;
        this.hasPreview = true;
        this.canPreview = true;
    }

    public static void resetValues(String[] values) {
        values[FilterKey.POSITION.ordinal()] = "0";
        values[FilterKey.INTENSITY.ordinal()] = "1.0";
    }

    /** Returns the input itself for code 0; otherwise the filtered photo mixed over it at the intensity (0..1). */
    public static Bitmap applyFilter(Bitmap bitmap, Context context, String[] values) {
        int code = Integer.parseInt(values[FilterKey.POSITION.ordinal()]);
        if (code == 0) {
            return bitmap;
        }
        Bitmap filtered = new FilterProcessor(context).applyFilter(code, 0, bitmap);
        float intensity = Float.parseFloat(values[FilterKey.INTENSITY.ordinal()]);
        // At full intensity the filtered bitmap is returned as is, and a null filter result falls
        // back to the input.
        if (filtered == null || intensity >= 1f) {
            return filtered == null ? bitmap : filtered;
        }
        // blend draws the filtered image over a copy of the input at alpha round(255 × intensity):
        // 0.5 gives 128.
        Bitmap mixed = BottomSheetFactory.blend(bitmap, filtered, null, intensity);
        // The intermediate is recycled unless the processor handed back the input itself, which
        // the caller still holds.
        if (filtered != bitmap) filtered.recycle();
        return mixed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        SeekBar intensity = new SeekBar(getActivity());
        intensity.setMax(100);
        // The listener is set after this call, so the starting position triggers no preview
        // update.
        intensity.setProgress(Math.round(Float.parseFloat(values[FilterKey.INTENSITY.ordinal()]) * 100));
        intensity.setOnSeekBarChangeListener(this);
        column.addView(intensity);
        HorizontalScrollView scroller = new HorizontalScrollView(getActivity());
        LinearLayout row = new LinearLayout(getActivity());
        scroller.addView(row);
        column.addView(scroller);
        optionsHolder.addView(column);
        int size = AppUtils.dpToPx(64f, getActivity());
        ImageView[] thumbs = new ImageView[FILTERS.length];
        for (int i = 0; i < FILTERS.length; i++) {
            final String code = Integer.toString(FILTERS[i]);
            thumbs[i] = new ImageView(getActivity());
            thumbs[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbs[i].setPadding(4, 4, 4, 4);
            // Only the thumbnail whose code equals the saved position starts highlighted.
            thumbs[i].setBackgroundColor(code.equals(values[FilterKey.POSITION.ordinal()]) ? Color.WHITE : Color.TRANSPARENT);
            thumbs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ImageView thumb : thumbs) {
                        // The tapped thumbnail turns white and every other one is cleared, so one
                        // stays highlighted.
                        thumb.setBackgroundColor(thumb == v ? Color.WHITE : Color.TRANSPARENT);
                    }
                    values[FilterKey.POSITION.ordinal()] = code;
                    updatePreview();
                }
            });
            row.addView(thumbs[i], new ViewGroup.LayoutParams(size, size));
        }
        Bitmap source = sourceBitmap;
        Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One scaled copy, its longer side at most the thumbnail size, feeds every filter;
                // scaleDown returns the source itself when it already fits.
                Bitmap small = EditorHelper.scaleDown(source, size);
                // The intensity stays "1.0", so each thumbnail is the filter's direct output
                // without a blend; only the code slot changes on each pass.
                String[] thumbValues = {"0", "1.0"};
                for (int i = 0; i < FILTERS.length; i++) {
                    thumbValues[0] = Integer.toString(FILTERS[i]);
                    // For code 0 this is the scaled copy itself.
                    final Bitmap thumb = applyFilter(small, context, thumbValues);
                    final ImageView target = thumbs[i];
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            target.setImageBitmap(thumb);
                        }
                    });
                }
            }
        }).start();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Bitmap processBitmap(Bitmap bitmap) {
        return applyFilter(bitmap, this.activity, values);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Slider steps 0 to 100 become 0.0 to 1.0: step 37 stores "0.37".
        values[FilterKey.INTENSITY.ordinal()] = Float.toString(progress / 100f);
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
