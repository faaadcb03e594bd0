package app.gallery.core.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.photoeditor.app.core.EditorHelper;

/** Decodes photos from files at a bounded size, turned upright by their EXIF orientation. */
public class ThumbnailLoader {
    public ThumbnailLoader(Activity activity) {
    }

    /** Decodes the file with the largest power-of-two sampling that keeps it at least maxWidth x maxHeight; null when it can't be read. */
    public Bitmap load(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = EditorHelper.decodeBitmap(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Scales so that the longer side is at most max, keeping the aspect; returns the same bitmap when it already fits. */
    public static Bitmap scaleDown(Bitmap bitmap, int max) {
        return EditorHelper.scaleDown(bitmap, max);
    }
}
