package com.mimero.wirelessusg2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *文件描述	一个单例的图片管理类
 *			并且运用一个链表来构成图片集
 *          还包含生成图片，保存图片到相册的功能
 */

public class ImageManager 
{
	public boolean isBM;
	int[] ImageBMData;
	public Bitmap BMbitmap;
	public int bmWidth;
	public int bmHeight;
	public int ImageMangerBMPath;
	
	/**
	 * Created eagerly when the class loads; with the constructor private, getInstance always
	 * returns this one object.
	 */
	private static ImageManager imageManager = new ImageManager();
	USDscor dscor = USDscor.sharedInstance();//dscor调用类	
	public Bitmap bitmap;
	public int bmpWidth;
	public int bmpHeight;
	
	//构成图片的链表
	public List<USRawImage> imagesList = new ArrayList<USRawImage>();
	public int imageIndex = 0;
	public ArrayList<Bitmap> imagesForVideoing; //用作录制视频的 bitmap 数组
	public final int BMWidth;
	int BMTimes;
	
    private ImageManager(){
    	// Fixed at 100, the same column count that setBMBitmap, byte2Int and byte2Inttest use.
    	BMWidth = 100;
    	BMTimes = 99;
    }

    /**
	* 方法名称	:	public static ImageManager getInstance()
	* 功能描述	:	获得唯一实例
	* 参数列表	:	无
	* 返回类型	:	ImageManager
	 */	
    public static ImageManager getInstance(){
        return imageManager;
    }
    
    /**
	* 方法名称	:	setBitmap(int width, int height)
	* 功能描述	:	设置生成图片参数，申请图片空间
	* 参数列表	:   width	 int	图片宽度
	* 参数列表	:	height   int	图片高度
	* 返回类型	:	无
	 */
    public void setBitmap(int width, int height)
    {
    	// Negative sizes are ignored, leaving the previous bitmap and sizes in place.
    	if(width >= 0 && height >= 0)
    	{
    		bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
    		this.bmpWidth = width;
    		this.bmpHeight = height;
    		
    	}
    }
    
    /**
	* 方法名称	:	public Bitmap generateImage(USRawImage rawImage, int w, int h)
	* 功能描述	:	生成图片
	* 参数列表	:   rawImage USRawImage	原始图像数据
	* 参数列表	:	w   int				视频的宽度
	* 参数列表	:	h   int				视频的高度
	* 返回类型	:	bitmap Bitmap		生成的图片
	 */
    public Bitmap generateImage(USRawImage rawImage, int w, int h)
    {	
    	byte[] bs = rawImage.rawData;
    	Bitmap bitmap = null;
    	if(bs != null)
    	{
	    	// The shared dscor is re-initialised with this image's probe type and size before
	    	// every conversion, so the most recent call decides its state. The result also
	    	// replaces this.bitmap; null rawData returns null and leaves this.bitmap alone.
	    	dscor.initDscor(rawImage.probeType, w, h, false);//dscor初始化
	    	this.bitmap = this.dscor.dscImage_ex(rawImage, false);
	    	bitmap = this.bitmap;
    	}
    	return bitmap;
    }

    /**
	* 方法名称	:	public Bitmap createImage(USRawImage rawImage, int w, int h)
	* 功能描述	:	生成图片
	* 参数列表	:   rawImage USRawImage	原始图像数据
	* 参数列表	:	w   int				视频的宽度
	* 参数列表	:	h   int				视频的高度
	* 返回类型	:	bitmap Bitmap		生成的图片
	 */
    public Bitmap createImage(USRawImage rawImage, int w, int h)
    {	
    	Bitmap bitmap = null;
    	if(rawImage != null)
    	{
	    	// Unlike generateImage, this checks rawImage itself rather than rawData and does not
	    	// touch this.bitmap.
	    	dscor.initDscor(rawImage.probeType, w, h, false);//dscor初始化
	    	bitmap = this.dscor.dscImage_ex(rawImage,false);
    	}
    	return bitmap;
    }
    
    /**
	* 方法名称	:	public Bitmap convertViewToBitmap(View view)
	* 功能描述	:	将view转换为bitmap
	* 参数列表	:   view	View	控件
	* 返回类型	:	bitmap Bitmap	生成的图片
	 */
    public Bitmap convertViewToBitmap(View view)
    {
        // UNSPECIFIED lets the view choose its own size; it is then laid out at the origin so the
        // drawing cache has a non-empty area.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
        		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
		view.buildDrawingCache();  
		 Bitmap bitmap = view.getDrawingCache();
		return bitmap;
    }

    /**
 	* 方法名称	:	public static void saveImageToGallery(Context context, Bitmap bmp)
 	* 功能描述	:	保存图片到相册
 	* 参数列表	:   bmp	Bitmap		生成的图片
 	* 参数列表	:	context   Context	相册上下文对象
 	* 返回类型	:	无
 	 */
     public static void saveImageToGallery(Context context, Bitmap bmp) {  
    	 	
    	        File appDir = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.dir_name));  
    	        if (!appDir.exists()) {  
    	            appDir.mkdir();  
    	        }  
    	        // The name is the current time in milliseconds, so two saves in the same
    	        // millisecond write the same file.
    	        String fileName = System.currentTimeMillis() + ".jpg";  
    	        File file = new File(appDir, fileName);  
    	        try (FileOutputStream fos = new FileOutputStream(file)) {
    	            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);//100 compress ratio
    	            fos.flush();  
    	        } catch (FileNotFoundException e) {  
    	            e.printStackTrace();  
    	        } catch (IOException e) {  
    	            e.printStackTrace();  
    	        }  
    	  
    	        // 最后通知图库更新  
    	        try {  
    	            // This stores a second copy in MediaStore, separate from the file written
    	            // above; the broadcast asks the scanner to index that file too.
    	            MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "title", "description");  
    	            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));  
    	        } catch (Exception e) {  
    	            e.printStackTrace();  
    	        }  
    	    }  
    
    
    
    /**
	* 方法名称	:	public static Bitmap getBitmapFromView(View view)
	* 功能描述	:	将view转换为bitmap
	* 参数列表	:   view	View	控件
	* 返回类型	:	returnedBitmap Bitmap	生成的图片
	 */
    public static Bitmap getBitmapFromView(View view) {  
        // Sized from the view's current layout. The background is painted first, or white when
        // there is none, and then the view draws on top.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
   }  
    
    
    /**
	* 方法名称	:	Bitmap getGradientBitmap()
	* 功能描述	:	生成右侧gariation bar的bitmap
	* 参数列表	:   无
	* 返回类型	:	bitmap Bitmap	生成的图片
	 */

    Bitmap getGradientBitmap()
    {
    	int n = 0;
    	int[] grayData = this.dscor.getGrayBar();
    	int[] colors = new int[256];
    	// Expands 256 gray levels into opaque pixels, e.g. n = 128 gives 0xFF808080. The result is
    	// 1 px wide and 256 px tall, with level 0 at the top.
    	for(int i = 0; i < 256; i++)
    	{
    		n = grayData[i];
    		colors[i] = (0xff << 24) | (n << 16) | (n <<8) | n ;
    	}
    	Bitmap bitmap = Bitmap.createBitmap(colors, 1, 256, Bitmap.Config.ARGB_8888);
    	return bitmap;
    	
    }
    
    /**
	* 方法名称	:	clearGallery()
	* 功能描述	:	清空图片列表
	* 参数列表	:   无
	* 返回类型	:	无
	 */
    public void clearGallery()
    {
       	imagesList.clear();
    	// The index is reset along with the list so it never points past an empty list.
    	imageIndex = 0;
    }
    
    @SuppressWarnings("unused")
	public static Bitmap getMeasuredBitmapFromView(View v){
    	Bitmap mDrawingCache=null;
    	 try {  
    		mDrawingCache = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                 Bitmap.Config.ARGB_4444);  
        } catch (OutOfMemoryError e) {  
            // The retry is not inside a try block, so a second OutOfMemoryError propagates to the
            // caller.
            System.gc();  
            System.runFinalization();  
            while (mDrawingCache == null) {  
               mDrawingCache = Bitmap.createBitmap(v.getWidth(), v.getHeight(),Bitmap.Config.ARGB_4444);  
            }  
        } 
    	Canvas canvas = new Canvas(mDrawingCache);
		v.draw(canvas);
		return mDrawingCache;
		
    }
    
    public void setBMBitmap()
    {
    	// 100 columns by 512 rows. generateBMImage and generateImageBM write into this bitmap, so
    	// this must be called first.
    	this.BMbitmap = Bitmap.createBitmap(100, 512, Bitmap.Config.ARGB_8888);
    }
    
    public Bitmap generateBMImage(List<BMUSRawImage> rawImages)
    {
    	int[] imageData = byte2Inttest(rawImages);
    	BMbitmap.setPixels(imageData, 0, 100, 0, 0, 100, 512);
    	return BMbitmap;
    }
    
    public int[] byte2Int(byte[] BMData)
    {
    	int[] pixeldata;
    	if(BMData != null)
    	{
    		pixeldata = new int[BMData.length];
    		for(int i = 0;i < pixeldata.length; i++)
    		{
    			pixeldata[i] = 0;
    		}
    		// Reads 512 rows of 100 bytes and mirrors each row: byte i of a row lands in column 99
    		// - i. BMData needs at least 51200 bytes.
    		for(int j =0;j < 512; j++)
    		{
    			int mImagePos = j * 100;
    			for(int i = 0; i < 100; i++)
    			{
    				int nPos = mImagePos + i;
    				int bmnpos = mImagePos + (99 - i);
    				int n = BMData[nPos]&0xff;
    				pixeldata[bmnpos] = (0xff << 24) | (n << 16) | (n << 8) | n;

    			}
    		}
    	}else
    	{
    		pixeldata = null;
    	}
    	return pixeldata;
    	
    }
    
    public int[] byte2Inttest(List<BMUSRawImage> rawImages)
    {
    	int[] pixeldata;
    	if(rawImages != null)
    	{
    		// 51200 = 100 x 512, stored row-major with a stride of 100.
    		pixeldata = new int[51200];
    		for(int i = 0;i < pixeldata.length; i++)
    		{
    			pixeldata[i] = 0;
    		}
    		
    		// 最新的一条数据放在最右一列，越旧越靠左
    		for(int i = 0; i < 100; i++)
    		{
    			for(int j = 0; j < 512 && rawImages.size() - 1 - i >= 0; j++)
    			{
    				int n = rawImages.get(rawImages.size() - 1 - i).BMData[j]&0xff;
    				pixeldata[99 - i + j * 100] = (0xff << 24) | (n << 16) | (n << 8) | n;
    			}
    		}
    	}else
    	{
    		pixeldata = null;
    	}
    	return pixeldata;  
    }
    
    public void ImageInitBm(int path,int height)
    {
    	this.isBM = true;
    	this.ImageMangerBMPath = path;
    }
    
    public Bitmap generateImageBM()
    {
    	Bitmap bitmap = null;
    	if(ImageBMData != null)
    	{
    		
    		// Writes bmHeight rows of 100 pixels. bmHeight must not exceed the 512 rows of
    		// BMbitmap, and ImageBMData needs at least 100 * bmHeight entries.
    		this.BMbitmap.setPixels(ImageBMData, 0,100, 0, 0, 100, bmHeight);
    		bitmap = this.BMbitmap;
    	}
    	return bitmap;
    }
    
	

}
