/*
 * Stand-in for the RenderScript support library: the base of the compiled kernels. Here a kernel
 * class runs its kernels in Java over the cells of the allocations it is given.
 */
package android.support.v8.renderscript;

public class ScriptC {
    protected ScriptC(RenderScript rs) {}

    /**
     * The cells of an allocation, row by row; a kernel reads and writes them in place.
     */
    protected static int[] cells(Allocation allocation) {
        return allocation.cells;
    }

    public void destroy() {}
}
