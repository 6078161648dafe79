/*
 * Wraps an Android Bitmap together with its size, a colour type (RGB, or GS when every pixel has R
 * == G == B) and a histogram that is built on first need and then kept for the object's lifetime.
 * Pure-Java filters read the pixels into a row-major int array, transform it, and build a new
 * ARGB_8888 bitmap, leaving the wrapped one untouched. The RenderScript variants (the _rs methods
 * and gaussianBlur) instead copy their output back into the wrapped bitmap itself. Every filter
 * returns a TupleImageColorType pairing a bitmap with the colour type it should be treated as, and
 * getImage turns that into a new Image so filters can be chained, as pencilFilter does.
 */
package fr.ralvilia.imageprocessing.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.Type;

import fr.ralvilia.imageprocessing.ScriptC_brightness;
import fr.ralvilia.imageprocessing.ScriptC_colorize;
import fr.ralvilia.imageprocessing.ScriptC_convolution;
import fr.ralvilia.imageprocessing.ScriptC_grey;
import fr.ralvilia.imageprocessing.ScriptC_histogram;
import fr.ralvilia.imageprocessing.ScriptC_isolate;
import fr.ralvilia.imageprocessing.ScriptC_negative;
import fr.ralvilia.imageprocessing.ScriptC_sepia;
import fr.ralvilia.imageprocessing.ScriptC_sobel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public class Image {
    /**
     * Number of levels in an 8-bit channel; sizes the lookup table and the per-channel histograms.
     */
    private final int SCALE = 256;
    private Bitmap bmp;
    private int width;
    private int height;
    /**
     * Pixel count, width * height; used as the length of every pixel array and as the divisor in
     * equalisation.
     */
    private int nb_pix;
    /**
     * Stays null until setHistogramIfNull runs, then is reused by every later call.
     */
    private Histogram histogram;
    private ColorType colorType;
    /**
     * The first index is the row offset and the second the column offset, because convolution
     * multiplies the first by width.
     */
    private int[][] horizontalGradient = {{-1, 0, 1}, {-2, 0, 2}, {-1, 0, 1}};
    private int[][] verticalGradient = {{-1, -2, -1}, {0, 0, 0}, {1, 2, 1}};
    /**
     * Four-neighbour Laplacian; its coefficients sum to zero, so a flat area gives 0.
     */
    private int[][] laplacienKernel = {{0, 1, 0}, {1, -4, 1}, {0, 1, 0}};

    /**
     * Detects the colour type by scanning the pixels.
     */
    public Image(Bitmap bmp) {
        this.bmp = bmp;
        this.width = bmp.getWidth();
        this.height = bmp.getHeight();
        this.nb_pix = height * width;
        histogram = null;
        determineColorType(bmp);
    }
    /**
     * Takes the colour type as given and skips the pixel scan, which is how results are rewrapped
     * cheaply.
     */
    public Image(Bitmap bmp, ColorType colorType) {
        this.bmp = bmp;
        this.width = bmp.getWidth();
        this.height = bmp.getHeight();
        this.nb_pix = height * width;
        this.histogram = null;
        this.colorType = colorType;
    }

    public Bitmap getBmp() {
        return this.bmp;
    }
    public ColorType getColorType() {
        return colorType;
    }
    /**
     * Builds the histogram on the first call; later calls draw from the same one.
     */
    public Bitmap getHistogramBmp() {
        setHistogramIfNull();
        return histogram.draw();
    }


    public String getFormatedInformation() {
        // Megapixels as pixel count over one million, e.g. 4000 x 3000 gives 12.0.
        float Mpx = (float) (nb_pix) / 1000000;
        String DimensionText =
                "Dimension : (" + width + ", " +
                        height + ") - (" + Mpx + " Mpx)";
        setHistogramIfNull();
        String DynamicText;
        // The cast matches the histogram subclass because setHistogramIfNull chooses it by the
        // same colorType test.
        if (colorType == ColorType.RGB) {
            int[][] dynamic = ((HistogramRGB) histogram).getDynamic();
            DynamicText =
                    "Dynamic (R, G, B) : [" +
                            dynamic[0][0] + ", " + dynamic[0][1] + "] - [" +
                            dynamic[1][0] + ", " + dynamic[1][1] + "] - [" +
                            dynamic[2][0] + ", " + dynamic[2][1] + "]";
        } else {
            int[] dynamic = ((HistogramGS) histogram).getDynamic();

            DynamicText = "Dynamic [min, max] = [" +
                    dynamic[0] + ", " + dynamic[1] + "]";
        }
        return DimensionText + "\n" + DynamicText;
    }
    private int[] getArrayPixels() {
        int[] array_pixels = new int[nb_pix];
        // Row-major with stride width, so pixel (x, y) lands at index y * width + x.
        bmp.getPixels(array_pixels, 0, width, 0, 0, width, height);
        return array_pixels;
    }
    private Bitmap getBmpFromArrayPixels(int[] array_pixels) {
        // A fresh mutable bitmap on each call, so the source bitmap is never written by the Java
        // filters.
        Bitmap return_bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return_bmp.setPixels(array_pixels, 0, width, 0, 0, width, height);
        return return_bmp;
    }
    private void setHistogramIfNull() {
        if (histogram == null)
            histogram = (colorType == ColorType.RGB) ? new HistogramRGB(bmp) : new HistogramGS(bmp);
    }
    /**
     * Returns at the first pixel whose channels differ; a bitmap with every pixel gray, or with no
     * pixels at all, ends as GS. Alpha is ignored.
     */
    private void determineColorType(Bitmap bmp) {
        int width = bmp.getWidth(),
                height = bmp.getHeight();
        int nb_pix = width * height;
        int[] array_pixels = new int[nb_pix];
        bmp.getPixels(array_pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < nb_pix; i++) {
            int pixel = array_pixels[i];
            int R = Color.red(pixel),
                    G = Color.green(pixel),
                    B = Color.blue(pixel);
            if (R != G || G != B) {
                colorType = ColorType.RGB;
                return;
            }
        }
        colorType = ColorType.GS;
    }
    /**
     * Integer luma with weights 30/59/11 summing to 100, so the result stays in 0..255. Example:
     * (200, 100, 50) gives (6000 + 5900 + 550) / 100 = 124.
     */
    private int weightedAverage(int R, int G, int B) {
        final int red_w = 30;
        final int green_w = 59;
        final int blue_w = 11;
        int denominator = 100;
        return (R * red_w + G * green_w + B * blue_w) / denominator;
    }

    public TupleImageColorType toGray() {
        int[] array_pixels = getArrayPixels();
        for (int i = 0; i < nb_pix; i++) {
            int gray = weightedAverage(Color.red(array_pixels[i]),
                    Color.green(array_pixels[i]),
                    Color.blue(array_pixels[i]));
            // Color.rgb sets alpha to 255, so any transparency in the source is dropped.
            array_pixels[i] = Color.rgb(gray, gray, gray);
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.GS);
    }
    /**
     * Writes the gray pixels into this Image's own bitmap and returns that same bitmap; this
     * object's colorType field is left as it was.
     */
    public TupleImageColorType toGray_rs(Context context) {
        RenderScript rs = RenderScript.create(context);
        // Create Input and Output allocations
        Allocation input = Allocation.createFromBitmap(rs, bmp);
        // Typed like the input, so it has the same size and element format.
        Allocation output = Allocation.createTyped(rs, input.getType());
        // Create the script
        ScriptC_grey grey = new ScriptC_grey(rs);
        // Launch the script
        grey.forEach_weightedAverage(input, output);
        // Copy back the result
        output.copyTo(bmp);
        // Clean up
        input.destroy();
        output.destroy();
        grey.destroy();
        rs.destroy();
        // The tuple shares bmp with this Image rather than holding a copy.
        return new TupleImageColorType(bmp, ColorType.GS);
    }

    /**
     * RGB for a colour image, GS for a gray one (R == G == B in every pixel).
     */
    public enum ColorType { RGB, GS }

    /**
     * The numeric value is what isolateColor_rs hands to the script; the Java path switches on the
     * constant itself.
     */
    public enum PrimaryColor { RED(1), GREEN(2), BLUE(3);
        private int value;
        PrimaryColor(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public TupleImageColorType sepia() {
        int[] array_pixels = getArrayPixels();
        // Added to the gray level and clamped. Example: gray 180 gives (290 -> 255, 245, 200);
        // gray 0 gives (110, 65, 20).
        final int SEPIA_R = 110, SEPIA_G = 65, SEPIA_B = 20;
        for (int i = 0; i < nb_pix; i++) {
            int gray = weightedAverage(Color.red(array_pixels[i]),
                    Color.green(array_pixels[i]),
                    Color.blue(array_pixels[i]));
            int R = gray + SEPIA_R,
                    G = gray + SEPIA_G,
                    B = gray + SEPIA_B;
            R = (R > 255) ? 255 : R;
            G = (G > 255) ? 255 : G;
            B = (B > 255) ? 255 : B;
            array_pixels[i] = Color.rgb(R, G, B);
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.RGB);
    }
    /**
     * Like the other RenderScript variants, overwrites this Image's bitmap with the result.
     */
    public TupleImageColorType sepia_rs(Context context) {
        RenderScript rs = RenderScript.create(context);
        // Create Input and Output allocations
        Allocation input = Allocation.createFromBitmap(rs, bmp);
        Allocation output = Allocation.createTyped(rs, input.getType());
        // Create the script
        ScriptC_sepia sepia = new ScriptC_sepia(rs);
        // Launch the script
        sepia.forEach_sepia(input, output);
        // Copy back the result
        output.copyTo(bmp);
        // Clean up
        input.destroy();
        output.destroy();
        sepia.destroy();
        rs.destroy();
        return new TupleImageColorType(bmp, ColorType.RGB);
    }
    /**
     * Keeps the current colour type because inverting R == G == B pixels keeps them gray.
     */
    public TupleImageColorType negative() {
        int[] array_pixels = getArrayPixels();
        for (int i = 0; i < nb_pix; i++) {
            int R = 255 - Color.red(array_pixels[i]),
                    G = 255 - Color.green(array_pixels[i]),
                    B = 255 - Color.blue(array_pixels[i]);
            array_pixels[i] = Color.rgb(R, G, B);
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, colorType);

    }
    public TupleImageColorType negative_rs(Context context) {
        // Create RenderScript
        RenderScript script = RenderScript.create(context);

        // Create Input and Output allocations
        Allocation input = Allocation.createFromBitmap(script, bmp);
        Allocation output = Allocation.createTyped(script, input.getType());

        // Create the script
        ScriptC_negative negative = new ScriptC_negative(script);

        // Launch the script
        negative.forEach_root(input, output);

        // Copy back the result
        output.copyTo(bmp);

        // Clean up
        input.destroy();
        output.destroy();
        negative.destroy();
        script.destroy();
        return new TupleImageColorType(bmp, colorType);
    }
    /**
     * A pixel keeps its colour only when the chosen channel is at least as large as both others;
     * ties keep colour. Example with RED: (200, 50, 50) is kept, (100, 150, 50) becomes (124, 124,
     * 124).
     */
    public TupleImageColorType isolateColor(PrimaryColor color) {
        int[] array_pixels = getArrayPixels();
        for (int i = 0; i < nb_pix; i++) {
            int R = Color.red(array_pixels[i]),
                    G = Color.green(array_pixels[i]),
                    B = Color.blue(array_pixels[i]);
            int gray = weightedAverage(R, G, B);
            int grayPixel = Color.rgb(gray, gray, gray);
            switch (color) {
                case RED:
                    if (R < B || R < G)
                        array_pixels[i] = grayPixel;
                    break;
                case GREEN:
                    if (G < B || G < R)
                        array_pixels[i] = grayPixel;
                    break;
                case BLUE:
                    if (B < R || B < G)
                        array_pixels[i] = grayPixel;
                    break;
            }
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.RGB);
    }
    public TupleImageColorType isolateColor_rs(Context context, PrimaryColor color) {
        // Create RenderScript
        RenderScript script = RenderScript.create(context);

        // Create Input and Output allocations
        Allocation input = Allocation.createFromBitmap(script, bmp);
        Allocation output = Allocation.createTyped(script, input.getType());

        // Create the script
        ScriptC_isolate isolate = new ScriptC_isolate(script);
        // Passes 1, 2 or 3 for RED, GREEN or BLUE.
        isolate.set_color(color.getValue());

        // Launch the script
        isolate.forEach_isolate(input, output);

        // Copy back the result
        output.copyTo(bmp);

        // Clean up
        input.destroy();
        output.destroy();
        isolate.destroy();
        script.destroy();
        return new TupleImageColorType(bmp, ColorType.RGB);
    }

    /**
     * Adds exposure to each channel and clamps to 0..255. Example: +40 on (230, 10, 0) gives (255,
     * 50, 40); -40 gives (190, 0, 0).
     */
    public TupleImageColorType changeBrightness(int exposure) {
        int[] array_pixels = getArrayPixels();
        for (int i = 0; i < nb_pix; i++) {
            int R = Color.red(array_pixels[i]) + exposure,
                    G = Color.green(array_pixels[i]) + exposure,
                    B = Color.blue(array_pixels[i]) + exposure;
            if (R > 255) R = 255;
            else if (R < 0) R = 0;
            if (G > 255) G = 255;
            else if (G < 0) G = 0;
            if (B > 255) B = 255;
            else if (B < 0) B = 0;
            array_pixels[i] = Color.rgb(R, G, B);
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, colorType);
    }
    public TupleImageColorType changeBrightness_rs(Context context, int exposure) {
        // Create RenderScript
        RenderScript script = RenderScript.create(context);

        // Create Input and Output allocations
        Allocation input = Allocation.createFromBitmap(script, bmp);
        Allocation output = Allocation.createTyped(script, input.getType());

        // Create float exposure
        float float_exposure = exposure / 255f;

        // Create the script
        ScriptC_brightness brightness = new ScriptC_brightness(script);
        brightness.set_exposure(float_exposure);

        // Launch the script
        brightness.forEach_brightness(input, output);

        // Copy back the result
        output.copyTo(bmp);

        // Clean up
        input.destroy();
        output.destroy();
        brightness.destroy();
        script.destroy();
        return new TupleImageColorType(bmp, colorType);
    }

    public TupleImageColorType randomColorize() {
        int[] array_pixels = getArrayPixels();
        // One hue in 0..359 for the whole image; only the hue is replaced, so saturation and value
        // are kept, and gray pixels, having zero saturation, stay gray.
        int random_hue = new Random().nextInt(360);
        // Reused for every pixel; RGBToHSV overwrites all three entries each time.
        float[] HSV = new float[3];
        for (int i = 0; i < nb_pix; i++) {
            int R = Color.red(array_pixels[i]),
                    G = Color.green(array_pixels[i]),
                    B = Color.blue(array_pixels[i]);
            Color.RGBToHSV(R, G, B, HSV);
            HSV[0] = random_hue;
            array_pixels[i] = Color.HSVToColor(HSV);
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.RGB);
    }
    public TupleImageColorType randomColorize_rs(Context context) {
        // The hue is drawn in Java and handed to the script as a global.
        int random_hue = new Random().nextInt(360);
        // Create RenderScript
        RenderScript script = RenderScript.create(context);

        // Create Input and Output allocations
        Allocation input = Allocation.createFromBitmap(script, bmp);
        Allocation output = Allocation.createTyped(script, input.getType());

        // Create the script
        ScriptC_colorize colorize = new ScriptC_colorize(script);
        colorize.set_randHue(random_hue);

        // Launch the script
        colorize.forEach_colorize(input, output);

        // Copy back the result
        output.copyTo(bmp);
        input.destroy();
        output.destroy();
        colorize.destroy();
        script.destroy();
        return new TupleImageColorType(bmp, ColorType.RGB);
    }

    public TupleImageColorType dynamicExtension() {
        return (colorType == ColorType.RGB) ? dynamicExtension_rgb() : dynamicExtension_gs();
    }
    /**
     * Only reached for GS images, where the low byte (blue) equals the gray level.
     */
    private TupleImageColorType dynamicExtension_gs() {
        setHistogramIfNull();
        int[] array_pixels = getArrayPixels();
        // dynamic holds [min, max] of the gray levels present. Stretches that range linearly onto
        // 0..255. A single level has no range to stretch and is kept.
        int[] dynamic = ((HistogramGS) histogram).getDynamic();
        int[] LUT = new int[SCALE];
        for (int gs = 0; gs < SCALE; gs++)
            LUT[gs] = (dynamic[1] == dynamic[0]) ? gs : (gs - dynamic[0]) * 255 / (dynamic[1] - dynamic[0]);
        for (int i = 0; i < nb_pix; i++) {
            int pix = array_pixels[i] & 0xFF;
            array_pixels[i] = Color.rgb(LUT[pix], LUT[pix], LUT[pix]);
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.GS);
    }
    private TupleImageColorType dynamicExtension_rgb() {
        return new TupleImageColorType(bmp, ColorType.RGB);
    }

    public TupleImageColorType histogramEqualisation() {
        return (colorType == ColorType.RGB) ? histogramEqualisation_rgb() : histogramEqualisation_gs();
    }
    private TupleImageColorType histogramEqualisation_gs() {
        setHistogramIfNull();
        int[] array_pixels = getArrayPixels();
        int[] cumulativeHist = ((HistogramGS) histogram).getCumulativeHistogram();
        for (int i = 0; i < nb_pix; i++) {
            int gs = array_pixels[i] & 0xFF;
            // The cumulative count of the highest present level equals nb_pix, so it maps to 255.
            // Example: 100 pixels, cumulative 50 -> 127. The product is taken in long, as it passes
            // 2^31 once nb_pix is over 8421504.
            int value = (int) ((long) cumulativeHist[gs] * 255 / nb_pix);
            array_pixels[i] = Color.rgb(value, value, value);
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.GS);
    }
    /**
     * Equalises each channel on its own: one pass counts levels, one builds prefix sums, one
     * remaps. Since channels move independently, hues can shift.
     */
    private TupleImageColorType histogramEqualisation_rgb() {
        int[] array_pixels = getArrayPixels();
        int[] redHistogram = new int[SCALE],
                cumulativeHistRed = new int[SCALE],
                greenHistogram = new int[SCALE],
                cumulativeHistGreen = new int[SCALE],
                blueHistogram = new int[SCALE],
                cumulativeHistBlue = new int[SCALE];
        int cumulativeR = 0,
                cumulativeB = 0,
                cumulativeG = 0;

        for (int i = 0; i < nb_pix; i++) {
            int R = Color.red(array_pixels[i]);
            redHistogram[R] ++;
            int G = Color.green(array_pixels[i]);
            greenHistogram[G] ++;
            int B = Color.blue(array_pixels[i]);
            blueHistogram[B] ++;
        }
        // Running prefix sums; the last entry of each equals nb_pix.
        for (int i = 0; i < SCALE; i++) {

            cumulativeHistRed[i] = redHistogram[i] + cumulativeR;
            cumulativeR = cumulativeHistRed[i];

            cumulativeHistGreen[i] = greenHistogram[i] + cumulativeG;
            cumulativeG = cumulativeHistGreen[i];

            cumulativeHistBlue[i] = blueHistogram[i] + cumulativeB;
            cumulativeB = cumulativeHistBlue[i];
        }

        for (int i = 0; i < nb_pix; i++) {
            int R = Color.red(array_pixels[i]),
                    G = Color.green(array_pixels[i]),
                    B = Color.blue(array_pixels[i]);

            // Same long product as the gray path. Example: 1000 pixels, cumulative red 400 gives
            // 102.
            int R1 = (int) ((long) cumulativeHistRed[R] * 255/ nb_pix),
                    G1 = (int) ((long) cumulativeHistGreen[G] * 255/ nb_pix),
                    B1 = (int) ((long) cumulativeHistBlue[B] * 255/ nb_pix);

            array_pixels[i] = Color.rgb(R1,G1,B1);

        }

        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.RGB);
    }
    /**
     * The order matters: the first kernel runs over every pixel, then updateTable is invoked, then
     * the second kernel reads output and writes back into input, which is what gets copied into
     * bmp. The pixel count is set first for the script to use.
     */
    public TupleImageColorType histogramEqualisation_rs(Context context) {
        RenderScript script = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(script, bmp);
        Allocation output = Allocation.createTyped(script, input.getType());
        ScriptC_histogram histo = new ScriptC_histogram(script);
        histo.set_size(nb_pix);
        histo.forEach_convertRGBToYUV(input, output);
        histo.invoke_updateTable();
        histo.forEach_convertYUVToRGB(output, input);
        input.copyTo(bmp);
        input.destroy();
        output.destroy();
        histo.destroy();
        script.destroy();
        return new TupleImageColorType(bmp, colorType);
    }

    /**
     * Works on one value per pixel in a flat row-major array and returns a new array of unclamped,
     * possibly negative sums. kernelLength is the radius, 1 for the 3x3 kernels used here. Pixels
     * left out by the loop stay 0, including index 0, the whole first and last rows and both edge
     * columns.
     */
    private int[] convolution(int[] array_pixels, int[][] kernel) {
        int kernelLength = kernel.length / 2;
        int[] channel = new int[this.nb_pix];
        // Starting at width + 1 and stopping width + 1 before the end skips the first and last
        // rows.
        for (int i = width + 1; i < this.nb_pix - this.width - 1; i++) {
            // The first and last columns are skipped too, as their neighbours would wrap around.
            int column = i % this.width;
            if (column == 0 ||
                    column == this.width - 1) continue;
            int sum = 0;
            for (int x = -kernelLength; x <= kernelLength; x++) {
                for (int y = -kernelLength; y <= kernelLength; y++) {
                    int kernel_value = kernel[x + kernelLength][y + kernelLength];
                    // x moves by whole rows (times width) and y by columns.
                    int pixel_value = array_pixels[i + y + this.width * x];
                    sum += kernel_value * pixel_value;
                }
            }
            channel[i] = sum;
        }
        return channel;
    }
    /**
     * The mask is a flattened square; side is sqrt(length) and offset (side - 1) / 2, so 9 entries
     * give 3 and 1. Raw ARGB ints are uploaded into a U32 allocation, and the returned array is
     * the pixel array overwritten with the script's output.
     */
    private int[] convolution_rs(Context context, int[] mask) {
        int[] array_pixels = getArrayPixels();
        RenderScript script = RenderScript.create(context);
        Type.Builder typeBuilder = new Type.Builder(script, Element.U32(script));
        typeBuilder.setX(width);
        typeBuilder.setY(height);
        Allocation input = Allocation.createTyped(script, typeBuilder.create());
        Allocation output = Allocation.createTyped(script, typeBuilder.create());
        Allocation picture = Allocation.createSized(script, Element.U32(script), mask.length);
        ScriptC_convolution convolution = new ScriptC_convolution(script);
        picture.copy1DRangeFrom(0, mask.length, mask);
        convolution.bind_filter(picture);
        convolution.set_filterSize((int) Math.sqrt(mask.length));
        convolution.set_filterOffset((((int) Math.sqrt(mask.length) - 1) / 2));
        // The input is also bound as a global so the kernel can read neighbours, not only the
        // current element.
        convolution.set_picture(input);
        convolution.set_width(width);
        convolution.set_height(height);
        convolution.set_coefficient(1);
        input.copy2DRangeFrom(0, 0, width, height, array_pixels);
        convolution.forEach_convolution(input, output);
        output.copy2DRangeTo(0, 0, width, height, array_pixels);
        input.destroy();
        output.destroy();
        picture.destroy();
        convolution.destroy();
        script.destroy();
        return array_pixels;
    }

    /**
     * Edge magnitude sqrt(gx^2 + gy^2) on the gray levels. Example: gx 300, gy 400 gives 500.
     * Because convolution never writes index 0, gradient[0] is 0 and magnitudes are never
     * negative, so Min ends at 0 for any non-empty image.
     */
    public TupleImageColorType sobel() {
        int[] array_pixels = getArrayPixels();
        int[] grayPixels = new int[this.nb_pix],
                gradient = new int[this.nb_pix];
        for (int i = 0; i < this.nb_pix; i++)
            grayPixels[i] = weightedAverage(Color.red(array_pixels[i]),
                    Color.green(array_pixels[i]),
                    Color.blue(array_pixels[i]));
        int[] gHorizontal = convolution(grayPixels, horizontalGradient);
        int[] gVertical = convolution(grayPixels, verticalGradient);
        // Gray levels at most 255 keep each gradient within ±1020, so the squares stay far below
        // int overflow.
        int Min = (int) Math.sqrt(gHorizontal[0] * gHorizontal[0] + gVertical[0] * gVertical[0]),
                Max = Min;
        gradient[0] = Min;

        for (int i = 0; i < this.nb_pix; i++) {
            gradient[i] = (int) Math.sqrt(gHorizontal[i] * gHorizontal[i] + gVertical[i] * gVertical[i]);
            if (gradient[i] < Min)
                Min = gradient[i];
            if (gradient[i] > Max)
                Max = gradient[i];
        }
        for (int i = 0; i < this.nb_pix; i++) {
            // Normalised to 0..255, then thresholded, so the output holds only black or white.
            // Example: Min 0, Max 1020, gradient 510 -> 127 -> black. With no gradient anywhere
            // (Max equal to Min) every pixel is black.
            int gray = (Max == Min) ? 0 : (gradient[i] - Min) * 255 / (Max - Min);
            // Pixels at or above half the normalised range become white.
            gray = (gray < 128) ? 0 : 255;
            array_pixels[i] = Color.rgb(gray, gray, gray);
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.GS);
    }
    /**
     * Each convolution_rs call creates and destroys its own RenderScript context before this third
     * one is made. The array read at the start only serves as the destination buffer and is fully
     * overwritten.
     */
    public TupleImageColorType sobel_rs(Context context) {
        int[] array_pixels = getArrayPixels();
        int[] horizontal = convolution_rs(context, new int[]{   -1, 0, 1,
                                                                -2, 0, 2,
                                                                -1, 0, 1});
        int[] vertical = convolution_rs(context, new int[]{ -1, -2, -1,
                                                            0, 0, 0,
                                                            1, 2, 1});
        RenderScript script = RenderScript.create(context);
        Type.Builder typeBuilder = new Type.Builder(script, Element.U32(script));
        typeBuilder.setX(width);
        typeBuilder.setY(height);
        Allocation input = Allocation.createTyped(script, typeBuilder.create());
        Allocation output = Allocation.createTyped(script, typeBuilder.create());
        Allocation picture = Allocation.createTyped(script, typeBuilder.create());
        ScriptC_sobel sobel = new ScriptC_sobel(script);
        // The horizontal result is the forEach input and the vertical one is bound as a global, so
        // the kernel sees both values for each pixel.
        input.copy2DRangeFrom(0, 0, width, height, horizontal);
        picture.copy2DRangeFrom(0, 0, width, height, vertical);
        sobel.set_picture(picture);
        sobel.forEach_sobel(input, output);
        output.copy2DRangeTo(0, 0, width, height, array_pixels);
        input.destroy();
        output.destroy();
        picture.destroy();
        sobel.destroy();
        script.destroy();
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.GS);
    }

    public TupleImageColorType gaussianBlur(Context context) {
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation input = Allocation.createFromBitmap(rs, bmp);
        Allocation output = Allocation.createFromBitmap(rs, bmp);
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        intrinsic.setRadius(25f);
        intrinsic.setInput(input);
        intrinsic.forEach(output);
        // Blurs this Image's own bitmap in place; the returned tuple wraps it.
        output.copyTo(bmp);
        input.destroy();
        output.destroy();
        intrinsic.destroy();
        rs.destroy();
        return new TupleImageColorType(bmp, colorType);
    }

    /**
     * Negative Laplacian responses become black, zero or positive ones white. Example: centre 100
     * with four neighbours at 90 gives 360 - 400 = -40, so black. Border pixels, left at 0 by
     * convolution, come out white.
     */
    public TupleImageColorType laplacien() {
        int[] array_pixels = getArrayPixels();
        int[] grayPixels = new int[nb_pix];
        for (int i = 0; i < nb_pix; i++)
            grayPixels[i] = weightedAverage(Color.red(array_pixels[i]),
                    Color.green(array_pixels[i]),
                    Color.blue(array_pixels[i]));
        int[] edges = convolution(grayPixels, laplacienKernel);
        for (int i = 0; i < nb_pix; i++) {
            edges[i] = edges[i] < 0 ? 0 : 255;
            array_pixels[i] = Color.rgb(edges[i], edges[i], edges[i]);
        }
        Bitmap result = getBmpFromArrayPixels(array_pixels);
        return new TupleImageColorType(result, ColorType.GS);
    }

    public TupleImageColorType pencilFilter(Context context) {
        // sobel_rs returns a new bitmap, and the next two steps overwrite that intermediate bitmap
        // in place, so this Image's own bitmap is not changed.
        TupleImageColorType intermediateResult = sobel_rs(context);
        // Rewrapped with the known colour type so no pixel scan runs between steps.
        Image intermediateImage = new Image(intermediateResult.bmp, intermediateResult.colorType);
        intermediateResult = intermediateImage.negative_rs(context);
        intermediateImage = new Image(intermediateResult.bmp, intermediateResult.colorType);
        return intermediateImage.changeBrightness_rs(context,25);
    }

    public TupleImageColorType impressionismFilter(Context context) {
        // Deal with quantization colors
        Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
        try (ByteArrayOutputStream BA_OS = new ByteArrayOutputStream()) {
            // Compress image to lower quality scale 1 - 100
            copy.compress(Bitmap.CompressFormat.JPEG, 1, BA_OS);
            byte[] byte_array = BA_OS.toByteArray();
            // Decoding the heavily compressed JPEG yields coarse, blocky colour areas at the same
            // size, which are drawn over the whole copy.
            Bitmap quantizedBmp = BitmapFactory.decodeByteArray(byte_array, 0, byte_array.length);
            Bitmap pencilBmp = pencilFilter(context).getBmp();
            int[] array_pixels = new int[nb_pix];
            pencilBmp.getPixels(array_pixels, 0, width, 0, 0, width, height);

            // Dark strokes become opaque black, light areas become transparent
            for (int i = 0; i < nb_pix; i++) {
                // The pencil result is gray, so the low byte is its level. Example: 230 becomes
                // transparent, 200 becomes an opaque black stroke.
                int gs = array_pixels[i] & 0xFF;
                int alpha = gs > 225 ? 0 : 255;
                array_pixels[i] = Color.argb(alpha, 0, 0, 0);
            }
            Bitmap pencilWithAlphaBmp = getBmpFromArrayPixels(array_pixels);
            Canvas canvas = new Canvas(copy);
            canvas.drawBitmap(quantizedBmp, 0, 0, null);
            // Drawn last so the strokes sit above the quantized colours.
            canvas.drawBitmap(pencilWithAlphaBmp, 0, 0, null);
            return new TupleImageColorType(copy, colorType);
        } catch (IOException e) {
            e.printStackTrace();
            // The caller gets null when closing the stream throws.
            return null;
        }
    }

    /**
     * A non-static inner class, so each tuple also keeps a reference to the Image that made it;
     * the private constructor means only Image creates them.
     */
    public class TupleImageColorType {
        private Bitmap bmp;
        private ColorType colorType;
        private TupleImageColorType(Bitmap bmp, ColorType colorType) {
            this.bmp = bmp;
            this.colorType = colorType;
        }

        public Bitmap getBmp() {
            return bmp;
        }
        public ColorType getColorType() {
            return colorType;
        }
        public Image getImage() {
            // Skips the pixel scan by passing the stored type, and shares the same bitmap.
            return new Image(bmp, colorType);
        }

    }
}
