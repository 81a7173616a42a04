/*
 * Stand-in for the support library's RenderScript runtime: an element with one or two
 * dimensions (no Z, faces or mipmaps).
 */
package android.support.v8.renderscript;

public class Type {
    private final Element element;
    private final int x;
    private final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public static Type createX(RenderScript rs, Element e, int dimX) {
        return new Type(e, dimX, 0);
    }

    public static Type createXY(RenderScript rs, Element e, int dimX, int dimY) {
        return new Type(e, dimX, dimY);
    }

    public Element getElement() { return element; }
    public int getX() { return x; }
    public int getY() { return y; }
    /**
     * Fixed at 0, false and false in this stub, while the library's Type reports the Z size, faces
     * and mipmaps it was built with.
     */
    public int getZ() { return 0; }
    public boolean hasFaces() { return false; }
    public boolean hasMipmaps() { return false; }

    public int getCount() {
        return x * Math.max(y, 1);
    }

    public static class Builder {
        private final Element element;
        private int x;
        private int y;

        public Builder(RenderScript rs, Element e) {
            element = e;
        }

        public Builder setX(int value) { x = value; return this; }
        public Builder setY(int value) { y = value; return this; }

        public Type create() {
            return new Type(element, x, y);
        }
    }
}
