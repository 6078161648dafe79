/*
 * Recolours every pixel with one hue: set_randHue stores it, and forEach_colorize converts each
 * input pixel to HSV, swaps in that hue and writes the opaque result.
 */
package fr.ralvilia.imageprocessing;

import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Colorize kernel: each pixel takes the given hue and keeps its saturation and value.
 */
public class ScriptC_colorize extends ScriptC {
    private int randHue;

    public ScriptC_colorize(RenderScript rs) {
        super(rs);
    }

    public void set_randHue(int randHue) {
        this.randHue = randHue;
    }

    public void forEach_colorize(Allocation ain, Allocation aout) {
        int[] in = cells(ain), out = cells(aout);
        // One array serves every pixel, as colorToHSV overwrites all three entries each time.
        float[] hsv = new float[3];
        for (int i = 0; i < in.length; i++) {
            Color.colorToHSV(in[i], hsv);
            hsv[0] = randHue;
            out[i] = Color.HSVToColor(hsv);
        }
    }
}
