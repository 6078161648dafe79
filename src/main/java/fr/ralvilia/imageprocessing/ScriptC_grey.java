package fr.ralvilia.imageprocessing;

import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Gray kernel: each pixel becomes the weighted average of its channels, as Image.toGray does.
 */
public class ScriptC_grey extends ScriptC {
    public ScriptC_grey(RenderScript rs) {
        super(rs);
    }

    /**
     * Luma weights 30, 59 and 11 percent, truncated; the other kernels read gray levels with it.
     */
    static int weightedAverage(int pixel) {
        return (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
    }

    public void forEach_weightedAverage(Allocation ain, Allocation aout) {
        int[] in = cells(ain), out = cells(aout);
        for (int i = 0; i < in.length; i++) {
            int gray = weightedAverage(in[i]);
            out[i] = Color.rgb(gray, gray, gray);
        }
    }
}
