/*
 * Draws measurement overlays in a View. drawing builds up to four measurement segments or
 * ellipses, drawBiopsy builds a blue dashed guide line, drawBM builds six evenly spaced vertical
 * markers, and two further setters accept paths built elsewhere. The setters only store paths
 * (and, for drawing, the ellipse marker points); onDraw paints whichever are non-null. None of the
 * setters calls invalidate, so a redraw has to be requested separately.
 */
package com.mimero.wirelessusg2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingActivity extends View {
    Path[] paths;
    Path[] pathBM;
    Path pathBiopsy;
    Path ellipsepath;
    public Path BMcenterLinePath;
    Path BMPlaypath;
    /**
     * For each measurement, this holds the ellipse point at parameter -π/2, one end of the second
     * axis. It is filled only for ellipse classes and stays 0 for the others.
     */
    public float[] drawResultX3;
    public float[] drawResulty3;
    private double Scale;
    private int touchTimes = 0;

    public DrawingActivity(Context context) {
        super(context);
    }

    public DrawingActivity(Context context, AttributeSet set) {
        super(context, set);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // White dashes, 5 px on and 5 px off with phase 1, are used for the measurement paths. The
        // BM and centre-line paths reuse this dashing after the colour switches to yellow below.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        paint.setStrokeWidth(3);
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                canvas.drawPath(paths[i], paint);
            }
        }
        paint.setColor(Color.YELLOW);
        if (pathBiopsy != null) {
            Paint paint1 = new Paint();
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setColor(Color.BLUE);
            // The dash intervals shrink as Scale grows. With Scale 0.01, the line alternates 20 px
            // on and 80 px off.
            PathEffect effects1 = new DashPathEffect(new float[]{(float) (0.2 / Scale), (float) (0.8 / Scale), (float) (0.2 / Scale), (float) (0.8 / Scale)}, 0);
            paint1.setPathEffect(effects1);
            paint1.setStrokeWidth(3);
            canvas.drawPath(pathBiopsy, paint1);
        }
        if (pathBM != null) {
            // This loop expects six paths, which drawBM always creates.
            for (int i = 0; i < 6; i++) {
                canvas.drawPath(pathBM[i], paint);
            }
        }

        if (BMcenterLinePath != null) {
            canvas.drawPath(BMcenterLinePath, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setColor(Color.BLUE);
        // A solid blue stroke one hundredth of the view width, for example 10.8 px on a 1080 px
        // wide view.
        float BMWidth = (float) (width / 100.0);
        paint.setStrokeWidth(BMWidth);
        if (BMPlaypath != null) {
            canvas.drawPath(BMPlaypath, paint);
        }
    }

    private void touchDown(MotionEvent event) {
    }

    private void touchMove(MotionEvent event) {
    }

    public void drawing(int[] mesureclass, float[][] measureData) {
        paths = new Path[4];
        drawResulty3 = new float[4];
        drawResultX3 = new float[4];

        for (int i = 0; i < 4; i++) {
            paths[i] = new Path();
            // Classes 0, 2, 3, 4 and 5 are straight segments between the first two points; classes
            // 1, 6 and 7 are ellipses; any other code leaves the path empty.
            if (mesureclass[i] == 2 || mesureclass[i] == 0 || mesureclass[i] == 3 || mesureclass[i] == 4 || mesureclass[i] == 5) {
                paths[i].moveTo(measureData[i][0], measureData[i][1]);
                paths[i].lineTo(measureData[i][2], measureData[i][3]);
            } else if (mesureclass[i] == 1 || mesureclass[i] == 6 || mesureclass[i] == 7) {
                // For an ellipse, the first semi-axis is half the distance between points (0,1)
                // and (2,3), rotated by the segment's angle about its midpoint. The second
                // semi-axis is the perpendicular distance of point (4,5) from that line.
                float length = (float) Math.sqrt((measureData[i][2] - measureData[i][0]) * (measureData[i][2] - measureData[i][0]) + (measureData[i][3] - measureData[i][1]) * (measureData[i][3] - measureData[i][1])) / 2;
                float Xlength = measureData[i][2] - measureData[i][0];
                float Ylength = measureData[i][3] - measureData[i][1];
                float angle = (float) Math.atan(Ylength / Xlength);
                float halfX = (float) ((measureData[i][0] + measureData[i][2]) / 2.0);
                float halfY = (float) ((measureData[i][1] + measureData[i][3]) / 2.0);
                float distance = 0;
                // A vertical segment has no finite slope, so the distance is measured
                // horizontally; otherwise the line y = kx + b is used. Example: (0,0), (4,0) and
                // (2,3) give k = 0, b = 0 and distance 3.
                if (measureData[i][2] == measureData[i][0]) {
                    distance = Math.abs(measureData[i][4] - measureData[i][0]);
                } else {
                    float k = (measureData[i][3] - measureData[i][1]) / (measureData[i][2] - measureData[i][0]);
                    float b = (measureData[i][1] * measureData[i][2] - measureData[i][0] * measureData[i][3]) / (measureData[i][2] - measureData[i][0]);
                    distance = (float) Math.abs((k * measureData[i][4] - measureData[i][5] + b) / Math.sqrt(k * k + 1));
                }
                // At parameter -π/2, cos is about 0 and sin is -1. The example above gives length
                // 2, angle 0 and centre (2,0), so the result is (2,-3).
                drawResultX3[i] = (float) (length * Math.cos(-Math.PI / 2) * Math.cos(angle) - distance * Math.sin(-Math.PI / 2) * Math.sin(angle) + halfX);
                drawResulty3[i] = (float) (length * Math.cos(-Math.PI / 2) * Math.sin(angle) + distance * Math.sin(-Math.PI / 2) * Math.cos(angle) + halfY);
                // For a non-vertical segment, the start is the endpoint with the larger x, which
                // is where the sampled curve begins at parameter 0, because atan keeps cos(angle)
                // non-negative.
                if (Xlength > 0) {
                    paths[i].moveTo(measureData[i][2], measureData[i][3]);
                } else {
                    paths[i].moveTo(measureData[i][0], measureData[i][1]);
                }
                // About 200 steps of π/100 trace the closed outline.
                for (float j = 0; j < Math.PI * 2; j += Math.PI / 100) {
                    float x = (float) (length * Math.cos(j) * Math.cos(angle) - distance * Math.sin(j) * Math.sin(angle) + halfX);
                    float y = (float) (length * Math.cos(j) * Math.sin(angle) + distance * Math.sin(j) * Math.cos(angle) + halfY);
                    paths[i].lineTo(x, y);
                }
            }

        }

    }

    public void drawBiopsy(USRawImage cUSRawImage, float startX, float startY, float endX, float endY) {
        pathBiopsy = new Path();
        pathBiopsy.moveTo(startX, startY);
        pathBiopsy.lineTo(endX, endY);
        Scale = USDscor.sharedInstance().scalePixel(cUSRawImage);
    }

    /**
     * Six vertical lines run rightward from the left marker, a fifth of |X1 - X2| apart. For
     * example, X1 = 100 and X2 = 600 (or X1 = 600 and X2 = 100) give x = 100, 200, ..., 600.
     */
    public void drawBM(float X1, float X2, float heighttop, float heightbottom) {
        pathBM = new Path[6];
        float space = Math.abs(X1 - X2) / 5;
        for (int i = 0; i < 6; i++) {
            pathBM[i] = new Path();
            pathBM[i].moveTo(i * space + Math.min(X1, X2), heighttop);
            pathBM[i].lineTo(i * space + Math.min(X1, X2), heightbottom);
        }
    }

    public void drawBMPlaypath(Path mPath) {
        BMPlaypath = mPath;
    }

    public void drawBMcenterline(Path p) {
        BMcenterLinePath = p;
    }

}
