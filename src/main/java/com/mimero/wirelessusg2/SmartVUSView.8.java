package com.mimero.wirelessusg2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.zhy.android.percent.support.PercentFrameLayout;
import com.zhy.android.percent.support.PercentLinearLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import pub.devrel.easypermissions.EasyPermissions;

public class SmartVUSView extends Activity implements OnProbeChanged, View.OnTouchListener,EasyPermissions.PermissionCallbacks{
    public static SmartVUSView smartVUSView;
    PercentLinearLayout moveLayout ;
    private ImageButton[]annoteButtons;

    private int annoteFinalI = 0;

    public EditText[] annoteEditText;
    PercentFrameLayout imageSection;
    MyImageView biopsyImageView1;
    MyImageView biopsyImageView2;
    TextView heartbeatLabel;
    ImageView BMImageView1;
    ImageView BMImageView2;
    ImageView centerView;
    float centerHeight;

    private MyImageView statImageView;
    DrawingActivity drawingActivity;
    private boolean isBM = false;
    boolean isLive = false;
    private USRawImage currentImage = null;

    View[] annoteView;
    private int ontuchTime = 0;
    private int lastX;
    private int lastY;
    MySurfaceView presentImage;
    MyImageView[][] mesureImageview;
public int measureTimes = -1;
    boolean isMeasure = false;
    boolean isbiopsy = false;
    boolean isAnoote = false;
    int biopsyTimes = 0;

    int annoteTimes = -1;

    USProbe probe;
    public ImageManager imageManager;
    float measureImageViewHeight;

    int lastfinalI,lastfinalJ;

    /**
     * BMupdatePatch reads these entries by marker position and uses BMtime1 of two entries to
     * compute the heart rate.
     */
    public List<BMUSRawImage>BMimageList = new ArrayList<>();

    
    public   void myOntouchlistener(View v){
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The biopsy markers are left alone here. Their images are set only in the
                        // move branch.
                        if(statImageView!=null&&statImageView!=biopsyImageView1&&statImageView!=biopsyImageView2) {
                            statImageView.setImagePNG(lastfinalI * 2);
                            statImageView.postInvalidate();
                        }
                        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v
                                .getLayoutParams();

                        // This stores the grab offset between the finger and the view's margins,
                        // so the view does not jump to the touch point when a move starts.
                        lastX = X - lParams.leftMargin;
                        lastY = Y - lParams.topMargin;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
                                .getLayoutParams();

                        layoutParams.leftMargin = X - lastX;
                        layoutParams.topMargin = Y - lastY;
                        // Negative right and bottom margins stop FrameLayout from shrinking the
                        // view when it is dragged near the right or bottom edge.
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;

                        v.setLayoutParams(layoutParams);

                        boolean action1 = false,action2=false;

                        action1 =( (v == BMImageView1 | v == BMImageView2 ));

                        if (action1) {
                            BMupdatePatch();
                            // keep both M-mode markers inside the lower part of the image section
                            if(BMImageView1.getY()<(imageSection.getHeight()*0.6F)){
                                BMImageView1.setY(imageSection.getHeight()*0.6F);
                            }
                            if(BMImageView1.getY()>imageSection.getHeight()-60){
                                BMImageView1.setY(imageSection.getHeight()-60);
                            }
                            if(BMImageView1.getX()>imageSection.getWidth()-60){
                                BMImageView1.setX(imageSection.getWidth()-60);
                            }
                            if (BMImageView1.getX()<0){
                                BMImageView1.setX(0);
                            }

                            if(BMImageView2.getY()<(imageSection.getHeight()*0.6F)){
                                BMImageView2.setY(imageSection.getHeight()*0.6F);
                            }
                            if(BMImageView2.getY()>imageSection.getHeight()-60){
                                BMImageView2.setY(imageSection.getHeight()-60);
                            }
                            if(BMImageView2.getX()>imageSection.getWidth()-60){
                                BMImageView2.setX(imageSection.getWidth()-60);
                            }
                            if (BMImageView2.getX()<0){
                                BMImageView2.setX(0);
                            }
                        }
                        if (v == centerView) {

                            BMupdataCenterLine(isLive);


                        }

                        action2 =( (v == biopsyImageView1 | v == biopsyImageView2 ));
                        if (action2) {

                            moveLayout.setVisibility(View.VISIBLE);
                            // The dragged marker and its partner always get different images. Both
                            // are set on every move event, so the highlight follows whichever
                            // marker is being dragged.
                            if (v == biopsyImageView1) {
                                statImageView = biopsyImageView1;
                                statImageView.setImagePNG(9);

                                statImageView.postInvalidate();
                                biopsyImageView2.setImagePNG(8);

                                biopsyImageView2.postInvalidate();
                            } else if (v == biopsyImageView2) {
                                statImageView = biopsyImageView2;
                                statImageView.setImagePNG(9);
                                statImageView.postInvalidate();
                                biopsyImageView1.setImagePNG(8);
                                biopsyImageView1.postInvalidate();
                            }
                            // Adding half of measureImageViewHeight passes the point that far
                            // inside each marker's top-left corner, not the corner itself.
                            float newmeasureImageViewHeight = measureImageViewHeight / 2F;
                            Correct(biopsyImageView1);
                            Correct(biopsyImageView2);
                            drawingActivity.setVisibility(View.VISIBLE);

                            drawingActivity.drawBiopsy(currentImage,(biopsyImageView1.getX())+newmeasureImageViewHeight,(biopsyImageView1.getY())+newmeasureImageViewHeight ,(biopsyImageView2.getX())+newmeasureImageViewHeight ,((biopsyImageView2.getY())+newmeasureImageViewHeight));
                            drawingActivity.postInvalidate();
                        }
                        break;
                }
                return true;
            }
        });
    }
    public View MyAnnoteView() {


        LayoutInflater inflater = getLayoutInflater();
        View testView = inflater.inflate(R.layout.myedittext,null, false);

        imageSection.addView(testView);
        EditText biopsyEditText = (EditText) testView.findViewById(R.id.edit_biopsy);

        // This fills slot annoteFinalI of both annotation arrays, so the arrays must be large
        // enough for that slot.
        annoteEditText[annoteFinalI] = biopsyEditText;

        ImageButton biopsyButton = (ImageButton) testView.findViewById(R.id.button_biopsy);
        annoteButtons[annoteFinalI] = biopsyButton;

        // The confirm button is shown only when the text field can take focus.
        if(annoteEditText[annoteFinalI].hasFocusable()){
            biopsyButton.setVisibility(View.VISIBLE);

        }else biopsyButton.setVisibility(View.GONE);

        return testView;
    }
    
    /**
     * This clamps the view inside imageSection. The right and bottom limits leave half of
     * measureImageViewHeight, so that inset point stays within the section.
     */
    public   void Correct(View view){
        float imageSectionWidth = imageSection.getWidth();
        float imageSectionHeight = imageSection.getHeight();

        if (view.getX() < 0) view.setX(0);
        if (view.getX() > imageSectionWidth - measureImageViewHeight / 2F) view.setX(imageSectionWidth - measureImageViewHeight / 2F);
        if (view.getY() < 0) view.setY(0);
        if (view.getY() > imageSectionHeight - measureImageViewHeight / 2F) view.setY(imageSectionHeight - measureImageViewHeight / 2F);
    }

    void BMupdatePatch() {
        if(isBM&&BMImageView1.getVisibility()==View.VISIBLE&&BMImageView2.getVisibility()==View.VISIBLE) {
            final float left[] = new float[2];
            // The offset of 30 is half of the 60 px span that the drag clamps use, so each line is
            // drawn at the marker's centre.
            left[0] = BMImageView1.getX() + 30;
            left[1] = BMImageView2.getX() + 30;
            // The top matches the 0.6 height limit the drag handler puts on the markers.
            float top = presentImage.getHeight() * 0.6F;

            float bottom = presentImage.getHeight();
            drawingActivity.drawBM(left[0], left[1], top, bottom);
            drawingActivity.setVisibility(View.VISIBLE);
            drawingActivity.postInvalidate();


            // map marker positions to indices of the 100 stored M-mode lines
            float scael = imageSection.getWidth() / 100F;
            // The index is mirrored. With a 1000 px wide section the scale is 10 px per line, so a
            // marker at x=250 gives left 280 and index 99-28=71. The right edge maps to 0 and the
            // left edge to 99.
            int heartstart = 99 - (int) (left[0] / scael);
            int heartstop = 99 - (int) (left[1] / scael);
            // The list may hold fewer than 100 entries, so an index past its size shows "--bpm"
            // instead of a rate.
            if (heartstart >= 0 && heartstart < BMimageList.size() && heartstop >= 0 && heartstop < BMimageList.size()) {
                // This is the time between the two markers, in minutes.
                float time = Math.abs(BMimageList.get(heartstop).BMtime1.getTime() - BMimageList.get(heartstart).BMtime1.getTime()) / 1000F / 60F;
                // A span of more than 25 seconds shows the overtime text instead of a rate.
                if (Math.abs (BMimageList.get(heartstop).BMtime1.getTime()-BMimageList.get(heartstart).BMtime1.getTime())/1000f>25){
                    heartbeatLabel.setVisibility(View.VISIBLE);
                    heartbeatLabel.setText(getResources().getString(R.string.heart_overtime));
                }else{
                    // The rate assumes five beats between the markers. A 4 s span gives 4/60 =
                    // 0.0667 min, and 5/0.0667 = 75 bpm. A zero span gives Infinity, which the int
                    // cast turns into Integer.MAX_VALUE.
                    int heartbeatTime = (int) (5F / time);
                    heartbeatLabel.setVisibility(View.VISIBLE);

                    heartbeatLabel.setText(getResources().getString(R.string.heart) + heartbeatTime + "bpm");
                }

            } else {
                heartbeatLabel.setVisibility(View.VISIBLE);
                heartbeatLabel.setText(getResources().getString(R.string.heart) + "--bpm");
            }

        }else  if(drawingActivity.pathBM!=null) {
            for (int i = 0; i < 5; i++) {
                drawingActivity.pathBM[i].reset();
            }
            drawingActivity.postInvalidate();
            heartbeatLabel.setVisibility(View.GONE);

        }
    }

    void BMupdataCenterLine( boolean islive){

        // The line is placed at the horizontal centre of centerView.
        float x = centerView.getX() + centerHeight / 2F;
        float y = centerView.getY();
        presentImage.initBM(x, y,currentImage, islive);
        boolean Cross = presentImage.returnCross();
            drawingActivity.setVisibility(View.VISIBLE);
            drawingActivity.drawBMcenterline(presentImage.centerLinePath());
            drawingActivity.postInvalidate();

        // When the line reports a crossing, the marker is nudged by half its size toward the
        // middle of the section.
        if (Cross) {
            if (centerView.getX() > imageSection.getWidth() * 0.5F) {
                centerView.setX(centerView.getX() - centerHeight / 2F);
            }else {
                centerView.setX(centerView.getX() + centerHeight / 2F);

            }
        }
    }
    private int getStatusBarHeight() {
        int result = 0;
        try {
            // This reads the status bar dimension through reflection on the platform's internal
            // resource class. Any failure is only printed, and the method returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            int i = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
            result = getWindow().getContext().getResources().getDimensionPixelSize(i);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }
    private int getStatusBarHeight1() {

        Resources resources = smartVUSView.getResources();
        // If the identifier is not found, resourceId is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException. This method relies on the static smartVUSView being set.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Status height:" + height);
        return height;
    }
    public static void showSoftInputFromWindow(Activity activity, EditText editText)
    {
        // Focus is made possible and requested before showSoftInput, because the keyboard is shown
        // only for a view that has focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);

    }

    public void updataDrawMeasure(View v){
        // Each row of measureData holds x,y pairs, so point j is stored at 2j and 2j+1. Point 1,
        // for example, is stored at 2 and 3.
        currentImage.measureData[lastfinalI][lastfinalJ * 2] = v.getX() + measureImageViewHeight / 2F;
        currentImage.measureData[lastfinalI][lastfinalJ * 2 + 1] = v.getY() +measureImageViewHeight / 2F;
        drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);
        // After redrawing, the third marker of this measurement is moved to the result point the
        // drawing computed, offset back to its corner.
        mesureImageview[lastfinalI][2].setX(drawingActivity.drawResultX3[lastfinalI] - measureImageViewHeight / 2F);
        mesureImageview[lastfinalI][2].setY(drawingActivity.drawResulty3[lastfinalI] - measureImageViewHeight / 2F);
        drawingActivity.postInvalidate();
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            //测量步骤点击
            if (isMeasure) {
                // Only steps 0 to 3 record a point. ontuchTime still increases for any other
                // value.
                switch (measureTimes){
                    case 0:
                        measureontuch(e);
                        break;
                    case 1:
                        measureontuch(e);
                        break;
                    case 2:
                        measureontuch(e);
                        break;
                    case 3:
                        measureontuch(e);
                        break;
                }
                ontuchTime++;

            } else if (isbiopsy) {

                // The first tap places marker 1. The second places marker 2, draws the path and
                // leaves biopsy mode, so biopsyTimes stays at 2.
                if (biopsyTimes == 0) {
                    biopsyImageView1.setVisibility(View.VISIBLE);
                    biopsyImageView1.setX(e.getX());
                    biopsyImageView1.setY(e.getY());
                    biopsyTimes++;
                } else if (biopsyTimes == 1) {
                    biopsyImageView2.setVisibility(View.VISIBLE);
                    biopsyImageView2.setX(e.getX());
                    biopsyImageView2.setY(e.getY());
                    biopsyTimes++;

                    float newmeasureImageViewHeight = measureImageViewHeight / 2F;
                    drawingActivity.setVisibility(View.VISIBLE);
                    drawingActivity.drawBiopsy(currentImage,(biopsyImageView1.getX())+newmeasureImageViewHeight,(biopsyImageView1.getY())+newmeasureImageViewHeight ,(biopsyImageView2.getX())+newmeasureImageViewHeight ,((biopsyImageView2.getY())+newmeasureImageViewHeight));
                    drawingActivity.postInvalidate();
                    isbiopsy = false;
                }
            } else if(isAnoote) {
                annoteView[annoteTimes].setVisibility(View.VISIBLE);
                annoteView[annoteTimes].setX(e.getX());
                annoteView[annoteTimes].setY(e.getY());
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 17724;
                        handler.sendMessage(message);
                    }
                };

                Timer timer = new Timer();

                // The message is posted 200 ms after the tap, on the timer's thread, through
                // handler.
                timer.schedule(task, 200);
                // This else-if chain applies at most one correction per tap.
                if (annoteView[annoteTimes].getX() > imageSection.getWidth() * 0.72F) {
                    annoteView[annoteTimes].setX(imageSection.getWidth() * 0.72F);
                } else if (annoteView[annoteTimes].getX() < 0) {
                    annoteView[annoteTimes].setX(5);
                } else if (annoteView[annoteTimes].getY() > imageSection.getHeight()) {
                    annoteView[annoteTimes].setY(imageSection.getHeight() - annoteView[annoteTimes].getHeight());
                } else if (annoteView[annoteTimes].getY() < 0) {
                    annoteView[annoteTimes].setY(annoteView[annoteTimes].getHeight());
                }
                // Annotation mode ends after a single placement.
                isAnoote=false;
            } else if (!isLive&&isBM&&BMImageView1.getVisibility()==View.GONE&&BMImageView2.getVisibility()==View.GONE) {
                BMImageView1.setVisibility(View.VISIBLE);
                BMImageView2.setVisibility(View.VISIBLE);
                BMImageView1.setX(e.getX());
                BMImageView1.setY(imageSection.getHeight()*0.8f);
                BMImageView2.setX(e.getX()+150f);
                BMImageView2.setY(imageSection.getHeight()*0.8f);
                BMupdatePatch();
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }




        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            float XOfirst = e1.getX();
            float XOsecond = e2.getX();
            float YOfirst = e1.getY();
            float YOsecond = e2.getY();
            float Xmark = XOfirst - XOsecond;
            float XmarkAbs = Math.abs(Xmark);
            float Ymark = YOfirst - YOsecond;
            float YmarkAbs = Math.abs(Ymark);

            if (!isMeasure && !isAnoote && !isBM ) {
                if (statImageView==null){
                    // horizontal fling browses stored images, vertical fling changes live zoom
                    if (XmarkAbs > YmarkAbs) {
                        if (imageManager.imagesList.size() != 0 && !isLive) {
                            // The finger moving left steps back one image. The index is held
                            // between 0 and size-1, and ImageChange runs even when the index is
                            // already at a bound.
                            if (Xmark > 0) {
                                if (imageManager.imageIndex >= 1) {
                                    imageManager.imageIndex -= 1;
                                }
                                ImageChange(imageManager.imageIndex);

                            } else {
                                if ((imageManager.imageIndex) < imageManager.imagesList.size() - 1) {
                                    imageManager.imageIndex += 1;

                                }
                                Log.e("ImageManagerIndex2", "" + imageManager.imageIndex);
                                ImageChange(imageManager.imageIndex);
                            }
                        }
                    }else if (isLive&&!isBM){
                        // An upward fling raises the zoom by one and a downward fling lowers it by
                        // one. The new value is then saved locally.
                        if (Ymark>0){
                            int i=probe.getZoom();
                            i+=1;
                            probe.setZoom(i);
                        }else {
                            int j= probe.getZoom();
                            j-=1;
                            probe.setZoom(j);
                        }
                        Message message = new Message();
                        message.what = 10021;
                        handler.sendMessage(message);
                        saveToLocal();

                    }

                }

              }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }
}
