/*
 * Runs a probe's scanning screen. Probe callbacks set flags and post codes to handler, which keeps
 * the newest 100 frames in imageManager.imagesList, draws them through showImageToWindow and
 * re-enables buttons through adjustStatusItem. Gain, zoom, eight VGain bands, focus, dynamic
 * range, harmonic and enhancement level are saved in three SharedPreferences files and restored
 * when the probe connects. On a frozen frame, taps go through MyOnGestureListener to place up to
 * four measurements, two biopsy markers, ten annotation boxes or two M-mode markers. Their pixel
 * positions become millimetres, gestational ages and a heart rate. Image and video saving compose
 * bitmaps once storage permission is granted.
 */
package com.mimero.wirelessusg2;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zhy.android.percent.support.PercentFrameLayout;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main screen activity. It reacts to probe changes, handles touches, and receives runtime
 * permission results through EasyPermissions.
 *
 * Main scanning screen. It owns the probe, the live and frozen state, and the overlay widgets for
 * measuring, biopsy guides, annotations and B/BM display. The measure, biopsy and annotate modes
 * exclude each other through the toasts in their button handlers.
 *
 * Main scanning screen. It listens for probe connection, live state and frames, and shows them
 * with patient data, measurements, annotations and biopsy guides. Probe callbacks only set flags
 * and post a message to handler, so every view update happens in the handler's message loop.
 *
 * Measurement screen: each touch places a marker point, and once a measurement's last point is
 * placed it is drawn and its length, ellipse or gestational-age result is produced.
 */
public class SmartVUSView extends Activity implements OnProbeChanged, View.OnTouchListener,
        EasyPermissions.PermissionCallbacks
{

    /**
     * Slider positions for the eight VGain bands, indexed 0 to 7. onCreate fills them from the
     * stored 0..255 values when the probe is an enhanced one, and each slider listener in the side
     * popup writes its own entry. An entry of 0 or less makes the popup show that slider at 50.
     */
    int[]                   VGain;
    static final         int RC_WRITE_PERMISSION                                  = 98801;
    /**
     * ON_US_IMAGE and most int constants near it are Message.what codes matched by handler's
     * switch. CHOOSE_PHOTO and SETTING_RETURN are request codes for onActivityResult instead.
     * Codes used as case labels must differ from one another, because Java rejects duplicate
     * labels in one switch.
     */
    static final         int ON_US_IMAGE                                          = 10045;
    static final         int ON_US_LIVE                                           = 10023;
    static final         int ON_PROBE_CONNECT                                     = 10024;
    static final         int ON_PROGRESS_CHANGED                                  = 18245;
    static final         int ON_VIDEO_COMPLETE                                    = 18145;
    static final         int ON_PROBE_FIND                                        = 10056;
    /**
     * Request code matched in onActivityResult to load a picked picture into presentImageCopy.
     */
    private static final int CHOOSE_PHOTO                                         = 10049;
    static final         int PRE_SAVE_IMAGE                                       = 13456;
    private static final int BmTimeer                        = 161130;
    private static final int DRAWLINE                        = 161028;
    private static final int measureTimeer                       = 161124;
    /**
     * The arrow-pad threads send this about every 10 ms while a direction is held. handler moves
     * statImageView one pixel per message in that direction.
     */
    private static final int butonLeft                   = 161113;
    private static final int buttonUp                    = 161112;
    private static final int buttonRight                 = 161111;
    private static final int buttonDown                  = 161114;
    /**
     * Carries a tag string from onRFIDReceived to the ID text field.
     */
    private static final int RFID_SET                    = 15310;
    private static final String[] resolution = {"图像质量 低", "图像质量 中", "图像质量 高"};
    /**
     * Preference file names. VGAIN_INFO holds the eight band values, and DYN_INFO holds focus,
     * dynamic range, harmonic and enhancement level.
     */
    static final         String                        VGAIN_INFO      = "VGain_info";
    static final         String                        DYN_INFO      = "DYN_info";
    private static final int                           PLAY_CONTROL                        = 20099;

    private static final int                           EDITTEXTIME                         = 17724;

    static final  String TAG                       = "smartvus";
    /**
     * Keys inside the preference files. saveToLocal stores ZOOM and GAIN in SP_INFO_NAME,
     * vgainsaveToLocal stores VGAIN1 to VGAIN8 in VGAIN_INFO, and dynsaveToLocal stores FOCUS,
     * DYN, HARMONIC and DENOISE in DYN_INFO.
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
    /**
     * The playback TimerTask sends this once it reaches the end of imagesList, so the Play icon is
     * reset on the handler thread.
     */
    private static final int BACK_TO_NORMAL_PLAY                                   = 12980;
    /**
     * The buttonPre hold loop (gain up) posts ON_UP and the buttonNext hold loop (gain down) posts
     * ON_DOWN. Each carries a Boolean that sets the button's pressed look.
     */
    static final         int ON_UP                                                = 123;
    static final         int ON_DOWN                                              = 12345;
    /**
     * initPatch's timer posts this once a second, and a zoom fling posts it once. handler answers
     * with updatePatch.
     */
    static final         int MESSAGE_UPDATE_PATCH                                 = 10021;
    /**
     * The video button's timer posts this, so buttonVideoClicked runs on the handler thread after
     * the video notice is already visible.
     */
    private static final int VIDEO_START                                          = 12017;
    /**
     * Request code for SettingActivity_, checked in onActivityResult.
     */
    private static final int SETTING_RETURN = 10229;
    /**
     * Static, so the counts are shared by every instance and survive activity recreation within
     * the same process.
     *
     * Counts every frame received by any instance and is never reset here.
     */
    static int imageCount    = 0;
    /**
     * Counts the frames the handler has processed. It is static like imageCount, so every instance
     * shares it.
     */
    static int afterImage    = 0;
    /**
     * -1 means no annotation field has been chosen yet.
     *
     * Slot for the next annotation, 0 to 9. It starts at -1, so the first press picks slot 0.
     */
    int      annoteTimes             = -1;
    /**
     * MyAnnoteView reads this slot index to know which entries of annoteEditText and annoteButtons
     * to fill. init sets it just before each call.
     */
    private int    annoteFinalI;

    /**
     * Static copies of the patient fields from PeopleView. updatePatch refreshes them on each
     * one-second tick.
     */
    public static String        smartname;
    public static String        smartgender;
    public static String        smartid;
    public static int           smartage;
    /**
     * One 512-byte line per frame received in BM mode, built by BmMath. It is trimmed and cleared
     * together with centerPointList and imagesList, so entry i of each belongs to the same frame
     * whenever all three started empty. buttonVideoClicked indexes them that way.
     */
    public        List<BMUSRawImage>       BMimageList         = new ArrayList<>();
    /**
     * Centre-line points from presentImage, one per BM frame. Video export uses them to draw the
     * line on each exported frame.
     */
    public        List<MySurfaceView.centerPoint> centerPointList         = new ArrayList<>();
    static        int                      acoustical_power_times      = 0;
    static        int                      harmonic_imaging_times      = 0;
    static        int                      image_enhancement_times     = 0;
    static        int                      dynamic_range_times         = 0;
    /**
     * Loaded in init. The ON_PROBE_CONNECT case skips any of these that is null.
     */
    SharedPreferences        basicInfos;
    SharedPreferences        VGainbasicInfos;
    SharedPreferences        DynbasicInfos;
    /**
     * Created in init with this activity as its listener and graphView. onCreate reads isEnhProbe
     * right after init, so init has to run first.
     */
    USProbe                  probe;
    public        ImageManager             imageManager;
    /**
     * This static reference outlives the activity unless it is cleared, and it is read from
     * handler code as the window context.
     *
     * Used as the Context for the views built in init(), so it must be set before init() runs.
     */
    public static SmartVUSView smartVUSView;
    public byte[]            BMData;
    /**
     * Ten annotation text boxes, one per slot. MyAnnoteView fills them during init.
     */
    public EditText[]        annoteEditText;
    BMUSRawImage bmusRawImage;
    private ArrayAdapter<String> adapter;
    View[]         annoteView;
    private ImageButton[]  annoteButtons;
    Timer              BmTimer;
    /**
     * Shared stop flag for the four arrow-pad threads. ACTION_DOWN sets it and ACTION_UP clears
     * it, and the running loop ends after its current 10 ms sleep.
     */
    boolean                   islongPresss        = false;
    ImageButton clean;
    /**
     * Offset between the finger's raw screen position and the dragged view's margins at
     * ACTION_DOWN. ACTION_MOVE subtracts it so the point that was gripped stays under the finger.
     */
    private int lastX;
    private int lastY;
    Button[][] measureButton;
    /**
     * Result text views for the four measurement slots. They stay null until the first press of
     * Measure on a frame without measurements, so adjustStatusItem and showImageToWindow check for
     * null before using them.
     */
    TextView[] measureArrayText;
    PercentLinearLayout[] measureTextlayout;
    /**
     * Rows are the four measurement slots and columns the three points of a slot. The centre of
     * point j is stored at measureData[row][2j] and measureData[row][2j+1].
     */
    MyImageView[][] mesureImageview;  //measure ponit
    /**
     * Slot and point of the marker last placed or touched. The arrow pad, the confirm button and
     * updataDrawMeasure all act on this pair.
     */
    int     lastfinalI, lastfinalJ;
    /**
     * Starts at 1. Only the value 0 turns on the extra per-frame work in the image handler.
     *
     * 1 in plain B mode, 0 after BM is chosen.
     */
    public  int       pattern_times       = 1;
    /**
     * Still images laid over the scan while redelayit takes a screenshot, then hidden again.
     */
    ImageView BMimageViewCopy1, BMimageViewCopy2;
    /**
     * The two draggable 60-pixel markers on the M-mode strip. Their spacing gives the heart rate.
     */
    ImageView BMImageView1, BMImageView2;
    PopupWindow measureClassPopupWindow;
    /**
     * Side length of centerView in pixels, taken from the status bar height.
     */
    float centerHeight;
    Button           idLabel;
    EditText         idText;

    /**
     * -1 means no measurement is active.
     *
     * -1 means no measurement slot is in use yet.
     *
     * Row of the measurement being placed. It must be set to a valid row before measureontuch
     * runs, or indexing with -1 throws.
     *
     * Index of the active measurement slot. -1 means none has been started yet.
     */
    public        int         measureTimes      = -1;

    private int      Buttonwht;
    private TextView age, gender, id, name;
    private TextView canvesLine, canvesRound, canvesellipse;
    /**
     * centerView is the draggable BM cross whose centre sets the M-mode sampling line.
     */
    ImageView        centerView, gradientView, lauchView, miImageView;
    private GoogleApiClient client;
    DrawingActivity  drawingActivity;
    int              outerImageHeight, outerImageWidth;

    /**
     * Stop flags for the gain hold loops started by buttonPre and buttonNext.
     */
    boolean isLongPressedPre  = false;
    boolean isLongPressedNext = false;
    /**
     * onUSLive sets this before ON_US_LIVE is posted. The Wi-Fi icon handler clears it directly
     * before leaving for the system settings.
     */
    boolean isLive            = false;
    /**
     * onProbeConnect sets this, and leaving for Wi-Fi settings clears it. adjustStatusItem enables
     * the freeze button and the probe controls from it.
     */
    boolean isProbeConncet    = false;
    /**
     * Set by the first frame in onUSImage and not cleared anywhere in this class. Together with
     * isLive being false, it enables play, save and video.
     */
    boolean isHaveImage       = false;
    /**
     * True while loopTimer is playing stored frames. The Play button, going live and the timer's
     * own end check all clear it.
     */
    boolean isCineLoop        = false;
    /**
     * True while SettingActivity_ is open, so onPause leaves the probe running. onResume and
     * onActivityResult clear it.
     */
    boolean isSettingView     = false;

    // Applies probe, image and control events on the UI thread.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case handles one code. Cases that read msg.obj expect the type their sender put
            // there: a USRawImage, a String or a Boolean.
            switch (msg.what) {
                // Frames are appended and the oldest is dropped once there are more than 100. The
                // 101st frame removes index 0, leaving 100 frames with imageIndex 99, so freezing
                // shows the newest frame first.
                case ON_US_IMAGE:
                    USRawImage rawImage = (USRawImage) msg.obj;
                    imageManager.imagesList.add(rawImage);
                    if (imageManager.imagesList.size() > 100) {
                        imageManager.imagesList.remove(0);
                    }
                    imageManager.imageIndex = imageManager.imagesList.size() - 1;
                    // In BM mode the centre line is recomputed for this frame, BmMath copies the
                    // image line under it into BMimageList, and the centre point is recorded. Both
                    // lists therefore grow by one per frame and are trimmed to 100 together.
                    if (pattern_times == 0) {
                        BMupdataCenterLine(isLive);
                        int    BMPoint    = presentImage.getPoint();
                        BmMath(BMPoint, rawImage);
                        centerPointList.add(presentImage.centerPoint);
                        // presentImage gets the list after the new line has been added, so its
                        // next draw includes that line.
                        presentImage.setBMList(BMimageList);
                        BMPointPath++;
                        BMTimes++;
                        if (BMimageList.size() > 100) {
                            BMimageList.remove(0);
                            centerPointList.remove(0);
                        }
                    }

                    // The surface is invalidated first. showImageToWindow then makes this frame
                    // currentImage and updates the labels and overlays.
                    presentImage.postInvalidate();
                    showImageToWindow(rawImage, false);
                    adjustStatusItem();
                    afterImage++;
                    break;
                case ON_US_LIVE:
                    // Going live in BM mode clears the stored frames and M-mode lines, so the
                    // strip restarts with new data.
                    if (isLive) {
                        if (isBM) {

                            BMimageList.clear();
                            centerPointList.clear();
                            imageManager.imagesList.clear();
                            imageManager.imageIndex = 0;
                        }
                        liveLabel.setText(getResources().getString(R.string.live));
                        // Any cine playback still running is stopped, so the timer no longer
                        // changes frames while live.
                        if (isCineLoop) {
                            isCineLoop = false;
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
                // A probe with a tag reader gets it switched on.
                case ON_PROBE_CONNECT:
                    adjustStatusItem();
                    probe.enableRFIDReader(true);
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
                        // Focus is sent as a byte. dynsaveToLocal stores it masked with 0xff, and
                        // the focus button only sets values 0 to 3, so the cast gives back the
                        // value that was saved.
                        byte    focusbyte = (byte) focus;
                        int     Dyn       = DynbasicInfos.getInt(DYN, 40);
                        boolean harmonic  = DynbasicInfos.getBoolean(HARMONIC, false);

                        int imgEnh = DynbasicInfos.getInt(DENOISE, 0);
                        probe.setFocusPos(focusbyte);
                        probe.setDynamicRange(Dyn);
                        probe.setHarmonic(harmonic);

                        // The enhancer is fetched with a null argument, as in the button handlers.
                        // onCreate has already called getInstance(this) before any message is
                        // handled.
                        ImageEnhance imageEnhance = ImageEnhance.getInstance(null);
                        imageEnhance.setEnhanceLevel(imgEnh);
                    }
                    break;
                case ON_PROBE_FIND:
                    // A null SSID leaves the Wi-Fi label as it was. The status items are refreshed
                    // either way.
                    String ssid = (String) msg.obj;
                    if (ssid != null) {
                        wifiLabel.setText(ssid);
                    }
                    adjustStatusItem();
                    break;

                case ON_VIDEO_COMPLETE:

                    // postVideoing posts this once export ends. It hides the notice and the
                    // section that the video button showed.
                    videoToast.setVisibility(View.GONE);
                    identifierSection.setVisibility(View.GONE);

                    break;
                case PLAY_CONTROL:
                    // Playback and flings both arrive here with a frame from imagesList.
                    // showImageToWindow makes it currentImage and redraws its measurements and
                    // annotations.
                    showImageToWindow((USRawImage) msg.obj, true);
                    break;
                case ON_PROGRESS_CHANGED:
                    showImageToWindow((USRawImage) msg.obj, true);
                    break;
                case BACK_TO_NORMAL_PLAY:
                    // Only the Play icon is reset here. The timer and isCineLoop were already
                    // stopped on the timer thread.
                    buttonPlay.setImageResource(R.mipmap.play);
                    break;

                case ON_DOWN:
                    // The pressed look follows msg.obj: true on each step of the hold loop, false
                    // on release. Gain and zoom are written to preferences on every message,
                    // release included.
                    buttonNext.setPressed((boolean) msg.obj);
                    saveToLocal();
                    break;

                case ON_UP:
                    buttonPre.setPressed((boolean) msg.obj);
                    saveToLocal();
                    break;
                case MESSAGE_UPDATE_PATCH:
                    updatePatch();
                    break;
                case VIDEO_START:
                    buttonVideoClicked();
                    break;
                case RFID_SET:
                    // The tag from onRFIDReceived goes straight into the ID field.
                    idText.setText((String) msg.obj);
                    break;

                case EDITTEXTIME:
                    // Opens the keyboard on the annotation box of the current slot and empties it.
                    // annoteTimes must be 0 to 9 here. The Annotate button moves it off -1 before
                    // any tap can post this, and later resets only set 0.
                    showSoftInputFromWindow(smartVUSView, annoteEditText[annoteTimes]);
                    annoteEditText[annoteTimes].setText("");
                    annoteEditText[annoteTimes].invalidate();
                    break;
                case butonLeft:
                    // Moves the selected marker one pixel left and clamps it with Correct. A
                    // biopsy marker redraws the guide through both marker centres, each being
                    // position plus half the marker size. Any other marker goes through
                    // updataDrawMeasure, which writes its new centre into measureData. At about
                    // 100 messages a second, holding the arrow moves roughly 100 pixels a second.
                    statImageView.setX(statImageView.getX()-1);
                    Correct(statImageView);
                    if (statImageView== biopsyImageView1 ||statImageView== biopsyImageView2){
                        drawingActivity.setVisibility(View.VISIBLE);
                        drawingActivity.drawBiopsy(currentImage, biopsyImageView1.getX() + (measureImageViewHeight / 2), biopsyImageView1.getY() + (measureImageViewHeight / 2),
                                biopsyImageView2.getX() + (measureImageViewHeight / 2), biopsyImageView2.getY() + (measureImageViewHeight / 2));
                        drawingActivity.postInvalidate();
                    }
                    else
                        updataDrawMeasure(statImageView);
                    button_left.setPressed((boolean) msg.obj);
                    break;

                case buttonUp:
                    // Same as the left case, moving one pixel up.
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
                    button_up.setPressed((boolean) msg.obj);
                    break;
                case buttonDown:
                    // Same as the left case, moving one pixel down.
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
                    button_down.setPressed((boolean) msg.obj);
                    break;
                case buttonRight:
                    // Same as the left case, moving one pixel right.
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
                    button_right.setPressed((boolean) msg.obj);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Side VGain popup. Each press of popup1 builds a new one, and it is set to null when a touch
     * dismisses it.
     */
    private PopupWindow popupWindow;

    //measure
    private int    ontuchTime = 0;//record the numbers of drop point
    private int BMPointPath = 0;
    private int BMTimes     = 0;

    /**
     * The frame now on screen, set by showImageToWindow. It is null until the first frame.
     * Measure, Annotate, Clear, B and the arrow pads dereference it, and adjustStatusItem keeps
     * the first three disabled until isHaveImage is set.
     */
    private USRawImage currentImage = null;
    private float      windowHeight;
    private float      windowWidth;
    boolean             isLeftHand  = false;
    private   int    startBMWidth;
    private   int    startBMHeight;
    /**
     * Timer from initPatch that posts MESSAGE_UPDATE_PATCH. The arrow pads cancel it on press, and
     * initPatch replaces it on release.
     */
    Timer everySecond;
    PercentLinearLayout measureTextLayout1, measureTextLayout2, measureTextLayout3, measureTextLayout4;
    PercentRelativeLayout extraPatch, popwindowLayout, identifierSection, outerImage;
    private ImageButton button_up, button_down, button_left, button_right, button_sure;
    ImageView               quanImageView;
    ImageView presentImageCopy, imageViewCopy;
    MySurfaceView presentImage;
    /**
     * Row icons for the four slots, in slot order. They are built on the first Measure press and
     * highlighted when a marker of that slot is touched.
     */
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
     * The marker that the arrow pad moves, or null. The type choices in the measure popup refuse
     * to start while it is set. Flings do nothing until confirm, Clear, turning Biopsy off or
     * going live clears it.
     */
    private MyImageView statImageView;
    /**
     * True between pressing BM and pressing B. It selects drawBMImage over drawImage and disables
     * Biopsy, Measure, Annotate and Clear.
     */
    private boolean     isBM               = false;
    TextView videoToast;
    MyScaleView scaleView;
    /**
     * Side of the square measure and biopsy markers in pixels: status bar height times 1.5 plus
     * 60, so a 72-pixel status bar gives 168. Half of it is added to a marker's x and y to get the
     * centre that is stored and drawn.
     */
    float measureImageViewHeight;

    /**
     * Turns taps and flings on imageSection into calls on MyOnGestureListener.
     */
    GestureDetector detectormeasure;

    /**
     * Each row pairs a plain drawable with its _liang variant. The rows follow the order shi,
     * quan, mi, cha, matching the four image views of those names.
     *
     * One row per measurement slot, in the same order as shiquanImageView. Column 0 is the plain
     * icon put back when a marker is confirmed.
     */
    //normal and highlighted icon for each measurement marker
    int[][] imagePNG = {{R.mipmap.shi, R.mipmap.shi_liang}, {R.mipmap.quan, R.mipmap.quan_liang}, {R.mipmap.mi, R.mipmap.mi_liang}, {R.mipmap.cha, R.mipmap.cha_liang}};
    int measureI = 0;
    int measureJ = 0;
    /**
     * True from choosing a measurement type until that slot's last point is placed. While it is
     * true, taps place measurement points instead of biopsy markers or annotations.
     */
    boolean isMeasure = false;
    /**
     * The Biopsy button toggles this and BM clears it. While it is true and no measurement is
     * running, taps place the two guide markers.
     */
    boolean isbiopsy = false;
    /**
     * Annotate sets this and the next tap clears it after placing a box, so each box needs its own
     * press.
     */
    boolean isAnoote = false;
    /**
     * Number of biopsy markers placed, 0 to 2. It is reset when biopsy is turned off or BM is
     * chosen.
     */
    int biopsyTimes = 0;

    /**
     * Binds the layout views, prepares the enhancer and the RenderScript script used by USDscor,
     * then runs init, which creates the probe and all listeners. The VGain slider positions are
     * derived only after init, because probe exists only from then on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ImageEnhance.getInstance(this);
        // One RenderScript context and one script are created here and handed to the USDscor
        // singleton.
        RenderScript rs = RenderScript.create(this);
        ScriptC_DSCEnhance script = new ScriptC_DSCEnhance(rs);
        USDscor.sharedInstance().prepareRenderScript(rs, script);
        VGain = new int[8];
        smartVUSView = this;
        presentImage = (MySurfaceView) findViewById(R.id.present_image);
        gradientView = (ImageView) findViewById(R.id.gradient);
        scaleView = (MyScaleView) findViewById(R.id.scaleImage);
        lauchView = (ImageView) findViewById(R.id.lauch_view);
        wifiLabel = (TextView) findViewById(R.id.wifi_label);
        liveLabel = (TextView) findViewById(R.id.live_label);
        countLabel = (TextView) findViewById(R.id.count_label);
        timeLabel = (TextView) findViewById(R.id.timelabel);
        depthLabel = (TextView) findViewById(R.id.depthlabel);
        gainLabel = (TextView) findViewById(R.id.gainlabel);
        imageSection = (PercentFrameLayout) findViewById(R.id.image_section);
        operationSection = (PercentLinearLayout) findViewById(R.id.operation_section);
        imagePopBottomButton = (PercentLinearLayout) findViewById(R.id.image_section_pop_bottombutton);
        imagecenter = (PercentLinearLayout) findViewById(R.id.image_section_pop);
        imageViewCopy = (ImageView) findViewById(R.id.present_image_copy);
        BMimageViewCopy1 = (ImageView) findViewById(R.id.present_BMimage_copy1);
        BMimageViewCopy2 = (ImageView) findViewById(R.id.present_BMimage_copy2);
        buttonPeople = (ImageButton) findViewById(R.id.button_patient);
        buttonFrezz1 = (ImageButton) findViewById(R.id.button_frezz1);
        buttonPre = (ImageButton) findViewById(R.id.button_pre);
        buttonNext = (ImageButton) findViewById(R.id.button_next);
        wifiIcon = (ImageButton) findViewById(R.id.wifi_icon);
        buttonSetting = (ImageButton) findViewById(R.id.button_setting);
        buttonSave = (ImageButton) findViewById(R.id.button_save_image);
        buttonFocus = (ImageButton) findViewById(R.id.button_focuspos);
        buttonDyn = (ImageButton) findViewById(R.id.button_dynamicrange);
        buttonHarmonic = (ImageButton) findViewById(R.id.button_harmonic);
        buttonDenize = (ImageButton) findViewById(R.id.button_denoize);
        buttonBiopsy = (ImageButton) findViewById(R.id.button_biopsy);
        buttonAnnote = (ImageButton) findViewById(R.id.button_annote);
        buttonClear = (ImageButton) findViewById(R.id.button_clear);
        buttonB = (ImageButton) findViewById(R.id.button_b);
        buttonBM = (ImageButton) findViewById(R.id.button_bm);
        presentImageCopy = (ImageView) findViewById(R.id.present_image_copy);
        extraPatch = (PercentRelativeLayout) findViewById(R.id.extra_patch);
        middleSection = (PercentLinearLayout) findViewById(R.id.middle_section);
        identifierSection = (PercentRelativeLayout) findViewById(R.id.identifier_section);
        buttonVideo = (ImageButton) findViewById(R.id.button_save_video);
        videoToast = (TextView) findViewById(R.id.video_toast);
        buttonPlay = (ImageButton) findViewById(R.id.button_play);
        showPatch = (PercentLinearLayout) findViewById(R.id.showpatch);
        popup1 = (ImageButton) findViewById(R.id.popbtn1);
        idText = (EditText) findViewById(R.id.id_text);
        id = (TextView) findViewById(R.id.main_id);
        name = (TextView) findViewById(R.id.main_name);
        gender = (TextView) findViewById(R.id.main_gender);
        age = (TextView) findViewById(R.id.main_age);
        casesLayout = (PercentLinearLayout) findViewById(R.id.cases);
        bottombutton = (PercentLinearLayout) findViewById(R.id.bottom_button_layout);
        drawingActivity = (DrawingActivity) findViewById(R.id.drawing);
        measureResult1 = (TextView) findViewById(R.id.measure_line_result);
        measureResult2 = (TextView) findViewById(R.id.measure_ellipse_result);
        measureResult3 = (TextView) findViewById(R.id.measure_round_result);
        measureResult4 = (TextView) findViewById(R.id.measure_4_result);
        moveLayout = (PercentLinearLayout) findViewById(R.id.move_layout);
        button_up = (ImageButton) findViewById(R.id.button_up);
        button_left = (ImageButton) findViewById(R.id.button_left);
        button_sure = (ImageButton) findViewById(R.id.button_sure);
        button_right = (ImageButton) findViewById(R.id.button_right);
        button_down = (ImageButton) findViewById(R.id.button_down);
        buttonMeasure = (ImageButton) findViewById(R.id.button_measure);
        measureTextLayout1 = (PercentLinearLayout) findViewById(R.id.measureText1);
        measureTextLayout2 = (PercentLinearLayout) findViewById(R.id.measureText2);
        measureTextLayout3 = (PercentLinearLayout) findViewById(R.id.measureText3);
        measureTextLayout4 = (PercentLinearLayout) findViewById(R.id.measureText4);

        shiImageView = (ImageView) findViewById(R.id.shi);
        quanImageView = (ImageView) findViewById(R.id.quan);
        miImageView = (ImageView) findViewById(R.id.mi);
        chaImageView = (ImageView) findViewById(R.id.cha);
        outerImage = (PercentRelativeLayout) findViewById(R.id.outer_image);
        popwindowLayout = (PercentRelativeLayout) findViewById(R.id.popwindow);
        heartbeatLabel = (TextView) findViewById(R.id.heartbeat_label);
        WindowManager wm = this.getWindowManager();
        windowWidth = wm.getDefaultDisplay().getWidth();
        windowHeight = wm.getDefaultDisplay().getHeight();
        outerImageWidth = outerImage.getWidth();
        outerImageHeight = outerImage.getHeight();
        enhLabel = (TextView) findViewById(R.id.enhlabel);
        drLabel = (TextView) findViewById(R.id.drlabel);
        hLabel = (TextView) findViewById(R.id.hlabel);
        init();
        // Map the stored 0..255 video gain values onto the working gain scale
        if (probe.isEnhProbe) {
            if (null != VGainbasicInfos) {
                int vg1 = VGainbasicInfos.getInt(VGAIN1, 128);
                int vg2 = VGainbasicInfos.getInt(VGAIN2, 128);
                int vg3 = VGainbasicInfos.getInt(VGAIN3, 128);
                int vg4 = VGainbasicInfos.getInt(VGAIN4, 128);
                int vg5 = VGainbasicInfos.getInt(VGAIN5, 128);
                int vg6 = VGainbasicInfos.getInt(VGAIN6, 128);
                int vg7 = VGainbasicInfos.getInt(VGAIN7, 128);
                int vg8 = VGainbasicInfos.getInt(VGAIN8, 128);
                // Integer division maps a stored 128 to (12800 - 50) / 255 = 50 and 255 to 99. A
                // stored 0 gives -50 / 255, which truncates to 0. The slider listeners do the
                // reverse, so a position of 50 maps back to 128.
                VGain[0] = (vg1 * 100 - 50) / 255;
                VGain[1] = (vg2 * 100 - 50) / 255;
                VGain[2] = (vg3 * 100 - 50) / 255;
                VGain[3] = (vg4 * 100 - 50) / 255;
                VGain[4] = (vg5 * 100 - 50) / 255;
                VGain[5] = (vg6 * 100 - 50) / 255;
                VGain[6] = (vg7 * 100 - 50) / 255;
                VGain[7] = (vg8 * 100 - 50) / 255;
            }
        }
        // App Indexing client, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Creates the probe, wires all buttons and builds the marker, biopsy, BM and annotation views
     * inside imageSection. The controls stay greyed out until adjustStatusItem runs on the first
     * probe event. The preference objects are opened first because the connect handler and
     * onCreate read them.
     */
    void init() {
        basicInfos = getSharedPreferences(SP_INFO_NAME, Context.MODE_PRIVATE);
        VGainbasicInfos = getSharedPreferences(VGAIN_INFO, Context.MODE_PRIVATE);
        DynbasicInfos = getSharedPreferences(DYN_INFO, Context.MODE_PRIVATE);

        // The launch image stays for 2000 ms, fades out over 1000 ms, and the listener then hides
        // it.
        final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(0);
        animation.setStartOffset(2000);
        //代码添加AnimationListener监听器
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                lauchView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        lauchView.setAnimation(animation);

        // The probe gets this activity as its graphView, so its callbacks come back through the
        // OnProbeChanged methods in this class.
        probe = new USProbe(this);
        probe.setUSProbe(probe);
        probe.graphView = this;
        imageManager = ImageManager.getInstance();

        Bitmap bitmap = imageManager.getGradientBitmap();
        gradientView.setImageBitmap(bitmap);

        // presentImage has no size until layout, so resetResolution waits for the first global
        // layout. The listener removes itself, so this runs once.
        final android.view.ViewTreeObserver presentImageVTO = presentImage.getViewTreeObserver();
        presentImageVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                presentImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resetResolution(1);
            }
        });

        // Starts the one-second refresh of the patient, time, depth and gain labels.
        initPatch();

        initGesture();

        buttonPre.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // Gain stepping only starts while live. While the finger stays down, a worker
                // thread raises gain by 1 every 200 ms and sends ON_UP with true. Release sends
                // ON_UP with false, and clearing the flag ends the loop after its current sleep.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isLive == true) {
                    isLongPressedPre = true;
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while (isLongPressedPre) {
                                Message message = new Message();
                                message.what = ON_UP;
                                message.obj = true;
                                handler.sendMessage(message);
                                probe.setGain(probe.getGain() + 1);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    t.start();

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // 手指抬起操作
                    Message message = new Message();
                    message.what = ON_UP;
                    message.obj = false;
                    handler.sendMessage(message);
                    isLongPressedPre = false;
                }
                // Returning true keeps the gesture with this button, so its ACTION_UP arrives here
                // and stops the loop.
                return true;
            }
        });
        buttonNext.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // Same as buttonPre, but gain goes down by 1 per step and the message is ON_DOWN.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isLive == true) {
                    isLongPressedNext = true;
                    Thread t = new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            while (isLongPressedNext) {
                                Message message = new Message();
                                message.what = ON_DOWN;
                                message.obj = true;
                                handler.sendMessage(message);
                                probe.setGain(probe.getGain()-1);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    t.start();

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // 手指抬起操作
                    Message message = new Message();
                    message.what = ON_DOWN;
                    message.obj = false;
                    handler.sendMessage(message);
                    isLongPressedNext = false;
                }
                return true;
            }
        });

        buttonPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartVUSView.this,PeopleView.class);
                // Opens the patient screen. updatePatch reads its static fields every second.
                startActivity(intent);
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSaveClicked();
            }
        });

        buttonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                identifierSection.setVisibility(View.VISIBLE);
                videoToast.setVisibility(View.VISIBLE);
                // The handler gets VIDEO_START 100 ms after the views above are made visible. Each
                // click makes a new Timer thread.
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = VIDEO_START;
                        handler.sendMessage(message);
                    }
                };
                new Timer().schedule(timerTask, 100);
            }
        });

        buttonFrezz1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the probe to switch. The new state arrives through onUSLive and the
                // ON_US_LIVE case.
                probe.toggleLive();
            }
        });

        //点击WIFI图标调整WIFI
        wifiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // The live and connection flags are cleared, and a live probe is stopped, before
                // leaving for the system Wi-Fi settings.
                isProbeConncet = false;
                if (isLive) probe.toggleLive();
                isLive = false;
                startActivity(intent);
            }
        });

        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scaleView.getLayoutParams();
                Intent intent = new Intent(SmartVUSView.this,SettingActivity_.class);
                intent.putExtra("channel",probe.wifiChannel);
                // The result comes back with request code SETTING_RETURN. The current Wi-Fi
                // channel is passed as "channel".
                startActivityForResult(intent,SETTING_RETURN);
                isSettingView = true;

            }
        });

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second press while playing stops the timer and restores the Play icon.
                if (isCineLoop) {
                    isCineLoop = false;
                    loopTimer.cancel();
                    buttonPlay.setImageResource(R.mipmap.play);
                } else {
                    // Starting from the last frame or past it, as after a finished run, rewinds to
                    // frame 0.
                    if (imageManager.imageIndex >= imageManager.imagesList.size() - 1) {
                        imageManager.imageIndex = 0;
                    }
                    isCineLoop = true;
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // ImageChange posts the frame to handler, so drawing happens on the
                            // main thread while this task runs on the timer thread.
                            ImageChange(imageManager.imageIndex);
                            if (isBM) {
                                // The section width is split into 100 columns, and the current
                                // frame sits at column 100 - size + index. With 30 frames and a
                                // 1000 px wide section, scael is 10: frame 0 is drawn at x = 700
                                // and frame 29 at x = 990.
                                float scael = imageSection.getWidth() / 100.0f;
                                Path BMPlayPath = new Path();
                                BMPlayPath.moveTo((100 - imageManager.imagesList.size() + imageManager.imageIndex) * scael, imageSection.getHeight() * 0.6f);
                                BMPlayPath.lineTo((100 - imageManager.imagesList.size() + imageManager.imageIndex) * scael, imageSection.getHeight());
                                drawingActivity.setVisibility(View.VISIBLE);
                                drawingActivity.drawBMPlaypath(BMPlayPath);
                                drawingActivity.postInvalidate();
                            } else {
                                if (drawingActivity.BMPlaypath != null) {
                                    drawingActivity.BMPlaypath.reset();
                                    drawingActivity.postInvalidate();
                                }
                            }

                            // Playback ends once the index reaches the list size. The stop is sent
                            // to the handler as BACK_TO_NORMAL_PLAY so UI changes happen there. The
                            // index is left at the size, and the check before starting turns it
                            // back into 0 on the next Play.
                            if (imageManager.imageIndex >= imageManager.imagesList.size()) {
                                loopTimer.cancel();
                                isCineLoop = false;

                                Message message = new Message();
                                message.what = BACK_TO_NORMAL_PLAY;
                                handler.sendMessage(message);
                            } else {
                                imageManager.imageIndex++;
                            }
                        }
                    };
                    loopTimer = new Timer();
                    // The first tick comes after 200 ms, then one frame every 100 ms, about ten
                    // frames a second.
                    loopTimer.schedule(timerTask, 200, 100);
                }
            }
        });

        buttonFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus positions cycle 0, 1, 2, 3, 0. Each change is saved with dynsaveToLocal.
                byte fp = probe.getFocusPos();
                fp++;
                if (fp > 3) {
                    fp = 0;
                }
                probe.setFocusPos(fp);
                dynsaveToLocal();
            }
        });
        buttonDyn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dynamic range steps up by 10 and wraps to 40 past 100. For example, 90 goes to
                // 100, and 100 goes to 110, which becomes 40.
                int dr = probe.getDynamicRange();
                dr = dr + 10;
                if (dr > 100) {
                    dr = 40;
                }
                probe.setDynamicRange(dr);
                dynsaveToLocal();
            }
        });
        buttonHarmonic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Harmonic is flipped on the probe and then saved.
                boolean har = probe.getHarmonic();
                probe.setHarmonic(!har);
                dynsaveToLocal();
            }
        });
        buttonDenize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageEnhance imgEnh = ImageEnhance.getInstance(null);
                int enhLevel = imgEnh.getEnhanceLevel();
                // Enhancement level cycles 0 to 4. At 4 the increment gives 5, which wraps to 0.
                if (++enhLevel > 4) {
                    enhLevel = 0;
                }
                imgEnh.setEnhanceLevel(enhLevel);
                dynsaveToLocal();
                Log.d("ENH", "ImageEnhance: " + enhLevel);
            }
        });

        //side vgain
        popup1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // 显示窗口
                popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popupwindow_left, null, false);
                // 创建PopupWindow对象
                //getWidth()不会在OnCreate中UI加载之前返回值
                popupWindow = new PopupWindow(popupWindow_view, (int)(imagecenter.getWidth()*0.4), imagecenter.getHeight(), true);
                SeekBar seekBar1 = popupWindow_view.findViewById(R.id.seekBar1);
                //显示已经存储的参数
                if(VGain[0] > 0){
                    seekBar1.setProgress(VGain[0]);
                }else{
                    seekBar1.setProgress(50);
                }
                seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // 当改变的时候会调用
                        int value = (i * 255 + 50) / 100;
                        // The value above maps progress to 0..255 with rounding: 50 gives (12750 +
                        // 50) / 100 = 128, 100 gives 255 and 0 gives 0. The probe's current band
                        // values are then saved, and the progress is kept in VGain for the next
                        // opening.
                        probe.setVGain(value,0);
                        vgainsaveToLocal();
                        VGain[0] = i;
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // 当刚开始拖动的时候会调用
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 当拖动结束的时候调用
                    }
                });

                SeekBar seekBar2 = (SeekBar)popupWindow_view.findViewById(R.id.seekBar2);
                if(VGain[1] > 0){
                    seekBar2.setProgress(VGain[1]);
                }else{
                    seekBar2.setProgress(50);
                }
                seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // 当改变的时候会调用
                        int value = (i * 255 + 50) / 100;
                        // Bands 2 to 8 repeat the same mapping with their own probe index and
                        // VGain entry.
                        probe.setVGain(value,1);
                        vgainsaveToLocal();
                        VGain[1] = i;
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // 当刚开始拖动的时候会调用
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 当拖动结束的时候调用
                    }
                });

                SeekBar seekBar3 = (SeekBar)popupWindow_view.findViewById(R.id.seekBar3);
                if(VGain[2] > 0){
                    seekBar3.setProgress(VGain[2]);
                }else{
                    seekBar3.setProgress(50);
                }
                seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // 当改变的时候会调用
                        int value = (i * 255 + 50) / 100;
                        probe.setVGain(value,2);
                        vgainsaveToLocal();
                        VGain[2] = i;
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // 当刚开始拖动的时候会调用
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 当拖动结束的时候调用
                    }
                });

                SeekBar seekBar4 = (SeekBar)popupWindow_view.findViewById(R.id.seekBar4);
                if(VGain[3] > 0){
                    seekBar4.setProgress(VGain[3]);
                }else{
                    seekBar4.setProgress(50);
                }
                seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // 当改变的时候会调用
                        int value = (i * 255 + 50) / 100;
                        probe.setVGain(value,3);
                        vgainsaveToLocal();
                        VGain[3] = i;
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // 当刚开始拖动的时候会调用
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 当拖动结束的时候调用
                    }
                });

                SeekBar seekBar5 = (SeekBar)popupWindow_view.findViewById(R.id.seekBar5);
                if(VGain[4] > 0){
                    seekBar5.setProgress(VGain[4]);
                }else{
                    seekBar5.setProgress(50);
                }
                seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // 当改变的时候会调用
                        int value = (i * 255 + 50) / 100;
                        probe.setVGain(value,4);
                        vgainsaveToLocal();
                        VGain[4] = i;
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // 当刚开始拖动的时候会调用
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 当拖动结束的时候调用
                    }
                });

                SeekBar seekBar6 = (SeekBar)popupWindow_view.findViewById(R.id.seekBar6);
                if(VGain[5] > 0){
                    seekBar6.setProgress(VGain[5]);
                }else{
                    seekBar6.setProgress(50);
                }
                seekBar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // 当改变的时候会调用
                        int value = (i * 255 + 50) / 100;
                        probe.setVGain(value,5);
                        vgainsaveToLocal();
                        VGain[5] = i;
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // 当刚开始拖动的时候会调用
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 当拖动结束的时候调用
                    }
                });

                SeekBar seekBar7 = (SeekBar)popupWindow_view.findViewById(R.id.seekBar7);
                if(VGain[6] > 0){
                    seekBar7.setProgress(VGain[6]);
                }else{
                    seekBar7.setProgress(50);
                }
                seekBar7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // 当改变的时候会调用
                        int value = (i * 255 + 50) / 100;
                        probe.setVGain(value,6);
                        vgainsaveToLocal();
                        VGain[6] = i;
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // 当刚开始拖动的时候会调用
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 当拖动结束的时候调用
                    }
                });

                SeekBar seekBar8 = (SeekBar)popupWindow_view.findViewById(R.id.seekBar8);
                if(VGain[7] > 0){
                    seekBar8.setProgress(VGain[7]);
                }else{
                    seekBar8.setProgress(50);
                }
                seekBar8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // 当改变的时候会调用
                        int value = (i * 255 + 50) / 100;
                        probe.setVGain(value,7);
                        vgainsaveToLocal();
                        VGain[7] = i;
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // 当刚开始拖动的时候会调用
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 当拖动结束的时候调用
                    }
                });

                Button button_Reset = popupWindow_view.findViewById(R.id.pop_reset);
                button_Reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each bar whose progress changes fires its listener, so that band goes
                        // back to 128 and is saved. A bar already at 50 fires nothing.
                        seekBar1.setProgress(50);
                        seekBar2.setProgress(50);
                        seekBar3.setProgress(50);
                        seekBar4.setProgress(50);
                        seekBar5.setProgress(50);
                        seekBar6.setProgress(50);
                        seekBar7.setProgress(50);
                        seekBar8.setProgress(50);
                    }
                });
                //指定popupWindow的进出动画
                int AnimStyle_top=R.style.AnimationFade;
                popupWindow.setAnimationStyle(AnimStyle_top);
                int sbar=getStatusBarHeight1();
                // Shown against the right edge, shifted up by the button height and the status bar
                // height, then down by 40 pixels.
                popupWindow.showAtLocation(view, Gravity.RIGHT, 0, -popup1.getHeight()-sbar+40);

                // A touch that reaches the popup's root view closes it.
                popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(popupWindow != null && popupWindow.isShowing()){
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        return false;
                    }
                });
            }
        });

        button_up.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding an arrow cancels everySecond and starts a thread that posts buttonUp
                // every 10 ms, about 100 times a second. Right, left and down use buttonRight,
                // butonLeft and buttonDown. Release sends the same code with false and calls
                // initPatch() again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    islongPresss = true;
                    // The one-second refresh is stopped while a direction is held. initPatch
                    // starts a new timer on release.
                    everySecond.cancel();

                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while(islongPresss){
                                Message message = new Message();
                                message.what = buttonUp;
                                message.obj = true;
                                handler.sendMessage(message);

                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    };
                    t.start();

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Message message = new Message();
                    message.what = buttonUp;
                    message.obj = false;
                    handler.sendMessage(message);
                    islongPresss = false;
                    initPatch();
                }
                // On every touch event of the pad, the selected measurement's result text is
                // refreshed, unless a biopsy marker is selected.
                if (statImageView != biopsyImageView1 && statImageView != biopsyImageView2) {
                    measureResult(currentImage.measureClass[lastfinalI], lastfinalI);
                }
                return true;
            }
        });

        // Same hold loop as button_up, sending butonLeft.
        button_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    islongPresss = true;
                    everySecond.cancel();

                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while(islongPresss){
                                Message message = new Message();
                                message.what = butonLeft;
                                message.obj = true;
                                handler.sendMessage(message);
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    };
                    t.start();

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Message message = new Message();
                    message.what = butonLeft;
                    message.obj = false;
                    handler.sendMessage(message);
                    islongPresss = false;
                    initPatch();
                }
                if (statImageView != biopsyImageView1 && statImageView != biopsyImageView2) {
                    measureResult(currentImage.measureClass[lastfinalI], lastfinalI);
                }
                return true;
            }
        });

        button_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm hides the pad and restores the marker's normal icon: 8 for biopsy
                // markers, and 2 times the slot for measurement markers, the even number next to
                // the odd highlight set on selection.
                moveLayout.setVisibility(View.GONE);
                if ( statImageView == biopsyImageView1 | statImageView == biopsyImageView2){
                    statImageView.setImagePNG(8);
                    statImageView.postInvalidate();
                }else {
                    switch (lastfinalI){
                        case 0:statImageView.setImagePNG(0);
                            statImageView.postInvalidate();break;
                        case 1:statImageView.setImagePNG(2);
                            statImageView.postInvalidate();break;
                        case 2:statImageView.setImagePNG(4);
                            statImageView.postInvalidate();;break;
                        case 3:statImageView.setImagePNG(6);
                            statImageView.postInvalidate();break;
                    }
                }
                // For a measurement marker, the row icon goes back to normal and the overlay is
                // redrawn. Selection and measuring are then cleared, so flings and new type
                // choices work again.
                if ( statImageView != biopsyImageView1 & statImageView != biopsyImageView2 ){
                    shiquanImageView[lastfinalI].setImageResource(imagePNG[lastfinalI][0]);
                    drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);
                    drawingActivity.postInvalidate();
                }
                statImageView = null;
                isMeasure = false;
            }
        });

        button_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    islongPresss = true;
                    everySecond.cancel();

                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while(islongPresss){
                                Message message = new Message();
                                message.what = buttonRight;
                                message.obj = true;
                                handler.sendMessage(message);
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    };
                    t.start();

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Message message = new Message();
                    message.what = buttonRight;
                    message.obj = false;
                    handler.sendMessage(message);
                    islongPresss = false;
                    initPatch();
                }
                if (statImageView != biopsyImageView1 && statImageView != biopsyImageView2) {
                    measureResult(currentImage.measureClass[lastfinalI], lastfinalI);
                }
                return true;
            }
        });

        button_down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    islongPresss = true;
                    everySecond.cancel();

                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while(islongPresss){
                                Message message = new Message();
                                message.what = buttonDown;
                                message.obj = true;
                                handler.sendMessage(message);
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    };
                    t.start();

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Message message = new Message();
                    message.what = buttonDown;
                    message.obj = false;
                    handler.sendMessage(message);
                    islongPresss = false;
                    initPatch();
                }
                if (statImageView != biopsyImageView1 && statImageView != biopsyImageView2) {
                    measureResult(currentImage.measureClass[lastfinalI], lastfinalI);
                }
                return true;
            }
        });

        // Twelve markers, four slots of three points, each a square of measureImageViewHeight.
        // They are added hidden to imageSection and clamped into it.
        mesureImageview = new MyImageView[4][3];
        measureImageViewHeight = getStatusBarHeight1()*1.5f + 60f;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                mesureImageview[i][j] = new MyImageView(smartVUSView);
                mesureImageview[i][j].setcenter((int) measureImageViewHeight, (int) measureImageViewHeight);
                mesureImageview[i][j].setClickable(true);
                imageSection.addView(mesureImageview[i][j]);
                mesureImageview[i][j].setLayoutParams(new FrameLayout.LayoutParams((int) measureImageViewHeight, (int) measureImageViewHeight));
                mesureImageview[i][j].setVisibility(View.INVISIBLE);
                Correct(mesureImageview[i][j]);
                mesureImageview[i][j].setBorderColor(Color.TRANSPARENT);
                mesureImageview[i][j].setBorderWidth(60);
            }
        }

        measureButton = new Button[4][3];
        for (int i = 0; i < 4; i++ ) {
            for (int j = 0; j < 3; j++) {
                measureButton[i][j] = new Button(smartVUSView);
                measureButton[i][j].setClickable(true);
                imageSection.addView(measureButton[i][j]);
                measureButton[i][j].setLayoutParams(new FrameLayout.LayoutParams((int) measureImageViewHeight*2,(int) measureImageViewHeight*2));
                measureButton[i][j].setBackgroundColor(Color.TRANSPARENT);
                measureButton[i][j].setVisibility(View.INVISIBLE);
                Correct(measureButton[i][j]);
            }
        }

        buttonMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnoote) {
                    Toast toast = Toast.makeText(SmartVUSView.this, getString(R.string.anooteing), Toast.LENGTH_SHORT);
                    //toast显示的位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (isbiopsy) {
                    Toast toast = Toast.makeText(SmartVUSView.this, getString(R.string.biosying), Toast.LENGTH_SHORT);
                    //toast显示的位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The type popup is shown before the data below is set up. Its items only act
                    // on a later click, by which time the arrays exist.
                    initMeasureClass(v);
                    // First press on a frame with no measurements. The frame gets a 4 by 6
                    // coordinate array (x and y of three points per slot), and the slot-ordered
                    // view arrays are built. measureTimes is reset so the first type choice uses
                    // slot 0, and all markers are enabled.
                    if (currentImage.measureData == null && statImageView == null) {
                        currentImage.measureData = new float[4][6];

                        measureArrayText = new TextView[4];
                        measureArrayText[0] = measureResult1;
                        measureArrayText[1] = measureResult2;
                        measureArrayText[2] = measureResult3;
                        measureArrayText[3] = measureResult4;

                        measureTextlayout = new PercentLinearLayout[4];
                        measureTextlayout[0] = measureTextLayout1;
                        measureTextlayout[1] = measureTextLayout2;
                        measureTextlayout[2] = measureTextLayout3;
                        measureTextlayout[3] = measureTextLayout4;

                        shiquanImageView = new ImageView[4];
                        shiquanImageView[0] = shiImageView;
                        shiquanImageView[1] = quanImageView;
                        shiquanImageView[2] = miImageView;
                        shiquanImageView[3] = chaImageView;

                        measureTimes = -1;
                        int[] measureClass = new int[4];
                        currentImage.measureClass = measureClass;
                        for (int j = 0; j < 4; j++) {
                            for (int i = 0; i < 3; i++) {
                                mesureImageview[j][i].setEnabled(true);
                            }
                        }
                    } else if (currentImage.measureData != null) {
                        // On a frame that already has data, measureTimes is set to the slot before
                        // the first row whose x is still zero, so the next type choice fills that
                        // row. With rows 0 and 1 placed and row 2 empty, the scan of row 2 runs to
                        // the end with measureTimes = 1 and the label breaks out. If all four rows
                        // start with a nonzero x, measureTimes keeps its value.
                        data_dup:
                        {
                            for (int i = 0; i < 4; i++) {

                                int j = 0;
                                int last_j = 0;
                                for (; j < 6; j++) {
                                    if (currentImage.measureData[i][j] != 0) {
                                        break;
                                    }
                                    measureTimes = i - 1;
                                    last_j = j;
                                }
                                if (j != last_j) {
                                    break data_dup;
                                }
                            }
                        }
                    }
                }
            }
        });

        buttonBiopsy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMeasure) {
                    Toast toast = Toast.makeText(SmartVUSView.this, getString(R.string.measureing), Toast.LENGTH_SHORT);
                    //toast显示的位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (isAnoote){
                    Toast toast = Toast.makeText(SmartVUSView.this, getString(R.string.anooteing), Toast.LENGTH_SHORT);
                    //toast显示的位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else {
                    // Turning biopsy off hides both guide markers and the move pad, drops the
                    // marker selection and the guide path. The image is redrawn in either case so
                    // the biopsy overlay matches the new state.
                    isbiopsy = !isbiopsy;
                    if (!isbiopsy) {
                        biopsyImageView1.setVisibility(View.GONE);
                        biopsyImageView2.setVisibility(View.GONE);
                        moveLayout.setVisibility(View.GONE);
                        // A dragged marker is no longer selected, so flings work again.
                        statImageView = null;
                        if ( drawingActivity.pathBiopsy != null ) {
                            drawingActivity.pathBiopsy.reset();
                            drawingActivity.pathBiopsy.close();
                            drawingActivity.pathBiopsy = null;
                            drawingActivity.postInvalidate();
                        }
                        biopsyTimes = 0;
                    }
                    // presentImage is told the new biopsy state and redrawn with the current
                    // frame, so its overlay matches.
                    presentImage.drawBiopsy(isbiopsy);
                    presentImage.drawImage(imageManager, currentImage);
                    presentImage.postInvalidate();
                }
            }
        });

        // Two biopsy markers, sized like the measure markers, hidden until tapped into place, with
        // icon 8 and the shared drag listener.
        biopsyImageView1 = new MyImageView(smartVUSView);
        biopsyImageView2 = new MyImageView(smartVUSView);
        biopsyImageView1.setcenter((int)measureImageViewHeight,(int)measureImageViewHeight);
        biopsyImageView2.setcenter((int)measureImageViewHeight,(int)measureImageViewHeight);
        biopsyImageView1.setLayoutParams(new FrameLayout.LayoutParams((int)measureImageViewHeight,(int)measureImageViewHeight));
        biopsyImageView2.setLayoutParams(new FrameLayout.LayoutParams((int)measureImageViewHeight,(int)measureImageViewHeight));
        imageSection.addView(biopsyImageView1);
        imageSection.addView(biopsyImageView2);
        biopsyImageView1.setVisibility(View.GONE);
        biopsyImageView2.setVisibility(View.GONE);
        biopsyImageView1.setBorderColor(Color.TRANSPARENT);
        biopsyImageView1.setBorderWidth(60);
        biopsyImageView2.setBorderColor(Color.TRANSPARENT);
        biopsyImageView2.setBorderWidth(60);
        biopsyImageView1.setImagePNG(8);
        biopsyImageView2.setImagePNG(8);
        myOntouchlistener(biopsyImageView1);
        myOntouchlistener(biopsyImageView2);

        //BM
        centerView = new ImageView(smartVUSView);
        // centerView uses the cha icon, is sized to centerHeight and stays hidden until BM is
        // chosen. Dragging it updates the centre line.
        imageSection.addView(centerView);

        centerView.setImageResource(R.mipmap.cha);
        centerHeight = getStatusBarHeight1();
        centerView.setLayoutParams(new FrameLayout.LayoutParams((int)centerHeight,(int)centerHeight));
        centerView.setVisibility(View.GONE);
        myOntouchlistener(centerView);

        buttonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching back to B mode clears all frames and M-mode data, resets
                // presentImage's B path and sets the scale bar back to the unscaled pixel size.
                isBM = false;
                BMTimes = 0;
                BMPointPath = 0;
                pattern_times = 1;
                BMimageList.clear();
                centerPointList.clear();
                imageManager.imagesList.clear();
                imageManager.imageIndex = 0;
                presentImage.initBPath();

                scaleView.scale = USDscor.sharedInstance().scalePixel(currentImage);
                scaleView.scaleMorBM(1);
                scaleView.postInvalidate();

                bmusRawImage = null;
                centerView.setVisibility(View.GONE);

                // All six M-mode paths and the centre line are cleared before the overlay is
                // redrawn.
                if ( drawingActivity.pathBM != null ) {
                    for (int i = 0; i < 6; i++) {
                        drawingActivity.pathBM[i].reset();
                    }
                }
                if ( drawingActivity.BMcenterLinePath != null ) {
                    drawingActivity.BMcenterLinePath.reset();
                }
                drawingActivity.postInvalidate();
                BMImageView1.setVisibility(View.GONE);
                BMImageView2.setVisibility(View.GONE);
            }
        });

        buttonBM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Biopsy is switched off and its guide cleared first, since adjustStatusItem
                // disables Biopsy in BM mode.
                isbiopsy = false;
                presentImage.drawBiopsy(isbiopsy);
                biopsyImageView1.setVisibility(View.GONE);
                biopsyImageView2.setVisibility(View.GONE);
                if (drawingActivity.pathBiopsy != null) {
                    drawingActivity.pathBiopsy.reset();
                    drawingActivity.pathBiopsy = null;
                    drawingActivity.postInvalidate();
                }
                biopsyTimes = 0;
                presentImage.drawBiopsy(isbiopsy);


                // From here on, frames take the BM branch in handler. Stored frames are cleared so
                // the M-mode lines and the frames start together.
                isBM = true;
                pattern_times = 0;
                BMimageList.clear();
                centerPointList.clear();
                imageManager.imagesList.clear();
                imageManager.imageIndex = 0;

                startBMWidth = ImageManager.getInstance().bmWidth;
                startBMHeight = ImageManager.getInstance().bmHeight;

                centerView.setVisibility(View.VISIBLE);
                // The cross starts at the horizontal centre and at 30% of the height, the middle
                // of the top 60% that the BM layout leaves for the image. With a 1000 by 800
                // outerImage and centerHeight 72, it lands at (464, 204).
                centerView.setX((float) (outerImage.getWidth() * 0.5) - (centerHeight / 2));
                centerView.setY((float) (outerImage.getHeight() * 0.5 * 0.6) - (centerHeight / 2));

                // The scale bar uses the pixel scale divided by 0.6, as showImageToWindow does for
                // BM frames.
                scaleView.scale = USDscor.sharedInstance().scalePixel(currentImage) / 0.6;
                scaleView.scaleMorBM(0);
                scaleView.postInvalidate();
            }
        });

        // M-mode markers are 60 by 60 pixels. The drag clamp uses 60 and BMupdatePatch uses its
        // half, 30, to match.
        BMImageView1 = new ImageView(smartVUSView);
        BMImageView2 = new ImageView(smartVUSView);
        BMImageView1.setImageResource(R.mipmap.mi_liang);
        BMImageView2.setImageResource(R.mipmap.mi_liang);
        BMImageView1.setLayoutParams(new FrameLayout.LayoutParams(60,60));
        BMImageView2.setLayoutParams(new FrameLayout.LayoutParams(60,60));
        imageSection.addView(BMImageView1);
        imageSection.addView(BMImageView2);
        BMImageView1.setVisibility(View.GONE);
        BMImageView2.setVisibility(View.GONE);
        myOntouchlistener(BMImageView1);
        myOntouchlistener(BMImageView2);

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clear removes the frame's measurement and annotation data and hides their views.
                // It then re-enables every marker, drops the selection and shows the frame again,
                // so showImageToWindow finds nothing to redraw.
                if (currentImage.measureData != null) {
                    for (int i = 0; i < 4; i++) {
                        if (drawingActivity.paths != null && drawingActivity.paths[i] != null) {
                            drawingActivity.paths[i].reset();
                            for (int j = 0; j < 3; j++) {
                                mesureImageview[i][j].setVisibility(View.GONE);
                            }
                        }
                    }
                    currentImage.measureData = null;
                    currentImage.measureClass = null;
                }
                if (currentImage.annoteData != null) {
                    for (int i = 0; i < 10; i++) {
                        annoteView[i].setVisibility(View.GONE);
                    }
                    currentImage.annoteData = null;
                }

                for (int j = 0; j < 4; j++) {
                    for (int i = 0; i < 3; i++) {
                        mesureImageview[j][i].setEnabled(true);
                    }
                }
                statImageView = null;
                isMeasure = false;
                lastfinalI = 0;
                moveLayout.setVisibility(View.GONE);

                drawingActivity.postInvalidate();
                showImageToWindow(currentImage,false);

            }
        });

        buttonAnnote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ten strings start empty because showImageToWindow compares each with "" to
                // decide visibility. The array is created even when the press is refused by a
                // toast.
                if ( currentImage.annoteData == null ){
                    currentImage.annoteData = new String[10];
                    for (int i = 0; i < 10; i++ ){
                        currentImage.annoteData[i] = "";
                    }
                }
                if (isMeasure) {
                    Toast toast = Toast.makeText(SmartVUSView.this, getString(R.string.measureing), Toast.LENGTH_SHORT);
                    //toast显示的位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (isbiopsy) {
                    Toast toast = Toast.makeText(SmartVUSView.this, getString(R.string.biosying), Toast.LENGTH_SHORT);
                    //toast显示的位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    isAnoote = true;

                    // Slots advance 0 to 9 and then wrap to 0, so an eleventh box reuses slot 0.
                    if (annoteTimes < 9) {
                        annoteTimes++;
                    } else {
                        annoteTimes = 0;
                    }
                }
            }
        });

        annoteView = new View[10];
        annoteEditText = new EditText[10];
        annoteButtons = new ImageButton[10];
        for (int i = 0; i < 10; i++) {
            // finalI is a fresh copy on each pass for the listeners below. annoteFinalI is a field
            // that MyAnnoteView reads during this pass.
            int finalI = i;
            annoteFinalI = i;
            annoteView[i] = MyAnnoteView();
            annoteEditText[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Gaining focus shows the delete button. Losing it saves the text into the
                    // current frame and hides the keyboard.
                    if (b) {
                        annoteButtons[finalI].setVisibility(View.VISIBLE);
                    } else {
                        currentImage.annoteData[finalI] = annoteEditText[finalI].getText().toString();
                        annoteButtons[finalI].setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(annoteEditText[finalI].getWindowToken(), 0);
                    }
                }
            });
            annoteButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentImage.annoteData[finalI] = "";
                    annoteEditText[finalI].setText("");
                    annoteView[finalI].setVisibility(View.GONE);
                    // Delete empties the slot; deleting the last box steps the counter back, but
                    // never below 0.
                    if (finalI == annoteTimes && annoteTimes > 0) {
                        annoteTimes--;
                    }
                }
            });

            // Boxes start hidden. A tap after pressing Annotate shows one.
            annoteView[i].setVisibility(View.GONE);
        }

        // Drag listeners go onto the markers only after the markers exist.
        imageviewsOnTuch();

        // Controls start greyed out and unclickable. adjustStatusItem turns them on as probe, live
        // and frame events arrive.
        buttonFrezz1.setAlpha(0.5f);
        buttonFrezz1.setClickable(false);
        buttonSave.setClickable(false);
        buttonSave.setAlpha(0.5f);
        buttonB.setAlpha(0.5f);
        buttonB.setClickable(false);
        buttonBM.setAlpha(0.5f);
        buttonBM.setClickable(false);
        buttonAnnote.setAlpha(0.5f);
        buttonAnnote.setClickable(false);
        buttonClear.setAlpha(0.5f);
        buttonClear.setClickable(false);
        buttonVideo.setAlpha(0.5f);
        buttonVideo.setClickable(false);
        buttonSave.setAlpha(0.5f);
        buttonSave.setClickable(false);
        popup1.setClickable(false);
        buttonFocus.setAlpha(0.5f);
        buttonFocus.setClickable(false);
        buttonDyn.setAlpha(0.5f);
        buttonDyn.setClickable(false);
        buttonHarmonic.setAlpha(0.5f);
        buttonHarmonic.setClickable(false);
        buttonDenize.setAlpha(0.5f);
        buttonDenize.setClickable(false);

        if (imageManager.imagesList != null) {
            countLabel.setText(imageManager.imagesList.size() + "/" + imageManager.imagesList.size());
        }

        adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_mimero_621, resolution);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(R.layout.drop_down_item_mimero_812);

        if (mesureImageview != null) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    Correct(mesureImageview[i][j]);
                }
            }
        }

    }
    /**
     * The image area passes every touch to the gesture detector and takes focus. When focus leaves
     * an open annotation box, that box's listener saves its text.
     */
    void initGesture(){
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

    /**
     * Probe callbacks only set the state field and post a code. The flag is written before
     * posting, so the handler reads the new value.
     */
    public void onProbeConnect(boolean isConnect) {
        isProbeConncet = isConnect;
        Message message = new Message();
        message.what = ON_PROBE_CONNECT;
        handler.sendMessage(message);
    }
    public void onProbeFind(String ssid) {
        Message message = new Message();
        message.what = ON_PROBE_FIND;
        message.obj = ssid;
        handler.sendMessage(message);
    }
    public void onUSLive(boolean live) {
        isLive = live;
        Message message = new Message();
        message.what = ON_US_LIVE;
        handler.sendMessage(message);
    }
    /**
     * commit writes synchronously. The gain hold loops reach this through handler on every step.
     */
    void saveToLocal(){
        SharedPreferences sharedPreferences = getSharedPreferences(SP_INFO_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sharedPreferences.edit();
        sharedata.putInt(GAIN, probe.getGain());
        sharedata.putInt(ZOOM, probe.getZoom());
        sharedata.commit();
    }
    /**
     * Stores what the probe reports for all eight bands, not only the band that moved.
     */
    void vgainsaveToLocal(){
        SharedPreferences sharedPreferences = getSharedPreferences(VGAIN_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sharedPreferences.edit();
        sharedata.putInt(VGAIN1, probe.getVGain().nVGain[0]);
        sharedata.putInt(VGAIN2, probe.getVGain().nVGain[1]);
        sharedata.putInt(VGAIN3, probe.getVGain().nVGain[2]);
        sharedata.putInt(VGAIN4, probe.getVGain().nVGain[3]);
        sharedata.putInt(VGAIN5, probe.getVGain().nVGain[4]);
        sharedata.putInt(VGAIN6, probe.getVGain().nVGain[5]);
        sharedata.putInt(VGAIN7, probe.getVGain().nVGain[6]);
        sharedata.putInt(VGAIN8, probe.getVGain().nVGain[7]);
        sharedata.commit();
    }
    void dynsaveToLocal(){
        SharedPreferences sharedPreferences = getSharedPreferences(DYN_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sharedPreferences.edit();
        // The byte is masked to 0..255 before storing, so a byte of -1 would be saved as 255.
        // Focus values 0 to 3 pass unchanged.
        int focusPos = probe.getFocusPos();
        int fp = focusPos &0xff;
        sharedata.putInt(FOCUS,fp);
        sharedata.putInt(DYN,probe.getDynamicRange());
        sharedata.putBoolean(HARMONIC,probe.getHarmonic());
        sharedata.putInt(DENOISE, ImageEnhance.getInstance(null).getEnhanceLevel());
        sharedata.commit();
    }
    /**
     * Sets buttons from isLive, isBM, isHaveImage and isProbeConncet. Going live also hides
     * measurement results, markers and annotations, clears the selection, and resets measureTimes
     * and annoteTimes to 0.
     */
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

            // These resets run on every call while live, including the one per frame from the
            // ON_US_IMAGE case.
            moveLayout.setVisibility(View.GONE);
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
            // When frozen, the biopsy markers reappear if a guide path exists.
            if(drawingActivity.pathBiopsy!=null){
                biopsyImageView1.setVisibility(View.VISIBLE);
                biopsyImageView2.setVisibility(View.VISIBLE);
            }
        }
        // Frame-dependent buttons need at least one frame and a frozen probe. In BM mode, Measure,
        // Annotate and Clear stay off.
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
            buttonVideo.setClickable(true);
            buttonVideo.setAlpha(1.0f);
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
            // Focus, dynamic range, harmonic, enhancement and the VGain popup need an enhanced
            // probe that is live.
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
    /**
     * Only the counter and isHaveImage are set here. The frame itself is handed to handler.
     */
    public void onUSImage(USRawImage rawImage) {
        imageCount ++;
        isHaveImage = true;

        Message message = new Message();
        message.what = ON_US_IMAGE;
        message.obj = rawImage;
        handler.sendMessage(message);
    }
    /**
     * Makes rawImage the current frame and redraws everything tied to it: the image in B or BM
     * layout, the scale bar, the enhanced-probe labels and focus marks, and the frame counter.
     * When frozen, it also redraws the frame's measurement markers, results, annotation boxes and
     * M-mode heart rate.
     */
    void showImageToWindow(USRawImage rawImage ,boolean isProgress){

        currentImage = rawImage;
        extraPatch.setVisibility(View.VISIBLE);
        // Showing a frame undoes a picked photo: the scan views return and presentImageCopy is
        // hidden.
        scaleView.setVisibility(View.VISIBLE);
        gradientView.setVisibility(View.VISIBLE);
        presentImage.setVisibility(View.VISIBLE);
        presentImageCopy.setVisibility(View.INVISIBLE);
        // pattern_times 1 is B mode: the full image, an unscaled scale bar, and any playback line
        // left from BM cleared.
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
            // BM frames use the pixel scale divided by 0.6.
            scaleView.scale = USDscor.sharedInstance().scalePixel(rawImage)/0.6;
            scaleView.postInvalidate();
        }


        if(probe.isEnhProbe){
            // Enhanced probes show enhancement, dynamic range and frequency labels taken from the
            // frame's own settings.
            enhLabel.setVisibility(View.VISIBLE);   drLabel.setVisibility(View.VISIBLE);   hLabel.setVisibility(View.VISIBLE);
            USRawImage01 uSRawImage = new USRawImage01();
            enhLabel.setText(getResources().getString(R.string.enh) + currentImage.enhanceLevel);
            drLabel.setText(getResources().getString(R.string.dr) + currentImage.dynamicRange + "dB");
            hLabel.setText(uSRawImage.getFrequency(currentImage.probeType, currentImage.harmonic));
            // A second focal position above 0 draws two focus marks, otherwise a first position
            // above 0 draws one. Positions are divided by scaleView.scale, the factor that
            // measureLength multiplies pixel lengths by.
            float[] FocusPos=uSRawImage.getFocusPosition(currentImage.probeType,currentImage.focusPos,currentImage.harmonic);
            if(FocusPos!=null){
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
        // While live, the counter reads size/size, and the M-mode lines, markers, heart rate and
        // playback line are cleared.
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


            // When frozen, the counter shows index + 1 of size, so index 4 of 30 gives 5/30. After
            // playback leaves the index equal to the size, it shows 30/30.
            if(imageManager.imageIndex<imageManager.imagesList.size())
            countLabel.setText(imageManager.imageIndex+1+"/"+imageManager.imagesList.size());
            else
                countLabel.setText(imageManager.imagesList.size()+"/"+imageManager.imagesList.size());
            // Each stored coordinate positions one axis of point j/2. A zero coordinate counts as
            // unset and hides both the point and the slot's result row.
            if(currentImage.measureData!=null){
                for(int i=0;i<4;i++) {
                    for (int j = 0; j < 6; j++) {
                        if (currentImage.measureData[i][j] == 0 ) {
                            mesureImageview[i][j / 2].setVisibility(View.GONE);
                            measureTextlayout[i].setVisibility(View.GONE);
                        } else {
                            if (j % 2 == 0) {
                                // Stored values are centres, so half the marker size is subtracted
                                // to place the view.
                                mesureImageview[i][j / 2].setX(currentImage.measureData[i][j] - measureImageViewHeight / 2);
                            } else {
                                mesureImageview[i][j / 2].setY(currentImage.measureData[i][j] - measureImageViewHeight / 2);
                            }
                            // Even icon numbers are a slot's normal look: slot i uses 2i.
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
                        // A slot's result is shown once its first point has a nonzero x and y.
                        boolean isMeaFinished = (currentImage.measureData [i][0]!=0) & (currentImage.measureData [i][1]!=0);
                        if(isMeaFinished){
                            measureResult(currentImage.measureClass[i], i);
                        }
                    }
                }
            }
            else{  //measureView 隐藏
                // With no measurements on this frame, the result rows, markers and drawn paths are
                // all hidden or cleared.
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
                // Non-empty annotation strings bring back their boxes with their text, and empty
                // ones stay hidden. annoteData keeps only text, so a box reappears wherever its
                // view was last placed.
                for(int i=0;i<10;i++){
                    if(!currentImage.annoteData[i].equals("")){
                        annoteView[i].setVisibility(View.VISIBLE);
                        annoteEditText[i].setText(currentImage.annoteData[i]);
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

            // Redraws the M-mode marker lines and heart rate for the frozen frame, or clears them
            // outside BM.
            BMupdatePatch();
        }
    }
    /**
     * Each call makes a new Timer. The arrow pads cancel the old timer on press before calling
     * this on release.
     */
    void initPatch(){
        everySecond = new Timer();
        // java.util.Timer runs this task on its own thread, so it posts MESSAGE_UPDATE_PATCH instead
        // of touching views. It fires at once and then every 1000 ms until the timer is cancelled.
        everySecond.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MESSAGE_UPDATE_PATCH;
                handler.sendMessage(message);
            }
        },0,1000);
    }
    /**
     * Refreshes the text patch from PeopleView's static patient fields, the clock or frame time,
     * depth and gain. It also redraws the biopsy guide while both markers are visible.
     */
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
        // Before any frame arrives, the label shows the current clock. Afterwards it shows the
        // time stored with the current frame.
        if(isHaveImage != true){
            Date date = new Date();
            timeLabel.setText(df.format(date));
        }
        else if (null != currentImage) {
            timeLabel.setText(df.format(currentImage.time));
        }
        // Depth comes from the frame's zoom through USDscor, while gain is read from the probe
        // rather than the frame.
        if(currentImage==null){
            depthLabel.setText(getResources().getString(R.string.depth)+ " -");
            gainLabel.setText(getResources().getString(R.string.gain)+ " -");
        }
        else {
            depthLabel.setText(getResources().getString(R.string.depth) + USDscor.sharedInstance().getDepth(currentImage.zoom)+ "mm");
            gainLabel.setText(getResources().getString(R.string.gain) + probe.getGain()+"dB");
        }

        // The guide follows the marker centres, each being the marker's position plus half its
        // size.
        if(isbiopsy && biopsyImageView1.getVisibility()==View.VISIBLE && biopsyImageView2.getVisibility()==View.VISIBLE){
            drawingActivity.drawBiopsy(currentImage,biopsyImageView1.getX() + measureImageViewHeight/2,biopsyImageView1.getY()+ measureImageViewHeight/2,
                    biopsyImageView2.getX() + measureImageViewHeight/2,biopsyImageView2.getY() + measureImageViewHeight/2);
            drawingActivity.postInvalidate();

        }
    }
    /**
     * Captures imageSection while the overlay copies are visible, saves the capture to the
     * gallery, hides the copies and confirms with a toast.
     */
    void redelayit(){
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
        // Coming back from any screen clears the settings flag, so a later onPause suspends the
        // probe unless settings is opened again.
        isSettingView = false;
        super.onResume();
        probe.onTick();
    }
        @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops live scanning. The probe is suspended unless the settings
        // screen was opened on top.
        if(isLive){
            probe.toggleLive();
        }
            if(!isSettingView)
            probe.suspendProbe();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageManager.clearGallery();
    }
    /**
     * Sets up USDscor for the probe type and presentImage's current size, then has ImageManager
     * allocate a bitmap of USDscor's dscWidth by dscHeight.
     */
    void resetResolution(int posId) {
        USDscor.sharedInstance().initDscor(probe.probeType, presentImage.getWidth(), presentImage.getHeight(),true);
        ImageManager.getInstance().setBitmap(USDscor.sharedInstance().dscWidth, USDscor.sharedInstance().dscHeight);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull  int[] grantResults) {
        // Results go on to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and runs again the method annotated with the matching request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,grantResults, this);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When a denied permission can no longer be requested, EasyPermissions shows a dialog that
        // offers to open the app settings.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                "前往设置界面开启权限", R.string.setting, R.string.cancel, null, perms);
    }
    /**
     * Asks with request code RC_WRITE_PERMISSION; buttonVideoClicked asks with 98802, so a grant
     * runs only the button that asked.
     */
    @AfterPermissionGranted(RC_WRITE_PERMISSION)
    public void buttonSaveClicked()
    {
        if(EasyPermissions.hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // A BM save copies both the image bitmap and the M-mode bitmap from presentImage. A B
            // save copies imageManager's bitmap.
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
                // Waits 100 ms with the copies visible. If the sleep throws, the catch returns,
                // but the finally block still runs redelayit.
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
            // Without permission, the request goes out with RC_WRITE_PERMISSION, and the save runs
            // again once it is granted.
            EasyPermissions.requestPermissions(this, getString(R.string.image_save_permission), RC_WRITE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }



    @AfterPermissionGranted(98802)
    public void buttonVideoClicked()
    {
        // Without storage permission, the request uses code 98802, and the annotation runs this
        // method again once it is granted.
        if(!EasyPermissions.hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            EasyPermissions.requestPermissions(this, getString(R.string.image_save_permission), 98802, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        // One output bitmap per stored frame, each at USDscor's output size, collected in
        // imagesForVideoing for VideoCapture.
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
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                USRawImage rawImage = imageManager.imagesList.get(i);
                resultTemp = imageManager.createImage(rawImage, width, height);
                Matrix matrix = new Matrix();
                // The frame is shrunk to 60% and later drawn at x = 0.2 * width, which centres it
                // horizontally.
                matrix.postScale(0.6f, 0.6f);
                Bitmap newbm = Bitmap.createBitmap(resultTemp, 0, 0, width, height, matrix, true);
                MySurfaceView.zoomImg(resultTemp,(int)(presentImage.getWidth()/0.6f),(int)(presentImage.getHeight()/0.6f));
                Canvas canvas = new Canvas(result);
                // The labels are set to this frame's time, depth, gain and patient data and then
                // captured as bitmaps, so each video frame carries its own values. updatePatch
                // restores the live values on its next tick.
                timeLabel.setText(df.format(rawImage.time));
                depthLabel.setText(getResources().getString(R.string.depth)+USDscor.sharedInstance().getDepth(rawImage.zoom)+"mm");
                // The frame's gain is in dB already, as the live label shows it.
                gainLabel.setText(getResources().getString(R.string.gain)+rawImage.gain+"dB");
                Bitmap patchBitmap = ImageManager.getMeasuredBitmapFromView(showPatch);
                id.setText(getResources().getString(R.string.id)+PeopleView.backid);
                name.setText(getResources().getString(R.string.name)+PeopleView.backname);
                gender.setText(getResources().getString(R.string.gender)+PeopleView.backgender);
                if(PeopleView.backage==0)
                {
                    age.setText(getResources().getString(R.string.age)+"-");
                }
                else
                {
                    age.setText(getResources().getString(R.string.age)+PeopleView.backage);
                }
                Bitmap casesBitmap = ImageManager.getMeasuredBitmapFromView(casesLayout);

                BMList.add(BMimageList.get(i));
                Bitmap BMbitmap = imageManager.generateBMImage(BMList);

                Matrix BMmatrix = new Matrix();
                // Stretches the 100 columns across the full output width and the 512 rows to 40%
                // of the height, drawn from 0.6 * height down, as on screen.
                BMmatrix.postScale(width / 100f, 0.4f * height / 512f);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                // The centre line is drawn as a yellow dashed stroke, 5 pixels on and 5 off, one
                // pixel wide.
                PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
                paint.setPathEffect(effects);
                paint.setStrokeWidth(1.0f);
                paint.setColor(Color.YELLOW);
                MySurfaceView.zoomImg(BMbitmap,(int)(presentImage.getWidth()/0.4f),(int)(presentImage.getHeight()/0.4f));
                // With a 640 by 480 output, the matrix scales the 100 columns by 6.4 and the 512
                // rows by 0.375, giving a 640 by 192 strip that is drawn from y = 288.
                Bitmap BMnewbm = Bitmap.createBitmap(BMbitmap, 0, 0, 100, 512, BMmatrix, true);

                // Draw order sets stacking: the shrunk image on black, then the patch, M-mode
                // strip, centre line and case box over it.
                canvas.drawBitmap(newbm, 0.2f * width, 0, null);
                // At a 640-pixel output the patch box spans (20, 20) to (640, 95), and it scales
                // with the output width.
                canvas.drawBitmap(patchBitmap,null,new RectF(width*20/640f,width*20/640f,1.0f*width,width*95/640f),null);
                canvas.drawBitmap(BMnewbm, 0, 0.6f * height, null);
                float fwidth = width;
                float fpwidth = presentImage.getWidth();
                // Screen-to-output factor. A 1280-pixel-wide presentImage exported at 640 gives
                // 0.5, which is applied to the centre line and to the case box width.
                float scale = fwidth/fpwidth;
                MySurfaceView.centerPoint centerPoint1 = centerPointList.get(i);
                // The centre point recorded for this frame is scaled from screen pixels to output
                // pixels.
                canvas.drawLine(centerPoint1.x1*scale,scale*centerPoint1.y1,scale*centerPoint1.x2,scale*centerPoint1.y2,paint);
                // The case box is 1.3 times the scaled ID label width and right-aligned, from y =
                // 15 to y = 110 at a 640-pixel output.
                canvas.drawBitmap(casesBitmap,null,new RectF(1.0f*(width-id.getWidth()*scale*1.3f),width*15/640f,1.0f*width,width*110/640f),null);

                // The patch capture is freed after each frame. The composed result is kept until
                // postVideoing recycles it.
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
                gainLabel.setText(getResources().getString(R.string.gain) + rawImage.gain+"dB");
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

                // B frames are drawn full size, with the patch and case box on top.
                canvas.drawBitmap(resultTemp, 0, 0, null);
                canvas.drawBitmap(patchBitmap,null,new RectF(width*20/640f,width*20/640f,1.0f*width,width*95/640f),null);
                canvas.drawBitmap(casesBitmap,null,new RectF(1.0f*(width-id.getWidth()*scale*1.3f),width*15/640f,1.0f*width,width*110/640f),null);

                if(!patchBitmap.isRecycled()){patchBitmap.recycle();}
                imageManager.imagesForVideoing.add(result);
            }
        }

        // Hands the frames to VideoCapture. postVideoing later frees them and posts
        // ON_VIDEO_COMPLETE.
        VideoCapture.start(this, imageManager.imagesForVideoing);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case SETTING_RETURN:
                isSettingView = false;
                // A missing channel extra reads as 1. The toast says whether the channel is
                // already in use, needs a probe restart, or no probe is connected. The channel is
                // sent to the probe only while connected.
                if(resultCode==Activity.RESULT_OK&&data!=null){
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
                    if(isProbeConncet) {

                        probe.setWifiChannel(channel);
                    }
                }
                break;
            case CHOOSE_PHOTO:
                if(resultCode==Activity.RESULT_OK&&data!=null){
                    // A picked image replaces the scan view: the overlays are hidden and
                    // presentImageCopy shows the decoded bitmap. A read error leaves the screen
                    // unchanged.
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    try (InputStream in = cr.openInputStream(uri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        extraPatch.setVisibility(View.INVISIBLE);
                        scaleView.setVisibility(View.INVISIBLE);
                        gradientView.setVisibility(View.INVISIBLE);
                        presentImage.setVisibility(View.INVISIBLE);
                        presentImageCopy.setVisibility(View.VISIBLE);
                        presentImageCopy.setImageBitmap(bitmap);
                    } catch (IOException e) {

                    }
                }
                break;
            default:
                break;

        }
    }
    /**
     * Recycles the exported frames and drops the list, asks the media scanner to index the file at
     * path, and lets handler hide the video notice.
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
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+path)));
        Message message = new Message();
        message.what = ON_VIDEO_COMPLETE;

        handler.sendMessage(message);
    }



    /**
     * Posts the tag, so the ID field is set on the handler thread.
     */
    @Override
    public void onRFIDReceived(String rfid) {
        Message m = new Message();
        m.what = RFID_SET;
        m.obj = rfid;
        handler.sendMessage(m);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;

    }
    /**
     * Builds the App Indexing view action that onStart starts and onStop ends.
     */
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
    /**
     * App Indexing reporting starts when the activity becomes visible and ends in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
    /**
     * Attaches a drag listener to each of the twelve measure markers. Down selects the marker for
     * the arrow pad, and move drags it and updates its stored centre and the overlay. Up snaps the
     * computed third point back into place for slots of class 1, 6 or 7.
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
                                    // The previously selected marker gets its normal icon back
                                    // before this one is highlighted with the odd icon 2 * slot +
                                    // 1.
                                    if (statImageView != null) {
                                       if (statImageView==biopsyImageView1|statImageView==biopsyImageView2) {
                                            statImageView.setImagePNG(8);
                                        } else {
                                            statImageView.setImagePNG(lastfinalI * 2);
                                        }
                                        statImageView.postInvalidate();

                                    }

                                    FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                                    lastX = X - lParams.leftMargin;
                                    lastY = Y - lParams.topMargin;
                                    mesureImageview[finalI][finalJ].setImagePNG(finalI * 2 + 1);
                                    mesureImageview[finalI][finalJ].postInvalidate();
                                    statImageView = mesureImageview[finalI][finalJ];
                                    lastfinalI = finalI;
                                    lastfinalJ = finalJ;
                                    moveLayout.setVisibility(View.VISIBLE);
                                    // Every row goes back to its normal icon before the touched
                                    // one is highlighted.
                                    for (int i = 0; i < 4; i++) {
                                        shiquanImageView[i].setImageResource(imagePNG[i][0]);
                                    }
                                    shiquanImageView[finalI].setImageResource(imagePNG[finalI][1]);

                                    break;
                                }
                                case MotionEvent.ACTION_UP:
                                    // Classes 1, 6 and 7 use a third point computed by
                                    // drawingActivity. After a drag, its marker is moved there and
                                    // the result is refreshed.
                                    if (currentImage.measureClass[finalI]==1||currentImage.measureClass[finalI]==6||currentImage.measureClass[finalI]==7) {

                                        mesureImageview[finalI][2].setX(drawingActivity.drawResultX3[finalI] - measureImageViewHeight / 2f);
                                        mesureImageview[finalI][2].setY(drawingActivity.drawResulty3[finalI] - measureImageViewHeight / 2f);

                                        measureResult(currentImage.measureClass[finalI], finalI);
                                    }

                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                                    // The margins follow the finger minus the grip offset taken at
                                    // ACTION_DOWN.
                                    layoutParams.leftMargin = X - lastX;
                                    layoutParams.topMargin = Y - lastY;
                                    layoutParams.rightMargin = -250;
                                    layoutParams.bottomMargin = -250;
                                    v.setLayoutParams(layoutParams);
                                    Correct(mesureImageview[finalI][finalJ]);
                                    // Correct clamps the marker first. Then its centre, view
                                    // position plus half its size, is written into the slot's pair
                                    // for this point.
                                    currentImage.measureData[finalI][finalJ * 2] = mesureImageview[finalI][finalJ].getX() + measureImageViewHeight / 2f;
                                    currentImage.measureData[finalI][finalJ * 2 + 1] = mesureImageview[finalI][finalJ].getY() + measureImageViewHeight / 2f;
                                    drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);
                                    if (currentImage.measureClass[finalI] == 1||currentImage.measureClass[finalI]==6||currentImage.measureClass[finalI]==7) {
                                        // Dragging point 0 or 1 moves the third marker along.
                                        // Dragging the third one leaves its view under the finger
                                        // until ACTION_UP snaps it, although its stored value is
                                        // replaced with the computed point below.
                                        if (finalJ * 2 < 4) {

                                            mesureImageview[finalI][2].setX(drawingActivity.drawResultX3[finalI] - measureImageViewHeight / 2f);
                                            mesureImageview[finalI][2].setY(drawingActivity.drawResulty3[finalI] - measureImageViewHeight / 2f);

                                        }
                                    }
                                    drawingActivity.postInvalidate();
                                    if (currentImage.measureClass[finalI] == 1||currentImage.measureClass[finalI]==6||currentImage.measureClass[finalI]==7) {
                                        currentImage.measureData[finalI][4] = drawingActivity.drawResultX3[finalI];
                                        currentImage.measureData[finalI][5] = drawingActivity.drawResulty3[finalI];
                                    }
                                    measureResult(currentImage.measureClass[finalI], finalI);
                                    break;
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Places point ontuchTime of slot measureTimes at the tap. Classes 0, 2, 3, 4 and 5 finish on
     * the second tap. Classes 1, 6 and 7 finish on the third, where the third point moves to the
     * position drawingActivity computes. Finishing clears isMeasure, records the slot in
     * lastfinalI and shows the result.
     */
    public void measureontuch(MotionEvent e){

        for(int i = 0 ;i < 3;i++) {
            // All three markers of the slot go to the normal icon 2 * slot.
            mesureImageview[measureTimes][i].setImagePNG(measureTimes * 2);
            mesureImageview[measureTimes][i].postInvalidate();
        }
        // measure classes placed with two points
        if(currentImage.measureClass[measureTimes]==0 || currentImage.measureClass[measureTimes]==2 || currentImage.measureClass[measureTimes]==3
                ||currentImage.measureClass[measureTimes]==4||currentImage.measureClass[measureTimes]==5) {
            mesureImageview[measureTimes][2].setVisibility(View.GONE);//make the 3rd point invisible
            currentImage.measureData[measureTimes][4] = 0.0f;//clear last measuredata
            currentImage.measureData[measureTimes][5] = 0.0f;

            if (ontuchTime == 0) {
                mesureImageview[measureTimes][0].setVisibility(View.VISIBLE);
                // The marker's top-left goes at the tap and the stored point is its centre, so a
                // tap at (300, 200) with a 168-pixel marker stores (384, 284).
                mesureImageview[measureTimes][0].setX(e.getX());
                mesureImageview[measureTimes][0].setY(e.getY());

                currentImage.measureData[measureTimes][0] = e.getX() + measureImageViewHeight /2 ;
                currentImage.measureData[measureTimes][1] = e.getY() + measureImageViewHeight /2 ;
            }
            if (ontuchTime == 1) {
                mesureImageview[measureTimes][1].setVisibility(View.VISIBLE);
                mesureImageview[measureTimes][1].setX(e.getX());
                mesureImageview[measureTimes][1].setY(e.getY());

                drawingActivity.setVisibility(View.VISIBLE);
                currentImage.measureData[measureTimes][2] = e.getX() + measureImageViewHeight /2;
                currentImage.measureData[measureTimes][3] = e.getY() + measureImageViewHeight /2;

                drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);//transfer data to drawingActivity class
                drawingActivity.postInvalidate();
                isMeasure = false;

                lastfinalI = measureTimes;
                lastfinalJ = ontuchTime;


                //setTextResult
                measureResult(currentImage.measureClass[measureTimes], measureTimes);
            }
        }
        // measure classes placed with three points
        else if(currentImage.measureClass[measureTimes]==1||
                currentImage.measureClass[measureTimes]==6||currentImage.measureClass[measureTimes]==7){
            if(ontuchTime ==0){
                mesureImageview[measureTimes][0].setVisibility(View.VISIBLE);
                mesureImageview[measureTimes][0].setX(e.getX());
                mesureImageview[measureTimes][0].setY(e.getY());
                currentImage.measureData[measureTimes][0] =e.getX()+ measureImageViewHeight /2 ;
                currentImage.measureData[measureTimes][1] =e.getY()+ measureImageViewHeight /2 ;
            }
            if(ontuchTime ==1){
                mesureImageview[measureTimes][1].setVisibility(View.VISIBLE);
                mesureImageview[measureTimes][1].setX(e.getX());
                mesureImageview[measureTimes][1].setY(e.getY());

                currentImage.measureData[measureTimes][2] =e.getX()+ measureImageViewHeight/2;
                currentImage.measureData[measureTimes][3] =e.getY()+ measureImageViewHeight/2;
            }
            if(ontuchTime ==2){
                mesureImageview[measureTimes][2].setVisibility(View.VISIBLE);
                mesureImageview[measureTimes][2].setX(e.getX());
                mesureImageview[measureTimes][2].setY(e.getY());

                drawingActivity.setVisibility(View.VISIBLE);
                currentImage.measureData[measureTimes][4] = e.getX()+ measureImageViewHeight/2 ;
                currentImage.measureData[measureTimes][5] = e.getY()+ measureImageViewHeight/2;

                drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);

                mesureImageview[measureTimes][2].setX(drawingActivity.drawResultX3[measureTimes] - measureImageViewHeight /2);//move the point to the position computed by the drawing
                mesureImageview[measureTimes][2].setY(drawingActivity.drawResulty3[measureTimes] - measureImageViewHeight /2);

                drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);
                drawingActivity.postInvalidate();

                // The stored third point is replaced by the computed one, so results and later
                // redraws use it.
                currentImage.measureData[measureTimes][4] = drawingActivity.drawResultX3[measureTimes];
                currentImage.measureData[measureTimes][5] = drawingActivity.drawResulty3[measureTimes];

                lastfinalI = measureTimes;
                lastfinalJ = ontuchTime;
                isMeasure = false;

                measureResult(currentImage.measureClass[measureTimes], measureTimes);
            }
        }

    }

    /**
     * Uses the marker views' top-left positions rather than the stored centres. All three markers
     * are the same size, so the distances come out the same.
     */
    public String ellAreaCircum(int times){
        DecimalFormat fnum = new  DecimalFormat("##0.00");


        //p4 is middle point
        //Ellipse
        float p4X = (mesureImageview[times][0].getX() + mesureImageview[times][1].getX())/2;
        float p4Y = (mesureImageview[times][0].getY() + mesureImageview[times][1].getY())/2;
        //longR is half the distance between the first two points, shortR the distance from the third point to the middle point
        float longR = (float)Math.sqrt((mesureImageview[times][0].getX() - mesureImageview[times][1].getX())*(mesureImageview[times][0].getX() - mesureImageview[times][1].getX())
                + (mesureImageview[times][0].getY() - mesureImageview[times][1].getY())*(mesureImageview[times][0].getY() - mesureImageview[times][1].getY())) / 2;

        float shortR = (float)Math.sqrt((mesureImageview[times][2].getX()- p4X)*(mesureImageview[times][2].getX()- p4X)
                + (mesureImageview[times][2].getY() - p4Y)*(mesureImageview[times][2].getY() - p4Y));
        // Area is pi times both semi-axes times the scale squared. The perimeter is approximated
        // as 2 pi b + 4 (a - b) and scaled once. With a = 100 and b = 60 pixels at 0.1 mm per
        // pixel, this gives 188.50 mm² and 53.70 mm.
        float printarea = (float) (Math.PI * longR * shortR *scaleView.scale*scaleView.scale);
        float printcircum = (float) ((2*Math.PI * shortR + 4 *(longR - shortR)) *scaleView.scale);
        String printArea = fnum.format(printarea);
        String printCircum = fnum.format(printcircum);

        String areaResult = getString(R.string.area_perimeter) + printArea + "mm\u00b2" + "/" + printCircum + "mm";
        return areaResult;
    }

    /**
     * Straight-line distance between the stored centres of points 0 and 1, times the
     * millimetre-per-pixel scale. From (100, 100) to (400, 500) is 500 pixels, which at 0.1 gives
     * 50.00 mm.
     */
    public String measureLength(int times){
        float printlength = (float)Math.sqrt(Math.pow(Math.abs(currentImage.measureData[times][0] - currentImage.measureData[times][2]),2) + Math.pow(Math.abs(currentImage.measureData[times][1] - currentImage.measureData[times][3]),2));
        DecimalFormat fnum = new  DecimalFormat("##0.00");
        String printLength = fnum.format(printlength*scaleView.scale);
        String resultLength = getString(R.string.length) + printLength + "mm";
        return resultLength;
    }

    /**
     * Looks the length up in three bands of bins and returns the age and due date. Lengths between
     * 5.5 and 10 mm use half-millimetre bins starting at 6w+2d. For example, 7.2 mm falls in bin
     * 3, (7.0, 7.5), giving (3 + 2) / 7 + 6 = 6 weeks and 5 days.
     */
    public String measureGaCRL(int times){
        String Result = "-";
        long week = 0;long day = 0;
        int intResult;
        // The bounds are strict, so a length exactly on a bin edge, such as 10 or 30 mm, matches
        // no bin and the result stays "-".
        if(measureLengthGa(times) > 5.5 && measureLengthGa(times) < 10){
            for(int i=0;i<9;i++){
                float floatI = i;
                if(measureLengthGa(times) > (5.5 + (1 * (floatI/2))) && measureLengthGa(times) < (6 + (1 * (floatI/2)))){
                    intResult = i;
                    Result = ((intResult+2)/7+6) + "w+" + ((intResult+2)%7) + "d";
                    week = ((intResult+2)/7+6);//calculate EDD difference time
                    day = (intResult+2)%7;
                }
            }
        }
        else if(measureLengthGa(times) > 10 && measureLengthGa(times) < 30){
            for(int i=0;i<20;i++){
                // One-millimetre steps from 10 mm with a four-day offset. A CRL of 15.5 mm gives
                // i = 5, so 9 days past 7 weeks, which is 8w+2d.
                if(measureLengthGa(times) > (10 + i) && measureLengthGa(times) < (11 + i)){
                    intResult = i;
                    Result = ((intResult+4)/7+7) + "w+" + ((intResult+4)%7) + "d";
                    week = ((intResult+4)/7+7);
                    day = (intResult+4)%7;
                }
            }
        }
        else if(measureLengthGa(times) > 30 && measureLengthGa(times) < 78){
            // From 30 to 78 mm the bins are 2 mm wide, starting at 10w+3d. For example, 45 mm is
            // in bin 7, (44, 46), giving 11w+3d.
            for(int i=0;i<24;i++){
                if(measureLengthGa(times) > (30 + (2*i)) && measureLengthGa(times) < (32 + (2*i))){
                    intResult = i;
                    Result = ((intResult+3)/7+10) + "w+" + ((intResult+3)%7) + "d";
                    week = ((intResult+3)/7+10);
                    day = (intResult+3)%7;
                }
            }
        }
        String measureResultGa;
        if(Result.equals("-")){
            measureResultGa = "(CRL)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            // The due date is the image time plus (40 - weeks) * 7 - days days, so 8w+2d gives 222
            // days. week and day are long, so the millisecond product is computed in long.
            long resultEDDTime = imageTime + ((40-week) * 7 - day) * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDCRL = sdf.format(date);
            measureResultGa = "(CRL)GA:" + Result + "\nEDD:" + EDDCRL;
        }

        return measureResultGa;

    }

    /**
     * Three-millimetre bins from 26 mm give whole weeks starting at 13. For example, 51 mm is in
     * bin 8, (50, 53), giving 21w+0d and a due date 19 * 7 = 133 days after the image. Above 78 mm
     * the bins narrow to 2 mm, then to 1 mm from 86 to 92.
     */
    public String measureGaBPD(int times){
        String Result = "-";
        long week = 0;
        if(measureLengthGa(times) > 26 && measureLengthGa(times) < 78){
            for(int i=0;i<27;i++){
                if(measureLengthGa(times) > (26 + (3*i)) && measureLengthGa(times) < (29 + (3*i))){
                    Result = (13+i) + "w+" + 0 + "d";
                    week = (13+i);
                }
            }
        }
        else if(measureLengthGa(times) > 78 && measureLengthGa(times) < 86){
            for(int i=0;i<4;i++){
                if(measureLengthGa(times) > (78 + (2*i)) && measureLengthGa(times) < (80 + (2*i))){
                    Result = (30+i) + "w+" + 0 + "d";
                    week = (30+i);
                }
            }
        }
        else if(measureLengthGa(times) > 86 && measureLengthGa(times) < 92){
            for(int i=0;i<6;i++){
                if(measureLengthGa(times) > (86 + (i)) && measureLengthGa(times) < (87 + (i))){
                    Result = (34+i) + "w+" + 0 + "d";
                    week = (34+i);
                }
            }
        }
        String BPDResult;
        if(Result.equals("-")){
            BPDResult = "(BPD)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            long resultEDDTime = imageTime + (40-week) * 7 * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDBPD = sdf.format(date);
            BPDResult = "(BPD)GA:" + Result + "\nEDD:" + EDDBPD;
        }
        return BPDResult;
    }

    /**
     * Bin width changes from band to band, and each bin gives whole weeks. For example, 35 mm
     * falls in (33, 36) of the 27 to 39 band, bin 2, giving 20w. Where bins overlap, as in the 71
     * to 74 band, the loop keeps the last match, so 72.5 mm matches (71, 74) and (72, 75) and ends
     * at 38w.
     */
    public String measureGaFL(int times){
        String Result = "-";
        long week = 0;
        if(measureLengthGa(times) > 12 && measureLengthGa(times) < 17){
            for(int i=0;i<3;i++){
                if(measureLengthGa(times) > (12 + (2*i)) && measureLengthGa(times) < (14 + (2*i))){
                    Result = (13+i) + "w+" + 0 + "d";
                    week = (13+i);
                }
            }
        }
        else if(measureLengthGa(times) > 17 && measureLengthGa(times) < 27){
            for(int i=0;i<3;i++){
                if(measureLengthGa(times) > (17 + (4*i)) && measureLengthGa(times) < (21 + (4*i))){
                    Result = (15+i) + "w+" + 0 + "d";
                    week = (15+i);
                }
            }
        }
        else if(measureLengthGa(times) > 27 && measureLengthGa(times) < 39){
            for(int i=0;i<4;i++){
                if(measureLengthGa(times) > (27 + (3*i)) && measureLengthGa(times) < (30 + (3*i))){
                    Result = (18+i) + "w+" + 0 + "d";
                    week = (18+i);
                }
            }
        }
        else if(measureLengthGa(times) > 39 && measureLengthGa(times) < 71){
            for(int i=0;i<16;i++){
                if(measureLengthGa(times) > (39 + (2*i)) && measureLengthGa(times) < (41 + (2*i))){
                    Result = (22+i) + "w+" + 0 + "d";
                    week = (22+i);
                }
            }
        }
        else if(measureLengthGa(times) > 71 && measureLengthGa(times) < 74){
            for(int i=0;i<4;i++){
                if(measureLengthGa(times) > (71 + i) && measureLengthGa(times) < (74 + i)){
                    Result = (37+i) + "w+" + 0 + "d";
                    week = (37+i);
                }
            }
        }
        String FLResult;
        if(Result.equals("-")){
            FLResult = "(FL)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            long resultEDDTime = imageTime + (40-week) * 7 * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDFL = sdf.format(date);
            FLResult = "(FL)GA:" + Result + "\nEDD:" + EDDFL;
        }
        return FLResult;
    }

    /**
     * One-millimetre bins from 4 to 47 mm, counted from 4w+1d. For example, 12.5 mm is bin 8, (12,
     * 13), giving (8 + 1) / 7 + 4 = 5 weeks and 2 days.
     */
    public String measureGaGS(int times){
        String Result = "-";
        long week = 0;long day = 0;
        int intResult;
        for(int i=0;i<43;i++){
            if(measureLengthGa(times) > (4 + i) && measureLengthGa(times) < (5 + i)){
                intResult = i;
                Result = (intResult+1)/7+4 + "w+" + (intResult+1)%7 + "d";
                week = (intResult+1)/7+4;
                day = (intResult+1)%7;
            }
        }
        String GSResult;
        if(Result.equals("-")){
            GSResult = "(GS)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            long resultEDDTime = imageTime + ((40-week) * 7 - day) * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDGS = sdf.format(date);
            GSResult = "(GS)GA:" + Result + "\nEDD:" + EDDGS;
        }
        return GSResult;
    }

    /**
     * Uses the ellipse perimeter in millimetres from ellAreaCircumGa, with bins that narrow from
     * 13 mm to 6 mm as the weeks rise. For example, a 200 mm perimeter falls in (199, 210), bin 1
     * of the 188 to 221 band, giving 22w and a due date 126 days after the image.
     */
    public String measureGaHC(int times){
        String Result = "-";
        long week = 0;
        if(ellAreaCircumGa(times) > 80 && ellAreaCircumGa(times) < 188){
            for(int i=0;i<9;i++){
                if(ellAreaCircumGa(times) > (80 + (13*i)) && ellAreaCircumGa(times) < (93 + (13*i))){
                    Result = (13+i) + "w+" + 0 + "d";
                    week = (13+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 188 && ellAreaCircumGa(times) < 221){
            for(int i=0;i<4;i++){
                if(ellAreaCircumGa(times) > (188 + (11*i)) && ellAreaCircumGa(times) < (199 + (11*i))){
                    Result = (21+i) + "w+" + 0 + "d";
                    week = (21+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 221 && ellAreaCircumGa(times) < 261){
            for(int i=0;i<7;i++){
                if(ellAreaCircumGa(times) > (221 + (10*i)) && ellAreaCircumGa(times) < (231 + (10*i))){
                    Result = (24+i) + "w+" + 0 + "d";
                    week = (24+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 261 && ellAreaCircumGa(times) < 309){
            for(int i=0;i<7;i++){
                if(ellAreaCircumGa(times) > (261 + (8*i)) && ellAreaCircumGa(times) < (269 + (8*i))){
                    Result = (28+i) + "w+" + 0 + "d";
                    week = (28+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 309 && ellAreaCircumGa(times) < 344){
            for(int i=0;i<6;i++){
                if(ellAreaCircumGa(times) > (309 + (7*i)) && ellAreaCircumGa(times) < (316 + (7*i))){
                    Result = (34+i) + "w+" + 0 + "d";
                    week = (34+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 344 && ellAreaCircumGa(times) < 356){
            for(int i=0;i<3;i++){
                if(ellAreaCircumGa(times) > (344 + (6*i)) && ellAreaCircumGa(times) < (350 + (6*i))){
                    Result = (39+i) + "w+" + 0 + "d";
                    week = (39+i);
                }
            }
        }
        String HCResult;
        if(Result.equals("-")){
            HCResult = "(HC)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            long resultEDDTime = imageTime + (40-week) * 7 * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDD = sdf.format(date);
            HCResult = "(HC)GA:" + Result + "\nEDD:" + EDD;
        }
        return HCResult;
    }

    /**
     * Ten-millimetre perimeter bins from 96 mm, starting at 15 weeks. For example, 250 mm lies in
     * (246, 256), bin 15, giving 30w.
     */
    public String measureGaAC(int times){
        String Result = "-";
        long week = 0;
        for(int i=0;i<26;i++){
            if(ellAreaCircumGa(times) > (96 + (10*i)) && ellAreaCircumGa(times) < (106 + (10*i))){
                Result = (15+i) + "w+" + 0 + "d";
                week = (15+i);
            }
        }
        String ACResult;
        if(Result.equals("-")){
            ACResult = "(AC)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            long resultEDDTime = imageTime + (40-week) * 7 * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDAC = sdf.format(date);
            ACResult = "(AC)GA:" + Result + "\nEDD:" + EDDAC;
        }
        return ACResult;
    }

    /**
     * Same perimeter as ellAreaCircum, returned as a number for the HC and AC lookups.
     */
    public float ellAreaCircumGa(int times){
        //p4 is middle point
        //Ellipse
        float p4X = (mesureImageview[times][0].getX() + mesureImageview[times][1].getX())/2;
        float p4Y = (mesureImageview[times][0].getY() + mesureImageview[times][1].getY())/2;
        //longR is half the distance between the first two points, shortR the distance from the third point to the middle point
        float longR = (float)Math.sqrt((mesureImageview[times][0].getX() - mesureImageview[times][1].getX())*(mesureImageview[times][0].getX() - mesureImageview[times][1].getX())
                + (mesureImageview[times][0].getY() - mesureImageview[times][1].getY())*(mesureImageview[times][0].getY() - mesureImageview[times][1].getY())) / 2;

        float shortR = (float)Math.sqrt((mesureImageview[times][2].getX()- p4X)*(mesureImageview[times][2].getX()- p4X)
                + (mesureImageview[times][2].getY() - p4Y)*(mesureImageview[times][2].getY() - p4Y));
        float printcircum = (float) ((2*Math.PI * shortR + 4 *(longR - shortR)) *scaleView.scale);
        return printcircum;
    }

    /**
     * Same length as measureLength, in millimetres, for the age lookups. Those methods call it
     * once per comparison.
     */
    public float measureLengthGa(int times){
        float printlength = (float)Math.sqrt(Math.pow(Math.abs(currentImage.measureData[times][0] - currentImage.measureData[times][2]),2) +
                Math.pow(Math.abs(currentImage.measureData[times][1] - currentImage.measureData[times][3]),2));
        return (float) (printlength*scaleView.scale);

    }

	/**
	 * Shows the popup for choosing the measurement type.
	 */
	public void initMeasureClass(final View v) {
			// A new popup, 30% of imagecenter's width and 80% of its height, is built on each
			// Measure press and shown above the bottom section.
			popupWindow_view1 = getLayoutInflater().inflate(R.layout.activity_measureclass, null, false);
			measureClassPopupWindow = new PopupWindow(popupWindow_view1,
					(int) (imagecenter.getWidth() * 0.3), (int) (imagecenter.getHeight() * 0.8),
					true);

		measureClassPopupWindow.showAtLocation(v, Gravity.BOTTOM, (buttonMeasure.getWidth()) / 2, middleSection.getHeight());

			// Length
			TextView length = (TextView) popupWindow_view1.findViewById(R.id.length);
		length.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					// A selected marker has to be confirmed first. Otherwise the slot advances 0,
					// 1, 2, 3 and wraps to 0, so a fifth measurement replaces slot 0. The slot's
					// class is set to 0, length.
					if(statImageView != null){
						Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}else{
						isMeasure = true;
						ontuchTime = 0;
						if (measureTimes >= 3) {
							measureTimes = 0;
						} else {
							measureTimes += 1;
						}

						currentImage.measureClass[measureTimes] = 0;
						measureClassPopupWindow.dismiss();
						measureClassPopupWindow = null;

						// Markers of the slots below the new one are disabled. After a wrap to
						// slot 0, none are.
						for (int i = 0; i < measureTimes; i++) {
							for (int j = 0; j < 3; j++) {
								mesureImageview[i][j]
										.setEnabled(false);
							}
						}
					}


			}
		});

		// Area
		TextView area = (TextView) popupWindow_view1.findViewById(R.id.area);
		// Same steps with class 1, area. The third tap fixes the ellipse's short axis.
		area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 1;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}

			}
		});
		//BPD
		TextView textBPD = (TextView) popupWindow_view1.findViewById(R.id.textbpd);
		// Class 2, BPD: two points, giving a length plus an age.
		textBPD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 2;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});
		//CRL
		TextView textCRL = (TextView) popupWindow_view1
				.findViewById(R.id.textcrl);
		// Class 3, CRL: two points, giving a length plus an age.
		textCRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 3;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}

			}
		});
		//GS
		TextView textGS = (TextView) popupWindow_view1.findViewById(R.id.textgs);
		// Class 4, GS: two points, giving a length plus an age.
		textGS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 4;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});
		//FL
		TextView textFL = (TextView) popupWindow_view1.findViewById(R.id.textfl);
		// Class 5, FL: two points, giving a length plus an age.
		textFL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 5;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});
		//HC
		TextView textHC = (TextView) popupWindow_view1.findViewById(R.id.texthc);
		// Class 6, HC: three points. measureResult shows the area and perimeter plus an age.
		textHC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 6;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});
		//AC
		TextView textAC = (TextView) popupWindow_view1.findViewById(R.id.textac);
		// Class 7, AC: three points, like HC, with the AC age table.
		textAC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 7;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});

		// Touching the popup content closes it
		popupWindow_view1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (measureClassPopupWindow != null
						&& measureClassPopupWindow.isShowing()) {
					measureClassPopupWindow.dismiss();
					measureClassPopupWindow = null;
				}
				return false;
			}

		});
	}




	/**
	 * Writes the result text for slot measureTimes, which here is the parameter and not the field.
	 * Classes 0 and 2 to 5 show a length, classes 1, 6 and 7 show an ellipse area and perimeter,
	 * and classes 2 to 7 add an age line. Other codes change nothing.
	 */
	private void measureResult(int measureClass, int measureTimes) {
		switch (measureClass) {
			default:
				break;
			case 0: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes));
				break;
			}
			case 1: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(ellAreaCircum(measureTimes));
				break;
			}
			case 2: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes)
								+ "\n"
								+ measureGaBPD(measureTimes));
				break;
			}
			case 3: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes)
								+ "\n"
								+ measureGaCRL(measureTimes));
				break;
			}
			case 4: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes)
								+ "\n"
								+ measureGaGS(measureTimes));
				break;
			}
			case 5: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes)
								+ "\n"
								+ measureGaFL(measureTimes));
				break;
			}
			case 6: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(ellAreaCircum(measureTimes)
								+ "\n"
								+ measureGaHC(measureTimes));
				break;
			}
			case 7: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(ellAreaCircum(measureTimes)
								+ "\n"
								+ measureGaAC(measureTimes));
				break;
			}
		}
	}

	/**
	 * Copies one 512-byte line of the raw image into a new B/M image.
	 */
	public void BmMath(int index, USRawImage currentImage) {
		BMUSRawImage bmRawImage = new BMUSRawImage( );


		bmRawImage.BMData = new byte[512] ;

		for (int j = 0; j < 512; j++) {
			// rawData is read as rows of 512 bytes. The row index comes from
			// presentImage.getPoint(), so index 64 copies bytes 32768 to 33279.
			bmRawImage.BMData[j] =  currentImage.rawData[index * 512 + j];
		}
		// BMupdatePatch subtracts these arrival times to get the heart rate.
		bmRawImage.BMtime1 = new Date();

		BMimageList.add( bmRawImage );
	}
	/**
	 * An index at or past the end is ignored. Otherwise the frame is posted so the drawing happens
	 * on the handler thread.
	 */
	public void ImageChange(int index){
		if(index < imageManager.imagesList.size()){
			imageManager.imageIndex = index;
			USRawImage usRawImage = imageManager.imagesList.get(index);

			Message imageChanghe = new Message();
			imageChanghe.what = ON_PROGRESS_CHANGED;
			imageChanghe.obj = usRawImage;
			handler.sendMessage(imageChanghe);

		}
	}

    
    /**
     * One drag listener for the M-mode markers, centerView and the biopsy markers. Down records
     * the grip offset and resets a selected measurement marker's icon. Move places the view by its
     * margins and then does the work for that kind of view.
     */
    public   void myOntouchlistener(View v){
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if(statImageView!=null&&statImageView!=biopsyImageView1&&statImageView!=biopsyImageView2) {
                            statImageView.setImagePNG(lastfinalI * 2);
                            statImageView.postInvalidate();
                        }
                        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v
                                .getLayoutParams();

                        lastX = X - lParams.leftMargin;
                        lastY = Y - lParams.topMargin;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
                                .getLayoutParams();

                        layoutParams.leftMargin = X - lastX;
                        layoutParams.topMargin = Y - lastY;
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;

                        v.setLayoutParams(layoutParams);

                        // For the M-mode markers, with an 800-pixel-high and 1000-pixel-wide
                        // section, y stays within 480..740 and x within 0..940.
                        if (v == BMImageView1 | v == BMImageView2) {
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
                            // The lines and the rate follow the clamped markers.
                            BMupdatePatch();
                        }
                        if (v == centerView) {

                            // Dragging the cross recomputes the centre line straight away, whether
                            // live or frozen.
                            BMupdataCenterLine(isLive);


                        }

                        // Dragging a biopsy marker selects it for the arrow pad and highlights it
                        // with icon 9 while the other goes to icon 8. Both markers are clamped,
                        // and the guide is redrawn through their centres.
                        if (v == biopsyImageView1 | v == biopsyImageView2) {

                            moveLayout.setVisibility(View.VISIBLE);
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
    /**
     * Inflates one annotation box, adds it to imageSection and stores its text field and delete
     * button in slot annoteFinalI.
     */
    public View MyAnnoteView() {


        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.myedittext,null, false);

        imageSection.addView(view);
        EditText editText = (EditText) view.findViewById(R.id.edit_biopsy);

        annoteEditText[annoteFinalI] = editText;

        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.button_biopsy);
        annoteButtons[annoteFinalI] = deleteButton;

        // The delete button is shown only when the text field can take focus.
        if(annoteEditText[annoteFinalI].hasFocusable()){
            deleteButton.setVisibility(View.VISIBLE);

        }else deleteButton.setVisibility(View.GONE);

        return view;
    }
    
    /**
     * Clamps a view's top-left to between 0 and the section size minus half a marker, so a
     * marker's centre can reach the right or bottom edge but not pass it. With a 1000-pixel width
     * and 168-pixel markers, x is held at 916 or less.
     */
    public   void Correct(View view){
        float imageSectionWidth = imageSection.getWidth();
        float imageSectionHeight = imageSection.getHeight();

        if (view.getX() < 0) view.setX(0);
        if (view.getX() > imageSectionWidth - measureImageViewHeight / 2F) view.setX(imageSectionWidth - measureImageViewHeight / 2F);
        if (view.getY() < 0) view.setY(0);
        if (view.getY() > imageSectionHeight - measureImageViewHeight / 2F) view.setY(imageSectionHeight - measureImageViewHeight / 2F);
    }

    /**
     * In BM mode with both markers shown, passes the two marker centres and the band from 60% of
     * presentImage's height to the bottom to drawBM, then turns their spacing into a heart rate.
     * Otherwise the first five M-mode paths are cleared and the rate label is hidden.
     */
    void BMupdatePatch() {
        if(isBM&&BMImageView1.getVisibility()==View.VISIBLE&&BMImageView2.getVisibility()==View.VISIBLE) {
            final float left[] = new float[2];
            left[0] = BMImageView1.getX() + 30;
            left[1] = BMImageView2.getX() + 30;
            float top = presentImage.getHeight() * 0.6F;

            float bottom = presentImage.getHeight();
            drawingActivity.drawBM(left[0], left[1], top, bottom);
            drawingActivity.setVisibility(View.VISIBLE);
            drawingActivity.postInvalidate();


            // map marker positions to indices of the 100 stored M-mode lines
            float scael = imageSection.getWidth() / 100F;
            // Column c shows entry size - 100 + c, the newest at the right. With a 1000 px wide
            // section the scale is 10 px per line, so a marker at x=250 gives left 280, column 28
            // and, with 100 entries, index 28.
            int heartstart = BMimageList.size() - 100 + (int) (left[0] / scael);
            int heartstop = BMimageList.size() - 100 + (int) (left[1] / scael);
            if (heartstart >= 0 && heartstart < BMimageList.size() && heartstop >= 0 && heartstop < BMimageList.size()) {
                float time = Math.abs(BMimageList.get(heartstop).BMtime1.getTime() - BMimageList.get(heartstart).BMtime1.getTime()) / 1000F / 60F;
                if (Math.abs (BMimageList.get(heartstop).BMtime1.getTime()-BMimageList.get(heartstart).BMtime1.getTime())/1000f>25){
                    heartbeatLabel.setVisibility(View.VISIBLE);
                    heartbeatLabel.setText(getResources().getString(R.string.heart_overtime));
                }else{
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

    /**
     * Passes the cross centre and the live flag to presentImage, then draws presentImage's
     * centre-line path. If presentImage reports a crossing, the cross is pushed half its size
     * toward the middle: with a 1000-pixel section and a 72-pixel cross at x = 700, it moves to
     * 664.
     */
    void BMupdataCenterLine( boolean islive){

        // The line is placed through the centre of centerView.
        float x = centerView.getX() + centerHeight / 2F;
        float y = centerView.getY() + centerHeight / 2F;
        presentImage.initBM(x, y,currentImage, islive);
        boolean Cross = presentImage.returnCross();
            drawingActivity.setVisibility(View.VISIBLE);
            drawingActivity.drawBMcenterline(presentImage.centerLinePath());
            drawingActivity.postInvalidate();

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
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            int i = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
            result = getWindow().getContext().getResources().getDimensionPixelSize(i);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }
    /**
     * Status bar height from the system dimen resource. It reads resources through smartVUSView,
     * so that field must already be set.
     */
    private int getStatusBarHeight1() {

        Resources resources = smartVUSView.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Status height:" + height);
        return height;
    }
    /**
     * Makes the box focusable in touch mode, focuses it and asks the input method to show the
     * keyboard.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText)
    {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);

    }

    /**
     * Writes the moved marker's centre into its slot's pair at 2 * lastfinalJ, redraws, and places
     * the slot's third marker at the computed point. For two-point classes that marker stays
     * hidden.
     */
    public void updataDrawMeasure(View v){
        currentImage.measureData[lastfinalI][lastfinalJ * 2] = v.getX() + measureImageViewHeight / 2F;
        currentImage.measureData[lastfinalI][lastfinalJ * 2 + 1] = v.getY() +measureImageViewHeight / 2F;
        drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);
        mesureImageview[lastfinalI][2].setX(drawingActivity.drawResultX3[lastfinalI] - measureImageViewHeight / 2F);
        mesureImageview[lastfinalI][2].setY(drawingActivity.drawResulty3[lastfinalI] - measureImageViewHeight / 2F);
        drawingActivity.postInvalidate();
    }

    /**
     * Gesture handling for imageSection. Only single taps and flings act; the other callbacks
     * return false or do nothing.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * A tap is handled by one mode, checked in this order: measuring, biopsy, annotation, then
         * M-mode marker placement.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            //测量步骤点击
            if (isMeasure) {
                // Only slots 0 to 3 call measureontuch. ontuchTime then advances, so the next tap
                // places the next point.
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

                // The first tap places marker 1. The second places marker 2 and draws the path;
                // biopsyTimes stays at 2 until a press on Biopsy clears the guide.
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
                }
            } else if(isAnoote) {
                // The box is placed at the tap, then at most one of four limits applies, because
                // they are chained with else. An x above 72% of the width is pulled back, so 850
                // becomes 720 on a 1000-pixel section.
                annoteView[annoteTimes].setVisibility(View.VISIBLE);
                annoteView[annoteTimes].setX(e.getX());
                annoteView[annoteTimes].setY(e.getY());
                // The keyboard opens 200 ms later through EDITTEXTIME, after the box is already
                // shown.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = EDITTEXTIME;
                        handler.sendMessage(message);
                        // Its one message sent, the timer's thread ends.
                        timer.cancel();
                    }
                };

                timer.schedule(task, 200);
                if (annoteView[annoteTimes].getX() > imageSection.getWidth() * 0.72F) {
                    annoteView[annoteTimes].setX(imageSection.getWidth() * 0.72F);
                } else if (annoteView[annoteTimes].getX() < 0) {
                    annoteView[annoteTimes].setX(5);
                } else if (annoteView[annoteTimes].getY() > imageSection.getHeight()) {
                    annoteView[annoteTimes].setY(imageSection.getHeight() - annoteView[annoteTimes].getHeight());
                } else if (annoteView[annoteTimes].getY() < 0) {
                    annoteView[annoteTimes].setY(annoteView[annoteTimes].getHeight());
                }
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




        /**
         * Flings browse frames or change zoom only when no measure, annotation or BM mode is
         * active and no marker is selected.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            // Xmark and Ymark are start minus end, so a positive value means the finger moved left
            // or up.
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
                            // A leftward fling goes to the previous frame and a rightward one to
                            // the next, stopping at either end. ImageChange then shows the frame.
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
                        // An upward fling raises the zoom by one step and a downward one lowers
                        // it. The patch is then refreshed, and zoom and gain are saved.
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
                        message.what = MESSAGE_UPDATE_PATCH;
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
