package com.mimero.wirelessusg2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.zhy.android.percent.support.PercentFrameLayout;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main scanning screen. It listens for probe connection, live state and frames, and shows them
 * with patient data, measurements, annotations and biopsy guides. Probe callbacks only set flags
 * and post a message to handler, so every view update happens in the handler's message loop.
 */
public class SmartVUSView extends Activity implements OnProbeChanged,View.OnTouchListener,EasyPermissions.PermissionCallbacks{

    MySurfaceView presentImage; ImageView presentImageCopy;

    USProbe probe;

    public ImageManager imageManager;

    private MyImageView statImageView;

    ImageButton popup1;ImageButton buttonFrezz1;ImageButton buttonHarmonic ;ImageButton buttonBM;ImageButton buttonB;
    ImageButton buttonSetting;ImageButton buttonPlay;ImageButton buttonMeasure;ImageButton buttonVideo;
    ImageButton buttonSave;ImageButton buttonAnnote;ImageButton buttonClear;ImageButton buttonBiopsy;
    ImageButton buttonFocus; ImageButton buttonDyn; ImageButton buttonDenize;

    ImageButton buttonPre;ImageButton buttonNext;

    private TextView id; private TextView name; private TextView gender; private TextView age;

    TextView timeLabel;
    TextView depthLabel;
    TextView gainLabel;
    TextView heartbeatLabel;
    TextView drLabel; TextView enhLabel; TextView hLabel;
    TextView countLabel;

    ImageView gradientView;

    MyScaleView scaleView;

    MyImageView  mesureImageview[][];
    PercentLinearLayout measureTextlayout [];
    TextView measureArrayText[];
    float  measureImageViewHeight;

    public EditText[] annoteEditText;

    DrawingActivity drawingActivity;
    ImageView BMImageView1;
    ImageView BMImageView2;
    ImageView imageViewCopy;
    ImageView BMimageViewCopy1;
    ImageView BMimageViewCopy2;

    MyImageView biopsyImageView1;
    MyImageView biopsyImageView2;

    PercentLinearLayout moveLayout;

    View [] annoteView;

    Timer everySecond;
    private boolean isBM = false;
    boolean isLive = false;
    boolean isProbeConncet = false;
    boolean isHaveImage  =false;
    private USRawImage currentImage = null;

    PercentRelativeLayout extraPatch;
    PercentFrameLayout imageSection;

    GestureDetector detectormeasure;

    boolean isSettingView = false;

    public int pattern_times=1;

    public int measureTimes=-1;
    boolean isMeasure = false;

    boolean isbiopsy = false;

    boolean isAnoote = false;
    int annoteTimes = -1;

    /**
     * These statics are refreshed from PeopleView each time updatePatch runs.
     */
    public static String smartname;

    public static int smartage;
    public static String smartid;
    public static String smartgender;

    /**
     * Counts every frame received by any instance and is never reset here.
     */
    static int imageCount = 0;
    void initGesture(){
        // The listener forwards every event to the measure gesture detector and takes focus for
        // the image area. It returns true, so it consumes every event on this view.
        detectormeasure = new GestureDetector(this, new MyOnGestureListener());
         imageSection.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detectormeasure.onTouchEvent(event);
                    imageSection.setFocusable(true);
                    imageSection.setFocusableInTouchMode(true);
                    imageSection.requestFocus();
                    return true;
            }
         });
        imageSection.setClickable(true);
        imageSection.setLongClickable(true);
    }

    public void onProbeConnect(boolean isConnect) {
        isProbeConncet = isConnect;
        Message message = new Message();
        message.what =10024;
        handler.sendMessage(message);
    }
    public void onProbeFind(String ssid) {
        Message message = new Message();
        message.what =10056;
        message.obj = ssid;
        handler.sendMessage(message);
    }
    public void onUSLive(boolean live) {
        isLive = live;
        Message message = new Message();
        message.what =10023;
        handler.sendMessage(message);
    }
    void saveToLocal(){
        SharedPreferences sharedPreferences = getSharedPreferences("wireless_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sharedPreferences.edit();
        sharedata.putInt("gain", probe.getGain());
        sharedata.putInt("zoom", probe.getZoom());
        // commit() writes synchronously and returns only when done, so the values are on disk
        // before the method returns.
        sharedata.commit();
    }
    void vgainsaveToLocal(){
        SharedPreferences sharedPreferences = getSharedPreferences("VGain_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sharedPreferences.edit();
        // nVGain must hold at least 8 entries, or this throws ArrayIndexOutOfBoundsException. Each
        // line calls getVGain() again, so all eight reads assume the probe's curve does not change
        // while they run.
        sharedata.putInt("vgain1", probe.getVGain().nVGain[0]);
        sharedata.putInt("vgain2", probe.getVGain().nVGain[1]);
        sharedata.putInt("vgain3", probe.getVGain().nVGain[2]);
        sharedata.putInt("vgain4", probe.getVGain().nVGain[3]);
        sharedata.putInt("vgain5", probe.getVGain().nVGain[4]);
        sharedata.putInt("vgain6", probe.getVGain().nVGain[5]);
        sharedata.putInt("vgain7", probe.getVGain().nVGain[6]);
        sharedata.putInt("vgain8", probe.getVGain().nVGain[7]);
        sharedata.commit();
    }
    void dynsaveToLocal(){
        SharedPreferences sharedPreferences = getSharedPreferences("DYN_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sharedPreferences.edit();
        int focusPos = probe.getFocusPos();
        // Only the low 8 bits of the focus value are stored. For example 0x1234 is saved as 0x34
        // (52), and -1 as 255.
        int fp = focusPos &0xff;
        sharedata.putInt("focus",fp);
        sharedata.putInt("dyn",probe.getDynamicRange());
        sharedata.putBoolean("harmonic",probe.getHarmonic());
        sharedata.putInt("denoise", ImageEnhance.getInstance(null).getEnhanceLevel());
        sharedata.commit();
    }
    void adjustStatusItem(){
        if(isLive){
                buttonNext.setAlpha(1.0f);
                buttonNext.setClickable(true);
                buttonPre.setAlpha(1.0f);
                buttonPre.setClickable(true);

            if(isBM){
                buttonBM.setAlpha(0.5f);
                buttonBM.setClickable(false);
                buttonB.setAlpha(1.0f);
                buttonB.setClickable(true);
            }
            else{
                buttonBM.setAlpha(1.0f);
                buttonBM.setClickable(true);
                buttonB.setAlpha(0.5f);
                    buttonB.setClickable(false);
             }
            buttonClear.setAlpha(0.5f);
            buttonClear.setClickable(false);
            buttonAnnote.setAlpha(0.5f);
            buttonAnnote.setClickable(false);
            buttonPlay.setAlpha(0.5f);
            buttonPlay.setClickable(false);
            buttonSetting.setAlpha(0.5f);
            buttonSetting.setClickable(false);

            // Entering live mode drops everything tied to a frozen frame: markers, measurement
            // paths, biopsy markers and annotation text. The counters are reset to 0 so new
            // entries start again from the first slot.
            moveLayout.setVisibility(View.GONE);
            // The non-null measureArrayText check also covers measureTextlayout and
            // mesureImageview. These loops assume 4 rows of 3 markers, and the annotation loop
            // below assumes 10 slots.
            if(measureArrayText!=null){
                for(int i=0;i<4;i++){
                    measureTextlayout[i].setVisibility(View.GONE);
                    for(int j=0;j<3;j++){
                        mesureImageview [i][j].setVisibility(View.GONE);
                    }
                }
            }
            if(drawingActivity.paths!=null){
                for(int i = 0;i<4;i++){
                    drawingActivity.paths[i].reset();
                }
                drawingActivity.postInvalidate();
            }

            biopsyImageView1.setVisibility(View.INVISIBLE);
            biopsyImageView2.setVisibility(View.INVISIBLE);

            measureTimes =0;
            statImageView = null;

            isMeasure = false;

            isAnoote = false;
            if(annoteView!=null){
                annoteTimes =0;
                for(int i=0;i<10;i++){
                    annoteEditText[i].setText("");
                    annoteView[i].setVisibility(View.GONE);
                }
            }
        }
        else{
            buttonNext.setAlpha(0.5f);
            buttonNext.setClickable(false);
            buttonPre.setAlpha(0.5f);
            buttonPre.setClickable(false);
            buttonB.setAlpha(0.5f);
            buttonB.setClickable(false);
            buttonBM.setAlpha(0.5f);
            buttonBM.setClickable(false);
            buttonSetting.setClickable(true);
            buttonSetting.setAlpha(1.0f);
            if(drawingActivity.pathBiopsy!=null){
                biopsyImageView1.setVisibility(View.VISIBLE);
                biopsyImageView2.setVisibility(View.VISIBLE);
            }
        }
        // Play, measure, annotate, clear and save are offered only for a frozen frame. Measure,
        // annotate and clear stay off in B/M mode.
        if(isHaveImage & !isLive){
            buttonPlay.setAlpha(1.0f);
            buttonPlay.setClickable(true);
            if(!isBM){
                buttonMeasure.setAlpha(1.0f);
                buttonMeasure.setClickable(true);
                buttonAnnote.setAlpha(1.0f);
                buttonAnnote.setClickable(true);
                buttonClear.setAlpha(1.0f);
                buttonClear.setClickable(true);
            }
            else {
                buttonMeasure.setAlpha(0.5f);
                buttonMeasure.setClickable(false);
                buttonAnnote.setAlpha(0.5f);
                buttonAnnote.setClickable(false);
                buttonClear.setAlpha(0.5f);
                buttonClear.setClickable(false);
            }
            buttonSave.setClickable(true);
            buttonSave.setAlpha(1.0f);
        }
        else{
            buttonPlay.setAlpha(0.5f);
            buttonPlay.setClickable(false);
            buttonMeasure.setAlpha(0.5f);
            buttonMeasure.setClickable(false);
            buttonVideo.setAlpha(0.5f);
            buttonVideo.setClickable(false);
            buttonSave.setAlpha(0.5f);
            buttonSave.setClickable(false);
            buttonAnnote.setAlpha(0.5f);
            buttonAnnote.setClickable(false);
            buttonClear.setAlpha(0.5f);
            buttonClear.setClickable(false);
        }
        if(isProbeConncet){
            buttonFrezz1.setAlpha(1.0f);
            buttonFrezz1.setClickable(true);
            // Focus, dynamic range, harmonic and denoise can change only on an enhanced probe
            // while it is live.
            if(probe.isEnhProbe&isLive){
                popup1.setClickable(true);
                buttonFocus.setAlpha(1.0f);buttonFocus.setClickable(true);
                buttonDyn.setAlpha(1.0f);buttonDyn.setClickable(true);
                buttonHarmonic.setAlpha(1.0f); buttonHarmonic.setClickable(true);
                buttonDenize.setAlpha(1.0f);buttonDenize.setClickable(true);
            }
            else{
                popup1.setClickable(false);
                buttonFocus.setAlpha(0.5f);buttonFocus.setClickable(false);
                buttonDyn.setAlpha(0.5f);buttonDyn.setClickable(false);
                buttonHarmonic.setAlpha(0.5f); buttonHarmonic.setClickable(false);
                buttonDenize.setAlpha(0.5f);buttonDenize.setClickable(false);
            }
        }
        else{
            buttonFrezz1.setAlpha(0.5f);buttonFrezz1.setClickable(false);
            popup1.setClickable(false);
         }
        if(isBM){
            buttonBiopsy.setAlpha(0.5f);
            buttonBiopsy.setClickable(false);
        }
        else {
            buttonBiopsy.setAlpha(1.0f);
            buttonBiopsy.setClickable(true);
        }


    }
    public void onUSImage(USRawImage rawImage) {
        // The flag is set before posting, so the handler's status update already sees that a frame
        // exists.
        imageCount ++;
        isHaveImage = true;

        Message message = new Message();
        message.what =10045;
        message.obj = rawImage;
        handler.sendMessage(message);
    }
    void showImageToWindow(USRawImage rawImage ,boolean isProgress){

        currentImage = rawImage;
        extraPatch.setVisibility(View.VISIBLE);
        scaleView.setVisibility(View.VISIBLE);
        gradientView.setVisibility(View.VISIBLE);
        presentImage.setVisibility(View.VISIBLE);
        presentImageCopy.setVisibility(View.INVISIBLE);
        // A pattern_times of 1 draws a single B image. Any other value draws the B/M layout, where
        // the depth scale is divided by 0.6. For example, 0.3 becomes 0.5.
        if(pattern_times==1){
            presentImage.drawImage(imageManager,rawImage);
            scaleView.scale = USDscor.sharedInstance().scalePixel(rawImage);
            Log.e("scale",""+scaleView.scale);
            scaleView.postInvalidate();

            if (drawingActivity.BMPlaypath!= null) {
                drawingActivity.BMPlaypath.reset();
                drawingActivity.postInvalidate();
            }

        }
        else{
            presentImage.drawBMImage(imageManager,rawImage);
            scaleView.scale = USDscor.sharedInstance().scalePixel(rawImage)/0.6;
            scaleView.postInvalidate();
        }


        if(probe.isEnhProbe){
            enhLabel.setVisibility(View.VISIBLE);   drLabel.setVisibility(View.VISIBLE);   hLabel.setVisibility(View.VISIBLE);
            USRawImage01 uSRawImage = new USRawImage01();
            enhLabel.setText(getResources().getString(R.string.enh) + currentImage.enhanceLevel);
            drLabel.setText(getResources().getString(R.string.dr) + currentImage.dynamicRange + "dB");
            hLabel.setText(uSRawImage.getFrequency(currentImage.probeType, currentImage.harmonic));
            float[] FocusPos=uSRawImage.getFocusPosition(currentImage.probeType,currentImage.focusPos,currentImage.harmonic);
            if(FocusPos!=null){
                // Focus positions are converted to scale pixels by dividing by scaleView.scale, so
                // the scale must be set first (see above). A positive second entry means two focal
                // zones are drawn. Otherwise one is drawn if the first entry is positive.
                if (FocusPos[1]>0){
                    scaleView.drawfocus2((int)(FocusPos[0]/ scaleView.scale), (int)(FocusPos[1]/ scaleView.scale));
                }
                else if(FocusPos[0]>0){
                    scaleView.drawfocus((int)(FocusPos[0]/ scaleView.scale));
                }
            }
            scaleView.postInvalidate();
        }
        else{
            enhLabel.setVisibility(View.GONE);   drLabel.setVisibility(View.GONE);   hLabel.setVisibility(View.GONE);
        }
        if(isLive){
            countLabel.setText(imageManager.imagesList.size()+"/"+imageManager.imagesList.size());

            if (drawingActivity.pathBM!= null) {
                for(int i=0;i<6;i++){
                    drawingActivity.pathBM[i].reset();
                }
                BMImageView1.setVisibility(View.GONE);
                BMImageView2.setVisibility(View.GONE);
                heartbeatLabel.setVisibility(View.GONE);
            }

            if (drawingActivity.BMPlaypath!= null) {
                drawingActivity.BMPlaypath.reset();
            }
            drawingActivity.postInvalidate();
        }
        else{


            // In review the counter is 1-based, for example imageIndex 2 of 5 shows "3/5". An
            // index at or past the end is clamped to "n/n", which is also what live mode always
            // shows.
            if(imageManager.imageIndex<imageManager.imagesList.size())
            countLabel.setText(imageManager.imageIndex+1+"/"+imageManager.imagesList.size());
            else
                countLabel.setText(imageManager.imagesList.size()+"/"+imageManager.imagesList.size());
            if(currentImage.measureData!=null){
                // measureData is read as 4 rows by 6 values, three x/y pairs per row. j/2 picks
                // the marker: j 0 and 1 belong to marker 0, j 2 and 3 to marker 1. A value of 0
                // counts as unset.
                for(int i=0;i<4;i++) {
                    for (int j = 0; j < 6; j++) {
                        if (currentImage.measureData[i][j] == 0 ) {
                            mesureImageview[i][j / 2].setVisibility(View.GONE);
                            measureTextlayout[i].setVisibility(View.GONE);
                        } else {
                            if (j % 2 == 0) {
                                // Markers are placed by their top-left corner. Subtracting half
                                // the marker size centres them on the stored point, so a point at
                                // 100 with a 40-px marker gives X = 80.
                                mesureImageview[i][j / 2].setX(currentImage.measureData[i][j] - measureImageViewHeight / 2);
                            } else {
                                mesureImageview[i][j / 2].setY(currentImage.measureData[i][j] - measureImageViewHeight / 2);
                            }
                            // Every marker in row i uses image i*2. For example, row 3 uses image
                            // 6.
                            mesureImageview[i][j / 2].setImagePNG(i*2);
                            mesureImageview[i][j / 2].postInvalidate();
                            mesureImageview[i][j / 2].setVisibility(View.VISIBLE);
                        }
                    }
                }
                drawingActivity.setVisibility(View.VISIBLE);
              drawingActivity.drawing(currentImage.measureClass,currentImage.measureData);
                drawingActivity.postInvalidate();

                 if(measureArrayText!=null){
                    for(int i=0;i<4;i++){
                        // A row's result is shown only when both coordinates of its first point
                        // are non-zero.
                        boolean isMeaFinished = (currentImage.measureData [i][0]!=0) & (currentImage.measureData [i][1]!=0);
                        if(isMeaFinished){
                            measureResult(currentImage.measureClass[i], i);
                        }
                    }
                }
            }
            else{  //measureView 隐藏
                if(measureArrayText!=null){
                    for(int i=0;i<4;i++){
                        measureTextlayout[i].setVisibility(View.GONE);
                    }
                }
                if(mesureImageview !=null) {
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 3; j++) {
                            mesureImageview[i][j].setVisibility(View.GONE);
                        }
                    }
                }
                if(drawingActivity.paths!=null){
                    for(int i = 0;i<4;i++){
                        drawingActivity.paths[i].reset();
                    }
                    drawingActivity.postInvalidate();
                }
            }

            //annoteData
            if(currentImage.annoteData!=null){
                for(int i=0;i<10;i++){
                    // Every annoteData entry must be non-null, because equals("") is called on
                    // each of the 10 slots.
                    if(!currentImage.annoteData[i].equals("")){
                        annoteView[i].setVisibility(View.VISIBLE);
                        annoteEditText[i].setText(currentImage.annoteData[i].toString());
                    }
                    else
                        annoteView[i].setVisibility(View.GONE);
                }
            }
            else{
                    for(int i=0;i<10;i++){
                        annoteView[i].setVisibility(View.GONE);
                }
            }

            BMupdatePatch();
        }
    }
    void initPatch(){
        everySecond = new Timer();
        // java.util.Timer runs this task on its own thread, so it posts 10021 instead of touching
        // views. It fires at once and then every 1000 ms until the timer is cancelled.
        everySecond.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 10021;
                handler.sendMessage(message);
            }
        },0,1000);
    }
    void updatePatch(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        smartid = PeopleView.backid;
        id.setText(getResources().getString(R.string.id) + PeopleView.backid);

        smartname = PeopleView.backname;
        name.setText(getResources().getString(R.string.name) + PeopleView.backname);

        smartgender = PeopleView.backgender;
        gender.setText(getResources().getString(R.string.gender) + PeopleView.backgender);

        smartage =  PeopleView.backage;
        // An age of 0 is shown as "-".
        if(PeopleView.backage ==0)
            age.setText(getResources().getString(R.string.age) + "-");
        else
            age.setText(getResources().getString(R.string.age) +PeopleView.backage);
        // Before any frame arrives the clock shows wall time. After that it shows the capture time
        // of the current frame.
        if(isHaveImage != true){
            Date date = new Date();
            timeLabel.setText(df.format(date));
        }
        else if (null != currentImage) {
            timeLabel.setText(df.format(currentImage.time));
        }
        if(currentImage==null){
            depthLabel.setText(getResources().getString(R.string.depth)+ " -");
            gainLabel.setText(getResources().getString(R.string.gain)+ " -");
        }
        else {
            depthLabel.setText(getResources().getString(R.string.depth) + USDscor.sharedInstance().getDepth(currentImage.zoom)+ "mm");
            gainLabel.setText(getResources().getString(R.string.gain) + probe.getGain()+"dB");
        }

        // The biopsy line joins the centres of the two markers, using each position plus half the
        // marker size. It is redrawn only while both markers are visible.
        if(isbiopsy && biopsyImageView1.getVisibility()==View.VISIBLE && biopsyImageView2.getVisibility()==View.VISIBLE){
            drawingActivity.drawBiopsy(currentImage,biopsyImageView1.getX() + measureImageViewHeight/2,biopsyImageView1.getY()+ measureImageViewHeight/2,
                    biopsyImageView2.getX() + measureImageViewHeight/2,biopsyImageView2.getY() + measureImageViewHeight/2);
            drawingActivity.postInvalidate();

        }
    }
    void redelayit(){
        // The snapshot is taken before the copy views are hidden, so they appear in the saved
        // image.
        Bitmap bitmap2Saving = ImageManager.getBitmapFromView(imageSection);
        ImageManager.saveImageToGallery(SmartVUSView.this, bitmap2Saving );
        imageViewCopy.setVisibility(View.INVISIBLE);
        BMimageViewCopy1.setVisibility(View.INVISIBLE);
        BMimageViewCopy2.setVisibility(View.INVISIBLE);

        Toast toast = Toast.makeText(this, getString(R.string.image_complete), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    @Override
    protected void onResume() {
        // This flag is cleared before resuming, so the next onPause suspends the probe unless the
        // flag is set again.
        isSettingView = false;
        super.onResume();
        probe.onTick();
    }
        @Override
    protected void onPause() {
        super.onPause();
        // Live scanning is stopped before the probe is suspended. The suspend is skipped while
        // isSettingView is true.
        if(isLive){
            probe.toggleLive();
        }
            if(!isSettingView)
            probe.suspendProbe();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The gallery is cleared when the screen is destroyed.
        imageManager.clearGallery();
    }
    void resetResolution(int posId) {
        // initDscor must run first, because the bitmap is then sized from the dscWidth and
        // dscHeight it computes for the current view size.
        USDscor.sharedInstance().initDscor(probe.probeType, presentImage.getWidth(), presentImage.getHeight(),true);
        ImageManager.getInstance().setBitmap(USDscor.sharedInstance().dscWidth, USDscor.sharedInstance().dscHeight);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,grantResults, this);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If a permission was denied with "never ask again", this shows a dialog that leads to the
        // system settings.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                "前往设置界面开启权限", R.string.setting, R.string.cancel, null, perms);
    }
}
