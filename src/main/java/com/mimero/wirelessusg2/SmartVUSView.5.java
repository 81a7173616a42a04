package com.mimero.wirelessusg2;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SmartVUSView extends Activity implements OnProbeChanged,View.OnTouchListener,EasyPermissions.PermissionCallbacks{

    MyImageView biopsyImageView1, biopsyImageView2;
    USProbe probe;
    public ImageManager imageManager;
    private boolean isBM = false;
    ImageView imageViewCopy;
    ImageView BMimageViewCopy1;
    ImageView BMimageViewCopy2;
    ImageView[] shiquanImageView;
    ImageView presentImageCopy;
    ImageView gradientView;
    MySurfaceView presentImage;
    MyScaleView scaleView;
    PercentRelativeLayout extraPatch;
    PercentLinearLayout showPatch;
    PercentLinearLayout casesLayout;
    PercentLinearLayout moveLayout;
    TextView timeLabel;
    TextView depthLabel;
    TextView gainLabel;
    private TextView name;
    private TextView id;
    private TextView age;
    private TextView gender;
    DrawingActivity drawingActivity;
    boolean isProbeConncet = false;
    private USRawImage currentImage = null;
    boolean isSettingView = false;
    MyImageView[][] mesureImageview;
    private MyImageView statImageView;
    private int lastX;
    private int lastY;
    int lastfinalI;
    int lastfinalJ;
    //normal and highlighted icon for each measurement marker
    int[][] imagePNG = new int[][]{{R.mipmap.shi, R.mipmap.shi_liang}, {R.mipmap.quan, R.mipmap.quan_liang}, {R.mipmap.mi, R.mipmap.mi_liang}, {R.mipmap.cha, R.mipmap.cha_liang}};
    float measureImageViewHeight;
    public List<BMUSRawImage> BMimageList = new ArrayList<>();
    public List<MySurfaceView.centerPoint> centerPointList = new ArrayList<>();
    private GoogleApiClient client;
    /**
     * Shares request code 98801 with buttonVideoClicked. The grant callback is matched by that
     * code, not by which button asked.
     */
    @AfterPermissionGranted(98801)
    public void buttonSaveClicked()
    {
        if(EasyPermissions.hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            if(isBM)
            {
                BMimageViewCopy1.setImageBitmap(presentImage.finalbitmap);
                BMimageViewCopy2.setImageBitmap(presentImage.finalBMbitmap);
                BMimageViewCopy1.setVisibility(View.VISIBLE);
                BMimageViewCopy2.setVisibility(View.VISIBLE);

            }
            else
            {
                imageViewCopy.setImageBitmap(imageManager.bitmap);
                imageViewCopy.setVisibility(View.VISIBLE);
            }

            try
            {
                // Pauses the calling thread 100 ms after the copies are made visible. redelayit
                // still runs from finally when the sleep is interrupted.
                Thread.sleep(100);
            }
            catch (Exception e)
            {
                return;
            }
            finally
            {
                redelayit();
            }

        }

        else
        {
            EasyPermissions.requestPermissions(this, getString(R.string.image_save_permission), 98801, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }



    @AfterPermissionGranted(98801)
    public void buttonVideoClicked()
    {
        if(!EasyPermissions.hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            EasyPermissions.requestPermissions(this, getString(R.string.image_save_permission), 98801, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        imageManager.imagesForVideoing = new ArrayList<>();
        List<BMUSRawImage> BMList = new ArrayList<>();
        int count = imageManager.imagesList.size();
        int height = USDscor.sharedInstance().dscHeight;
        int width = USDscor.sharedInstance().dscWidth;
        Bitmap result;
        Bitmap resultTemp;
        if (isBM)
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < count; i++)
            {
                // One full ARGB_8888 bitmap per frame stays in memory until postVideoing recycles
                // it; a 640x512 frame takes 1,310,720 bytes.
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                USRawImage rawImage = imageManager.imagesList.get(i);
                resultTemp = imageManager.createImage(rawImage, width, height);
                Matrix matrix = new Matrix();
                // The B-mode image is shrunk to 60% and drawn at x = 0.2 * width, which centres it
                // horizontally (20% + 60% + 20%) in the top part of the frame.
                matrix.postScale(0.6f, 0.6f);
                Bitmap newbm = Bitmap.createBitmap(resultTemp, 0, 0, width, height, matrix, true);
                MySurfaceView.zoomImg(resultTemp,(int)(presentImage.getWidth()/0.6f),(int)(presentImage.getHeight()/0.6f));
                Canvas canvas = new Canvas(result);
                // The labels are set before the snapshot below, so whatever part of them the
                // snapshot holds shows frame i's values.
                timeLabel.setText(df.format(rawImage.time));
                depthLabel.setText(getResources().getString(R.string.depth)+USDscor.sharedInstance().getDepth(rawImage.zoom)+"mm");
                // Maps the raw gain linearly onto 30–105 dB and rounds half up: gain 0 shows 30
                // dB, 127 shows 105 dB, 64 gives 67.8 + 0.5, shown as 68 dB.
                int ss=(int)((float)rawImage.gain/127.0*75.0+30.0+0.5);
                gainLabel.setText(getResources().getString(R.string.gain)+ss+"dB");
                Bitmap patchBitmap = ImageManager.getMeasuredBitmapFromView(showPatch);
                id.setText(getResources().getString(R.string.id)+PeopleView.backid);
                name.setText(getResources().getString(R.string.name)+PeopleView.backname);
                gender.setText(getResources().getString(R.string.gender)+PeopleView.backgender);
                // An age of 0 is shown as "-".
                if(PeopleView.backage==0)
                {
                    age.setText(getResources().getString(R.string.age)+"-");
                }
                else
                {
                    age.setText(getResources().getString(R.string.age)+PeopleView.backage);
                }
                Bitmap casesBitmap = ImageManager.getMeasuredBitmapFromView(casesLayout);

                // BMList keeps growing, so frame i's M-mode strip is built from entries 0..i.
                // BMimageList and centerPointList must hold at least as many entries as
                // imagesList, or get(i) throws.
                BMList.add(BMimageList.get(i));
                Bitmap BMbitmap = imageManager.generateBMImage(BMList);

                Matrix BMmatrix = new Matrix();
                // Stretches the 100 columns across the full output width and shrinks the 512 rows
                // to 40%: 100x512 becomes width x about 205, drawn from 0.6 * height down.
                BMmatrix.postScale(width / 100f, 0.4f);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
                paint.setPathEffect(effects);
                paint.setStrokeWidth(1.0f);
                paint.setColor(Color.YELLOW);
                MySurfaceView.zoomImg(BMbitmap,(int)(presentImage.getWidth()/0.4f),(int)(presentImage.getHeight()/0.4f));
                Bitmap BMnewbm = Bitmap.createBitmap(BMbitmap, 0, 0, 100, 512, BMmatrix, true);

                // Draw order sets stacking: the full image first, then the shrunk image, patch,
                // M-mode strip, centre line and case box over it.
                canvas.drawBitmap(resultTemp, 0, 0, null);
                canvas.drawBitmap(newbm, 0.2f * width, 0, null);
                // The patch rectangle is laid out for a 640-pixel width and scaled with it: at 640
                // it spans (20,20)-(640,95), at 1280 it spans (40,40)-(1280,190).
                canvas.drawBitmap(patchBitmap,null,new RectF(width*20/640f,width*20/640f,1.0f*width,width*95/640f),null);
                canvas.drawBitmap(BMnewbm, 0, 0.6f * height, null);
                float fwidth = width;
                float fpwidth = presentImage.getWidth();
                // Converts on-screen view coordinates to output pixels, e.g. 640 output pixels
                // over a 320-pixel view gives 2.
                float scale = fwidth/fpwidth;
                MySurfaceView.centerPoint centerPoint1 = centerPointList.get(i);
                canvas.drawLine(centerPoint1.x1*scale,scale*centerPoint1.y1,scale*centerPoint1.x2,scale*centerPoint1.y2,paint);
                // The case box's left edge sits 1.3 times the scaled id label width in from the
                // right edge.
                canvas.drawBitmap(casesBitmap,null,new RectF(1.0f*(width-id.getWidth()*scale*1.3f),width*15/640f,1.0f*width,width*110/640f),null);

                if(!patchBitmap.isRecycled()){patchBitmap.recycle();}
                imageManager.imagesForVideoing.add(result);
            }

        }
        else
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < count; i++)
            {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                USRawImage rawImage = imageManager.imagesList.get(i);
                resultTemp = imageManager.createImage(rawImage, width, height);
                Canvas canvas = new Canvas(result);
                timeLabel.setText(df.format(rawImage.time));
                depthLabel.setText(getResources().getString(R.string.depth)+USDscor.sharedInstance().getDepth(rawImage.zoom)+"mm");
                int ss=(int)((float)rawImage.gain/127.0*75.0+30.0+0.5);
                gainLabel.setText(getResources().getString(R.string.gain) + ss+"dB");
                float fwidth = width;
                float fpwidth = presentImage.getWidth();
                float scale = fwidth/fpwidth;
                Bitmap patchBitmap = ImageManager.getMeasuredBitmapFromView(showPatch);
                id.setText(getResources().getString(R.string.id)+PeopleView.backid);
                name.setText(getResources().getString(R.string.name)+PeopleView.backname);
                gender.setText(getResources().getString(R.string.gender)+PeopleView.backgender);
                if(PeopleView.backage==0){
                    age.setText(getResources().getString(R.string.age)+"-");
                }
                else{
                    age.setText(getResources().getString(R.string.age)+PeopleView.backage);
                }
                Bitmap casesBitmap = ImageManager.getMeasuredBitmapFromView(casesLayout);

                canvas.drawBitmap(resultTemp, 0, 0, null);
                canvas.drawBitmap(patchBitmap,null,new RectF(width*20/640f,width*20/640f,1.0f*width,width*95/640f),null);
                canvas.drawBitmap(casesBitmap,null,new RectF(1.0f*(width-id.getWidth()*scale*1.3f),width*15/640f,1.0f*width,width*110/640f),null);

                if(!patchBitmap.isRecycled()){patchBitmap.recycle();}
                imageManager.imagesForVideoing.add(result);
            }
        }

        // The bitmaps in imagesForVideoing are released in postVideoing, not here.
        VideoCapture.start(this, imageManager.imagesForVideoing);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 10229:
                // Cleared for every result from the settings screen, including a cancel.
                isSettingView = false;
                if(resultCode==Activity.RESULT_OK&&data!=null){
                    // Channel 1 is used when the result carries no channel.
                    int channel = data.getIntExtra("channel",1);
                    Toast handleToast =null;
                    if(isProbeConncet){

                        if(probe.wifiChannel == channel){
                            handleToast=Toast.makeText(this,getString(R.string.channel_using), Toast.LENGTH_LONG);
                        }
                        else{
                            handleToast=Toast.makeText(this,getString(R.string.restart_probe), Toast.LENGTH_LONG);
                        }
                    }else{
                        handleToast=Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
                    }
                    handleToast.setGravity(Gravity.CENTER |Gravity.CENTER,0,0);
                    handleToast.show();
                    // The channel is only sent to a connected probe; otherwise the toast alone
                    // reports it.
                    if(isProbeConncet) {

                        probe.setWifiChannel(channel);
                    }
                }
                break;
            case 10049:
                if(requestCode==10049 && resultCode==Activity.RESULT_OK&&data!=null){
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    try {
                        // Hides the live image and its overlays and shows the picked picture in
                        // their place. If the file can't be opened, the views stay unchanged.
                        Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
                        extraPatch.setVisibility(View.INVISIBLE);
                        scaleView.setVisibility(View.INVISIBLE);
                        gradientView.setVisibility(View.INVISIBLE);
                        presentImage.setVisibility(View.INVISIBLE);
                        presentImageCopy.setVisibility(View.VISIBLE);
                        presentImageCopy.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {

                    }
                }
                break;
            default:
                break;

        }
    }
    /**
     * Recycles every captured frame and drops the list; buttonVideoClicked builds a fresh list for
     * each recording.
     */
    public void postVideoing(String path){
        if(imageManager.imagesForVideoing!=null){
            for(Bitmap bitmap:imageManager.imagesForVideoing){
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            imageManager.imagesForVideoing.clear();
            imageManager.imagesForVideoing = null;
        }
        // Asks the media scanner to index the new file so it shows up in galleries.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+path)));
        Message message = new Message();
        message.what = 18145;

        handler.sendMessage(message);
    }



    @Override
    public void onRFIDReceived(String rfid) {
        // Passes the tag to handler instead of touching views here.
        Message m = new Message();
        m.what = 15310;
        m.obj = rfid;
        handler.sendMessage(m);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the event to other listeners.
        return false;

    }
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("SmartVUSView Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Started here and ended in onStop with the same action, so each start has a matching end.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
    /**
     * Wires drag handling to a 4x3 grid of markers: row i is a measurement, column j is a point of
     * it. mesureImageview must be at least 4x3.
     */
    public void imageviewsOnTuch() {
        if (mesureImageview != null) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    final int finalI = i;
                    final int finalJ = j;
                    mesureImageview[i][j].setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int X = (int) event.getRawX();
                            final int Y = (int) event.getRawY();
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN: {
                                    if (statImageView != null) {
                                       if (statImageView==biopsyImageView1|statImageView==biopsyImageView2) {
                                            // Puts the previously selected marker back to its
                                            // normal icon. Biopsy markers use icon 8; other rows
                                            // use the even index lastfinalI * 2, and the selected
                                            // one uses finalI * 2 + 1.
                                            statImageView.setImagePNG(8);
                                        } else {
                                            statImageView.setImagePNG(lastfinalI * 2);
                                        }
                                        statImageView.postInvalidate();

                                    }

                                    FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                                    // Stores the offset between the finger and the marker's
                                    // margins, so a move keeps the spot where it was grabbed.
                                    lastX = X - lParams.leftMargin;
                                    lastY = Y - lParams.topMargin;
                                    mesureImageview[finalI][finalJ].setImagePNG(finalI * 2 + 1);
                                    mesureImageview[finalI][finalJ].postInvalidate();
                                    statImageView = mesureImageview[finalI][finalJ];
                                    lastfinalI = finalI;
                                    lastfinalJ = finalJ;
                                    moveLayout.setVisibility(View.VISIBLE);
                                    // Rows above the touched one go back to their normal icon.
                                    // Rows below it are left as they were.
                                    if (finalI > 0) {
                                        for (int i = 0; i < finalI; i++) {
                                            shiquanImageView[i].setImageResource(imagePNG[i][0]);
                                        }
                                    }
                                    shiquanImageView[finalI].setImageResource(imagePNG[finalI][1]);

                                    break;
                                }
                                case MotionEvent.ACTION_UP:
                                    // For classes 1, 6 and 7 the third marker (column 2) is not
                                    // dragged. It is placed from the point drawingActivity
                                    // derives, and snapped there on release.
                                    if (currentImage.measureClass[finalI]==1||currentImage.measureClass[finalI]==6||currentImage.measureClass[finalI]==7) {

                                        mesureImageview[finalI][2].setX(drawingActivity.drawResultX3[finalI] - measureImageViewHeight / 2f);
                                        mesureImageview[finalI][2].setY(drawingActivity.drawResulty3[finalI] - measureImageViewHeight / 2f);

                                        measureResult(currentImage.measureClass[finalI], finalI);
                                    }

                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                                    layoutParams.leftMargin = X - lastX;
                                    layoutParams.topMargin = Y - lastY;
                                    // Negative right and bottom margins let the marker reach the
                                    // parent's edge without the layout shrinking it.
                                    layoutParams.rightMargin = -250;
                                    layoutParams.bottomMargin = -250;
                                    v.setLayoutParams(layoutParams);
                                    Correct(mesureImageview[finalI][finalJ]);
                                    // Stores the marker's centre: top-left plus half of
                                    // measureImageViewHeight on both axes. Point j goes in slots
                                    // 2j and 2j+1.
                                    currentImage.measureData[finalI][finalJ * 2] = mesureImageview[finalI][finalJ].getX() + measureImageViewHeight / 2f;
                                    currentImage.measureData[finalI][finalJ * 2 + 1] = mesureImageview[finalI][finalJ].getY() + measureImageViewHeight / 2f;
                                    drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);
                                    if (currentImage.measureClass[finalI] == 1||currentImage.measureClass[finalI]==6||currentImage.measureClass[finalI]==7) {
                                        // Only dragging point 0 or 1 moves the derived third
                                        // marker.
                                        if (finalJ * 2 < 4) {

                                            mesureImageview[finalI][2].setX(drawingActivity.drawResultX3[finalI] - measureImageViewHeight / 2f);
                                            mesureImageview[finalI][2].setY(drawingActivity.drawResulty3[finalI] - measureImageViewHeight / 2f);

                                        }
                                    }
                                    drawingActivity.postInvalidate();
                                    if (currentImage.measureClass[finalI] == 1||currentImage.measureClass[finalI]==6||currentImage.measureClass[finalI]==7) {
                                        // The derived point goes in slots 4 and 5, the column-2
                                        // slot.
                                        currentImage.measureData[finalI][4] = drawingActivity.drawResultX3[finalI];
                                        currentImage.measureData[finalI][5] = drawingActivity.drawResulty3[finalI];
                                    }
                                    measureResult(currentImage.measureClass[finalI], finalI);
                                    break;
                            }
                            // Returning false lets the event continue past this listener.
                            return false;
                        }
                    });
                }
            }
        }
    }

}
