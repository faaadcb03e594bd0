/* Stand-in for androidx.renderscript.Allocation: a pixel buffer in Java memory, one colour int
 * (Bitmap.getPixels layout, ARGB) per cell. */
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public final int width;
    public final int height;
    public int[] pixels;

    Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        allocation.copyFrom(bitmap);
        return allocation;
    }

    public void copyFrom(Bitmap bitmap) {
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void copyFrom(int[] data) {
        System.arraycopy(data, 0, pixels, 0, pixels.length);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void copyTo(int[] data) {
        System.arraycopy(pixels, 0, data, 0, pixels.length);
    }

    public int getBytesSize() {
        return pixels.length * 4;
    }

    /**
     * Does nothing here; the library's destroy releases the allocation's RenderScript memory.
     */
    public void destroy() {
    }
}
