package fr.ralvilia.imageprocessing;

import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Isolate kernel: a pixel keeps its colour where the chosen channel (1 red, 2 green, 3 blue) is at
 * least as large as the two others, and turns gray elsewhere.
 */
public class ScriptC_isolate extends ScriptC {
    private int color;

    public ScriptC_isolate(RenderScript rs) {
        super(rs);
    }

    public void set_color(int color) {
        this.color = color;
    }

    public void forEach_isolate(Allocation ain, Allocation aout) {
        int[] in = cells(ain), out = cells(aout);
        for (int i = 0; i < in.length; i++) {
            int[] rgb = {Color.red(in[i]), Color.green(in[i]), Color.blue(in[i])};
            int kept = rgb[color - 1];
            if (kept >= rgb[0] && kept >= rgb[1] && kept >= rgb[2]) {
                out[i] = in[i];
            } else {
                int gray = ScriptC_grey.weightedAverage(in[i]);
                out[i] = Color.rgb(gray, gray, gray);
            }
        }
    }
}
