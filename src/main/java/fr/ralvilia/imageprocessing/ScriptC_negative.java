/*
 * Inverts colours: forEach_root writes 255 minus each channel of every input pixel, so (235, 130,
 * 40) becomes (20, 125, 215).
 */
package fr.ralvilia.imageprocessing;

import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Negative kernel: each channel becomes 255 minus itself.
 */
public class ScriptC_negative extends ScriptC {
    public ScriptC_negative(RenderScript rs) {
        super(rs);
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        int[] in = cells(ain), out = cells(aout);
        // Color.rgb sets alpha to 255, so every output pixel is opaque.
        for (int i = 0; i < in.length; i++)
            out[i] = Color.rgb(255 - Color.red(in[i]), 255 - Color.green(in[i]), 255 - Color.blue(in[i]));
    }
}
