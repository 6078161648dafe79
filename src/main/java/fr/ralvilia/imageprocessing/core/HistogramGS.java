package fr.ralvilia.imageprocessing.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

public class HistogramGS extends Histogram {
    private  int[] histogram;
    private  int[] dynamic; // { min, max }

    public int[] getHistogram() {
        // Returns the internal array, so changes made by callers show up here.
        return histogram;
    }

    public int[] getDynamic() {
        return dynamic;
    }

    public HistogramGS(Bitmap bmp) {
        this.bmp = bmp;
        evaluate();
        evaluateDynamic();
    }

    @Override
    protected void evaluate() {
        // Add 1 to the corresponding value of the histogram
        histogram = new int[SCALE];

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int nb_pix = width * height;
        int[] array_pixels = new int[nb_pix]; //array containing image's pixels
        bmp.getPixels(array_pixels, 0, width, 0, 0, width, height);

        // Now analyze evry single pixel of the image.
        for (int i = 0; i < nb_pix ; ++i) {
            int pixel = array_pixels[i];
            // Only blue is read, so this assumes gray pixels where R, G and B are equal.
            int GS = Color.blue(pixel); //in this image RGB equivalent we take blue component only
            histogram[GS] += 1;
        }
    }

    @Override
    protected void evaluateDynamic() {
        int min = 0;
        int max = 255;

        for(int i=0; i<SCALE; i++){
            // Ends on the first non-empty level. If every bin is empty, min ends at 255 and max at
            // 0.
            min = i;
            if(histogram[i] > 0){
                break;
            }
        }

        for(int i=SCALE-1; i>=0; i--){
            max = i;
            if(histogram[i] > 0){
                break;
            }
        }
        dynamic = new int[] {min, max};
    }

    public int[] getCumulativeHistogram() {
        int[] cumulHist = new int[SCALE];
        int sum = 0;

        for(int i=0; i<SCALE; i++){
            // Entry i counts the pixels at level i or below, so the last entry is the pixel count.
            // Example: {2,0,3} gives {2,2,5}.
            cumulHist[i] = (histogram[i] + sum);
            sum += histogram[i];
        }

        return cumulHist;
    }

    @Override
    public Bitmap draw() {
        // Creating the image
        Bitmap bitmap = Bitmap.createBitmap(2048, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE); //initializing the bitmap with white color

	    // Evaluating coefficient for sacling
        int[] tmp_histo = Arrays.copyOf(histogram, SCALE);
        Arrays.sort(tmp_histo);
        int minValue = tmp_histo[0];
        int maxValue = tmp_histo[SCALE - 1];
        // Bins that are all equal are drawn at full height.
        if (maxValue == minValue) minValue = 0;

        // The tallest bin gets 1000 px. Example: max 5000 and min 0 give coef 0.2, so a bin of
        // 2500 is 500 px tall.
        float coef = 1000 / ((float) maxValue - minValue);

        // Generating the graph
        int x = 0;
        int cpt = 0;
        int h;
        int h_i;

        for (int i = 0; i < SCALE; i++) {
            h_i = (int) (((float) histogram[i] - minValue) * coef);
            for (int y = 0; y < h_i; ++y) {
                // Bars grow upward from the bottom row; y stays below 1000, so h stays in 0..999.
                h = 999 - y;
                cpt = 0;
                while (cpt < 8) {
                    bitmap.setPixel(x + cpt, h, Color.BLACK);
                    cpt++;
                }
            }
            x += 8; //width of bars for histogram ; total width = 256*8
        }

        return bitmap;
    }
}
