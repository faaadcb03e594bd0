/*
 * Adds a blur-outside-a-shape tool to the photo editor. Its six string values, indexed by
 * Parameter ordinals, are the one state shared by the overlay setup, setParameter and the
 * preview's processBitmap. onViewCreated reads them to seed a FocusView and builds a row of three
 * type options. setParameter writes one slot, and applyParameters re-renders the preview through
 * the static applyFocus. The array starts as nulls, so resetValues or a setParameter for every
 * slot must run before the view is created or a bitmap is processed; otherwise parsing throws.
 */
package image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import app.ui.overlay.FocusView;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.TouchEffectListener;

/**
 * The focus tool: a FocusView over the preview chooses a circle or a band; everything outside it
 * is blurred. The values are the focus type, the shape's rect as fractions of the photo and its
 * rotation in degrees.
 */
public class FocusTracker extends BaseEditFragment implements FocusView.FocusListener {
    /**
     * Ordinals double as array indexes: TYPE 0, the rect 1 to 4, ROTATION 5. The code below reads
     * the rect at 1 to 4 by number, so reordering this enum breaks it.
     */
    public enum Parameter { TYPE, RECT_L, RECT_T, RECT_R, RECT_B, ROTATION }

    /**
     * Sized to the enum's six entries and holding nulls until filled.
     */
    public String[] values = new String[Parameter.values().length];
    public FocusView focusView;

    public FocusTracker() {
        this.editMode = EditPhotoActivity.EditTool.FOCUS;
        this.hasPreview = true;
        this.canPreview = true;
    }

    /**
     * Defaults are type "0", a centred rect from 0.25 to 0.75 of each side (half the width and
     * height) and no rotation. arraycopy copies values.length entries, so an array longer than six
     * throws IndexOutOfBoundsException.
     */
    public static void resetValues(String[] values) {
        String[] defaults = {"0", "0.25", "0.25", "0.75", "0.75", "0"};
        System.arraycopy(defaults, 0, values, 0, values.length);
    }

    /** Returns the input itself with no focus shape; otherwise a blurred copy with the shape's inside left sharp. */
    public static Bitmap applyFocus(Bitmap bitmap, Context context, String[] values) {
        int type = Integer.parseInt(values[Parameter.TYPE.ordinal()]);
        // No copy is made in this case, so the caller gets back the very bitmap it passed in.
        if (type == FocusView.FOCUS_NONE) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Blurring a quarter-size copy cuts the pixel work sixteenfold and widens the blur once
        // scaled back up. For example, 1000x750 becomes 250x187 by integer division; Math.max
        // keeps each side at least 1 for photos under 4 pixels.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / 4), Math.max(1, h / 4), true);
        RenderScript renderScript = ((ThisApplication) context.getApplicationContext()).getRenderScript();
        Allocation in = Allocation.createFromBitmap(renderScript, small);
        Allocation out = Allocation.createFromBitmap(renderScript, small);
        // ScriptIntrinsicBlur takes a radius greater than 0 and at most 25; 6 lies in that range.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setRadius(6f);
        blur.setInput(in);
        blur.forEach(out);
        // copy gives a mutable ARGB_8888 bitmap the size of small for out.copyTo to fill; both
        // allocations were made from small, so the sizes match.
        Bitmap blurredSmall = small.copy(Bitmap.Config.ARGB_8888, true);
        out.copyTo(blurredSmall);
        blur.destroy();
        renderScript.destroy();
        Bitmap result = Bitmap.createScaledBitmap(blurredSmall, w, h, true);
        // The values are fractions of the photo, so they are scaled to pixels. For example, the
        // defaults on 1000x750 give left 250, top 187.5, right 750, bottom 562.5.
        RectF rect = new RectF(Float.parseFloat(values[1]) * w, Float.parseFloat(values[2]) * h,
                Float.parseFloat(values[3]) * w, Float.parseFloat(values[4]) * h);
        Path shape = new Path();
        // Every type other than circle, band included, takes the rectangle; the rotation below
        // turns it into a tilted band.
        if (type == FocusView.FOCUS_CIRCLE) {
            shape.addOval(rect, Path.Direction.CW);
        } else {
            shape.addRect(rect, Path.Direction.CW);
        }
        Matrix turn = new Matrix();
        // The rotation is in degrees about the rect's own centre, so the shape turns in place
        // rather than about the photo's corner.
        turn.setRotate(Float.parseFloat(values[Parameter.ROTATION.ordinal()]), rect.centerX(), rect.centerY());
        shape.transform(turn);
        Canvas canvas = new Canvas(result);
        // With the clip set, drawing the original at 0,0 restores sharp pixels only inside the
        // shape; the upscaled blur stays everywhere else.
        canvas.clipPath(shape);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return result;
    }

    public void setParameter(Parameter parameter, String value) {
        values[parameter.ordinal()] = value;
    }

    public void applyParameters() {
        updatePreview();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (sourceBitmap != null) {
            // The preview takes the photo's ratio, so the overlay's fractions are fractions of the photo.
            ((ConstraintLayout.LayoutParams) previewHolder.getLayoutParams()).dimensionRatio = sourceBitmap.getWidth() + ":" + sourceBitmap.getHeight();
        }
        focusView = new FocusView(getActivity());
        // The overlay is seeded with the raw fractions, the same units applyFocus reads, not
        // pixels.
        RectF rect = new RectF(Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]), Float.parseFloat(values[4]));
        focusView.setDefaultNormalizedFocusRect(rect);
        focusView.setDefaultRotation(Float.parseFloat(values[Parameter.ROTATION.ordinal()]));
        focusView.setFocusType(Integer.parseInt(values[Parameter.TYPE.ordinal()]));
        focusView.setFocusListener(this);
        previewHolder.addView(focusView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout row = new LinearLayout(getActivity());
        // A label's index is the focus type handed to the overlay, so the order of these labels
        // has to match FocusView's type constants.
        String[] labels = {"None", "Circle", "Band"};
        for (int i = 0; i < labels.length; i++) {
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable i.
            final int type = i;
            TextView option = new TextView(getActivity());
            option.setText(labels[i]);
            option.setTextColor(Color.WHITE);
            option.setPadding(32, 24, 32, 24);
            option.setOnTouchListener(new TouchEffectListener());
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    focusView.setFocusType(type);
                }
            });
            row.addView(option);
        }
        optionsHolder.addView(row);
        // super runs only after the overlay and the option row have been added to their holders.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Bitmap processBitmap(Bitmap bitmap) {
        // applyFocus casts the context's application to ThisApplication to get its RenderScript,
        // so the fragment must run in that application.
        return applyFocus(bitmap, this.activity, values);
    }
}
