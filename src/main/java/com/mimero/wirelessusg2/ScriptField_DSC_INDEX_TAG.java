/*
 * Mirrors an array of five-field records between Java and a RenderScript Allocation. createElement
 * defines the native layout, and the constructors and the create1D, create2D and createCustom
 * factories attach an allocation of that element. Setters update a lazily created Java-side Item
 * array. When copyNow is true they also write into a whole-allocation staging FieldPacker and push
 * that one element or field to the allocation at once, while copyAll later packs every stored Item
 * into the staging buffer and uploads it in one call. All accessors are synchronized on the
 * instance, so the mirror, the staging buffer and the allocation change under one lock.
 */
package com.mimero.wirelessusg2;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.Type;

import java.lang.ref.WeakReference;

public class ScriptField_DSC_INDEX_TAG extends Script.FieldBase {
    /**
     * Java-side copy of one element. The U32 fields are held in long so values up to 4294967295
     * stay non-negative, and the declaration order here differs from the packed order, which
     * follows createElement.
     */
    static public class Item {
        int nLine;
        int nSample;
        long unAlpha;
        long unPartLine;
        long unPartSample;

        Item() {
        }
    }

    private Item mItemArray[];
    private FieldPacker mIOBuffer;

    private static WeakReference<Element> mElementCache = new WeakReference<Element> (null);

    /**
     * Five 32-bit fields in this order put unAlpha, nLine, nSample, unPartLine and unPartSample at
     * byte offsets 0, 4, 8, 12 and 16 and field indexes 0 to 4. copyToArrayLocal and the per-field
     * setters pack in the same order.
     */
    public static Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.U32(rs), "unAlpha");
        eb.add(Element.I32(rs), "nLine");
        eb.add(Element.I32(rs), "nSample");
        eb.add(Element.U32(rs), "unPartLine");
        eb.add(Element.U32(rs), "unPartSample");
        return eb.create();
    }

    /**
     * Leaves mAllocation unset, so only the static factories use it, and each of them assigns the
     * allocation right after.
     */
    private ScriptField_DSC_INDEX_TAG(RenderScript rs) {
        mItemArray = null;
        mIOBuffer = null;
        mElement = createElement(rs);
    }

    public ScriptField_DSC_INDEX_TAG(RenderScript rs, int count) {
        mItemArray = null;
        mIOBuffer = null;
        mElement = createElement(rs);
        // init builds the backing allocation of count elements from mElement, so mElement must be
        // set before this call.
        init(rs, count);
    }

    public ScriptField_DSC_INDEX_TAG(RenderScript rs, int count, int usages) {
        mItemArray = null;
        mIOBuffer = null;
        mElement = createElement(rs);
        init(rs, count, usages);
    }

    public static ScriptField_DSC_INDEX_TAG create1D(RenderScript rs, int dimX, int usages) {
        ScriptField_DSC_INDEX_TAG obj = new ScriptField_DSC_INDEX_TAG(rs);
        Allocation alloc = Allocation.createSized(rs, obj.mElement, dimX, usages);
        obj.mAllocation = alloc;
        return obj;
    }

    public static ScriptField_DSC_INDEX_TAG create1D(RenderScript rs, int dimX) {
        return create1D(rs, dimX, Allocation.USAGE_SCRIPT);
    }

    public static ScriptField_DSC_INDEX_TAG create2D(RenderScript rs, int dimX, int dimY) {
        return create2D(rs, dimX, dimY, Allocation.USAGE_SCRIPT);
    }

    public static ScriptField_DSC_INDEX_TAG create2D(RenderScript rs, int dimX, int dimY, int usages) {
        ScriptField_DSC_INDEX_TAG obj = new ScriptField_DSC_INDEX_TAG(rs);
        Type.Builder b = new Type.Builder(rs, obj.mElement);
        b.setX(dimX);
        b.setY(dimY);
        Type t = b.create();
        Allocation alloc = Allocation.createTyped(rs, t, usages);
        obj.mAllocation = alloc;
        return obj;
    }

    public static Type.Builder createTypeBuilder(RenderScript rs) {
        Element e = createElement(rs);
        return new Type.Builder(rs, e);
    }

    public static ScriptField_DSC_INDEX_TAG createCustom(RenderScript rs, Type.Builder tb, int usages) {
        ScriptField_DSC_INDEX_TAG obj = new ScriptField_DSC_INDEX_TAG(rs);
        Type t = tb.create();
        // Rejects a builder over a different element layout; a builder from createTypeBuilder
        // passes this check.
        if (!t.getElement().isCompatible(obj.mElement)) {
            throw new RSIllegalArgumentException("Type.Builder did not match expected element type.");
        }
        obj.mAllocation = Allocation.createTyped(rs, t, usages);
        return obj;
    }

    private void copyToArrayLocal(Item i, FieldPacker fp) {
        fp.addU32(i.unAlpha);
        fp.addI32(i.nLine);
        fp.addI32(i.nSample);
        fp.addU32(i.unPartLine);
        fp.addU32(i.unPartSample);
    }

    /**
     * Sizes the staging buffer once for every element along X, then seeks to this element's byte
     * offset and packs it there; with 20-byte elements, index 3 starts at byte 60.
     */
    private void copyToArray(Item i, int index) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        mIOBuffer.reset(mElement.getBytesSize() * index);
        copyToArrayLocal(i, mIOBuffer);
    }

    /**
     * Stores the Item by reference in the mirror. With copyNow it also packs the Item into the
     * staging buffer, so a later copyAll sees it, and uploads a separate one-element packer to
     * just this index; without copyNow nothing reaches the allocation until copyAll.
     */
    public synchronized void set(Item i, int index, boolean copyNow) {
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        mItemArray[index] = i;
        if (copyNow) {
            copyToArray(i, index);
            FieldPacker fp = new FieldPacker(mElement.getBytesSize());
            copyToArrayLocal(i, fp);
            mAllocation.setFromFieldPacker(index, fp);
        }
    }

    /**
     * Returns null before anything is set; otherwise the stored reference, which is null for a
     * slot never set.
     */
    public synchronized Item get(int index) {
        if (mItemArray == null) {
            return null;
        }
        return mItemArray[index];
    }

    /**
     * Creates the staging buffer, the mirror array and this slot's Item on first use, so a single
     * field can be set before any whole Item exists; the new Item's other fields start at zero.
     */
    public synchronized void set_unAlpha(int index, long v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].unAlpha = v;
        if (copyNow) {
            // Byte offset 0 within the element and field index 0 in setFromFieldPacker both name
            // unAlpha, so only these 4 bytes are uploaded.
            mIOBuffer.reset(mElement.getBytesSize() * index + 0);
            mIOBuffer.addU32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addU32(v);
            mAllocation.setFromFieldPacker(index, 0, fp);
        }
    }

    public synchronized void set_nLine(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].nLine = v;
        if (copyNow) {
            // nLine sits 4 bytes into the element and is field 1; for index 2 with 20-byte
            // elements this writes staging bytes 44 to 47.
            mIOBuffer.reset(mElement.getBytesSize() * index + 4);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 1, fp);
        }
    }

    public synchronized void set_nSample(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].nSample = v;
        if (copyNow) {
            // nSample sits at byte offset 8 and is field 2.
            mIOBuffer.reset(mElement.getBytesSize() * index + 8);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 2, fp);
        }
    }

    public synchronized void set_unPartLine(int index, long v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].unPartLine = v;
        if (copyNow) {
            // unPartLine sits at byte offset 12 and is field 3.
            mIOBuffer.reset(mElement.getBytesSize() * index + 12);
            mIOBuffer.addU32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addU32(v);
            mAllocation.setFromFieldPacker(index, 3, fp);
        }
    }

    public synchronized void set_unPartSample(int index, long v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].unPartSample = v;
        if (copyNow) {
            // unPartSample sits at byte offset 16 and is field 4.
            mIOBuffer.reset(mElement.getBytesSize() * index + 16);
            mIOBuffer.addU32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addU32(v);
            mAllocation.setFromFieldPacker(index, 4, fp);
        }
    }

    /**
     * Returns 0 before any value is set; it reads the mirror, not the allocation, so values
     * written by the script are not seen here.
     */
    public synchronized long get_unAlpha(int index) {
        if (mItemArray == null) {
            return 0;
        } else {
            return mItemArray[index].unAlpha;
        }
    }

    public synchronized int get_nLine(int index) {
        if (mItemArray == null) {
            return 0;
        } else {
            return mItemArray[index].nLine;
        }
    }

    public synchronized int get_nSample(int index) {
        if (mItemArray == null) {
            return 0;
        } else {
            return mItemArray[index].nSample;
        }
    }

    public synchronized long get_unPartLine(int index) {
        if (mItemArray == null) {
            return 0;
        } else {
            return mItemArray[index].unPartLine;
        }
    }

    public synchronized long get_unPartSample(int index) {
        if (mItemArray == null) {
            return 0;
        } else {
            return mItemArray[index].unPartSample;
        }
    }

    /**
     * Packs every stored Item into the staging buffer, then uploads it in one call starting at
     * element 0. Slots never stored upload as they stand; with none stored there is nothing to do.
     */
    public synchronized void copyAll() {
        if (mItemArray == null) return;
        for (int ct = 0; ct < mItemArray.length; ct++) {
            if (mItemArray[ct] != null) copyToArray(mItemArray[ct], ct);
        }
        // One upload from element 0 covers the whole staging buffer, including slots packed
        // earlier by copyNow setters.
        mAllocation.setFromFieldPacker(0, mIOBuffer);
    }

}
