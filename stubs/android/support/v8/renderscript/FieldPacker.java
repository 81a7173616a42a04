/*
 * Stand-in for the support library's RenderScript runtime: packs values little-endian into a
 * byte array, as the runtime lays them out in memory.
 */
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker {
    private final ByteBuffer buffer;

    public FieldPacker(int len) {
        buffer = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void reset(int i) { buffer.position(i); }

    public void addI32(int v) { buffer.putInt(v); }
    public void addU32(long v) { buffer.putInt((int) v); }
    public void addF32(float v) { buffer.putFloat(v); }

    public final byte[] getData() {
        return buffer.array();
    }
}
