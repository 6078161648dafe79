/*
 * Base type for 256-level bitmap histograms; subclasses fill the bins, find their range and draw
 * them.
 */
package fr.ralvilia.imageprocessing.core;

import android.graphics.Bitmap;

public abstract class Histogram {
    final int SCALE = 256;

    Bitmap bmp;

    public abstract Bitmap draw();
    protected abstract void evaluate();
    protected abstract void evaluateDynamic();
}
