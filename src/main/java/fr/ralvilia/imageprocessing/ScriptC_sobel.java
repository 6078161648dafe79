package fr.ralvilia.imageprocessing;

import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Sobel kernel: the magnitude of the horizontal response (the input) and the vertical one
 * (`picture`), clamped at 255, as an opaque gray pixel.
 */
public class ScriptC_sobel extends ScriptC {
    private Allocation picture;

    public ScriptC_sobel(RenderScript rs) {
        super(rs);
    }

    public void set_picture(Allocation picture) {
        this.picture = picture;
    }

    public void forEach_sobel(Allocation ain, Allocation aout) {
        int[] horizontal = cells(ain), vertical = cells(picture), out = cells(aout);
        for (int i = 0; i < horizontal.length; i++) {
            int gray = (int) Math.min(255, Math.sqrt((double) horizontal[i] * horizontal[i] + (double) vertical[i] * vertical[i]));
            out[i] = Color.rgb(gray, gray, gray);
        }
    }
}
