/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
 * registry serves and which needs native code. It runs every kernel on the calling thread in Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {}

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {}
}
