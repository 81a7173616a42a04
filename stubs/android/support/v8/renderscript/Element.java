/*
 * Stand-in for the support library's RenderScript runtime: the shape of one cell of an
 * allocation, a basic type of a given byte size or a struct of named sub-elements.
 */
package android.support.v8.renderscript;

import java.util.ArrayList;
import java.util.List;

public class Element {
    final String kind;
    final int size;
    final List<Element> subElements;
    final List<String> names;

    Element(String kind, int size, List<Element> subElements, List<String> names) {
        this.kind = kind;
        this.size = size;
        this.subElements = subElements;
        this.names = names;
    }

    private static Element basic(String kind, int size) {
        return new Element(kind, size, new ArrayList<Element>(), new ArrayList<String>());
    }

    public static Element U8(RenderScript rs) { return basic("U8", 1); }
    public static Element U16(RenderScript rs) { return basic("U16", 2); }
    public static Element I16(RenderScript rs) { return basic("I16", 2); }
    public static Element U32(RenderScript rs) { return basic("U32", 4); }
    public static Element I32(RenderScript rs) { return basic("I32", 4); }
    public static Element F32(RenderScript rs) { return basic("F32", 4); }
    public static Element U8_4(RenderScript rs) { return basic("U8_4", 4); }

    public int getBytesSize() {
        return size;
    }

    /** Byte offset of sub-element number {@code component} inside a struct cell. */
    public int getSubElementOffsetBytes(int component) {
        int offset = 0;
        for (int i = 0; i < component; i++) {
            offset += subElements.get(i).size;
        }
        return offset;
    }

    /** Same kind and layout: the same basic type, or structs of compatible fields in order. */
    public boolean isCompatible(Element e) {
        if (this == e) return true;
        if (!kind.equals(e.kind) || size != e.size || subElements.size() != e.subElements.size()) {
            return false;
        }
        for (int i = 0; i < subElements.size(); i++) {
            if (!subElements.get(i).isCompatible(e.subElements.get(i))) return false;
        }
        return true;
    }

    public static class Builder {
        private final List<Element> subElements = new ArrayList<>();
        private final List<String> names = new ArrayList<>();

        public Builder(RenderScript rs) {
        }

        public Builder add(Element element, String name) {
            subElements.add(element);
            names.add(name);
            return this;
        }

        public Element create() {
            int size = 0;
            for (Element e : subElements) size += e.size;
            return new Element("STRUCT", size, subElements, names);
        }
    }
}
