package fr.ralvilia.imageprocessing.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

public class HistogramRGB extends Histogram {
    private final int COLOR_COMPONENTS = 3;
    private final int COL_R = 0;
    private final int COL_G = 1;
    private final int COL_B = 2;

    private int[][] histogram;
    private int[][] dynamic;

    public HistogramRGB(Bitmap bmp){
        this.bmp = bmp;
        evaluate();
        evaluateDynamic();
    }

    public int[][] getHistogram() {
        return histogram;
    }

    public int[][] getDynamic() {
        return dynamic;
    }

    @Override
    protected void evaluate() {
        // Add 1 to the corresponding value of the histogram
        histogram = new int[COLOR_COMPONENTS][SCALE];

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int nb_pix = width * height;
        int[] array_pixels = new int[nb_pix]; //array containing image's pixels
        bmp.getPixels(array_pixels, 0, width, 0, 0, width, height);

        // Now analyze every single pixel of the image.
        for (int i = 0; i < nb_pix ; ++i) {
            int pixel = array_pixels[i];
            int R = Color.red(pixel);
            histogram[COL_R][R] += 1;

            int G = Color.green(pixel);
            histogram[COL_G][G] += 1;

            int B = Color.blue(pixel);
            histogram[COL_B][B] += 1;
        }
    }

    @Override
    protected void evaluateDynamic() {
        int min = 0;
        int max = 255;

        dynamic = new int[COLOR_COMPONENTS][2];

        for(int color=0; color < COLOR_COMPONENTS; color++){
            // Same scan as the grayscale case, done per channel. An empty channel gives min 255
            // and max 0.
            for(int i=0; i<SCALE; i++){
                min = i;
                if(histogram[color][i] > 0){
                    break;
                }
            }

            for(int i=SCALE-1; i>=0; i--){
                max = i;
                if(histogram[color][i] > 0){
                    break;
                }
            }

            // Row order is COL_R, COL_G, COL_B, and each row holds {min, max}.
            dynamic[color][0] = min;
            dynamic[color][1] = max;
        }
    }

    @Override
    public Bitmap draw() {
        // Creating the image
        Bitmap bitmap = Bitmap.createBitmap(2048, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK); //initializing the bitmap with black color

        // Evaluating coefficient for sacling
        int[] tmp_histo_R = Arrays.copyOf(histogram[COL_R], SCALE);
        Arrays.sort(tmp_histo_R);

        int[] tmp_histo_G = Arrays.copyOf(histogram[COL_G], SCALE);
        Arrays.sort(tmp_histo_G);

        int[] tmp_histo_B = Arrays.copyOf(histogram[COL_B], SCALE);
        Arrays.sort(tmp_histo_B);

        int frst_elmt = 0;
        int last_elmt = SCALE-1;
        // One min and max are shared by all three channels, so the bars are comparable across
        // colors on the same scale.
        float minValue = Math.min( Math.min(tmp_histo_R[frst_elmt], tmp_histo_G[frst_elmt]), tmp_histo_B[frst_elmt]);
        float maxValue = Math.max( Math.max(tmp_histo_R[last_elmt], tmp_histo_G[last_elmt]), tmp_histo_B[last_elmt]);
        // Bins that are all equal are drawn at full height.
        if (maxValue == minValue) minValue = 0;

        // The tallest bin of any channel reaches 1000 px. Example: max 4000 and min 0 give 0.25,
        // so a bin of 1000 is 250 px.
        float coef = 1000 / (maxValue - minValue);

        // Generating the graph
        int x = 0;
        int h;
        int h_i;
        for(int color=0; color<COLOR_COMPONENTS; color++) {
            // Each channel restarts at the left edge and draws over the same 2048 columns.
            x = 0;
            for (int i = 0; i < SCALE; i++) {
                h_i = (int) ((histogram[color][i] - minValue) * coef);

                for (int y = 0; y < h_i; ++y) {
                    h = 999 - y;
                    // Red is drawn first and replaces the pixel. Green and blue are combined with
                    // the channels already there, so overlapping bars show as yellow, cyan, magenta
                    // or white.
                    int pixel = bitmap.getPixel(x, h);
                    if (color == COL_R)
                        pixel = Color.RED;
                    else if (color == COL_G)
                        pixel |= Color.GREEN;
                    else
                        pixel |= Color.BLUE;

                    for (int k = 0; k < 8; k++) {
                        bitmap.setPixel(x + k, h, pixel);
                    }
                }
                x += 8; //width of bars for histogram ; total width = 256*8
            }
        }

        return bitmap;
    }
}
