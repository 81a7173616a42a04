/*
 * Stand-in for the support library's RenderScript runtime, which is native and not served. The
 * context is plain Java: allocations live in Java memory and scripts run their kernels on the CPU.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
