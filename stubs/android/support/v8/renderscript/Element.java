/*
 * Stand-in for the RenderScript support library: the element kinds that allocations hold. In this
 * stand-in a cell of either kind is one Java int (U8_4 as a packed ARGB pixel).
 */
package android.support.v8.renderscript;

public class Element {
    private static final Element U32 = new Element();
    private static final Element U8_4 = new Element();

    private Element() {}

    public static Element U32(RenderScript rs) {
        return U32;
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
