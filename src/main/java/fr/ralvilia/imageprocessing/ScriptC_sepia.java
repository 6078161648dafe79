/*
 * Tints each pixel sepia from its gray level, reading input and writing output cell by cell.
 */
package fr.ralvilia.imageprocessing;

import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Sepia kernel: the gray level plus a warm tone, clamped at 255, as Image.sepia does.
 */
public class ScriptC_sepia extends ScriptC {
    public ScriptC_sepia(RenderScript rs) {
        super(rs);
    }

    public void forEach_sepia(Allocation ain, Allocation aout) {
        int[] in = cells(ain), out = cells(aout);
        for (int i = 0; i < in.length; i++) {
            int gray = ScriptC_grey.weightedAverage(in[i]);
            // Each channel adds its own offset and stops at 255, so gray 151 gives (255, 216,
            // 171).
            out[i] = Color.rgb(Math.min(255, gray + 110), Math.min(255, gray + 65), Math.min(255, gray + 20));
        }
    }
}
