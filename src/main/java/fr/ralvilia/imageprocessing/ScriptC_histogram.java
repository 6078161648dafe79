package fr.ralvilia.imageprocessing;

import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Histogram equalisation on the luma: the first pass converts to YUV (Y, Cb, Cr in the red, green
 * and blue bytes) and counts Y, updateTable makes the cumulative table over `size` pixels, the
 * second pass maps Y through it and converts back to RGB.
 */
public class ScriptC_histogram extends ScriptC {
    private int size;
    private final long[] table = new long[256];

    public ScriptC_histogram(RenderScript rs) {
        super(rs);
    }

    public void set_size(int size) {
        this.size = size;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    public void forEach_convertRGBToYUV(Allocation ain, Allocation aout) {
        int[] in = cells(ain), out = cells(aout);
        for (int i = 0; i < in.length; i++) {
            int r = Color.red(in[i]), g = Color.green(in[i]), b = Color.blue(in[i]);
            int y = clamp(0.299 * r + 0.587 * g + 0.114 * b);
            int u = clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
            int v = clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
            table[y]++;
            out[i] = Color.argb(Color.alpha(in[i]), y, u, v);
        }
    }

    public void invoke_updateTable() {
        long cumulative = 0;
        for (int level = 0; level < table.length; level++) {
            cumulative += table[level];
            table[level] = cumulative * 255 / size;
        }
    }

    public void forEach_convertYUVToRGB(Allocation ain, Allocation aout) {
        int[] in = cells(ain), out = cells(aout);
        for (int i = 0; i < in.length; i++) {
            double y = table[Color.red(in[i])], u = Color.green(in[i]) - 128, v = Color.blue(in[i]) - 128;
            out[i] = Color.argb(Color.alpha(in[i]), clamp(y + 1.402 * v), clamp(y - 0.344136 * u - 0.714136 * v), clamp(y + 1.772 * u));
        }
    }
}
