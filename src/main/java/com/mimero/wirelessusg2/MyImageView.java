/*
 * An ImageView that draws one icon bitmap, scaled to 60×60, plus a stroked border rectangle on
 * every draw. The icon is first decoded from a mipmap resource in an instance initializer and can
 * be swapped through setImagePNG by index. setcenter turns the view size into a draw offset that
 * onDraw halves to place the icon. The border colour and width stay zero until their setters are
 * called.
 */
package com.mimero.wirelessusg2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

public class MyImageView extends ImageView {
        
	/**
	 * Read by the Paint in onDraw; a colour of 0 is fully transparent, so no border shows until
	 * setBorderColor is called.
	 */
	private int borderColor;
	private int borderWidth;
	Bitmap bitmap;
	/**
	 * Not the view size but twice the icon's draw offset; the defaults of 60 put the icon at (30,
	 * 30).
	 */
	private int width = 60;
	private int height = 60;
	public MyImageView(Context context) {
		super(context);
	}
	/**
	 * Declared before the initializer block, so options is already set when the block runs;
	 * instance initializers run after super(context), so getResources() is usable there.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();  
	{  
	     bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.shi, options);  
	}  
	
	public void setBorderColor(int borderColor) {               
		this.borderColor = borderColor;
	}
	public void setBorderWidth(int borderWidth){
		this.borderWidth=borderWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);	
		// 获得画布的实际区域，此处与本控件的实际区域一致
		Rect rect = canvas.getClipBounds();
		// Clip bounds exclude their right and bottom edges, so shrinking by one keeps those stroke
		// edges inside the drawable area.
		rect.bottom--;
		rect.right--;
		// 笔
		Paint paint = new Paint();	
		//画笔颜色  
		paint.setColor(borderColor); 
		//填充样式 描边  
		paint.setStyle(Paint.Style.STROKE); 
		//画笔宽度  
		paint.setStrokeWidth(borderWidth); 
		//画图片，就是贴图
		Bitmap finalbitmap=zoomImg(bitmap,60,60);
		// Halving (view size − 60) centres the 60×60 icon; after setcenter(120, 100) the fields
		// are 60 and 40, so the icon is drawn at (30, 20).
		canvas.drawBitmap(finalbitmap, width/2, height/2, null);
		//画矩形框
		canvas.drawRect(rect, paint);
		
	}	
	
	/**
	 * Scales each axis by its own ratio, so the aspect ratio can change; a 120×90 source becomes
	 * 60×60 with factors 0.5 and about 0.667, using filtered sampling.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){  
		  // 获得图片的宽高  
		  int width = bm.getWidth();  
		  int height = bm.getHeight();  
		  // 计算缩放比例  
		  float scaleWidth = ((float) newWidth) / width;  
		  float scaleHeight = ((float) newHeight) / height;  
		  // 取得想要缩放的matrix参数  
		  Matrix matrix = new Matrix();  
		  matrix.postScale(scaleWidth, scaleHeight);  
		  // 得到新的图片  
		  Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,true);  
		  return newbm;  
		  } 
	

	/**
	 * Indexes 0 to 9 each decode a different mipmap; any other value keeps the current bitmap.
	 * Nothing here requests a redraw, so the new icon appears at the next onDraw.
	 */
	public void setImagePNG(int PNGid){
		switch(PNGid){
		case 0:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.shi, options);  
			break;
		case 1:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.shi_liang, options);  
			break;
		case 2:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.quan, options);  
			break;
		case 3:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.quan_liang, options);  
			break;
		case 4:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mi, options);  
			break;
		case 5:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mi_liang, options);  
			break;
		case 6:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.cha, options);  
			break;
		case 7:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.cha_liang, options);  
			break;
		case 8:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.quandian, options);  
			break;
		case 9:
			options = new BitmapFactory.Options();  
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.quandian_liang, options);  
			break;
		}
	}
	
	/**
	 * Takes the full view width and height; the 60 subtracted is the icon size used in onDraw.
	 */
	public void setcenter(int width1,int height1){
		width=width1-60;
		height=height1-60;
	}

}
