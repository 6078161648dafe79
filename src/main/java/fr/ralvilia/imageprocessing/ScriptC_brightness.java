/*
 * Brightens or darkens on the CPU: set_exposure stores a fraction that forEach_brightness turns
 * into one shift in channel units for every pixel.
 */
package fr.ralvilia.imageprocessing;

import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Brightness kernel: the exposure (channel units divided by 255) is added to each channel, clamped.
 */
public class ScriptC_brightness extends ScriptC {
    private float exposure;

    public ScriptC_brightness(RenderScript rs) {
        super(rs);
    }

    public void set_exposure(float exposure) {
        this.exposure = exposure;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    public void forEach_brightness(Allocation ain, Allocation aout) {
        int[] in = cells(ain), out = cells(aout);
        // Math.round gives the shift: exposure 0.2 gives 51, so a channel of 230 clamps from 281
        // to 255; Color.rgb then makes the pixel opaque.
        int delta = Math.round(exposure * 255);
        for (int i = 0; i < in.length; i++)
            out[i] = Color.rgb(clamp(Color.red(in[i]) + delta), clamp(Color.green(in[i]) + delta), clamp(Color.blue(in[i]) + delta));
    }
}
