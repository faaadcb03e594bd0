/*
 * Runs the crop tool and converts between the view's state and the saved fractions. onViewCreated
 * builds the CropImageView with the photo and its EXIF orientation, sets the aspect, and adds rows
 * of rotate, flip and aspect options. A saved crop arrives through restoreState before the view
 * exists, so it only sets fields and a pending flag; applyRestoredState later replays them on the
 * view. notifyDone reads the view back into the same fields as fractions of the image size, which
 * AdjustmentState.update copies.
 */
package com.photoeditor.app.core.image.crop;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.valrerex.photovideomaker.videomaker.TouchEffectListener;

import image.crop.BaseEditFragment;
import image.crop.CropImageView;

/**
 * The crop tool: a CropImageView over the photo with rotate, flip and aspect choices. Done
 * records the rotation, the crop rect (fractions of the photo), the flips and the result size.
 */
public class CropFragment extends BaseEditFragment {
    /** Aspect choices: 0 keeps the photo's own ratio. */
    public static final String[] ASPECT_LABELS = {"Original", "1:1", "4:5", "16:9"};
    /**
     * Each entry pairs with ASPECT_LABELS at the same index; setAspect reads the null entry as the
     * photo's own ratio.
     */
    public static final float[][] ASPECTS = {null, {1, 1}, {4, 5}, {16, 9}};

    public Bitmap cropBitmap;
    /**
     * An EXIF orientation value; setAspect uses it to tell whether the photo shows turned a
     * quarter.
     */
    public int orientation;
    public String imagePath;
    public int resultWidth;
    public int resultHeight;
    public CropImageView cropView;

    public float rotation;
    public int aspectRatio;
    /**
     * Fractions from 0 to 1 of the image's width and height; the default covers the whole image.
     */
    public RectF cropRect = new RectF(0, 0, 1, 1);
    public boolean flipHorizontal;
    public boolean flipVertical;
    /**
     * Set by restoreState and cleared at the start of applyRestoredState, so the replay runs once.
     */
    public boolean restorePending;

    public CropFragment() {
        this.editMode = EditPhotoActivity.EditTool.CROP;
    }

    public void restoreState(float rotation, int aspectRatio, float left, float top, float right, float bottom, boolean flipH, boolean flipV) {
        this.rotation = rotation;
        this.aspectRatio = aspectRatio;
        this.cropRect = new RectF(left, top, right, bottom);
        this.flipHorizontal = flipH;
        this.flipVertical = flipV;
        this.restorePending = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cropView = new CropImageView(getActivity());
        cropView.setBitmap(cropBitmap, orientation);
        // reset is false here because the view has no size yet; setAspect would skip resetImage
        // anyway while viewWidth is 0.
        setAspect(aspectRatio, false);
        previewHolder.addView(cropView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout options = new LinearLayout(getActivity());
        options.setOrientation(LinearLayout.VERTICAL);
        LinearLayout turns = new LinearLayout(getActivity());
        turns.setGravity(Gravity.CENTER);
        addOption(turns, "Rotate", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.rotateBy(90f);
            }
        });
        addOption(turns, "Flip H", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.toggleFlipHorizontal(true);
            }
        });
        addOption(turns, "Flip V", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.toggleFlipVertical(true);
            }
        });
        LinearLayout aspects = new LinearLayout(getActivity());
        aspects.setGravity(Gravity.CENTER);
        for (int i = 0; i < ASPECT_LABELS.length; i++) {
            final int index = i;
            addOption(aspects, ASPECT_LABELS[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAspect(index, true);
                }
            });
        }
        options.addView(turns);
        options.addView(aspects);
        optionsHolder.addView(options);
        if (restorePending) {
            // Posting runs the replay on a later pass of the UI loop, after the view has been
            // added to previewHolder above.
            cropView.post(new Runnable() {
                @Override
                public void run() {
                    applyRestoredState();
                }
            });
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void addOption(LinearLayout row, String label, View.OnClickListener listener) {
        TextView option = new TextView(getActivity());
        option.setText(label);
        option.setTextColor(Color.WHITE);
        option.setPadding(18, 24, 18, 24);
        option.setOnTouchListener(new TouchEffectListener());
        option.setOnClickListener(listener);
        row.addView(option);
    }

    public void setAspect(int index, boolean reset) {
        aspectRatio = index;
        float[] ratio = ASPECTS[index];
        if (ratio == null) {
            // EXIF orientations 5 to 8 (transpose, rotate 90, transverse, rotate 270) show the
            // photo turned a quarter, so the original ratio swaps sides: a 4000x3000 bitmap with
            // orientation 6 gets 3000:4000.
            boolean quarterTurn = orientation >= ExifInterface.ORIENTATION_TRANSPOSE && orientation <= ExifInterface.ORIENTATION_ROTATE_270;
            cropView.setCropRatio(quarterTurn ? cropBitmap.getHeight() : cropBitmap.getWidth(), quarterTurn ? cropBitmap.getWidth() : cropBitmap.getHeight());
        } else {
            cropView.setCropRatio(ratio[0], ratio[1]);
        }
        // Skipped before layout, while viewWidth is still 0.
        if (reset && cropView.viewWidth > 0) {
            cropView.resetImage();
        }
    }

    /** Puts the saved rotation, flips, zoom and position back once the view has its size. */
    public void applyRestoredState() {
        restorePending = false;
        // Passing true lets resetImage run first, so the saved flips, rotation, zoom and offset
        // are laid onto the view's reset state.
        setAspect(aspectRatio, true);
        if (flipHorizontal) {
            cropView.toggleFlipHorizontal(false);
        }
        if (flipVertical) {
            cropView.toggleFlipVertical(false);
        }
        cropView.setImageRotation(rotation);
        // The saved rect is in unflipped terms; under a horizontal flip its left edge in the view
        // mirrors its right one, so 0.1 to 0.4 gives a left of 0.6.
        float left = flipHorizontal ? 1 - cropRect.right : cropRect.left;
        float top = flipVertical ? 1 - cropRect.bottom : cropRect.top;
        // The zoom comes from the width alone: a rect 0.5 wide on a 2000-pixel image is 1000
        // pixels.
        float width = cropRect.width() * cropView.imageWidth;
        // A zero-width or inverted rect keeps the flips and rotation already applied but skips
        // zoom and position.
        if (width <= 0) {
            return;
        }
        RectF target = cropView.rotatedCropRect;
        float scale = target.width() / width;
        // Dividing by the current scale treats scaleAround as a relative factor and aims at an
        // absolute scale of target width over crop width: 800 over 1000 gives 0.8.
        cropView.scaleAround(scale / cropView.getImageScale(), cropView.pivotX, cropView.pivotY);
        // Reads the scale back so the offsets below use the value the view holds.
        scale = cropView.getImageScale();
        // Shifts the image so the crop's left and top edges, in scaled pixels from the image
        // origin, land on the target rect's edges.
        float dx = target.left - left * cropView.imageWidth * scale - cropView.getImageX();
        float dy = target.top - top * cropView.imageHeight * scale - cropView.getImageY();
        cropView.translateBy(dx, dy);
        cropView.applyImageMatrix();
    }

    @Override
    public void notifyDone() {
        Rect rect = cropView.getImageCropRect();
        float w = cropView.imageWidth, h = cropView.imageHeight;
        // Divides the pixel rect by the image size: 200 to 1200 across 2000 pixels gives 0.1 to
        // 0.6.
        cropRect = new RectF(rect.left / w, rect.top / h, rect.right / w, rect.bottom / h);
        rotation = cropView.getImageRotation();
        flipHorizontal = cropView.isHorizontalFlipToggled();
        flipVertical = cropView.isVerticalFlipToggled();
        // The result size is the crop rect's own size in image pixels.
        resultWidth = rect.width();
        resultHeight = rect.height();
        // The fields are set first so they are already in place when the base class handles
        // completion.
        super.notifyDone();
    }
}
