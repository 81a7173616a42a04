/*
 * Converts a frame of raw 8-bit samples, stored line by line with m_nSampleCnt bytes per line,
 * into an m_nWidth x m_nHeight ARGB image by mapping each pixel back through a fan-shaped polar
 * geometry. InitDSC derives the scales and apex point that DSCMap and ReDSCMap use to convert
 * between sample positions and pixels. DSC does the work on the CPU with a cached per-pixel lookup
 * and fixed-point bilinear blending through the static gamma table. DSC_ex hands the same job to a
 * RenderScript kernel whose indexes InitDSC precomputes. Call initRenderScript, then InitGama,
 * then InitDSC before converting; the gamma table and s_fGama are shared by all instances.
 */
package com.mimero.wirelessusg2;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;

/**
 * 扇行DSC算法类
 */
public class CDSConverter {
    /**
     * Pixel-space point: dbX grows to the right and dbY grows with the row index, and fractional
     * values are allowed.
     */
    public static class IMAGE_DOT{
        double dbX; // horizontal
        double dbY; // vertical
    }

    /**
     * Position in the raw data as fractional line and sample indexes; values outside 0..count-1
     * lie off the scanned area.
     */
    public static class SAMPLE_DOT{
        double dbSampleIndex;
        double dbLineIndex;
    }

    /**
     * Values for nCodingMode; InitDSC turns them into a bytes-per-pixel count, and any other value
     * counts as gray.
     */
    public interface CODE_COLOR{
        int CODE_GRAY = 0;
        int CODE_RGB = 1;
        int CODE_RGBA = 2;
    }

    /**
     * Shared table mapping an input byte 0..255 to an output scaled by 256 (0..65280), filled by
     * InitGama; it is all zeros until then, so every in-fan pixel comes out black.
     */
    protected static int[] s_GamaMap = new int[256];

    /**
     * Context and kernel set by initRenderScript; the RenderScript calls in InitDSC and DSC_ex
     * throw until it has run.
     */
    private RenderScript mRS;

    /**
     * Buffer of m_nLineCnt*m_nSampleCnt bytes bound to the script as its raw input; DSC_ex refills
     * it each frame.
     */
    protected Allocation mRawData;
    /**
     * Wraps mOutBitmap so that DscTask can copy kernel output straight into the bitmap.
     */
    protected Allocation mOutAllocation;
    /**
     * Script-side copy of s_GamaMap, taken in InitDSC.
     */
    protected Allocation mGama;
    /**
     * Kept across InitDSC calls and recreated only when the size changes; DSC_ex returns this same
     * object every frame.
     */
    protected Bitmap mOutBitmap;
    /**
     * Width x height grid of per-pixel index records, filled on the script by CalcDscIndex and
     * read by DscImage.
     */
    protected ScriptField_DSC_INDEX_TAG mDscIndexes;

    private ScriptC_DSCEnhance mScript;

    /**
     * Distance from the fan apex to the first sample along every line.
     */
    protected double m_dbDeadRgn; // unit mm
    /**
     * Full angle from the first line to the last; lines are spaced evenly across it.
     */
    protected double m_dbSectorAngle; // unit rad
    protected double m_dbSampleRate; //unit: Sample/seconde
    protected int m_nLineCnt;
    protected int m_nSampleCnt;
    protected int m_nWidth;
    protected int m_nHeight;
    /**
     * Number of samples per line that must fit in the image height; it can be fewer than
     * m_nSampleCnt.
     */
    protected int m_nUseSampleCnt;
    protected int m_nCodingMode;
    protected int m_nPixelByteCnt;
    protected double m_dbGama;

    /**
     * Interpolation record for one pixel in the left half of a row and its mirror on the right.
     * Alpha 255 marks pixels inside the fan. ulPartLine and ulPartSample are fractional offsets
     * scaled to 0..255. The _l and _r fields hold raw-data offsets of the four neighbours: t/b
     * step along samples, l/r along lines, and -1 marks a neighbour past the last line or sample.
     */
    protected class DSC_INDEX{
        int ulAlpha;
        int ulLine;
        int ulSample;
        int ulPartLine;
        int ulPartSample;

        int br_l;
        int bl_l;
        int tr_l;
        int tl_l;
        int br_r;
        int bl_r;
        int tr_r;
        int tl_r;

        /**
         * All zeros, so a record that DSC skips stays transparent with alpha 0.
         */
        public DSC_INDEX(){
            ulAlpha = 0;
            ulLine = 0;
            ulSample = 0;
            ulPartLine = 0;
            ulPartSample = 0;

            br_l = 0;
            bl_l = 0;
            tr_l = 0;
            tl_l = 0;
            br_r = 0;
            bl_r = 0;
            tr_r = 0;
            tl_r = 0;
        }
    }

    /**
     * Used for both axes, so pixels are square in physical units.
     */
    protected double m_dbScalePixel;//mm/pixel
    protected double m_dbScaleSample;//mm/sample
    /**
     * Apex of the fan in pixel coordinates.
     */
    protected IMAGE_DOT m_CenterDot;// 中心点坐标
    /**
     * CPU lookup with m_nWidth/2 entries per row; DSC builds it when it is null, and InitDSC
     * resets it.
     */
    protected DSC_INDEX[] m_pDscIndex;
    /**
     * Output buffer of DSC, reused between frames.
     */
    protected int[] m_pDSCedImage;

    /**
     * Exponent last applied by InitGama; 0 until the first successful call.
     */
    protected static float s_fGama;

    public static CDSConverter getInstance(){
        return null;
    }

    /**
     * Only stores the references; InitDSC later creates its buffers against this context.
     */
    public void initRenderScript(RenderScript rs, ScriptC_DSCEnhance script){
        mRS = rs;
        mScript = script;
    }

    /**
     * Runs the DscImage kernel over every index record, then copies the result into mOutBitmap;
     * DSC_ex waits on it with get(), so conversion is synchronous for the caller.
     */
    private class DscTask extends AsyncTask<Integer, Integer, Integer>{
        @Override
        protected Integer doInBackground(Integer... value) {
            mScript.forEach_DscImage(mDscIndexes.getAllocation(), mOutAllocation);
            mOutAllocation.copyTo(mOutBitmap);
            return 0;
        }
    }

    private DscTask dscTask = null;

    /**
     * Passes the geometry to the script narrowed to floats, then runs the per-pixel index pass;
     * the invoke comes first so that the pass works with this geometry.
     */
    private class InitDscTask extends AsyncTask<Integer, Integer, Integer>{
        @Override
        protected Integer doInBackground(Integer... value) {
            // then execute CalcDscIndex
            mScript.invoke_PreCalcDscIndex(m_nLineCnt, m_nSampleCnt, (float)m_dbDeadRgn, (float)m_dbSectorAngle, (float)m_dbScalePixel, (float)m_dbScaleSample, (float)m_CenterDot.dbX, (float)m_CenterDot.dbY);
            // Input and output are the same allocation, so each record is rewritten in place.
            mScript.forEach_CalcDscIndex(mDscIndexes.getAllocation(), mDscIndexes.getAllocation());
            return 0;
        }
    }

    private InitDscTask initDscTask = null;

    /**
     * Leaves the geometry at zero; only the centre point is allocated, for InitDSC to write into.
     */
    public CDSConverter(){
        m_dbDeadRgn = 0;
        m_dbSectorAngle = 0;
        m_dbSampleRate = 0;
        m_nLineCnt = 0;
        m_nSampleCnt = 0;
        m_nWidth = 0;
        m_nHeight = 0;
        m_nUseSampleCnt = 0;
        m_nCodingMode = 0;
        m_dbScalePixel = 0;
        m_dbScaleSample = 0;
        m_pDscIndex = null;
        m_pDSCedImage = null;
        m_CenterDot = new IMAGE_DOT();
    }
    
    /**
     * Sets up geometry, output bitmap and script buffers, then blocks until the per-pixel indexes
     * exist. Returns false when setup throws. Call InitGama first, because the gamma table
     * reaches the script only here.
     */
    public boolean InitDSC(double dbDeadRgn, double dbSectorAngle, double dbSampleRate, int nLineCnt, int nSampleCnt, int nWidth, int nHeight, int nUseSampleCnt, int nCodingMode, double dbGama){
        m_dbDeadRgn = dbDeadRgn;
        m_dbSectorAngle = dbSectorAngle;
        m_dbSampleRate = dbSampleRate;
        m_nLineCnt = nLineCnt;
        m_nSampleCnt = nSampleCnt;
        m_nWidth = nWidth;
        m_nHeight = nHeight;
        m_nUseSampleCnt = nUseSampleCnt;
        m_nCodingMode = nCodingMode;
        m_dbGama = dbGama;

        m_nPixelByteCnt = 1;
        switch(m_nCodingMode){
            case CODE_COLOR.CODE_RGB:
                m_nPixelByteCnt = 3;
                break;
            case CODE_COLOR.CODE_RGBA:
                m_nPixelByteCnt = 4;
                break;
            default:
                m_nPixelByteCnt = 1;
                break;
        }

        // Depth per sample, inversely proportional to the sample rate: a rate of 40,000,000 gives
        // 780000/40000000 = 0.0195 per sample.
        m_dbScaleSample = 78000*10/m_dbSampleRate;

        // Height covers the dead-region arc's sagitta plus the used depth. Example: dead region
        // 20, angle 1.0 rad, cos(0.5)=0.8776 gives 20*0.1224 = 2.448, plus 0.0195*512 = 9.984,
        // total 12.432; with 400 rows that is 0.03108 per pixel.
        double dbHeightInMM = (m_dbDeadRgn*(1 - Math.cos(m_dbSectorAngle / 2.0))) + (m_dbScaleSample * m_nUseSampleCnt);
        m_dbScalePixel = dbHeightInMM / m_nHeight;

        // Centre x lies midway between columns, e.g. 3.5 for width 8, so columns i and width-1-i
        // are symmetric about it; DSC's mirroring relies on this.
        m_CenterDot.dbX = (m_nWidth - 1.0) / 2.0;
        // The apex sits above row 0 such that the edge lines' first samples land on row 0. With
        // the numbers above, the apex row is -17.552/0.03108 ≈ -564.7, and the centre line's last
        // used sample reaches 12.432/0.03108 = row 400.
        m_CenterDot.dbY = -1 * m_dbDeadRgn * Math.cos(m_dbSectorAngle / 2.0) / m_dbScalePixel;

        // The CPU path builds its lookup for this geometry on its first conversion.
        m_pDscIndex = null;

        try {
            Log.d("RENDERSCRIPT", "start init dsc..." + m_nWidth + m_nHeight);
            // The allocation is rebuilt together with the bitmap because it is created from that
            // bitmap.
            if( mOutBitmap == null){
                mOutBitmap = Bitmap.createBitmap(m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888);
                mOutAllocation = Allocation.createFromBitmap(mRS, mOutBitmap);
            } else if(mOutBitmap.getWidth() != m_nWidth || mOutBitmap.getHeight()!= m_nHeight){
                mOutBitmap = Bitmap.createBitmap(m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888);
                mOutAllocation = Allocation.createFromBitmap(mRS, mOutBitmap);
            }

            // Recreated on every call because its size depends on the line and sample counts.
            mRawData = Allocation.createSized(mRS, Element.U8(mRS), m_nLineCnt * m_nSampleCnt);
            mScript.bind_pRawData( mRawData);

            // The table is copied only here, so a later InitGama changes DSC but reaches DSC_ex
            // only after another InitDSC.
            mGama = Allocation.createSized(mRS, Element.U32(mRS), 256);
            mGama.copy1DRangeFrom(0, 256, s_GamaMap);
            mScript.bind_pGama(mGama);

            Log.d("RENDERSCRIPT", " " + m_nWidth + "x" + m_nHeight);

            // One record per output pixel across the full width, unlike the CPU lookup, which
            // keeps half.
            mDscIndexes = ScriptField_DSC_INDEX_TAG.create2D(mRS, m_nWidth, m_nHeight);

            // then execute CalcDscIndex
            initDscTask = new InitDscTask();
            // execute followed by get makes InitDSC wait for the index pass; a failure in the task
            // surfaces from get into the catch.
            initDscTask.execute(0);
            initDscTask.get();

            Log.d("RENDERSCRIPT", "end init dsc.");
        }catch (Exception e){
            // Any exception, including a missing initRenderScript, gives false; the fields
            // assigned above stay changed.
            Log.d("RENDERSCRIPT", "error");
            return false;
        }

        return true;
    }

    /**
     * Linear variant: models a flat array as a fan of radius 100000 whose chord equals
     * dbLinearWidth, so the lines are nearly parallel. E.g. width 40 gives 2*asin(0.0002) ≈ 0.0004
     * rad.
     */
    public boolean InitDSC(double dbLinearWidth, double dbSampleRate, int nLineCnt, int nSampleCnt, int nWidth, int nHeight, int nUseSampleCnt, int nCodingMode, double dbGama)
    {
        double m_dbRadius = 100000.0;//扇行的半径
        double m_dbSectorAngle = 2.0 * Math.asin(dbLinearWidth / 2.0 / m_dbRadius);
        return InitDSC(m_dbRadius, m_dbSectorAngle, dbSampleRate, nLineCnt, nSampleCnt, nWidth, nHeight, nUseSampleCnt, nCodingMode, dbGama);
    }

    /**
     * Returns the internal object itself, so a caller's changes move the apex used by both maps.
     */
    public IMAGE_DOT CenterDot(){
        return m_CenterDot;
    }

    public double ScalePixel(){
        return m_dbScalePixel;
    }

    public double ScaleSample(){
        return m_dbScaleSample;
    }

    public int Width(){
        return m_nWidth;
    }

    public int Height(){
        return m_nHeight;
    }

    public IMAGE_DOT DSCMap(SAMPLE_DOT pSampleDot){
        // Java asserts run only when enabled, so normally a null fails at the first field read.
        assert(pSampleDot != null);

        double dbRadius = (pSampleDot.dbSampleIndex*m_dbScaleSample + m_dbDeadRgn)/m_dbScalePixel;
        double dbAlpha = (m_dbSectorAngle/(m_nLineCnt-1))*(pSampleDot.dbLineIndex - (m_nLineCnt-1)/2.0);
        double dbX = dbRadius * Math.sin(dbAlpha);
        double dbY = dbRadius * Math.cos(dbAlpha);

        IMAGE_DOT imgDot = new IMAGE_DOT();
        imgDot.dbX = m_CenterDot.dbX + dbX;
        imgDot.dbY = m_CenterDot.dbY + dbY;

        return imgDot;
    }

    /**
     * Inverse of DSCMap: converts the pixel's offset from the apex to physical units, takes its
     * length as depth and atan(x/y) as the angle, then solves for sample and line. Example: a
     * pixel straight below the apex gives x=0, angle 0 and line (m_nLineCnt-1)/2.
     */
    public SAMPLE_DOT ReDSCMap(IMAGE_DOT pImageDot){
        assert(pImageDot != null);

        double dbX = (pImageDot.dbX - m_CenterDot.dbX) * m_dbScalePixel;
        double dbY = (pImageDot.dbY - m_CenterDot.dbY) * m_dbScalePixel;

        double dbRadius = Math.sqrt(dbX * dbX + dbY * dbY);
        double dbAlpha = Math.atan(dbX / dbY);
        double dbSample = (dbRadius - m_dbDeadRgn) / m_dbScaleSample;
        double dbLine = (dbAlpha + m_dbSectorAngle/2.0)/(m_dbSectorAngle/(m_nLineCnt - 1.0));

        SAMPLE_DOT sampDot = new SAMPLE_DOT();
        sampDot.dbLineIndex = dbLine;
        sampDot.dbSampleIndex = dbSample;

        return sampDot;
    }

    /**
     * CPU path that returns the same array while the size stays, overwriting the previous frame.
     * Pixels with alpha 0, and the middle column when width is odd, stay 0.
     */
    public int[] DSC(byte[] pRawData, LONG_NUM UlLength)
    {
        int index = 0;
        int imagePos = 0;
        // Counts pixels rather than bytes: one packed ARGB int each.
        int nResultByteCount = m_nWidth*m_nHeight;

        // The reused array is cleared because skipped pixels are never written below; without this
        // they would keep the previous frame.
        if(m_pDSCedImage == null || m_pDSCedImage.length != nResultByteCount){
            m_pDSCedImage = new int[nResultByteCount];
        }else {
            for(int i=0;i<nResultByteCount;i++)
                m_pDSCedImage[i] = 0;
        }

        // The lookup: the left half of each row, each entry also serving the pixel's mirror,
        // whose line is m_nLineCnt - 1 less this one's.
        if (m_pDscIndex == null) {
            // Built once per geometry, so the trigonometry in ReDSCMap runs only on the first
            // frame after InitDSC.
            m_pDscIndex = new DSC_INDEX[m_nWidth / 2 * m_nHeight];
            IMAGE_DOT dot = new IMAGE_DOT();
            for (int j = 0; j < m_nHeight; j++) {
                for (int i = 0; i < m_nWidth / 2; i++, index++) {
                    DSC_INDEX pIndex = m_pDscIndex[index] = new DSC_INDEX();
                    dot.dbX = i;
                    dot.dbY = j;
                    SAMPLE_DOT samp = ReDSCMap(dot);
                    // Pixels whose source lies off the data keep the zero record: alpha 0 and no
                    // neighbour offsets.
                    if (samp.dbLineIndex < 0 || samp.dbLineIndex > m_nLineCnt - 1 || samp.dbSampleIndex < 0 || samp.dbSampleIndex > m_nSampleCnt - 1) continue;
                    int line = (int) samp.dbLineIndex;
                    int sample = (int) samp.dbSampleIndex;
                    // At the last line or sample, the next neighbour does not exist; its offset
                    // becomes -1 and it counts as 0 in the blend.
                    boolean lastLine = line + 1 >= m_nLineCnt;
                    boolean lastSample = sample + 1 >= m_nSampleCnt;
                    pIndex.ulAlpha = 255;
                    pIndex.ulPartLine = (int) ((samp.dbLineIndex - line) * 255);
                    pIndex.ulPartSample = (int) ((samp.dbSampleIndex - sample) * 255);
                    pIndex.tl_l = line * m_nSampleCnt + sample;
                    pIndex.tr_l = lastLine ? -1 : pIndex.tl_l + m_nSampleCnt;
                    pIndex.bl_l = lastSample ? -1 : pIndex.tl_l + 1;
                    pIndex.br_l = lastLine || lastSample ? -1 : pIndex.tr_l + 1;
                    // The mirror's line weight runs toward the line before its own.
                    pIndex.tl_r = (m_nLineCnt - 1 - line) * m_nSampleCnt + sample;
                    pIndex.tr_r = lastLine ? -1 : pIndex.tl_r - m_nSampleCnt;
                    pIndex.bl_r = lastSample ? -1 : pIndex.tl_r + 1;
                    pIndex.br_r = lastLine || lastSample ? -1 : pIndex.tr_r + 1;
                }
            }
        }

        // Restart the cursor; it advances once per row and left column, in the same order the
        // lookup was built.
        index = 0;

        for(int j=0;j<m_nHeight;j++) {

            imagePos = m_nWidth * j;

            // each index entry covers a pixel in the left half and its mirror in the right half
            for(int i = 0;i<m_nWidth/2;i++)
            {
                DSC_INDEX pDscIndex = m_pDscIndex[index];
                pDscIndex.ulLine = 0;
                pDscIndex.ulSample = 0;

                // Pixels outside the fan keep the 0 written above.
                if(pDscIndex.ulAlpha != 0) {
                    int nTemp1, nTemp2, nTemp3;
                    int gamaIndex;
                    // Both halves share the same fractional weights, so they are read once and
                    // reused for the mirror.
                    int ul100PartLine = pDscIndex.ulPartLine;
                    int ul100PartSample = pDscIndex.ulPartSample;

                    // Left half.
                    int nPos = imagePos + i;
                    int tLeft = pDscIndex.tl_l;
                    int tRight = pDscIndex.tr_l;
                    int bLeft = pDscIndex.bl_l;
                    int bRight = pDscIndex.br_l;

                    // Each neighbour offset is replaced by its gamma-mapped value; & 0xFF reads
                    // the signed byte as 0..255, and a missing neighbour contributes 0.
                    if(bRight == -1)
                        bRight = 0;
                    else {
                        gamaIndex = pRawData[bRight] & 0x000000FF;
                        bRight = s_GamaMap[gamaIndex];
                    }
                    if(bLeft == -1)
                        bLeft = 0;
                    else {
                        gamaIndex = pRawData[bLeft] & 0x000000FF;
                        bLeft = s_GamaMap[gamaIndex];
                    }
                    if(tRight == -1)
                        tRight = 0;
                    else {
                        gamaIndex = pRawData[tRight] & 0x000000FF;
                        tRight = s_GamaMap[gamaIndex];
                    }
                    if(tLeft == -1)
                        tLeft = 0;
                    else {
                        gamaIndex = pRawData[tLeft] & 0x000000FF;
                        tLeft = s_GamaMap[gamaIndex];
                    }

                    // Fixed-point bilinear blend: along samples for each of the two lines, then
                    // along lines. Products stay below 2^24. All four neighbours at 65280 give
                    // 16646400>>8 = 65025, then 255*65025>>8 = 64770, and the final >>8 gives 253.
                    nTemp1 = (255 - pDscIndex.ulPartSample) * tRight + pDscIndex.ulPartSample * bRight;
                    nTemp1 = nTemp1 >> 8;
                    nTemp2 = (255 - pDscIndex.ulPartSample) * tLeft + pDscIndex.ulPartSample * bLeft;
                    nTemp2 = nTemp2 >> 8;
                    nTemp3 = (255 - pDscIndex.ulPartLine) * nTemp2 + pDscIndex.ulPartLine * nTemp1;
                    nTemp3 = nTemp3 >> 8;
                    nTemp3 = nTemp3 >> 8;
                    if (nTemp3 > 255) {
                        nTemp3 = 255;
                    }

                    // Packed as gray ARGB with alpha in bits 24-31 and the same value in R, G and
                    // B; alpha 255 with gray 253 gives 0xFFFDFDFD.
                    int a = m_pDscIndex[index].ulAlpha;
                    m_pDSCedImage[nPos] = a << 24 | nTemp3 << 16 | nTemp3 << 8 | nTemp3;

                    // Mirrored right half.
                    nPos = imagePos + (m_nWidth - 1 - i);
                    // Column width-1-i mirrors column i: for width 8, 0↔7 and 3↔4.
                    tLeft = pDscIndex.tl_r;
                    tRight = pDscIndex.tr_r;
                    bLeft = pDscIndex.bl_r;
                    bRight = pDscIndex.br_r;

                    if(bRight == -1)
                        bRight = 0;
                    else {
                        gamaIndex = pRawData[bRight] & 0x000000FF;
                        bRight = s_GamaMap[gamaIndex];
                    }
                    if(bLeft == -1)
                        bLeft = 0;
                    else {
                        gamaIndex = pRawData[bLeft] & 0x000000FF;
                        bLeft = s_GamaMap[gamaIndex];
                    }
                    if(tRight == -1)
                        tRight = 0;
                    else {
                        gamaIndex = pRawData[tRight] & 0x000000FF;
                        tRight = s_GamaMap[gamaIndex];
                    }
                    if(tLeft == -1)
                        tLeft = 0;
                    else {
                        gamaIndex = pRawData[tLeft] & 0x000000FF;
                        tLeft = s_GamaMap[gamaIndex];
                    }

                    // Same blend with the shared weights, but reading the mirrored line's samples.
                    nTemp1 = (255 - ul100PartSample) * tRight + ul100PartSample * bRight;
                    nTemp1 = nTemp1 >> 8;
                    nTemp2 = (255 - ul100PartSample) * tLeft + ul100PartSample * bLeft;
                    nTemp2 = nTemp2 >> 8;
                    nTemp3 = (255 - ul100PartLine) * nTemp2 + ul100PartLine * nTemp1;
                    nTemp3 = nTemp3 >> 8;
                    nTemp3 = nTemp3 >> 8;
                    if (nTemp3 > 255) {
                        nTemp3 = 255;
                    }

                    a = m_pDscIndex[index].ulAlpha;
                    m_pDSCedImage[nPos] = a << 24 | nTemp3 << 16 | nTemp3 << 8 | nTemp3;

                }
                // Advanced for skipped pixels too, which keeps the cursor aligned with the lookup.
                index ++;
            }

        }

        // Reports a pixel count, not a byte count.
        UlLength.ulLength = m_nWidth * m_nHeight;

        return m_pDSCedImage;

    }

    /**
     * GPU path: copies m_nLineCnt*m_nSampleCnt bytes into the script buffer, runs DscTask and
     * waits. Any exception is swallowed, and mOutBitmap is returned as it stands, possibly still
     * holding the previous frame.
     */
    public Bitmap DSC_ex(byte[] pRawData, LONG_NUM UlLength)
    {
        try {
            Log.d("RENDERSCRIPT", "start dsc image....");
            mRawData.copy1DRangeFrom(0, m_nLineCnt * m_nSampleCnt, pRawData);
            mScript.bind_pRawData( mRawData);

            DscTask dscTask = new DscTask();
            dscTask.execute(0);

            dscTask.get();
            Log.d("RENDERSCRIPT", "end dsc image.");
        }catch(Exception e){
        }

        return  mOutBitmap;
    }
    
    /**
     * Fills the shared table with 65280*clamp((i/255 - 0.05)^fGama, 0, 1). For fGama 1, i=255
     * gives 0.95*65280 = 62016. For i up to 12 the base is negative, so the value is clamped to 0,
     * or pow gives NaN, which the int cast turns into 0.
     */
    public static boolean InitGama(float fGama){
        if(fGama < 0.1 || fGama > 4) return false;
        // Exact float match skips the rebuild; the first call always rebuilds because s_fGama
        // starts at 0, which the range check rejects.
        if(fGama == s_fGama) return true;

        s_fGama = fGama;

        double alpha = -0.05;
        for(int i = 0;i < 256;i++)
        {
            double y = 0;
            double x = i / 255.0;

            y =  Math.pow((x + alpha), s_fGama);

            if (y < 0)
                y = 0;
            if (y > 1)
                y = 1;

            y = y * 255;
            // Scaled by 256 to keep 8 fractional bits, which the blend in DSC shifts back out.
            y = y * 256;

            int iy = (int)y;

            s_GamaMap[i] = iy;
        }

        return true;
    }

    /**
     * Copies the table only when pGamaTable is non-null and nLen.nLen is at least 256, then sets
     * nLen.nLen to 256, otherwise to 0. It returns the current exponent either way, 0 before any
     * InitGama; nLen must not be null.
     */
    public static float GetGama(int[] pGamaTable, LONG_NUM nLen){

        if(pGamaTable != null && nLen.nLen >= 256) {
            for (int i = 0; i < 256; i++) {
                pGamaTable[i] = s_GamaMap[i];
            }
            nLen.nLen = 256;
        }else {
            nLen.nLen = 0;
        }

        return s_fGama;
    }

}
