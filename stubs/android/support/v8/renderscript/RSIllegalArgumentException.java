/*
 * Stand-in for the support library's RenderScript runtime: a bad argument to it.
 */
package android.support.v8.renderscript;

public class RSIllegalArgumentException extends RSRuntimeException {
    public RSIllegalArgumentException(String message) {
        super(message);
    }
}
