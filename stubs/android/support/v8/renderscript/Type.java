/*
 * Stand-in for the RenderScript support library: the shape of an allocation.
 */
package android.support.v8.renderscript;

public class Type {
    private final int x;
    private final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public static class Builder {
        private int x = 1;
        private int y = 1;

        public Builder(RenderScript rs, Element element) {}

        /**
         * Any value is kept here, unlike the library, which throws for values below 1.
         */
        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Type create() {
            return new Type(x, y);
        }
    }
}
