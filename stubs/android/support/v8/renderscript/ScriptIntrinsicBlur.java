/*
 * Stand-in for the RenderScript support library: a Gaussian blur of packed ARGB cells, done in
 * two passes (rows, then columns) with edge pixels repeated past the borders.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {}

    /**
     * The element is ignored here, whereas the library throws for an element other than U8 or
     * U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * The radius is kept unchecked, unlike the library, which throws for a radius not above 0 or
     * above 25.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = input.getType().getX();
        int height = input.getType().getY();
        int r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        double[] weights = new double[2 * r + 1];
        double total = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = Math.exp(-(i * i) / (2 * sigma * sigma));
            total += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++)
            weights[i] /= total;
        int[] rows = new int[width * height];
        pass(input.cells, rows, width, height, 1, width, weights);
        pass(rows, output.cells, height, width, width, 1, weights);
    }

    /**
     * Blurs each line of `length` cells, `step` apart; lines start `lineStep` apart.
     */
    private static void pass(int[] src, int[] dst, int length, int lines, int step, int lineStep, double[] weights) {
        int r = weights.length / 2;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                double a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int pixel = src[start + Math.min(length - 1, Math.max(0, i + k)) * step];
                    double w = weights[k + r];
                    a += w * (pixel >>> 24);
                    red += w * ((pixel >> 16) & 0xFF);
                    green += w * ((pixel >> 8) & 0xFF);
                    blue += w * (pixel & 0xFF);
                }
                dst[start + i * step] = ((int) Math.round(a) << 24) | ((int) Math.round(red) << 16)
                        | ((int) Math.round(green) << 8) | (int) Math.round(blue);
            }
        }
    }

    public void destroy() {}
}
