package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes the filter data images (LUTs, curves, blend layers) at their own pixel size. */
public class LutLoader {
    private final Context context;

    public LutLoader(Context context) {
        this.context = context;
    }

    public Bitmap loadBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
