/*
 * Runs a fixed RenderScript image pipeline over 8-bit grayscale frames and returns the result as a
 * byte array. One shared instance owns the RenderScript context, the compiled script and every
 * working buffer. Enhance copies a frame in and resizes the buffers through PrepareEnhance when
 * the frame size changes. It then runs EnhanceTask and waits for it; the task binds the buffers,
 * picks fusion parameters from the level, queues the kernels and reads the result back into a
 * reused array. A Context must reach getInstance before anything else, and a level of 0 skips all
 * processing.
 */
package com.mimero.wirelessusg2;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImageEnhance {
    private ScriptC_ImageEnhance mScript;
    /**
     * Sized at 2048 entries in PrepareEnhance no matter how large the frame is, like mMarkCount.
     */
    private ScriptField__POINT_ mtheFIFO;

    /**
     * Number of rows, used as the Y size of every full-size buffer.
     */
    private  int mLine;
    /**
     * Samples per row, used as the X size of every full-size buffer.
     */
    private  int mSampleInLine;
    /**
     * Full-size result buffer that the task fills on each frame; it is reallocated only when the
     * frame size changes.
     */
    private byte[] mOutData;

    /**
     * Holds the input frame copied in by Enhance, and is the input of the final ImageFusion
     * kernel.
     */
    private Allocation mOriginImage;
    private Allocation mEnhancedData;
    private Allocation mMarkCount;

    //步骤1和步骤2
    private Allocation mShrunkImage;    //缩小一半后的图像
    /**
     * The half-size buffers from here on have (mSampleInLine / 2) x (mLine / 2) cells, using
     * integer division.
     */
    private Allocation mMeanSmooth;     //均值平滑处理后的图像
    private Allocation mGrad;
    private Allocation mEdgeAngle;
    private Allocation mInitEdge;       //初识边缘
    private Allocation mFourConEdge;    //四连通性边缘

    //步骤3
    private Allocation mGradMode;
    private Allocation mModiGradMode;
    private Allocation mTempModiGradMode;
    private Allocation mTempData;

    private Allocation mNotFeaSmth;
    private Allocation mTempChar;

    /**
     * These three share mGrad's 16-bit half-size type.
     */
    private Allocation mpVari;
    private Allocation mpMeanMatrix;
    private Allocation mpStdMatrix;
    private Allocation mWeakEdgeDetec;
    private Allocation mFusionMode;
    private Allocation mEightConEdge;

    private Allocation mModiMode;

    private Allocation mAdjMode;

    private Allocation mCurFrmMode;

    //4
    private  Allocation mExpanImgInput;
    /**
     * The expanded buffers are two cells wider and taller than the half-size grid, leaving room
     * for a one-cell border on each side.
     */
    private  Allocation mExpanMode;
    private  Allocation mOrientMatrix;
    private  Allocation mMainOrient;
    private  Allocation mExpanTempChar;
    private Allocation mExpFeaSmoothRes;
    private Allocation mFeaSmth;

    /**
     * Signed 16-bit buffers; the _short ones use the expanded size and the other two the half
     * size.
     */
    private Allocation mpLapOrn;
    private Allocation mpLapSmooth;
    private Allocation mpExpanImgInput_short;
    private Allocation mpOrientMatrix_short;
    private Allocation mpMainOrient_short;
    private Allocation mpOrientMean_short;
    private Allocation mpExpFeaSmoothRes_short;
    /**
     * mFeaSharp is 32-bit at half size, while mFeaSharpExp (32-bit) and mFeaSmthExp (8-bit) are
     * full size.
     */
    private Allocation mFeaSharp;
    private Allocation mFeaSharpExp;
    private Allocation mFeaSmthExp;

    /**
     * 0 passes frames through unchanged; 2, 3 and 4 select their own fusion parameters; any other
     * value uses the default parameter set.
     */
    private int mEnhLevel;
    /**
     * Static and created together with theInstance, so every buffer and the script belong to this
     * one context.
     */
    private static RenderScript theRS = null;
    private static ImageEnhance theInstance = null;

    /**
     * Shared across instances; the task caps it at 100 entries by dropping the oldest before
     * adding.
     */
    public static List<byte[]> testDataList = new ArrayList<byte[]>();
    // 测试
    public byte[]  testOutData;


    /**
     * Only the first call with a non-null Context creates the instance and the context; later
     * calls ignore their argument. A call with null before that returns null, because the assert
     * only fires when assertions are enabled.
     */
    public static synchronized ImageEnhance getInstance(Context contxt) {
        if ((null == theInstance) && (null != contxt)) {
            theInstance = new ImageEnhance();
            theRS = RenderScript.create(contxt);
            theInstance.init();
        }

        assert(theInstance != null);
        return theInstance;
    }

    /**
     * Starting at level 0 means a new instance passes frames through until setEnhanceLevel is
     * called.
     */
    private void init() {
        mScript = new ScriptC_ImageEnhance(theRS);
        mEnhLevel = 0;

    }

    private void PrepareEnhance(int Line,  int SampleInLine) {
        int nSize;

        if((mOriginImage == null)
                || (mLine != Line) || (mSampleInLine != SampleInLine)) {
            mLine = Line;
            mSampleInLine = SampleInLine;
            nSize = mLine * mSampleInLine;
            mOutData = new byte[nSize];


            Type Ty = Type.createX(theRS, Element.I32(theRS), 2048);
            mMarkCount = Allocation.createTyped(theRS, Ty);
            mtheFIFO = ScriptField__POINT_.create1D(theRS, 2048);

            // X is SampleInLine and Y is Line, so the input is read as Line rows of SampleInLine
            // bytes.
            Type type = Type.createXY(theRS, Element.U8(theRS), mSampleInLine, mLine);
            mOriginImage = Allocation.createTyped(theRS, type);
            mEnhancedData = Allocation.createTyped(theRS, type);

            type = Type.createXY(theRS, Element.U8(theRS), mSampleInLine / 2, mLine / 2);
            mShrunkImage = Allocation.createTyped(theRS, type);
            mMeanSmooth = Allocation.createTyped(theRS, type);
            type = Type.createXY(theRS, Element.U16(theRS), mSampleInLine / 2, mLine / 2);
            mGrad = Allocation.createTyped(theRS, type);
            type = Type.createXY(theRS, Element.F32(theRS), mSampleInLine / 2, mLine / 2);
            mEdgeAngle = Allocation.createTyped(theRS, type);
            mInitEdge = Allocation.createTyped(theRS, mShrunkImage.getType());
            mFourConEdge = Allocation.createTyped(theRS, mInitEdge.getType());
            type = Type.createXY(theRS, Element.I32(theRS), mSampleInLine / 2, mLine / 2);
            mTempData = Allocation.createTyped(theRS, type);
            // The stride can exceed the row width because rows may be padded, which is why it is
            // logged here.
            Log.d("ENH", "mTempData" + ".stride=" + mTempData.getStride());

            mGradMode = Allocation.createTyped(theRS, mInitEdge.getType());
            mModiGradMode = Allocation.createTyped(theRS, mGradMode.getType());
            mTempModiGradMode = Allocation.createTyped(theRS, mModiGradMode.getType());

            mNotFeaSmth = Allocation.createTyped(theRS, mShrunkImage.getType());
            mTempChar = Allocation.createTyped(theRS, mShrunkImage.getType());

            mpVari = Allocation.createTyped(theRS, mGrad.getType());
            mpMeanMatrix = Allocation.createTyped(theRS, mGrad.getType());
            mpStdMatrix = Allocation.createTyped(theRS, mGrad.getType());
            mWeakEdgeDetec = Allocation.createTyped(theRS, mShrunkImage.getType());
            mFusionMode = Allocation.createTyped(theRS, mShrunkImage.getType());
            mEightConEdge = Allocation.createTyped(theRS, mShrunkImage.getType());

            mModiMode = Allocation.createTyped(theRS, mShrunkImage.getType());

            mAdjMode = Allocation.createTyped(theRS, mShrunkImage.getType());

            mCurFrmMode = Allocation.createTyped(theRS, mShrunkImage.getType());

            // Half size plus 2 in each direction.
            type = Type.createXY(theRS, Element.U8(theRS), mSampleInLine / 2 + 2, mLine / 2 + 2);
            mExpanImgInput = Allocation.createTyped(theRS, type);
            mExpanMode = Allocation.createTyped(theRS, type);
            Log.d("ENH-size", "Stribe: " + mExpanMode.getStride());

            mOrientMatrix = Allocation.createTyped(theRS, type);

            mMainOrient = Allocation.createTyped(theRS, type);
            mExpanTempChar = Allocation.createTyped(theRS, type);
            mExpFeaSmoothRes = Allocation.createTyped(theRS, type);
            mFeaSmth = Allocation.createTyped(theRS, mShrunkImage.getType());

            type = Type.createXY(theRS, Element.I16(theRS), mSampleInLine / 2, mLine / 2);
            mpLapOrn = Allocation.createTyped(theRS, type);
            mpLapSmooth = Allocation.createTyped(theRS, type);

            type = Type.createXY(theRS, Element.I16(theRS), mSampleInLine / 2 + 2, mLine / 2 + 2);
            mpExpanImgInput_short = Allocation.createTyped(theRS, type);
            mpOrientMatrix_short = Allocation.createTyped(theRS, type);
            mpMainOrient_short = Allocation.createTyped(theRS, type);
            mpOrientMean_short = Allocation.createTyped(theRS, type);
            mpExpFeaSmoothRes_short = Allocation.createTyped(theRS, type);


            type = Type.createXY(theRS, Element.I32(theRS), mSampleInLine / 2, mLine / 2);
            mFeaSharp = Allocation.createTyped(theRS, type);
            // Full-size buffers for the results expanded back from the half-size grid.
            type = Type.createXY(theRS, Element.I32(theRS), mSampleInLine, mLine);
            Type type2 = Type.createXY(theRS, Element.U8(theRS), mSampleInLine, mLine);
            mFeaSharpExp = Allocation.createTyped(theRS, type);
            mFeaSmthExp = Allocation.createTyped(theRS, type2);
        }
    }

    /**
     * No range check; the value takes effect at the next Enhance call.
     */
    public void setEnhanceLevel(int level) {
        mEnhLevel = level;
    }

    public int getEnhanceLevel() {
        return  mEnhLevel;
    }

    /**
     * Input must hold at least SampleInLine * Line bytes in row order. At level 0 the same array
     * comes back without any buffer work, so the caller then holds its own input rather than a
     * copy.
     */
    public byte[] Enhance(byte[] Input, int Line,  int SampleInLine) {

        if (mEnhLevel == 0) {
            Log.d("ENH", "No Image Enhance");
            return Input;
        } else {
            Log.d("ENH", "Image Enhance Start...");
            PrepareEnhance(Line, SampleInLine);
            mOriginImage.copy2DRangeFrom(0, 0, mSampleInLine, mLine, Input);
            // Bound here rather than in the task, right after the frame is copied in.
            mScript.bind_m_pOriginImg(mOriginImage);
        }

        // A new task for each frame, because an AsyncTask can be executed only once.
        EnhanceTask task = new EnhanceTask();
        task.mLine = mLine;
        task.mSampleInLine = mSampleInLine;

        try {
            // get() blocks the caller until doInBackground returns, so Enhance behaves
            // synchronously and mOutData is filled when it returns.
            task.execute(mEnhLevel);
            task.get();
        } catch (Exception e) {
            // A pass that failed leaves no enhanced frame: the frame goes on as it came.
            Log.e("ENH", "Image Enhance failed", e);
            return Input;
        }

        // A copy is returned because mOutData is reused, so the next frame would otherwise
        // overwrite what the caller holds.
        byte[] out = new byte[mOutData.length];
        System.arraycopy(mOutData, 0, out, 0, mOutData.length);
        return out;
    }

    /**
     * At a non-zero level this returns the task's stored array itself, not a copy, and null if no
     * frame has been enhanced yet.
     */
    public byte[] testOutData(byte[] Input) {
        if (mEnhLevel == 0) {
            Log.d("ENH", "No Image Enhance");
        } else {
            Input = testOutData;
        }

        return Input;
    }
    /**
     * Gets its sizes from Enhance in the fields below and works on the outer instance's script and
     * buffers.
     */
    private class EnhanceTask extends AsyncTask<Integer, Integer, Integer> {
        public int mLine;
        public int mSampleInLine;

        @Override
        protected Integer doInBackground(Integer... Value) {
            mScript.set_m_nOriImgWidth(mLine);
            mScript.set_m_nOriImgHeight(mSampleInLine);
            // Halved with the same integer division that sized the half-size buffers.
            mScript.set_m_nShrImgWidth(mLine / 2);
            mScript.set_m_nShrImgHeight(mSampleInLine / 2);

            int EnhanceLevel = Value[0];

            // The parameter sets rise with the level: A1/A2/A3/A4 are 25/35/20/30 at level 2,
            // 35/45/30/40 at level 3 and 45/55/35/45 at level 4. Level 1, or any other value, gets
            // 20/30/15/25, and B1 is 20 in every case.
            if (EnhanceLevel == 2) {
                mScript.set_m_nFusionParamA1(25);
                mScript.set_m_nFusionParamA2(35);
                mScript.set_m_nFusionParamA3(20);
                mScript.set_m_nFusionParamA4(30);
                mScript.set_m_nFusionParamB1(20);
            } else if (EnhanceLevel == 3) {
                mScript.set_m_nFusionParamA1(35);
                mScript.set_m_nFusionParamA2(45);
                mScript.set_m_nFusionParamA3(30);
                mScript.set_m_nFusionParamA4(40);
                mScript.set_m_nFusionParamB1(20);
            } else if (EnhanceLevel == 4) {
                mScript.set_m_nFusionParamA1(45);
                mScript.set_m_nFusionParamA2(55);
                mScript.set_m_nFusionParamA3(35);
                mScript.set_m_nFusionParamA4(45);
                mScript.set_m_nFusionParamB1(20);
            } else {
                mScript.set_m_nFusionParamA1(20);
                mScript.set_m_nFusionParamA2(30);
                mScript.set_m_nFusionParamA3(15);
                mScript.set_m_nFusionParamA4(25);
                mScript.set_m_nFusionParamB1(20);
            }

            // Rebinding on every run keeps the script pointing at the current buffers, since
            // PrepareEnhance replaces them when the frame size changes.
            mScript.bind_theFIFO(mtheFIFO);
            mScript.bind_MarkCount(mMarkCount);


            mScript.bind_m_pShrunkImg(mShrunkImage);
            mScript.bind_m_pMeanSmooth(mMeanSmooth);
            mScript.bind_m_pEdgeAngle(mEdgeAngle);
            mScript.bind_m_pGrad(mGrad);
            mScript.bind_m_pInitEdge(mInitEdge);
            mScript.bind_m_pFourConEdge(mFourConEdge);
            mScript.bind_m_pTempData(mTempData);
            mScript.bind_m_pGradMode(mGradMode);

            mScript.bind_m_pModiGradMode(mModiGradMode);
            mScript.bind_m_pTempModiGradMode(mTempModiGradMode);
            mScript.bind_m_pNotFeaSmth(mNotFeaSmth);
            mScript.bind_m_pTempChar(mTempChar);
            mScript.bind_pVari(mpVari);
            mScript.bind_pMeanMatrix(mpMeanMatrix);
            mScript.bind_pStdMatrix(mpStdMatrix);
            mScript.bind_m_pWeakEdgeDetec(mWeakEdgeDetec);
            mScript.bind_m_pFusionMode(mFusionMode);
            mScript.bind_m_pEightConEdge(mEightConEdge);

            mScript.bind_m_pModiMode(mModiMode);
            mScript.bind_m_pAdjMode(mAdjMode);
            mScript.bind_m_pCurFrmMode(mCurFrmMode);

            // The row stride of the expanded 8-bit buffer, which may be larger than its width
            // because of padding, is passed so the script can step between its rows.
            mScript.set_m_nExpanStride((int) mExpanMode.getStride());
            mScript.bind_pExpanImgInput(mExpanImgInput);
            mScript.bind_pExpanMode(mExpanMode);
            mScript.bind_pOrientMatrix(mOrientMatrix);
            mScript.bind_pMainOrient(mMainOrient);
            mScript.bind_pExpanTempChar(mExpanTempChar);
            mScript.bind_pExpFeaSmoothRes(mExpFeaSmoothRes);
            mScript.bind_m_pFeaSmth(mFeaSmth);

            mScript.bind_pLapOrn(mpLapOrn);
            mScript.bind_pLapSmooth(mpLapSmooth);
            mScript.bind_pExpanImgInput_short(mpExpanImgInput_short);
            mScript.bind_pOrientMatrix_short(mpOrientMatrix_short);
            mScript.bind_pMainOrient_short(mpMainOrient_short);
            mScript.bind_pOrientMean_short(mpOrientMean_short);
            mScript.bind_pExpFeaSmoothRes_short(mpExpFeaSmoothRes_short);
            mScript.bind_m_pFeaSharp(mFeaSharp);
            mScript.bind_m_pFeaSmthExp(mFeaSmthExp);
            mScript.bind_m_pFeaSharpExp(mFeaSharpExp);

            // The order below matters, because each step reads, through the bound globals, what
            // earlier steps wrote.
            mScript.invoke_InitParam();
            mScript.invoke_AddFrmNum();
            // When the same allocation is passed as input and output, it only fixes the launch
            // grid, here the half-size grid.
            mScript.forEach_ImageShrunk(mShrunkImage, mShrunkImage);
            mScript.forEach_MeanSmooth(mShrunkImage, mMeanSmooth);
            mScript.forEach_CalcGradAngle(mMeanSmooth, mGrad);
            mScript.invoke_CalcGradAngle_01();
            mScript.invoke_CalcInitGradThreshold();
            mScript.forEach_GetInitEdge(mGrad, mInitEdge);
            mScript.invoke_FourConRmvLittleSeg();
            mScript.invoke_CalcInitEdgePixelTotal();
            mScript.invoke_CalcFinalGradThreshold();
            mScript.invoke_GradMode();


            mScript.invoke_prepareGradModeModify();
            // Fifteen passes, each preceded by its invoke step so each kernel pass starts from a
            // fresh setup.
            for (int i = 0; i < 15; i++) {
                mScript.invoke_preGradModeModify();
                mScript.forEach_GradModeModify(mTempModiGradMode, mTempModiGradMode);
            }

            mScript.invoke_WED_initMeanSmooth();
            // Twelve smoothing passes from mTempChar into mNotFeaSmth, each with its own
            // preparation step.
            for (int i = 0; i < 12; i++) {
                mScript.invoke_WED_preMeanSmooth();
                mScript.forEach_WED_MeanSmooth(mTempChar, mNotFeaSmth);
            }

            mScript.forEach_WED_variance(mNotFeaSmth, mpVari);
            mScript.forEach_WED_meanstd_thrshold(mShrunkImage, mWeakEdgeDetec);
            mScript.forEach_ModeFusion(mWeakEdgeDetec, mFusionMode);
            mScript.invoke_EightConRmvLittleStru();
            mScript.invoke_initModeModify();
            // ModeModify runs twice: after initModeModify and then after preModeModify.
            mScript.forEach_ModeModify(mTempChar, mModiMode);
            mScript.invoke_preModeModify();
            mScript.forEach_ModeModify(mTempChar, mModiMode);
            mScript.invoke_initModeAdjust();
            // Ten adjust passes, then posModeAdjust and the frame averaging step close the mode
            // stage.
            for (int i = 0; i < 10; i++) {
                mScript.invoke_preModeAdjust();
                mScript.forEach_ModeAdjust(mTempChar, mAdjMode);
            }

            mScript.invoke_posModeAdjust();
            mScript.invoke_ModeFrameAveProc();


            // From here the feature-smoothing kernels run over the expanded grids, whose stride
            // was set above.
            mScript.forEach_FSmth_Expand(mExpanMode, mExpanMode);
            mScript.forEach_FSmth_Orient(mExpanMode, mOrientMatrix);
            mScript.forEach_FSmth_MainOrient(mExpanMode, mMainOrient);
            mScript.invoke_FSmth_initOriSmth();
            // Five orientation smoothing passes, then FSmth_done writes the half-size smoothed
            // result into mFeaSmth.
            for (int i = 0; i < 5; i++) {
                mScript.invoke_FSmth_preOriSmth();
                mScript.forEach_FSmth_OriSmth(mExpanTempChar, mExpFeaSmoothRes);
            }
            mScript.forEach_FSmth_done(mFeaSmth, mFeaSmth);

            // Sharpening starts from mFeaSmth and works in signed 16-bit buffers.
            mScript.forEach_FShrp_LapOrn(mFeaSmth, mpLapOrn);


            mScript.forEach_FShrp_OppSmth_Expand(mpExpanImgInput_short, mpExpanImgInput_short);
            mScript.forEach_FShrp_OppSmth_Orient(mExpanMode, mpOrientMatrix_short);
            mScript.forEach_FShrp_OppSmth_MainOrient(mExpanMode, mpMainOrient_short);
            mScript.invoke_FShrp_OppSmth_initOriSmth();
            // Five passes, the same count as the feature-smoothing loop.
            for (int i = 0; i < 5; i++) {
                mScript.invoke_FShrp_OppSmth_preOriSmth();
                mScript.forEach_FShrp_OppSmth_OriSmth(mpExpFeaSmoothRes_short, mpOrientMean_short);
            }
            mScript.forEach_FShrp_OppSmth_done(mpLapSmooth, mpLapSmooth);
            mScript.forEach_FShrp_done(mFeaSmth, mFeaSharp);

            // Expands back to full size so the fusion can run over the original frame's grid.
            mScript.forEach_ImageExpand(mFeaSmthExp, mFeaSmthExp);
            mScript.invoke_preImageFusion();
            // Fuses the original frame with the processed results into the full-size
            // mEnhancedData.
            mScript.forEach_ImageFusion(mOriginImage, mEnhancedData);

            // The output array is reused and kept in testOutData, so later frames overwrite what
            // it holds. The list keeps the last 100 outputs, as many frames as the cine.
            mEnhancedData.copy2DRangeTo(0, 0, mSampleInLine, mLine, mOutData);
            if (testDataList.size() == 100) testDataList.remove(0);
            testDataList.add(mOutData);
            testOutData = mOutData;

            // Enhance ignores this value and only waits for completion.
            return 0;
        }
    }
}
