/*
 * Lets the user tune seven image adjustments, one slider row each, and renders them with a
 * RenderScript kernel. onViewCreated builds the rows from AdjustmentType, and each slider reports
 * to onProgressChanged, which stores a value in adjustmentValues and calls updatePreview; the
 * background task then calls processBitmap and so applyAdjustments. The enum order ties these
 * together, because an ordinal is the slider's tag, the index into seekItemViews and the index
 * into the values array. Reset animates every slider back to its centre, and
 * ResetAnimationListener does the final cleanup.
 */
package image.crop;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import com.tools.android.media.util.BottomSheetFactory;
import com.valrerex.photovideomaker.videomaker.AppUtils;

import app.common.ImageAdjustScript;

import com.valrerex.photovideomaker.videomaker.CustomView.TwoThumbSeekBar;
import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;

public class AdjustmentFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Returns the input bitmap itself, not a copy, when every value equals its default, so callers
     * must not assume a new bitmap. Otherwise it runs the kernel into a new bitmap of the same
     * size and config. values is indexed by ordinal and must be no longer than the enum.
     */
    public static Bitmap applyAdjustments(Bitmap bitmap, Context context, float[] values) {
        boolean needsProcessing = false;
        for (int i = 0; i < values.length; i++) {
            // CONTRAST and SATURATION default to 1.0, so a 0.0 there counts as a change, while 0.0
            // for the other five types does not.
            if (values[i] != AdjustmentType.values()[i].defaultValue) {
                needsProcessing = true;
                break;
            }
        }
        if (!needsProcessing) {
            return bitmap;
        }
        float exposure = values[AdjustmentType.EXPOSURE.ordinal()];
        float brightness = values[AdjustmentType.BRIGHTNESS.ordinal()];
        float contrast = values[AdjustmentType.CONTRAST.ordinal()];
        float saturation = values[AdjustmentType.SATURATION.ordinal()];
        float warmth = values[AdjustmentType.TEMPERATURE.ordinal()];
        float highlights = values[AdjustmentType.HIGHLIGHTS.ordinal()];
        float shadows = values[AdjustmentType.SHADOWS.ordinal()];
        ThisApplication application = (ThisApplication) context.getApplicationContext();
        RenderScript renderScript = application.getRenderScript();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        ImageAdjustScript adjustScript = new ImageAdjustScript(renderScript);
        // The input allocation wraps the source and the output wraps the new bitmap. forEach_root
        // fills the output allocation, and copyTo moves the pixels into outputBitmap.
        Allocation inAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
        adjustScript.setExposure(exposure);
        adjustScript.setBrightness(brightness);
        adjustScript.setContrast(contrast);
        adjustScript.setSaturation(saturation);
        adjustScript.setTemperature(warmth);
        adjustScript.setHighlights(highlights);
        adjustScript.setShadows(shadows);
        adjustScript.forEach_root(inAllocation, outAllocation);
        outAllocation.copyTo(outputBitmap);
        adjustScript.destroy();
        inAllocation.destroy();
        outAllocation.destroy();
        renderScript.destroy();
        return outputBitmap;
    }
    public View[] seekItemViews;
    /**
     * A new array holds 0 in every slot, which is the default for five types but not for CONTRAST
     * or SATURATION. resetValues writes the real defaults.
     */
    public float[] adjustmentValues = new float[AdjustmentType.values().length];

    /**
     * hasPreview makes onCreateView build the preview views, and canPreview lets updatePreview
     * start work.
     */
    public AdjustmentFragment()
    {
        this.editMode = EditPhotoActivity.EditTool.ADJUSTMENT;
        this.hasPreview = true;
        this.canPreview = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The tag is the ordinal set in onViewCreated, so one number selects the enum entry, the
        // row and the value slot.
        int editType = (int) seekBar.getTag();
        AdjustmentType type = AdjustmentType.values()[editType];
        // The label uses a fixed -100..100 scale whatever the type's range. For example, with max
        // 1000000, progress 750000 shows 50 and the centre shows 0.
        int displayValue = Math.round(BottomSheetFactory.mapRange(seekBar.getProgress(), 0, seekBar.getMax(), -100, 100));
        ((TextView) seekItemViews[editType].findViewById(R.id.value_text)).setText(displayValue+"");
        float half = seekBar.getMax() / 2f;
        // Left half of the bar maps min..default, right half maps default..max
        float normalized = progress < half ? BottomSheetFactory.mapRange(progress, 0f, half, type.minValue, type.defaultValue) : BottomSheetFactory.mapRange(progress, half, seekBar.getMax(), type.defaultValue, type.maxValue);
        // applyAdjustments reads this slot by the same ordinal on the next preview run.
        adjustmentValues[type.ordinal()] = normalized;
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, the number fades in over the name, and onStopTrackingTouch reverses
        // this.
        int editType = (int) seekBar.getTag();
        View seekHolder = seekItemViews[editType];
        seekHolder.findViewById(R.id.value_text).animate().alpha(1f).start();
        seekHolder.findViewById(R.id.name_text).animate().alpha(0f).start();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int editType = (int) seekBar.getTag();
        View seekHolder = seekItemViews[editType];
        seekHolder.findViewById(R.id.value_text).animate().alpha(0f).start();
        seekHolder.findViewById(R.id.name_text).animate().alpha(1f).start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        topBar.actionText.setText("Reset");
        topBar.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input stays off until ResetAnimationListener turns it back on.
                AdjustmentFragment.this.activity.setInputEnabled(false);
                for (int i = 0; i < AdjustmentFragment.this.seekItemViews.length; i++) {
                    View seekItemView = AdjustmentFragment.this.seekItemViews[i];
                    SeekBar seekBar = seekItemView.findViewById(R.id.seek_bar);
                    // Each animated step sets the progress, so the values and the preview follow
                    // the sliders back to the centre.
                    ObjectAnimator animator = ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), seekBar.getMax() / 2);
                    animator.setDuration(250);
                    animator.start();
                    // All animators start in one loop with the same 250 ms, so only the last one
                    // carries the listener that writes exact defaults.
                    if (i == AdjustmentFragment.this.seekItemViews.length - 1) {
                        animator.addListener(new ResetAnimationListener(AdjustmentFragment.this));
                    }
                }
            }
        });
        ScrollView scrollView = new ScrollView(this.getActivity());
        // The height is fixed at 200 dp; the rows scroll inside it.
        this.optionsHolder.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(200.0f, this.getActivity())));
        LinearLayout layout = new LinearLayout(this.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.seekItemViews = new View[AdjustmentType.values().length];
        for (int i = 0; i < this.seekItemViews.length; ++i) {
            AdjustmentType type  = AdjustmentType.values()[i];
            this.seekItemViews[i] = this.getLayoutInflater().inflate(R.layout.photo_editing_adjustment_seek_item, null);
            layout.addView(this.seekItemViews[i]);
            ((TextView)this.seekItemViews[i].findViewById(R.id.name_text)).setText(type.label);
            TwoThumbSeekBar seekBar = this.seekItemViews[i].findViewById(R.id.seek_bar);
            // A large max gives near-continuous steps, and the centre, 500000, stands for the
            // default.
            seekBar.setMax(1000000);
            int half = seekBar.getMax() / 2;
            float value = this.adjustmentValues[type.ordinal()];
            // This is the inverse of onProgressChanged: a value below the default goes into
            // 0..half and any other value into half..max, so each row opens at its stored value.
            seekBar.setProgress(Math.round(value < type.defaultValue ? BottomSheetFactory.mapRange(value, type.minValue, type.defaultValue, 0, half) : BottomSheetFactory.mapRange(value, type.defaultValue, type.maxValue, half, seekBar.getMax())));
            seekBar.setTag(type.ordinal());
            seekBar.setProgressColor(this.getActivity().getResources().getColor(R.color.orange));
            seekBar.setOnSeekBarChangeListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Writes each type's default into the array. The caller still has to call updatePreview to
     * show the change.
     */
    public static void resetValues(float[] adjustmentValues) {
        for (int i = 0; i < adjustmentValues.length; ++i) {
            adjustmentValues[i] = AdjustmentType.values()[i].defaultValue;
        }
    }

    @Override
    public Bitmap processBitmap(Bitmap bitmap) {
        return applyAdjustments(bitmap, this.activity, adjustmentValues);
    }

    /**
     * Each constant holds a label plus min, default and max. Ranges are not centred on the
     * default: EXPOSURE spans -1.3 to 0.7 around 0, which is why the slider maps each half on its
     * own.
     */
    public enum AdjustmentType {
        EXPOSURE("Exposure", -1.3f, 0.0f, 0.7f),
        BRIGHTNESS("Brightness", -0.3f, 0.0f, 0.3f),
        CONTRAST("Contrast", 0.5f, 1.0f, 1.5f),
        SATURATION("Saturation", 0.0f, 1.0f, 2.0f),
        TEMPERATURE("Warmth", -0.2f, 0.0f, 0.2f),
        HIGHLIGHTS("Highlights", -1.0f, 0.0f, 1.0f),
        SHADOWS("Shadows", -1.0f, 0.0f, 1.0f);

         public final String label;
         public final float minValue;
         public final float defaultValue;
         public final float maxValue;

        AdjustmentType(String text, float min, float def, float max) {
            this.label = text;
            this.minValue = min;
            this.defaultValue = def;
            this.maxValue = max;
        }
    }
}
