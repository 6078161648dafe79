/*
 * Stand-in for the RenderScript support library: an allocation keeps its cells in a Java array,
 * row by row. A bitmap's pixels are held as packed ARGB ints.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    private final Type type;
    final int[] cells;

    private Allocation(Type type) {
        this.type = type;
        this.cells = new int[type.getX() * type.getY()];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Allocation allocation = new Allocation(new Type(width, height));
        bitmap.getPixels(allocation.cells, 0, width, 0, 0, width, height);
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createSized(RenderScript rs, Element element, int count) {
        return new Allocation(new Type(count, 1));
    }

    public Type getType() {
        return type;
    }

    /**
     * Writes the cells into the bitmap's own memory, as the runtime does, so an immutable bitmap
     * (a decoded one) receives them too.
     */
    public void copyTo(Bitmap bitmap) {
        int width = type.getX();
        int height = type.getY();
        Bitmap pixels = Bitmap.createBitmap(width, height, bitmap.getConfig());
        pixels.setPixels(cells, 0, width, 0, 0, width, height);
        ByteBuffer buffer = ByteBuffer.allocate(pixels.getByteCount());
        pixels.copyPixelsToBuffer(buffer);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        pixels.recycle();
    }

    public void copy1DRangeFrom(int offset, int count, int[] data) {
        System.arraycopy(data, 0, cells, offset, count);
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, int[] data) {
        for (int row = 0; row < h; row++)
            System.arraycopy(data, row * w, cells, (yoff + row) * type.getX() + xoff, w);
    }

    public void copy2DRangeTo(int xoff, int yoff, int w, int h, int[] data) {
        for (int row = 0; row < h; row++)
            System.arraycopy(cells, (yoff + row) * type.getX() + xoff, data, row * w, w);
    }

    public void destroy() {}
}
