/*
 * Stand-in for the support library's RenderScript runtime: the runtime's error.
 */
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
