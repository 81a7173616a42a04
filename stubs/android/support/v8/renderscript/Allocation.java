/*
 * Stand-in for the support library's RenderScript runtime: an allocation kept in Java memory as
 * little-endian bytes, one cell of its element after another, row by row.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Allocation {
    public static final int USAGE_SCRIPT = 0x0001;

    private final Type type;
    private final ByteBuffer data;

    Allocation(Type type) {
        this.type = type;
        data = ByteBuffer.allocate(type.getCount() * type.getElement().getBytesSize())
                .order(ByteOrder.LITTLE_ENDIAN);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    /**
     * The usage flags are ignored here and in the sized factory below; in the library they set how
     * the allocation may be used, such as by scripts.
     */
    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(Type.createX(rs, e, count));
    }

    public static Allocation createSized(RenderScript rs, Element e, int count, int usage) {
        return new Allocation(Type.createX(rs, e, count));
    }

    /** An RGBA allocation of the bitmap's size, filled from its pixels. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation a = new Allocation(Type.createXY(rs, Element.U8_4(rs), b.getWidth(), b.getHeight()));
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            a.data.put(i * 4, (byte) (c >> 16)).put(i * 4 + 1, (byte) (c >> 8))
                    .put(i * 4 + 2, (byte) c).put(i * 4 + 3, (byte) (c >>> 24));
        }
        return a;
    }

    public Type getType() {
        return type;
    }

    /** Bytes of one row. */
    public long getStride() {
        return (long) type.getX() * type.getElement().getBytesSize();
    }

    /** The cells themselves, for the scripts that run on this stand-in. */
    public ByteBuffer getData() {
        return data;
    }

    public void copy1DRangeFrom(int off, int count, byte[] d) {
        int size = type.getElement().getBytesSize();
        System.arraycopy(d, 0, data.array(), off * size, count * size);
    }

    public void copy1DRangeFrom(int off, int count, int[] d) {
        int size = type.getElement().getBytesSize();
        for (int i = 0; i < count * size / 4; i++) {
            data.putInt(off * size + i * 4, d[i]);
        }
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, byte[] d) {
        int size = type.getElement().getBytesSize();
        for (int row = 0; row < h; row++) {
            System.arraycopy(d, row * w * size, data.array(),
                    ((yoff + row) * type.getX() + xoff) * size, w * size);
        }
    }

    public void copy2DRangeTo(int xoff, int yoff, int w, int h, byte[] d) {
        int size = type.getElement().getBytesSize();
        for (int row = 0; row < h; row++) {
            System.arraycopy(data.array(), ((yoff + row) * type.getX() + xoff) * size,
                    d, row * w * size, w * size);
        }
    }

    public void copyFrom(Allocation a) {
        System.arraycopy(a.data.array(), 0, data.array(), 0, data.capacity());
    }

    /** Writes RGBA cells into the bitmap's pixels. */
    public void copyTo(Bitmap b) {
        int[] pixels = new int[type.getCount()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (data.get(i * 4 + 3) & 0xff) << 24 | (data.get(i * 4) & 0xff) << 16
                    | (data.get(i * 4 + 1) & 0xff) << 8 | (data.get(i * 4 + 2) & 0xff);
        }
        b.setPixels(pixels, 0, type.getX(), 0, 0, type.getX(), Math.max(type.getY(), 1));
    }

    public void setFromFieldPacker(int xoff, FieldPacker fp) {
        byte[] d = fp.getData();
        int offset = xoff * type.getElement().getBytesSize();
        System.arraycopy(d, 0, data.array(), offset, Math.min(d.length, data.capacity() - offset));
    }

    public void setFromFieldPacker(int xoff, int component, FieldPacker fp) {
        Element e = type.getElement();
        byte[] d = fp.getData();
        System.arraycopy(d, 0, data.array(),
                xoff * e.getBytesSize() + e.getSubElementOffsetBytes(component), d.length);
    }
}
