/*
 * Runs a square integer mask over the gray levels of a packed-pixel image. Every set_ and bind_
 * call must come before forEach_convolution, which reads width, height, filterSize and
 * filterOffset to walk each cell of a width-by-height grid. It writes signed integer sums, not
 * colours, into aout.
 */
package fr.ralvilia.imageprocessing;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Convolution kernel: each output cell is the sum of the filter over the gray levels of its
 * neighbours in `picture` (packed pixels), divided by `coefficient`; 0 where the filter would
 * leave the image.
 */
public class ScriptC_convolution extends ScriptC {
    private Allocation filter;
    private Allocation picture;
    private int filterSize;
    private int filterOffset;
    private int width;
    private int height;
    private int coefficient;

    public ScriptC_convolution(RenderScript rs) {
        super(rs);
    }

    public void bind_filter(Allocation filter) {
        this.filter = filter;
    }

    public void set_filterSize(int filterSize) {
        this.filterSize = filterSize;
    }

    public void set_filterOffset(int filterOffset) {
        this.filterOffset = filterOffset;
    }

    public void set_picture(Allocation picture) {
        this.picture = picture;
    }

    public void set_width(int width) {
        this.width = width;
    }

    public void set_height(int height) {
        this.height = height;
    }

    public void set_coefficient(int coefficient) {
        this.coefficient = coefficient;
    }

    public void forEach_convolution(Allocation ain, Allocation aout) {
        int[] mask = cells(filter), pixels = cells(picture), out = cells(aout);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sum = 0;
                // Cells closer than filterOffset to any border keep sum 0: with width 10 and
                // offset 1, only x from 1 to 8 is computed. When filterSize is 2 * filterOffset +
                // 1, every read then stays inside the picture.
                boolean inside = x >= filterOffset && y >= filterOffset && x < width - filterOffset && y < height - filterOffset;
                for (int row = 0; inside && row < filterSize; row++)
                    for (int col = 0; col < filterSize; col++)
                        sum += mask[row * filterSize + col]
                                * ScriptC_grey.weightedAverage(pixels[(y + row - filterOffset) * width + x + col - filterOffset]);
                // Integer division truncates toward zero, so -7 / 4 gives -1, and a coefficient of
                // 0 throws ArithmeticException.
                out[y * width + x] = sum / coefficient;
            }
        }
    }
}
