/*
 * Java binding for a RenderScript script loaded under the resource name dscenhance from 32- and
 * 64-bit bitcode. It exposes two integer globals, two allocation bindings, the PreCalcDscIndex
 * invokable and two kernels. CalcDscIndex maps DSC_INDEX_TAG cells to DSC_INDEX_TAG cells, and
 * DscImage maps them to 4-component unsigned-byte pixels. Before any launch, the Java side checks
 * element types and dimensions and throws RSRuntimeException on a mismatch, so bad allocations
 * never reach the script.
 */
package com.mimero.wirelessusg2;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class ScriptC_DSCEnhance extends ScriptC {
    private static final String __rs_resource_name = "dscenhance";
    // Constructor
    public  ScriptC_DSCEnhance(RenderScript rs) {
        super(rs,
              __rs_resource_name,
              DSCEnhanceBitCode.getBitCode32(),
              DSCEnhanceBitCode.getBitCode64());
        // The elements built here are what the forEach methods compare incoming allocations
        // against.
        __I32 = Element.I32(rs);
        __ScriptField_DSC_INDEX_TAG = ScriptField_DSC_INDEX_TAG.createElement(rs);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __I32;
    private Element __ScriptField_DSC_INDEX_TAG;
    private Element __U8_4;
    private FieldPacker __rs_fp_I32;
    private final static int mExportVarIdx_nLineCount = 0;
    private int mExportVar_nLineCount;
    /**
     * Writes the script's global through setVar and mirrors the value in a Java field.
     * Synchronized keeps the two writes together.
     */
    public synchronized void set_nLineCount(int v) {
        setVar(mExportVarIdx_nLineCount, v);
        mExportVar_nLineCount = v;
    }

    /**
     * Returns the mirrored copy, not a read from the script, so it is 0 until set_nLineCount runs.
     */
    public int get_nLineCount() {
        return mExportVar_nLineCount;
    }

    /**
     * Field ID for wiring this global into a script group.
     */
    public Script.FieldID getFieldID_nLineCount() {
        return createFieldID(mExportVarIdx_nLineCount, null);
    }

    private final static int mExportVarIdx_nSampleCount = 1;
    private int mExportVar_nSampleCount;
    public synchronized void set_nSampleCount(int v) {
        setVar(mExportVarIdx_nSampleCount, v);
        mExportVar_nSampleCount = v;
    }

    public int get_nSampleCount() {
        return mExportVar_nSampleCount;
    }

    public Script.FieldID getFieldID_nSampleCount() {
        return createFieldID(mExportVarIdx_nSampleCount, null);
    }

    private final static int mExportVarIdx_pRawData = 2;
    private Allocation mExportVar_pRawData;
    /**
     * Keeps the allocation for get_pRawData and binds it to slot 2; null unbinds the slot.
     */
    public void bind_pRawData(Allocation v) {
        mExportVar_pRawData = v;
        if (v == null) bindAllocation(null, mExportVarIdx_pRawData);
        else bindAllocation(v, mExportVarIdx_pRawData);
    }

    public Allocation get_pRawData() {
        return mExportVar_pRawData;
    }

    private final static int mExportVarIdx_pGama = 3;
    private Allocation mExportVar_pGama;
    /**
     * Same pattern as bind_pRawData, for the slot 3 allocation.
     */
    public void bind_pGama(Allocation v) {
        mExportVar_pGama = v;
        if (v == null) bindAllocation(null, mExportVarIdx_pGama);
        else bindAllocation(v, mExportVarIdx_pGama);
    }

    public Allocation get_pGama() {
        return mExportVar_pGama;
    }

    private final static int mExportForEachIdx_CalcDscIndex = 1;
    /**
     * Kernel ID for script groups; a direct launch goes through forEach_CalcDscIndex.
     */
    public Script.KernelID getKernelID_CalcDscIndex() {
        return createKernelID(mExportForEachIdx_CalcDscIndex, 59, null, null);
    }

    /**
     * Null launch options run the kernel over every cell of the allocations.
     */
    public void forEach_CalcDscIndex(Allocation ain, Allocation aout) {
        forEach_CalcDscIndex(ain, aout, null);
    }

    public void forEach_CalcDscIndex(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__ScriptField_DSC_INDEX_TAG)) {
            throw new RSRuntimeException("Type mismatch with ScriptField_DSC_INDEX_TAG!");
        }
        if (!aout.getType().getElement().isCompatible(__ScriptField_DSC_INDEX_TAG)) {
            throw new RSRuntimeException("Type mismatch with ScriptField_DSC_INDEX_TAG!");
        }
        Type t0;
        Type t1;
        t0 = ain.getType();
        t1 = aout.getType();
        // Input and output must agree in count, every dimension, faces and mipmaps. For example, a
        // 128x512 input with a 128x511 output throws here.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces() != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_CalcDscIndex, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_DscImage = 2;
    public Script.KernelID getKernelID_DscImage() {
        return createKernelID(mExportForEachIdx_DscImage, 59, null, null);
    }

    public void forEach_DscImage(Allocation ain, Allocation aout) {
        forEach_DscImage(ain, aout, null);
    }

    public void forEach_DscImage(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__ScriptField_DSC_INDEX_TAG)) {
            throw new RSRuntimeException("Type mismatch with ScriptField_DSC_INDEX_TAG!");
        }
        // Unlike CalcDscIndex, the output here must hold 4 unsigned bytes per cell while the input
        // keeps the index element.
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0;
        Type t1;
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces() != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_DscImage, ain, aout, null, sc);
    }

    private final static int mExportFuncIdx_PreCalcDscIndex = 0;
    /**
     * Packs the eight arguments in parameter order into 32 bytes: two 4-byte U32s then six 4-byte
     * floats (8 + 24 = 32). The long parameters carry unsigned 32-bit values, and the order must
     * match the script function's parameters.
     */
    public void invoke_PreCalcDscIndex(long nLineCount, long nSampleCount, float dead, float dscAngle, float scalePdscale1Pixel, float dscScale, float dscXPos, float dscYPos) {
        FieldPacker PreCalcDscIndex_fp = new FieldPacker(32);
        PreCalcDscIndex_fp.addU32(nLineCount);
        PreCalcDscIndex_fp.addU32(nSampleCount);
        PreCalcDscIndex_fp.addF32(dead);
        PreCalcDscIndex_fp.addF32(dscAngle);
        PreCalcDscIndex_fp.addF32(scalePdscale1Pixel);
        PreCalcDscIndex_fp.addF32(dscScale);
        PreCalcDscIndex_fp.addF32(dscXPos);
        PreCalcDscIndex_fp.addF32(dscYPos);
        invoke(mExportFuncIdx_PreCalcDscIndex, PreCalcDscIndex_fp);
    }

}
