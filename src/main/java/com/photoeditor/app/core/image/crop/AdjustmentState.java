/*
 * Holds one photo's crop as eight nullable values that move between three places: update copies
 * them from a finished CropFragment, addToLists writes them out as string pairs, and load reads
 * them back from the saved JSON. applyCrop then rebuilds the cropped, turned and mirrored bitmap
 * from the file. hasCrop, which needs all eight set, guards both writing and applying, so a partly
 * loaded state is not written or applied.
 */
package com.photoeditor.app.core.image.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.exifinterface.media.ExifInterface;

import com.photoeditor.app.core.EditorHelper;

import org.json.JSONObject;

import java.util.List;

/**
 * The crop settings of one photo: the user's rotation, the aspect choice, the crop rect as
 * fractions of the unflipped bitmap and the flips. Saved in info.txt under the Crop* keys and
 * re-applied to the original file.
 */
public class AdjustmentState {
    /**
     * This order is also the order of the values array in addToLists and of the indices in load;
     * changing one means changing all three.
     */
    public static final String[] KEYS = {"CropRotation", "CropAspect", "CropLeft", "CropTop", "CropRight", "CropBottom", "CropFlipH", "CropFlipV"};
    public Float rotation;
    public Integer aspectRatio;
    public Float cropLeft, cropTop, cropRight, cropBottom;
    public Boolean flipHorizontal, flipVertical;

    public void reset() {
        rotation = cropLeft = cropTop = cropRight = cropBottom = null;
        aspectRatio = null;
        flipHorizontal = flipVertical = null;
    }

    /** Reads the Crop* keys; a null object or a missing key leaves the state without a crop. */
    public void load(JSONObject json) {
        // Only the first key is checked here; a missing later key makes getString throw and lands
        // in the catch.
        if (json == null || !json.has(KEYS[0])) {
            return;
        }
        try {
            rotation = Float.parseFloat(json.getString(KEYS[0]));
            aspectRatio = Integer.parseInt(json.getString(KEYS[1]));
            cropLeft = Float.parseFloat(json.getString(KEYS[2]));
            cropTop = Float.parseFloat(json.getString(KEYS[3]));
            cropRight = Float.parseFloat(json.getString(KEYS[4]));
            cropBottom = Float.parseFloat(json.getString(KEYS[5]));
            // parseBoolean does not throw: any text other than "true", case ignored, reads as
            // false.
            flipHorizontal = Boolean.parseBoolean(json.getString(KEYS[6]));
            flipVertical = Boolean.parseBoolean(json.getString(KEYS[7]));
        } catch (Exception e) {
            // Clears the fields set before the failure, so hasCrop stays false instead of seeing a
            // half-read crop.
            reset();
        }
    }

    public boolean hasCrop() {
        return rotation != null && aspectRatio != null && cropLeft != null && cropTop != null && cropRight != null
                && cropBottom != null && flipHorizontal != null && flipVertical != null;
    }

    public void update(CropFragment fragment) {
        rotation = fragment.rotation;
        aspectRatio = fragment.aspectRatio;
        cropLeft = fragment.cropRect.left;
        cropTop = fragment.cropRect.top;
        cropRight = fragment.cropRect.right;
        cropBottom = fragment.cropRect.bottom;
        flipHorizontal = fragment.flipHorizontal;
        flipVertical = fragment.flipVertical;
    }

    public void addToLists(List<String> keys, List<String> values) {
        if (!hasCrop()) {
            return;
        }
        Object[] all = {rotation, aspectRatio, cropLeft, cropTop, cropRight, cropBottom, flipHorizontal, flipVertical};
        for (int i = 0; i < KEYS.length; i++) {
            keys.add(KEYS[i]);
            // String.valueOf gives text such as "90.0", "1" or "true", which load parses back with
            // parseFloat, parseInt and parseBoolean.
            values.add(String.valueOf(all[i]));
        }
    }

    /** Cuts the crop rect out of the file, turns and mirrors it as the crop view showed it, and scales it to width x height. */
    public Bitmap applyCrop(String path, int width, int height) {
        if (!hasCrop() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            // Using the larger output side as both limits lets decodeBitmap halve the photo only
            // while both of its sides stay at or above that side.
            int bound = Math.max(width, height);
            Bitmap source = EditorHelper.decodeBitmap(path, bound, bound);
            if (source == null) {
                return null;
            }
            float exifRotation = 0f;
            // The file's EXIF turn is added to the user's rotation; the mirrored orientations fall
            // to the default and add nothing, and ROTATE_270 as -90 is the same position.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: exifRotation = 90f; break;
                case ExifInterface.ORIENTATION_ROTATE_180: exifRotation = 180f; break;
                case ExifInterface.ORIENTATION_ROTATE_270: exifRotation = -90f; break;
                default: break;
            }
            int w = source.getWidth(), h = source.getHeight();
            // The fractions are scaled by the decoded size, so sampling does not shift the crop: a
            // left of 0.1 on a 1600-pixel-wide bitmap is column 160.
            Rect rect = new Rect(Math.round(cropLeft * w), Math.round(cropTop * h), Math.round(cropRight * w), Math.round(cropBottom * h));
            // Clips the rect to the bitmap, since rounding or out-of-range fractions can push it
            // past an edge.
            rect.intersect(0, 0, w, h);
            if (rect.isEmpty()) {
                return null;
            }
            Bitmap cut = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            RectF dst = new RectF(0, 0, width, height);
            Matrix turn = new Matrix();
            turn.setRotate(rotation + exifRotation, width / 2f, height / 2f);
            // For a quarter turn on a non-square output the mapped rect swaps its sides about the
            // centre: 1000x500 turned 90° gives left 250, top -250, right 750, bottom 750, which
            // the canvas rotation below turns back to fill the 1000x500 result.
            turn.mapRect(dst);
            canvas.rotate(rotation + exifRotation, width / 2f, height / 2f);
            // Mirroring about the output's centre keeps the picture in place; -1 on an axis flips
            // it across that axis.
            canvas.scale(flipHorizontal ? -1f : 1f, flipVertical ? -1f : 1f, width / 2f, height / 2f);
            canvas.drawBitmap(cut, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
            return result;
        } catch (Exception e) {
            // Any failure here, such as reading the EXIF data, gives null like the early returns.
            e.printStackTrace();
            return null;
        }
    }
}
