/*
 * Renders ultrasound frames onto a SurfaceView in one of two layouts, chosen by isBM. In the
 * first, the frame fills the view. In the second, the frame shrinks to 60% at the top and a strip
 * built from bmlist fills the bottom 40%. Each draw locks the holder's canvas inside a block
 * synchronized on the holder and posts it in finally, so two draws never hold the canvas at once.
 * View size and scale factors are cached on the first draw and refreshed after surfaceChanged
 * clears isInit. initBM turns a touch into a guide line and a clamped column BMpoint, which
 * drawBMImage hands to the image manager, and initBPath leaves the split layout.
 */
package com.mimero.wirelessusg2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	Paint mPaint;
	/**
	 * Pixel buffer sized for a 640x480 frame, 307200 ints.
	 */
	int[] mColors = new int[640*480];
	public int BMheight;
	public int height;
	public int width;
	/**
	 * False forces the next draw to re-read the view size and rebuild scaleW, scaleH and the
	 * cached dscScale.
	 */
	boolean isInit = false;
	Matrix mMatrix = new Matrix();
	private static float mBWidth;
	private static float mBHeight;
	private static float mBMWidth;
	private static float mBMHeight;
	boolean isBM = false;
	public int BMWidth = 0;
	/**
	 * Endpoints of the guide line from initBM: (x1,y1) on the top edge and (x2,y2) at the bottom
	 * of the 60% image area.
	 */
	public static class centerPoint{
		public float x1;
		public float y1;
		public float x2;
		public float y2;
	}
	public Bitmap finalBMbitmap;
    public List<BMUSRawImage> bmlist = new ArrayList<BMUSRawImage>();
	public Bitmap finalbitmap;
    /**
     * Column from ReDSCMap, rounded and clamped by initBM to 0..127. Cross records whether
     * clamping happened.
     */
    public int BMpoint;
    public boolean Cross = false;
    Path top;
    Path bottom;
    public centerPoint centerPoint;
    public List<centerPoint> centerPointList = new ArrayList<centerPoint>();
    /**
     * Same line as centerPoint, handed out by centerLinePath.
     */
    public Path path;
	public boolean isBio = false;
    float scale;
	/**
	 * View size over the manager's bitmap size. For example, a 1280x960 view over a 640x480 bitmap
	 * gives 2.0 on each axis.
	 */
	float scaleW;
	float scaleH;
	public byte[] BMData;
	public MySurfaceView(Context context) {
		super(context);
		holder = this.getHolder();
		holder.addCallback(this);
	}
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = this.getHolder();
		holder.addCallback(this);
		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Redraws the current frame (the last one when a finished cine leaves the index at the
        // size) after a size or format change, in whichever layout isBM selects. With an empty
        // image list nothing is drawn. SmartVUSView.smartVUSView must already be set when this
        // fires. The draw takes the view's new size, and the converted image's size for it.
        isInit = false;
        SmartVUSView.smartVUSView.resetResolution(1);
        ImageManager manager = SmartVUSView.smartVUSView.imageManager;
        if (manager.imagesList.size() !=0) {
            USRawImage img = manager.imagesList.get(Math.min(manager.imageIndex, manager.imagesList.size() - 1));
            if (isBM == false) drawImage(manager, img);
            else drawBMImage(manager, img);}

		}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	/**
	 * Erases the whole surface to transparent. CLEAR mode ignores the paint color and zeroes every
	 * pixel it covers, and drawPaint covers the entire canvas.
	 */
	public void clearBitmap(){
		Canvas mcanvas = null;
		try {
			synchronized (holder) {
				mcanvas = holder.lockCanvas();
				if (mcanvas != null) {
					Log.d("EXCV", mcanvas.toString());
					Paint paint = new Paint();
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.CLEAR));
					mcanvas.drawPaint(paint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Unlocks only when the lock succeeded, since there is no canvas to post otherwise.
			if (mcanvas != null)
				holder.unlockCanvasAndPost(mcanvas);
		}
	}
	/**
	 * Draws the bitmap over a red fill, scaled uniformly by the cached dscScale. setScale replaces
	 * whatever matrix the other draw methods left in mMatrix.
	 */
	public void setBitmap(Bitmap bitmap) {
		Canvas mcanvas = null;
		// Scale factors come from the view size on the first draw, and again after surfaceChanged
		// clears isInit.
		if(isInit == false){
			scale = USDscor.sharedInstance().dscScale;
			width = getWidth();
			height = getHeight();
			scaleW = (float) width / ImageManager.getInstance().bmpWidth;
			scaleH = (float) height / ImageManager.getInstance().bmpHeight;
			mMatrix.setScale(scale,scale);//縮放 矩陣
			isInit = true;
		}

		try { 
			synchronized (holder) {
				mcanvas = holder.lockCanvas();
				mcanvas.drawColor(Color.RED);
				mcanvas.drawBitmap(bitmap, mMatrix, null);//畫bitmap
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mcanvas != null)
				holder.unlockCanvasAndPost(mcanvas);
		}
	}

	public void showBitmap(Bitmap bitmap) {

		Canvas mcanvas = null;
		try {
			synchronized (holder) {
				mcanvas = holder.lockCanvas();

				mcanvas.drawColor(Color.BLACK);
				float scale1, scale2;

				float h = getHeight();
				float w = getWidth();
				// Fits a 640-wide source to a 4:3 width taken from the view height. For example,
				// height 960 gives 960*4/3/640 = 2.0, so the image is drawn 1280 wide whatever the
				// view width. scale2 fits 480 rows to the full height.
				scale1 = getHeight() * 4.0f / 3.0f / 640.0f;
				scale2 = h / 480.0f;
				mcanvas.scale(scale1, scale2);
				mcanvas.drawBitmap(bitmap, 0, 0, null);// 畫bitmap

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mcanvas != null)
				holder.unlockCanvasAndPost(mcanvas);
		}
	}

	/**
	 * Draws one frame full-view: the manager renders img at view size, it is stretched by
	 * scaleW/scaleH, then a green marker and, when isBio is set, a dotted grid are painted on top.
	 */
	public void drawImage(ImageManager manager, USRawImage img) {
		Canvas mcanvas = null;
    	if(isInit == false){
    		scale = USDscor.sharedInstance().dscScale;
    		width = getWidth();
    		height = getHeight();
			//width is x of Screen
    		scaleW = (float) width / ImageManager.getInstance().bmpWidth;
    		scaleH = (float) height / ImageManager.getInstance().bmpHeight;
    		mMatrix.postScale(scaleW, scaleH);
    		isInit = true;
    	}
		try {
			synchronized (holder) {
				mcanvas = holder.lockCanvas();

				mcanvas.drawColor(Color.BLACK);
				Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.GREEN);
                paint.setStrokeWidth(3);
				Bitmap bitmap = manager.generateImage(img, width, height);

				// mMatrix is reset to exactly scaleW/scaleH on every frame, so the postScale done
				// at init does not compound across frames.
				Matrix BMmatrix = new Matrix();
				BMmatrix.postScale(scaleW, scaleH);
				mMatrix.set(BMmatrix);
				mcanvas.drawBitmap(bitmap, mMatrix, null);// 畫bitmap
				USDscor.USPoint ptSample = new USDscor.USPoint();

				ptSample.x = 0;
				ptSample.y=0;
				USDscor scorManager = USDscor.sharedInstance();
				// Sample (0,0) mapped to the screen; the radius-13 circle is drawn 50 px left of
				// and 20 px below it, with x held at 40 or more.
				USDscor.USPoint ptImage = scorManager.DSCMap(ptSample, img.zoom);
                float grayX =(ptImage.x - 50);
                float grayY =(ptImage.y + 20);
                if (grayX<40)grayX= 40;
                mcanvas.drawCircle(grayX,grayY,13,paint);


				if (isBio == true){
					USDscor.USPoint bioptSample = new USDscor.USPoint();
					bioptSample.x=0;
					bioptSample.y=512;
					USDscor.USPoint bioptImage = scorManager.DSCMap(bioptSample, img.zoom);
					// This local scale shadows the field. If scalePixel returned 0.1, dots would
					// fall every 10 px and rows every 5/0.1 = 50 px.
					double scale = USDscor.sharedInstance().scalePixel(img);
					float biotopZoom = 5;
					float step =(float)(biotopZoom/scale);
					// How far the grid reaches each way from the center: half the view width less
					// the mapped x of sample (0,512).
					float Xlength = width/2 - bioptImage.x;
					float Ylength = height/2;

					USDscor mscor = USDscor.sharedInstance();
					USDscor.USPoint ptCenter = mscor.getCenterPoint(img);
					ptCenter.y = height / 2.0f;
					Paint paint2 = new Paint();
					paint2.setColor(Color.WHITE);
					paint2.setStyle(Paint.Style.FILL);
					paint2.setStrokeWidth(1);
					paint2.setColor(Color.GREEN);

					// Horizontal dotted grid rows with side tick marks
					for (float y = 0; y < height; y = y+(biotopZoom * (float)(1/scale))) {
						for (float x = 0; x < Xlength; x = x + (float)(1/scale)) {
							mcanvas.drawPoint(ptCenter.x + x,y, paint2);
							mcanvas.drawPoint(ptCenter.x - x,y, paint2);
						}

						float drawRight = (width - bioptImage.x);
						float drawLeft = bioptImage.x;

						// Ticks are 20 px long. An edge beyond the view is pulled in: the left to
						// 20, and the right to width-40.
						if (drawRight > width) drawRight = width - 40;
						if (drawLeft < 0) drawLeft = 20;
						mcanvas.drawLine(drawRight + 20, y, drawRight, y, paint2);
						mcanvas.drawLine(drawLeft - 20, y, drawLeft, y, paint2);
					}
					// Vertical dotted grid columns with top and bottom tick marks
					for (float x = 0; x < Xlength; x = x+(biotopZoom * (float)(1/scale))) {
						for (float y = 0; y < Ylength; y = y+(float)(1/scale)) {
							mcanvas.drawPoint(ptCenter.x + x,ptCenter.y + y, paint2);
							mcanvas.drawPoint(ptCenter.x - x,ptCenter.y + y, paint2);
							mcanvas.drawPoint(ptCenter.x + x,ptCenter.y - y, paint2);
							mcanvas.drawPoint(ptCenter.x - x,ptCenter.y - y, paint2);
						}
						// Each grid column also gets 20 px ticks hanging from the top edge and
						// rising from the bottom edge.
						mcanvas.drawLine(ptCenter.x + x,0, ptCenter.x + x, 20, paint2);
						mcanvas.drawLine(ptCenter.x - x,0, ptCenter.x - x, 20, paint2);
						mcanvas.drawLine(ptCenter.x + x,height, ptCenter.x + x, height - 20, paint2);
						mcanvas.drawLine(ptCenter.x - x,height, ptCenter.x - x, height - 20, paint2);
					}
				}

			}
		} 		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mcanvas != null)
				holder.unlockCanvasAndPost(mcanvas);
		}
	}

    /**
     * Split layout. The frame is scaled into a box 60% of the view on each axis, shifted right by
     * 20% of the width so it sits centered, and the strip spans the full width from 60% down, 40%
     * tall. For example, a 1000x800 view puts a 600x480 image at x=200 and a 1000x320 strip at
     * y=480.
     */
    public void drawBMImage(ImageManager manager, USRawImage img){
        Canvas mcanvas = null;
        if(isInit == false){
            scale = USDscor.sharedInstance().dscScale;
            width = getWidth();
            height = getHeight();

            scaleW = (float) width / ImageManager.getInstance().bmpWidth;
            scaleH = (float) height / ImageManager.getInstance().bmpHeight;
            mMatrix.postScale(scaleW, scaleH);
            isInit = true;
        }
        try {
            synchronized (holder) {
                mcanvas = holder.lockCanvas();
                mcanvas.drawColor(Color.BLACK);
                Bitmap bitmap = manager.generateImage(img, width, height);
                // Passes the column and height chosen earlier to the manager on every frame,
                // before setBMBitmap and generateBMImage run.
                manager.ImageInitBm(BMpoint,BMheight);

                Paint paint2 = new Paint();
                paint2.setStyle(Paint.Style.STROKE);
                paint2.setColor(Color.WHITE);
                PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5},1);
                paint2.setPathEffect(effects);
                paint2.setStrokeWidth(3);

                Matrix BMmatrix = new Matrix();
                BMmatrix.postScale((float)(scaleW*0.6), (float)(scaleH*0.6));
                mMatrix.set(BMmatrix);
                // finalbitmap and finalBMbitmap keep the last scaled pieces as public fields after
                // the draw.
                finalbitmap = zoomImg(bitmap, (int)(width*0.6), (int)(height*0.6));
                mcanvas.drawBitmap(finalbitmap, width*0.2f, 0, null);// 畫bitmap
                if (isBM == true){
                    manager.setBMBitmap();
                    Bitmap bitmapBM = manager.generateBMImage(bmlist);
                    finalBMbitmap = zoomImg(bitmapBM, width, (int)(height*0.4));
                    mcanvas.drawBitmap(finalBMbitmap, 0, height*0.6f, null);// 畫bitmap
                }

            }
        } 		catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mcanvas != null)
                holder.unlockCanvasAndPost(mcanvas);
        }
    }

    /**
     * Turns a touch at (x, y) in the split layout into a guide line and a column. The line runs
     * from the anchor through the image center, whose y is scaled by 0.6 to match the shrunk image
     * and whose x is pinned to mid-view. It is extended to y=0 and to 60% of the height.
     */
    public void initBM(float x, float y, USRawImage rawImg,boolean islive) {
	    isBM = true;

	    USDscor.USPoint ptAnchor = new USDscor.USPoint();
	    ptAnchor.x = x;
	    ptAnchor.y = y;

	    float BMScale = 0.6f;
	    USDscor pDscor = USDscor.sharedInstance();
	    USDscor.USPoint ptCenter = pDscor.getCenterPoint(rawImg);

	    ptCenter.y *= BMScale;

	    ptCenter.x = getWidth()/2.0f;

	    USDscor.USPoint ptStart = new USDscor.USPoint();
	    ptStart.y = 0;
	    USDscor.USPoint ptEnd = new USDscor.USPoint();
	    ptEnd.y = getHeight()*0.6f;

	    // K is the x change per unit of y. For example, center (500,120) and anchor (600,300) give
	    // K = -100/-180 ≈ 0.556, so ptStart.x = 600 - 300*0.556 ≈ 433.
	    float K = (ptCenter.x - ptAnchor.x) / (ptCenter.y - ptAnchor.y);
	    ptStart.x = ptAnchor.x + (ptStart.y - ptAnchor.y) * K;
	    ptEnd.x = ptAnchor.x + (ptEnd.y - ptAnchor.y) * K;

        centerPoint = new centerPoint();
	    centerPoint.x1 = ptStart.x;
        centerPoint.y1 = ptStart.y;
        centerPoint.x2 = ptEnd.x;
        centerPoint.y2 = ptEnd.y;

        path = new Path();
        path.moveTo(ptStart.x,ptStart.y);
        path.lineTo(ptEnd.x, ptEnd.y);

	    // Map the anchor back from the 0.6-scaled view to full image coordinates
	    float CmPoint = ptAnchor.x - getWidth()/2.0f;
	    // 1.6666666 is 1/0.6. For example, with width 1000, x 600 lies 100 from center, which
	    // becomes 166.7, giving x 666.7.
	    CmPoint *= 1.6666666f;
        CmPoint += getWidth()/2.0f;
	    ptAnchor.x = CmPoint;
	    ptAnchor.y *= 1.6666666f;
		USDscor.USPoint ptSamp = pDscor.ReDSCMap(ptAnchor, rawImg.zoom);
	    // Adding 0.5 before the int cast rounds non-negative values to nearest. For example, 127.6
	    // becomes 128, then clamps to 127 with Cross set.
	    BMpoint = (int)(ptSamp.x + 0.5);
	    if (BMpoint  < 0) {
		    Cross = true;
		    BMpoint = 0;
	    }else if (BMpoint >= 128){
		    Cross = true;
		    BMpoint = 127;
	    }else{
		    Cross = false;
	    }
    }

    public boolean returnCross(){
        return Cross;
    }
    public int getPoint(){return BMpoint;}
    public void setBMData(byte[] data){this.BMData = data;}

    public void setBMList(List<BMUSRawImage> list){
	    bmlist = list;
    }

    /**
     * Leaves the split layout. The top and bottom paths are reset only when top has been created,
     * and bottom is expected to exist whenever top does.
     */
    public void initBPath(){
		isBM = false;
        if (top != null){
            top.reset();
            bottom.reset();
        }
    }

    public Path centerLinePath(){
        return path;
    }

	/**
	 * Returns a new bitmap resampled with filtering to roughly newWidth x newHeight. For example,
	 * 640x480 to 600x288 uses factors 0.9375 and 0.6.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
		// 獲得圖片的寬，高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 計算縮放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要縮放的matrix參數
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的圖片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/**
	 * Takes effect on the next drawImage call, which checks isBio.
	 */
	public void drawBiopsy(boolean isbiopsy) {

		isBio = isbiopsy;
	}
}
