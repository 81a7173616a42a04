/*
 * Stand-in for the support library's RenderScript runtime: a script built from a resource name.
 * No bitcode is run; the CPU code registered under that name stands in for it.
 */
package android.support.v8.renderscript;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ScriptC extends Script {
    private static final Map<String, Supplier<Kernels>> REGISTERED = new HashMap<>();

    /** Called by a script's stand-in bitcode holder when it loads. */
    public static synchronized void register(String resName, Supplier<Kernels> kernels) {
        REGISTERED.put(resName, kernels);
    }

    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
        Supplier<Kernels> supplier;
        synchronized (ScriptC.class) {
            supplier = REGISTERED.get(resName);
        }
        kernels = supplier == null ? null : supplier.get();
    }
}
