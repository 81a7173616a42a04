package com.mimero.wirelessusg2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zhy.android.percent.support.PercentFrameLayout;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import pub.devrel.easypermissions.EasyPermissions;

public class SmartVUSView extends Activity implements OnProbeChanged, View.OnTouchListener,
        EasyPermissions.PermissionCallbacks
{

    int[]                   VGain;
    /**
     * These codes are matched against msg.what in one switch. They must stay distinct, because a
     * duplicate case constant will not compile.
     */
    static final         int RC_WRITE_PERMISSION                                  = 98801;
    static final         int ON_US_IMAGE                                          = 10045;
    static final         int ON_US_LIVE                                           = 10023;
    static final         int ON_PROBE_CONNECT                                     = 10024;
    static final         int ON_PROGRESS_CHANGED                                  = 18245;
    static final         int ON_VIDEO_COMPLETE                                    = 18145;
    static final         int ON_PROBE_FIND                                        = 10056;
    private static final int CHOOSE_PHOTO                                         = 10049;
    static final         int PRE_SAVE_IMAGE                                       = 13456;
    private static final int BmTimeer                        = 161130;
    private static final int DRAWLINE                        = 161028;
    private static final int measureTimeer                       = 161124;
    private static final int butonLeft                   = 161113;
    private static final int buttonUp                    = 161112;
    private static final int buttonRight                 = 161111;
    private static final int buttonDown                  = 161114;
    private static final int RFID_SET                    = 15310;
    /**
     * Three labels ordered low, medium, high, so index 0 to 2 selects the quality level.
     */
    private static final String[] resolution = {"图像质量 低", "图像质量 中", "图像质量 高"};
    /**
     * VGAIN_INFO, DYN_INFO and SP_INFO_NAME name preference files. Renaming any of them makes
     * previously stored settings unreachable.
     */
    static final         String                        VGAIN_INFO      = "VGain_info";
    static final         String                        DYN_INFO      = "DYN_info";
    private static final int                           PLAY_CONTROL                        = 20099;

    private static final int                           EDITTEXTIME                         = 17724;

    static final  String TAG                       = "smartvus";
    /**
     * These are preference keys. Changing a key string loses the value saved under the old key,
     * and the handler falls back to its defaults.
     */
    public static final String ZOOM                        = "zoom";
    public static final String GAIN                        = "gain";
    public static final String VGAIN1                      = "vgain1";
    public static final String VGAIN2                      = "vgain2";
    public static final String VGAIN3                      = "vgain3";
    public static final String VGAIN4                      = "vgain4";
    public static final String VGAIN5                      = "vgain5";
    public static final String VGAIN6                      = "vgain6";
    public static final String VGAIN7                      = "vgain7";
    public static final String VGAIN8                      = "vgain8";
    public static final String FOCUS                       = "focus";
    public static final String DYN                         = "dyn";
    public static final String HARMONIC                    = "harmonic";
    public static final String DENOISE                     = "denoise";
    public static final String RESOLUTION                  = "resolution";
    static final  String SP_INFO_NAME              = "wireless_info";
    static final  String LEFT_HAND                 = "left_hand";
    private static final int BACK_TO_NORMAL_PLAY                                   = 12980;
    static final         int ON_UP                                                = 123;
    static final         int ON_DOWN                                              = 12345;
    static final         int MESSAGE_UPDATE_PATCH                                 = 10021;
    private static final int VIDEO_START                                          = 12017;
    private static final int SETTING_RETURN = 10229;
    /**
     * Static, so the counts are shared by every instance and survive activity recreation within
     * the same process.
     */
    static int imageCount    = 0;
    static int afterImage    = 0;
    /**
     * -1 means no annotation field has been chosen yet.
     */
    int      annoteTimes             = -1;
    private int    annoteFinalI;

    public static String        smartname;
    public static String        smartgender;
    public static String        smartid;
    public static int           smartage;
    public        List<BMUSRawImage>       BMimageList         = new ArrayList<>();
    public        List<MySurfaceView.centerPoint> centerPointList         = new ArrayList<>();
    static        int                      acoustical_power_times      = 0;
    static        int                      harmonic_imaging_times      = 0;
    static        int                      image_enhancement_times     = 0;
    static        int                      dynamic_range_times         = 0;
    SharedPreferences        basicInfos;
    SharedPreferences        VGainbasicInfos;
    SharedPreferences        DynbasicInfos;
    USProbe                  probe;
    public        ImageManager             imageManager;
    /**
     * This static reference outlives the activity unless it is cleared, and it is read from
     * handler code as the window context.
     */
    public static SmartVUSView smartVUSView;
    public byte[]            BMData;
    public EditText[]        annoteEditText;
    BMUSRawImage bmusRawImage;
    private ArrayAdapter<String> adapter;
    View[]         annoteView;
    private ImageButton[]  annoteButtons;
    Timer              BmTimer;
    boolean                   islongPresss        = false;
    ImageButton clean;
    private int lastX;
    private int lastY;
    Button[][] measureButton;
    TextView[] measureArrayText;
    PercentLinearLayout[] measureTextlayout;
    MyImageView[][] mesureImageview;
    int     lastfinalI, lastfinalJ;
    /**
     * Starts at 1. Only the value 0 turns on the extra per-frame work in the image handler.
     */
    public  int       pattern_times       = 1;
    ImageView BMimageViewCopy1, BMimageViewCopy2;
    ImageView BMImageView1, BMImageView2;
    PopupWindow measureClassPopupWindow;
    float centerHeight;
    Button           idLabel;
    EditText         idText;

    /**
     * -1 means no measurement is active.
     */
    public        int         measureTimes      = -1;

    private int      Buttonwht;
    private TextView age, gender, id, name;
    private TextView canvesLine, canvesRound, canvesellipse;
    ImageView        centerView, gradientView, lauchView, miImageView;
    private GoogleApiClient client;
    DrawingActivity  drawingActivity;
    int              outerImageHeight, outerImageWidth;

    boolean isLongPressedPre  = false;
    boolean isLongPressedNext = false;
    boolean isLive            = false;
    boolean isProbeConncet    = false;
    boolean isHaveImage       = false;
    boolean isCineLoop        = false;
    boolean isSettingView     = false;

    // Applies probe, image and control events on the UI thread.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_US_IMAGE:
                    USRawImage rawImage = (USRawImage) msg.obj;
                    // Each frame is appended and made current. The list is capped at 100 by
                    // dropping the oldest frame, so a long live session keeps a bounded history.
                    imageManager.imagesList.add(rawImage);
                    imageManager.imageIndex = imageManager.imagesList.size() - 1;
                    if (imageManager.imagesList.size() > 100) {
                        imageManager.imagesList.remove(0);
                    }
                    // The extra work here runs only when pattern_times is 0. It traces the centre
                    // line, adds this frame's centre point and collects the frame into the list.
                    if (pattern_times == 0) {
                        BMupdataCenterLine(isLive);
                        int    BMPoint    = presentImage.getPoint();
                        BmMath(BMPoint, rawImage);
                        centerPointList.add(presentImage.centerPoint);
                        presentImage.getbmlist(BMimageList);
                        BMPointPath++;
                        BMTimes++;
                        // The two lists are trimmed in step so that entries at the same index stay
                        // paired after the oldest one is dropped.
                        if (BMimageList.size() > 100) {
                            BMimageList.remove(0);
                            centerPointList.remove(0);
                        }
                    }

                    presentImage.postInvalidate();
                    showImageToWindow(rawImage, false);
                    adjustStatusItem();
                    afterImage++;
                    break;
                case ON_US_LIVE:
                    // Entering live in BM mode clears both frame lists so the new session starts
                    // empty.
                    if (isLive) {
                        if (isBM) {

                            BMimageList.clear();
                            imageManager.imagesList.clear();
                            imageManager.imageIndex = 0;
                        }
                        liveLabel.setText(getResources().getString(R.string.live));
                        if (isCineLoop) {
                            isCineLoop = false;
                            // A cancelled Timer cannot be scheduled again, so the next cine loop
                            // needs a new Timer.
                            loopTimer.cancel();
                            buttonPlay.setImageResource(R.mipmap.play);
                        }
                    } else {
                        liveLabel.setText(getResources().getString(R.string.freeze));
                    }

                    adjustStatusItem();
                    break;
                // Pushes the saved settings to the probe on every connect. Defaults when a key is
                // absent are zoom 0, gain 90, each of the eight VGain values 128, focus 0, dynamic
                // range 40, harmonic off and enhancement 0. Each block is skipped if its
                // preferences object is null.
                case ON_PROBE_CONNECT:
                    adjustStatusItem();
                    if (basicInfos != null) {
                        int zoom = basicInfos.getInt(ZOOM, 0);
                        int gain = basicInfos.getInt(GAIN, 90);
                        probe.setZoom(zoom);
                        probe.setGain(gain);
                    }
                    if (VGainbasicInfos != null) {
                        int VGain1 = VGainbasicInfos.getInt(VGAIN1, 128);
                        int VGain2 = VGainbasicInfos.getInt(VGAIN2, 128);
                        int VGain3 = VGainbasicInfos.getInt(VGAIN3, 128);
                        int VGain4 = VGainbasicInfos.getInt(VGAIN4, 128);
                        int VGain5 = VGainbasicInfos.getInt(VGAIN5, 128);
                        int VGain6 = VGainbasicInfos.getInt(VGAIN6, 128);
                        int VGain7 = VGainbasicInfos.getInt(VGAIN7, 128);
                        int VGain8 = VGainbasicInfos.getInt(VGAIN8, 128);
                        // The indices 0 to 7 match the keys VGAIN1 to VGAIN8 in order.
                        probe.setVGain(VGain1, 0);
                        probe.setVGain(VGain2, 1);
                        probe.setVGain(VGain3, 2);
                        probe.setVGain(VGain4, 3);
                        probe.setVGain(VGain5, 4);
                        probe.setVGain(VGain6, 5);
                        probe.setVGain(VGain7, 6);
                        probe.setVGain(VGain8, 7);
                    }
                    if (DynbasicInfos != null) {
                        int     focus     = DynbasicInfos.getInt(FOCUS, 0);
                        // The cast keeps only the low 8 bits, so a stored value above 127 reaches
                        // the probe as a negative byte. For example, 200 becomes -56.
                        byte    focusbyte = (byte) focus;
                        int     Dyn       = DynbasicInfos.getInt(DYN, 40);
                        boolean harmonic  = DynbasicInfos.getBoolean(HARMONIC, false);

                        int imgEnh = DynbasicInfos.getInt(DENOISE, 0);
                        probe.setFocusPos(focusbyte);
                        probe.setDynamicRange(Dyn);
                        probe.setHarmonic(harmonic);

                        ImageEnhance imageEnhance = ImageEnhance.getInstance(null);
                        imageEnhance.setEnhanceLevel(imgEnh);
                    }
                    break;
                case ON_PROBE_FIND:
                    String ssid = (String) msg.obj;
                    // A null SSID leaves the previous label text in place.
                    if (ssid != null) {
                        wifiLabel.setText(ssid);
                    }
                    adjustStatusItem();
                    break;

                case ON_VIDEO_COMPLETE:

                    videoToast.setVisibility(View.GONE);
                    identifierSection.setVisibility(View.GONE);

                    break;
                case PLAY_CONTROL:
                    showImageToWindow((USRawImage) msg.obj, true);
                    break;
                case ON_PROGRESS_CHANGED:
                    showImageToWindow((USRawImage) msg.obj, true);
                    break;
                case BACK_TO_NORMAL_PLAY:
                    buttonPlay.setImageResource(R.mipmap.play);
                    break;

                // ON_DOWN drives buttonNext and ON_UP drives buttonPre. Both then call
                // saveToLocal, so every press state change also saves.
                case ON_DOWN:
                    boolean isOk2;
                    isOk2 = (boolean) msg.obj;
                    buttonNext.setPressed(isOk2);
                    saveToLocal();
                    break;

                case ON_UP:
                    boolean isOk1;
                    isOk1 = (boolean) msg.obj;
                    buttonPre.setPressed(isOk1);
                    saveToLocal();
                    break;
                case MESSAGE_UPDATE_PATCH:
                    updatePatch();
                    break;
                case VIDEO_START:
                    buttonVideoClicked();
                    break;
                case RFID_SET:
                    idText.setText((String) msg.obj);
                    break;

                case EDITTEXTIME:
                    // annoteTimes starts at -1. It must already hold a valid index into
                    // annoteEditText before this message is sent, or the array access throws.
                    showSoftInputFromWindow(smartVUSView, annoteEditText[annoteTimes]);
                    annoteEditText[annoteTimes].setText("");
                    annoteEditText[annoteTimes].invalidate();
                    break;
                // The four arrow messages each move statImageView by one pixel, call Correct on
                // it, then redraw. statImageView must be non-null when these messages arrive.
                case butonLeft:
                    statImageView.setX(statImageView.getX()-1);
                    Correct(statImageView);
                    if (statImageView== biopsyImageView1 ||statImageView== biopsyImageView2){
                        drawingActivity.setVisibility(View.VISIBLE);
                        // Half of measureImageViewHeight is added to both X and Y to go from a
                        // marker's top-left corner to its centre. With a height of 40, a marker at
                        // (100, 60) is drawn from (120, 80).
                        drawingActivity.drawBiopsy(currentImage, biopsyImageView1.getX() + (measureImageViewHeight / 2), biopsyImageView1.getY() + (measureImageViewHeight / 2),
                                biopsyImageView2.getX() + (measureImageViewHeight / 2), biopsyImageView2.getY() + (measureImageViewHeight / 2));
                        drawingActivity.postInvalidate();
                    }
                    else
                        updataDrawMeasure(statImageView);
                    boolean isLeftOk;
                    // msg.obj must be a Boolean. A null or other type makes the unboxing cast
                    // throw before the button state is set.
                    isLeftOk = (boolean) msg.obj;
                    button_left.setPressed(isLeftOk);
                    break;

                case buttonUp:
                    statImageView.setY(statImageView.getY()-1);
                    Correct(statImageView);
                    if (statImageView== biopsyImageView1 ||statImageView== biopsyImageView2){
                        drawingActivity.setVisibility(View.VISIBLE);
                        drawingActivity.drawBiopsy(currentImage, biopsyImageView1.getX() + (measureImageViewHeight / 2), biopsyImageView1.getY() + (measureImageViewHeight / 2),
                                biopsyImageView2.getX() + (measureImageViewHeight / 2), biopsyImageView2.getY() + (measureImageViewHeight / 2));
                        drawingActivity.postInvalidate();
                    }
                    else
                    updataDrawMeasure(statImageView);
                    boolean isupOk;
                    isupOk = (boolean) msg.obj;
                    button_up.setPressed(isupOk);
                    break;
                case buttonDown:
                    statImageView.setY(statImageView.getY()+1);
                    Correct(statImageView);
                    if (statImageView== biopsyImageView1 ||statImageView== biopsyImageView2){
                        drawingActivity.setVisibility(View.VISIBLE);
                        drawingActivity.drawBiopsy(currentImage, biopsyImageView1.getX() + (measureImageViewHeight / 2), biopsyImageView1.getY() + (measureImageViewHeight / 2),
                                biopsyImageView2.getX() + (measureImageViewHeight / 2), biopsyImageView2.getY() + (measureImageViewHeight / 2));
                        drawingActivity.postInvalidate();
                    }
                    else
                    updataDrawMeasure(statImageView);
                    boolean isdownOk;
                    isdownOk = (boolean) msg.obj;
                    button_down.setPressed(isdownOk);
                    break;
                case buttonRight:
                    statImageView.setX(statImageView.getX()+1);
                    Correct(statImageView);
                    if (statImageView== biopsyImageView1 ||statImageView== biopsyImageView2){
                        drawingActivity.setVisibility(View.VISIBLE);
                        drawingActivity.drawBiopsy(currentImage, biopsyImageView1.getX() + (measureImageViewHeight / 2), biopsyImageView1.getY() + (measureImageViewHeight / 2),
                                biopsyImageView2.getX() + (measureImageViewHeight / 2), biopsyImageView2.getY() + (measureImageViewHeight / 2));
                        drawingActivity.postInvalidate();
                    }
                    else
                    updataDrawMeasure(statImageView);
                    boolean isRightOk;
                    isRightOk = (boolean) msg.obj;
                    button_right.setPressed(isRightOk);
                    break;
                default:
                    break;

            }
        }
    };

    private PopupWindow popupWindow;

    private int    ontuchTime = 0;
    private int BMPointPath = 0;
    private int BMTimes     = 0;

    /**
     * Stays null until a frame has been shown. Code that reads it must allow for that.
     */
    private USRawImage currentImage = null;
    private float      windowHeight;
    private float      windowWidth;
    boolean             isLeftHand  = false;
    private   int    startBMWidth;
    private   int    startBMHeight;
    Timer everySecond;
    PercentLinearLayout measureTextLayout1, measureTextLayout2, measureTextLayout3, measureTextLayout4;
    PercentRelativeLayout extraPatch, popwindowLayout, identifierSection, outerImage;
    private ImageButton button_up, button_down, button_left, button_right, button_sure;
    ImageView               quanImageView;
    ImageView presentImageCopy, imageViewCopy;
    MySurfaceView presentImage;
    ImageView         shiquanImageView[];
    ImageView         shiImageView;
    ImageView         chaImageView;
    MyImageView       biopsyImageView1, biopsyImageView2;
    TextView          measureResult1, measureResult2, measureResult3, measureResult4;
    Timer      loopTimer;
    int        loopCount    = 0;
    TextView timeLabel, wifiLabel, gainLabel, hLabel, drLabel, depthLabel, countLabel, liveLabel, heartbeatLabel, enhLabel;
    PercentFrameLayout imageSection;
    ImageButton buttonBiopsy, buttonMeasure, buttonVideo, buttonPeople, buttonSetting, buttonSave, buttonB, buttonBM, buttonDenize, buttonDyn, buttonHarmonic, buttonClear, buttonAnnote, buttonFrezz1, buttonFocus;
    ImageButton       buttonPlay, buttonPre, buttonNext, popup1;
    ImageButton       wifiIcon;
    PercentLinearLayout casesLayout, imagecenter, middleSection, imagePopBottomButton, showPatch, moveLayout, bottombutton, graphLayout, operationSection;
    private View popupWindow_view1;
    private View popupWindow_view;

    /**
     * This is the marker the arrow-button messages move. It can also be one of the two biopsy
     * markers, and then the biopsy line is redrawn instead of a measurement.
     */
    private MyImageView statImageView;
    private boolean     isBM               = false;
    TextView videoToast;
    MyScaleView scaleView;
    float measureImageViewHeight;

    GestureDetector detectormeasure;
}
