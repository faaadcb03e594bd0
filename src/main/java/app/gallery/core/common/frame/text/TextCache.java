package app.gallery.core.common.frame.text;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Rendered texts of the frames, kept while a slideshow is being made; the photo picker empties it when it closes. */
public class TextCache {
    public static final Map<String, Bitmap> cache = new HashMap<>();
}
