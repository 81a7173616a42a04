/*
 * A View that draws a vertical ruler: an upright line at 90% of the width, alternating long and
 * short ticks, and one or two triangle focus markers. isBM limits the line and ticks to the top
 * 60% of the height. isHarmonic chooses between the two markers built by drawfocus2 and the single
 * one built by drawfocus. None of the setters request a redraw, so changes appear only at the next
 * onDraw.
 */
package com.mimero.wirelessusg2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class MyScaleView extends View {
	Path focusPath;
	float width;
	float height;
	Path[] focusPathAray;
    /**
     * Units per pixel: tick spacing works out to 5 / scale pixels, so the default 0.2 gives a tick
     * every 25 px.
     */
    public double scale = 0.2;
    boolean isBM = false;
    boolean isHarmonic = false;
	public MyScaleView(Context context) {
		super(context);
	}	
	public MyScaleView(Context context, AttributeSet attrs) {

		super(context, attrs);

	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Cached in fields because drawfocus and drawfocus2 use width; before the first draw it is
		// 0, so a marker collapses to a line on the left edge.
		width=getWidth();
		height=getHeight();
        Paint paint =new Paint();
		
		//setColor颜色设置，setStyle：是否是绘制的是否填充图形，setStrokeWidth：设置线宽
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(5);

        if(!this.isBM)
            canvas.drawLine(0.9f * width, 0, 0.9f * width, height, paint);
        else
            canvas.drawLine(0.9f * width, 0, 0.9f * width, (float) (height * 0.6), paint);
        //谐波模式下画两个焦点
        if(this.isHarmonic)
        {
        	// Null until drawfocus2 has been called at least once.
        	if(this.focusPathAray != null)
        	{
        		canvas.drawPath(focusPathAray[0], paint);
        		canvas.drawPath(focusPathAray[1], paint);
        	}
        }else 
        {
        	if(this.focusPath != null)
        		canvas.drawPath(focusPath, paint);
        }
          //画刻度，第一个像素开始画
            float curheight = 1;
            double totalheight = height * this.scale;
            // height / (height × scale) × 5 reduces to 5 / scale.
            float fivemmheight = (float) (height / totalheight * 5);
            // Toggled after every tick, so long ticks (from x = 0) and short ticks (from 20% of
            // the width) alternate, starting with a long one.
            Boolean bLong = true;
            if(!this.isBM)
            {
                while (curheight <= height) {
                    if (bLong)
                        canvas.drawLine(0, curheight, 0.9f * width, curheight, paint);
                    else
                        canvas.drawLine(0.2f * width, curheight, 0.9f * width, curheight, paint);
                    if (bLong)
                        bLong = false;
                    else bLong = true;
                    curheight += fivemmheight;
                }
            }else
            {
                // In BM mode, ticks stop at 60% of the height, matching the shortened upright
                // line.
                while (curheight <= height * 0.6) {
                    if (bLong)
                        canvas.drawLine(0, curheight, 0.9f * width, curheight, paint);
                    else
                        canvas.drawLine(0.2f * width, curheight, 0.9f * width, curheight, paint);
                    if (bLong)
                        bLong = false;
                    else bLong = true;
                    curheight += fivemmheight;
                }
            }
        }
	/**
	 * 0 selects BM mode; any other value selects the full-height ruler.
	 */
	public void scaleMorBM(int mORbm)
    {

        if(mORbm == 0)
        	isBM=true;
        else
        	isBM=false;

        Log.e("height", "" + this.getHeight());
    }
	/**
	 * Builds a triangle whose base spans focuspos ± 15 on the left edge and whose apex touches the
	 * cached width at focuspos.
	 */
	public void drawfocus(int focuspos){
		isHarmonic = false;
		focusPath = new Path();
		focusPath.moveTo(0, focuspos-15);
		focusPath.lineTo(width, focuspos);
		focusPath.lineTo(0, focuspos+15);
		focusPath.close();
	}
	public void drawfocus2(int focuspos1,int focuspos2){
		isHarmonic = true;
		focusPathAray = new Path[2];
		focusPathAray[0] = new Path();
		focusPathAray[1] = new Path();
		focusPathAray[0].moveTo(0, focuspos1-15);
		focusPathAray[0].lineTo(width, focuspos1);
		focusPathAray[0].lineTo(0, focuspos1+15);
		focusPathAray[0].close();
		focusPathAray[1].moveTo(0, focuspos2-15);
		focusPathAray[1].lineTo(width, focuspos2);
		focusPathAray[1].lineTo(0, focuspos2+15);
		focusPathAray[1].close();
	}
}
