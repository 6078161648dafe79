/*
 * Checks the Image filters and the gray and RGB histograms on small hand-built bitmaps under
 * Robolectric. Each RenderScript filter is run against its CPU counterpart on a fresh Image and
 * the pixels compared as int arrays; other tests pin exact outputs for dynamic extension,
 * equalisation and Sobel, the gray or colour decision, flat images, and a size where cumulative
 * counts times 255 leave int range. The helpers build ARGB_8888 bitmaps from pixel arrays, wrap
 * immutable copies in Image, and read results back row by row.
 */
package fr.ralvilia.imageprocessing.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap bitmap(int width, int height, int[] pixels) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** 6 x 5 pixels of assorted colours, ties between channels included. */
    private static Bitmap colours() {
        int[] pixels = new int[30];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = Color.rgb((i * 53) % 256, (i * 97) % 256, i % 3 == 0 ? (i * 53) % 256 : (i * 31) % 256);
        return bitmap(6, 5, pixels);
    }

    private static int[] levels(int... levels) {
        int[] pixels = new int[levels.length];
        for (int i = 0; i < levels.length; i++)
            pixels[i] = Color.rgb(levels[i], levels[i], levels[i]);
        return pixels;
    }

    private static Bitmap grays(int... levels) {
        return bitmap(levels.length, 1, levels(levels));
    }

    private static int[] pixels(Image.TupleImageColorType result) {
        Bitmap bmp = result.getBmp();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        // Stride equals width, so pixel (x, y) lands at index y * width + x.
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return pixels;
    }

    private static Image image(Bitmap bitmap) {
        // Immutable, as a decoded bitmap is: the RenderScript filters write into it all the same.
        return new Image(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Test
    public void renderScriptFiltersAgreeWithTheirCpuTwins() {
        Bitmap colours = colours();
        // Each side gets its own Image from the same source, so one filter's output never becomes
        // the other's input.
        assertArrayEquals(pixels(image(colours).toGray()), pixels(image(colours).toGray_rs(context)));
        assertArrayEquals(pixels(image(colours).sepia()), pixels(image(colours).sepia_rs(context)));
        assertArrayEquals(pixels(image(colours).negative()), pixels(image(colours).negative_rs(context)));
        for (Image.PrimaryColor color : Image.PrimaryColor.values())
            assertArrayEquals(color.name(), pixels(image(colours).isolateColor(color)), pixels(image(colours).isolateColor_rs(context, color)));
        // 300 lies beyond the 0..255 span, so both versions must handle an out-of-range shift
        // alike.
        for (int exposure : new int[]{20, -20, 300})
            assertArrayEquals(pixels(image(colours).changeBrightness(exposure)), pixels(image(colours).changeBrightness_rs(context, exposure)));
        // Repeated levels make the equalisation jump in steps of its cumulative counts.
        Bitmap gray = grays(10, 10, 40, 90, 90, 90, 200, 250);
        assertArrayEquals(pixels(image(gray).histogramEqualisation()), pixels(image(gray).histogramEqualisation_rs(context)));
    }

    @Test
    public void sobelFindsTheSameEdgesOnCpuAndRenderScript() {
        // A tall image with a vertical edge between columns 2 and 3.
        int[] pixels = new int[6 * 9];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = i % 6 < 3 ? Color.BLACK : Color.WHITE;
        Bitmap edge = bitmap(6, 9, pixels);
        int[] cpu = pixels(image(edge).sobel());
        assertArrayEquals(cpu, pixels(image(edge).sobel_rs(context)));
        // Rows 0 and 8 are left out; within rows 1 to 7, column 2 borders the edge and turns white
        // while column 1, inside the black area, stays black.
        for (int y = 1; y < 8; y++) {
            assertEquals(Color.WHITE, cpu[y * 6 + 2]);
            assertEquals(Color.BLACK, cpu[y * 6 + 1]);
        }
    }

    @Test
    public void colourTypeIsGrayOnlyWhenEveryPixelIsGray() {
        assertEquals(Image.ColorType.GS, image(grays(0, 128, 255)).getColorType());
        // One pixel off by a single blue step is enough to make the image RGB.
        assertEquals(Image.ColorType.RGB, new Image(bitmap(2, 1, new int[]{Color.GRAY, Color.rgb(128, 128, 129)})).getColorType());
        assertEquals(Image.ColorType.GS, image(colours()).toGray().getImage().getColorType());
    }

    @Test
    public void dynamicExtensionAndEqualisationStretchGrayLevels() {
        // 50..150 is stretched to 0..255: (100 - 50) * 255 / 100 = 127.5 comes out as 127.
        assertArrayEquals(levels(0, 127, 255), pixels(image(grays(50, 100, 150)).dynamicExtension()));
        // Cumulative counts 1, 3, 4 of 4 pixels give 63, 191 and 255.
        assertArrayEquals(levels(63, 191, 191, 255), pixels(image(grays(10, 20, 20, 30)).histogramEqualisation()));
        Bitmap colours = colours();
        Image.TupleImageColorType unchanged = image(colours).dynamicExtension();
        assertEquals(Image.ColorType.RGB, unchanged.getColorType());
        // Two negatives give the original pixels back, so dynamic extension must leave this colour
        // image untouched.
        assertArrayEquals(pixels(image(colours).negative().getImage().negative()), pixels(unchanged));
    }

    @Test
    public void flatImagesHaveNoRangeToStretchAndNoEdges() {
        // With min equal to max there is no range to stretch and every level stays 90.
        assertArrayEquals(levels(90, 90, 90), pixels(image(grays(90, 90, 90)).dynamicExtension()));
        // A flat image has no gradient anywhere, border pixels included.
        assertArrayEquals(levels(0, 0, 0, 0, 0, 0, 0, 0, 0), pixels(image(bitmap(3, 3, levels(90, 90, 90, 90, 90, 90, 90, 90, 90))).sobel()));
    }

    @Test
    public void equalisationOfAPhotoSizedImageKeepsTheTopLevelWhite() {
        // 8.4 million pixels: the highest cumulative count times 255 is past 2^31.
        int[] pixels = new int[4096 * 2057];
        // 4096 * 2057 = 8,425,472 pixels, and 8,425,472 * 255 = 2,148,495,360, above the int
        // maximum 2,147,483,647.
        Arrays.fill(pixels, pixels.length / 2, pixels.length, Color.WHITE);
        Arrays.fill(pixels, 0, pixels.length / 2, Color.BLACK);
        int[] gray = pixels(new Image(bitmap(4096, 2057, pixels)).histogramEqualisation());
        assertEquals(Color.WHITE, gray[gray.length - 1]);
        // One pixel a blue step off makes the image colour, so the same overflow is checked on the
        // RGB path; since the last pixel changed, the one before it is checked.
        pixels[pixels.length - 1] = Color.rgb(255, 255, 254);
        int[] colour = pixels(new Image(bitmap(4096, 2057, pixels)).histogramEqualisation());
        assertEquals(Color.WHITE, colour[colour.length - 2]);
    }

    @Test
    public void histogramsGiveDynamicRangesAndCumulativeCounts() {
        HistogramGS gray = new HistogramGS(grays(10, 20, 20, 30));
        assertArrayEquals(new int[]{10, 30}, gray.getDynamic());
        int[] cumulative = gray.getCumulativeHistogram();
        // Index 9 precedes the first level 10; the single pixel at 10 carries through to 19, and
        // the two at 20 raise the count to 3.
        assertEquals(0, cumulative[9]);
        assertEquals(1, cumulative[19]);
        assertEquals(3, cumulative[20]);
        assertEquals(4, cumulative[255]);

        HistogramRGB rgb = new HistogramRGB(bitmap(2, 1, new int[]{Color.rgb(5, 100, 0), Color.rgb(250, 100, 7)}));
        // One {min, max} pair per channel; green is 100 in both pixels, hence a count of 2.
        assertArrayEquals(new int[][]{{5, 250}, {100, 100}, {0, 7}}, rgb.getDynamic());
        assertEquals(2, rgb.getHistogram()[1][100]);
    }
}
