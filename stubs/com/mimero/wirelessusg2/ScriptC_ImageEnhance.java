/*
 * Stand-in for the RenderScript compiler's output from the script "imageenhance", whose .rs
 * source and enhancement algorithm are not in the repository. It has just the members that
 * ImageEnhance calls: variables and bindings are recorded by the RenderScript stand-in, the
 * enhancement stages do nothing, and ImageFusion hands the original frame through unchanged.
 */
package com.mimero.wirelessusg2;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_ImageEnhance extends ScriptC {
    /**
     * Empty bitcode arrays are passed, so only CPU kernels registered under "imageenhance", if
     * any, would run for this script.
     */
    public ScriptC_ImageEnhance(RenderScript rs) { super(rs, "imageenhance", new byte[0], new byte[0]); }
    public void bind_MarkCount(Allocation v) { bindAllocation(v, 0); }
    public void bind_m_pAdjMode(Allocation v) { bindAllocation(v, 1); }
    public void bind_m_pCurFrmMode(Allocation v) { bindAllocation(v, 2); }
    public void bind_m_pEdgeAngle(Allocation v) { bindAllocation(v, 3); }
    public void bind_m_pEightConEdge(Allocation v) { bindAllocation(v, 4); }
    public void bind_m_pFeaSharp(Allocation v) { bindAllocation(v, 5); }
    public void bind_m_pFeaSharpExp(Allocation v) { bindAllocation(v, 6); }
    public void bind_m_pFeaSmth(Allocation v) { bindAllocation(v, 7); }
    public void bind_m_pFeaSmthExp(Allocation v) { bindAllocation(v, 8); }
    public void bind_m_pFourConEdge(Allocation v) { bindAllocation(v, 9); }
    public void bind_m_pFusionMode(Allocation v) { bindAllocation(v, 10); }
    public void bind_m_pGrad(Allocation v) { bindAllocation(v, 11); }
    public void bind_m_pGradMode(Allocation v) { bindAllocation(v, 12); }
    public void bind_m_pInitEdge(Allocation v) { bindAllocation(v, 13); }
    public void bind_m_pMeanSmooth(Allocation v) { bindAllocation(v, 14); }
    public void bind_m_pModiGradMode(Allocation v) { bindAllocation(v, 15); }
    public void bind_m_pModiMode(Allocation v) { bindAllocation(v, 16); }
    public void bind_m_pNotFeaSmth(Allocation v) { bindAllocation(v, 17); }
    public void bind_m_pOriginImg(Allocation v) { bindAllocation(v, 18); }
    public void bind_m_pShrunkImg(Allocation v) { bindAllocation(v, 19); }
    public void bind_m_pTempChar(Allocation v) { bindAllocation(v, 20); }
    public void bind_m_pTempData(Allocation v) { bindAllocation(v, 21); }
    public void bind_m_pTempModiGradMode(Allocation v) { bindAllocation(v, 22); }
    public void bind_m_pWeakEdgeDetec(Allocation v) { bindAllocation(v, 23); }
    public void bind_pExpFeaSmoothRes(Allocation v) { bindAllocation(v, 24); }
    public void bind_pExpFeaSmoothRes_short(Allocation v) { bindAllocation(v, 25); }
    public void bind_pExpanImgInput(Allocation v) { bindAllocation(v, 26); }
    public void bind_pExpanImgInput_short(Allocation v) { bindAllocation(v, 27); }
    public void bind_pExpanMode(Allocation v) { bindAllocation(v, 28); }
    public void bind_pExpanTempChar(Allocation v) { bindAllocation(v, 29); }
    public void bind_pLapOrn(Allocation v) { bindAllocation(v, 30); }
    public void bind_pLapSmooth(Allocation v) { bindAllocation(v, 31); }
    public void bind_pMainOrient(Allocation v) { bindAllocation(v, 32); }
    public void bind_pMainOrient_short(Allocation v) { bindAllocation(v, 33); }
    public void bind_pMeanMatrix(Allocation v) { bindAllocation(v, 34); }
    public void bind_pOrientMatrix(Allocation v) { bindAllocation(v, 35); }
    public void bind_pOrientMatrix_short(Allocation v) { bindAllocation(v, 36); }
    public void bind_pOrientMean_short(Allocation v) { bindAllocation(v, 37); }
    public void bind_pStdMatrix(Allocation v) { bindAllocation(v, 38); }
    public void bind_pVari(Allocation v) { bindAllocation(v, 39); }
    /**
     * A null field throws a NullPointerException in this stub, whereas RenderScript's script
     * classes bind a null allocation to the slot.
     */
    public void bind_theFIFO(ScriptField__POINT_ v) { bindAllocation(v.getAllocation(), 40); }
    public void set_m_nExpanStride(int v) { setVar(41, v); }
    public void set_m_nFusionParamA1(int v) { setVar(42, v); }
    public void set_m_nFusionParamA2(int v) { setVar(43, v); }
    public void set_m_nFusionParamA3(int v) { setVar(44, v); }
    public void set_m_nFusionParamA4(int v) { setVar(45, v); }
    public void set_m_nFusionParamB1(int v) { setVar(46, v); }
    public void set_m_nOriImgHeight(int v) { setVar(47, v); }
    public void set_m_nOriImgWidth(int v) { setVar(48, v); }
    public void set_m_nShrImgHeight(int v) { setVar(49, v); }
    public void set_m_nShrImgWidth(int v) { setVar(50, v); }
    /**
     * Each invoke_ method has an empty body, so no script function runs; RenderScript's script
     * classes hand each call to the runtime's invoke with the function's slot.
     */
    public void invoke_AddFrmNum() { }
    public void invoke_CalcFinalGradThreshold() { }
    public void invoke_CalcGradAngle_01() { }
    public void invoke_CalcInitEdgePixelTotal() { }
    public void invoke_CalcInitGradThreshold() { }
    public void invoke_EightConRmvLittleStru() { }
    public void invoke_FShrp_OppSmth_initOriSmth() { }
    public void invoke_FShrp_OppSmth_preOriSmth() { }
    public void invoke_FSmth_initOriSmth() { }
    public void invoke_FSmth_preOriSmth() { }
    public void invoke_FourConRmvLittleSeg() { }
    public void invoke_GradMode() { }
    public void invoke_InitParam() { }
    public void invoke_ModeFrameAveProc() { }
    public void invoke_WED_initMeanSmooth() { }
    public void invoke_WED_preMeanSmooth() { }
    public void invoke_initModeAdjust() { }
    public void invoke_initModeModify() { }
    public void invoke_posModeAdjust() { }
    public void invoke_preGradModeModify() { }
    public void invoke_preImageFusion() { }
    public void invoke_preModeAdjust() { }
    public void invoke_preModeModify() { }
    public void invoke_prepareGradModeModify() { }
    /**
     * Like every forEach_ method here except ImageFusion, the body is empty and the output
     * allocation keeps its bytes, whereas the library launches the kernel over every cell.
     */
    public void forEach_CalcGradAngle(Allocation ain, Allocation aout) { }
    public void forEach_FShrp_LapOrn(Allocation ain, Allocation aout) { }
    public void forEach_FShrp_OppSmth_Expand(Allocation ain, Allocation aout) { }
    public void forEach_FShrp_OppSmth_MainOrient(Allocation ain, Allocation aout) { }
    public void forEach_FShrp_OppSmth_OriSmth(Allocation ain, Allocation aout) { }
    public void forEach_FShrp_OppSmth_Orient(Allocation ain, Allocation aout) { }
    public void forEach_FShrp_OppSmth_done(Allocation ain, Allocation aout) { }
    public void forEach_FShrp_done(Allocation ain, Allocation aout) { }
    public void forEach_FSmth_Expand(Allocation ain, Allocation aout) { }
    public void forEach_FSmth_MainOrient(Allocation ain, Allocation aout) { }
    public void forEach_FSmth_OriSmth(Allocation ain, Allocation aout) { }
    public void forEach_FSmth_Orient(Allocation ain, Allocation aout) { }
    public void forEach_FSmth_done(Allocation ain, Allocation aout) { }
    public void forEach_GetInitEdge(Allocation ain, Allocation aout) { }
    public void forEach_GradModeModify(Allocation ain, Allocation aout) { }
    public void forEach_ImageExpand(Allocation ain, Allocation aout) { }
    /**
     * Copies the input's bytes straight into the output, as many as the output holds, so the frame
     * comes out unchanged rather than fused.
     */
    public void forEach_ImageFusion(Allocation ain, Allocation aout) { aout.copyFrom(ain); }
    public void forEach_ImageShrunk(Allocation ain, Allocation aout) { }
    public void forEach_MeanSmooth(Allocation ain, Allocation aout) { }
    public void forEach_ModeAdjust(Allocation ain, Allocation aout) { }
    public void forEach_ModeFusion(Allocation ain, Allocation aout) { }
    public void forEach_ModeModify(Allocation ain, Allocation aout) { }
    public void forEach_WED_MeanSmooth(Allocation ain, Allocation aout) { }
    public void forEach_WED_meanstd_thrshold(Allocation ain, Allocation aout) { }
    public void forEach_WED_variance(Allocation ain, Allocation aout) { }
}
