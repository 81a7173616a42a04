package com.mimero.wirelessusg2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.zhy.android.percent.support.PercentFrameLayout;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main scanning screen. It owns the probe, the live and frozen state, and the overlay widgets for
 * measuring, biopsy guides, annotations and B/BM display. The measure, biopsy and annotate modes
 * exclude each other through the toasts in their button handlers.
 */
public class SmartVUSView extends Activity
        implements OnProbeChanged, View.OnTouchListener, EasyPermissions.PermissionCallbacks {

    SharedPreferences basicInfos;
    SharedPreferences VGainbasicInfos;
    /**
     * Eight band values for the side gain popup, indexed 0 to 7. They hold seek bar progress (0 to
     * 100), not the 0 to 255 value sent to the probe, and 0 counts as "not set" when the popup
     * opens.
     */
    int[] VGain ;
    SharedPreferences DynbasicInfos;

    PercentRelativeLayout identifierSection;

    DrawingActivity drawingActivity;
    PercentLinearLayout imagecenter;
    PercentLinearLayout moveLayout;
    private ImageButton button_left;
    private ImageButton button_up;
    private ImageButton button_right;
    private ImageButton button_down;
    private ImageButton button_sure;

    ImageView lauchView;
    ImageView miImageView;
    ImageView quanImageView;
    ImageView shiImageView;
    ImageView chaImageView;
    ImageView[] shiquanImageView;

    ImageView gradientView;
    private MyImageView statImageView;

    TextView videoToast;

    ImageButton buttonSetting;
    ImageButton buttonPeople;
    ImageButton wifiIcon;
    ImageButton buttonFrezz1;
    ImageButton buttonVideo;
    ImageButton buttonPre;
    MySurfaceView presentImage;
    ImageButton buttonPlay;
    ImageButton buttonNext;
    ImageButton buttonMeasure;
    ImageButton buttonBiopsy;
    ImageButton buttonB;
    ImageButton buttonAnnote;
    ImageButton buttonBM;
    ImageButton buttonClear;
    ImageView BMImageView1;
    ImageView BMImageView2;
    PercentRelativeLayout outerImage;
    PercentFrameLayout imageSection;
    MyScaleView scaleView;
    TextView countLabel;
    ImageButton buttonSave;
    ImageButton popup1;
    ImageButton buttonFocus;
    ImageButton buttonDyn;
    ImageButton buttonHarmonic;
    ImageButton buttonDenize;
    ImageView centerView;
    PercentLinearLayout measureTextLayout1;
    PercentLinearLayout measureTextLayout2;
    PercentLinearLayout measureTextLayout3;
    PercentLinearLayout measureTextLayout4;
    TextView measureResult1;
    TextView measureResult2;
    TextView measureResult3;
    TextView measureResult4;
    MyImageView biopsyImageView1;
    MyImageView biopsyImageView2;

    public ImageManager imageManager;
    BMUSRawImage bmusRawImage;
    public List<BMUSRawImage> BMimageList = new ArrayList<>();

    USProbe probe;
    Timer everySecond;
    Timer loopTimer;

    TextView[] measureArrayText;
    PercentLinearLayout[] measureTextlayout;
    Button[][] measureButton;
    MyImageView[][] mesureImageview;

    private int startBMHeight;
    private int startBMWidth;
    private int BMPointPath = 0;
    private int BMTimes = 0;
    private boolean isBM = false;

    private PopupWindow popupWindow;
    private View popupWindow_view;

    private ArrayAdapter<String> adapter;
    private static final String[] resolution = {
            "图像质量 低",
            "图像质量 中",
            "图像质量 高"
    };

    boolean isLongPressedPre = false;
    boolean isLongPressedNext = false;
    boolean isLive = false;
    boolean isProbeConncet = false;
    boolean isCineLoop = false;
    private USRawImage currentImage = null;

    boolean isSettingView = false;
    boolean islongPresss = false;
    /**
     * Used as the Context for the views built in init(), so it must be set before init() runs.
     */
    public static SmartVUSView smartVUSView;

    /**
     * 1 in plain B mode, 0 after BM is chosen.
     */
    public int pattern_times = 1;
    float centerHeight;

    /**
     * -1 means no measurement slot is in use yet.
     */
    public int measureTimes = -1;

    /**
     * One row per measurement slot, in the same order as shiquanImageView. Column 0 is the plain
     * icon put back when a marker is confirmed.
     */
    int[][] imagePNG = {{R.mipmap.shi,R.mipmap.shi_liang},{R.mipmap.quan,R.mipmap.quan_liang},{R.mipmap.mi,R.mipmap.mi_liang},{R.mipmap.cha,R.mipmap.cha_liang}};

    private ImageButton[] annoteButtons;
    public EditText[] annoteEditText;
    private int annoteFinalI;
    View[] annoteView;

    boolean isMeasure = false;
    boolean isbiopsy = false;
    boolean isAnoote = false;
    int biopsyTimes = 0;
    /**
     * Slot for the next annotation, 0 to 9. It starts at -1, so the first press picks slot 0.
     */
    int annoteTimes = -1;

    float measureImageViewHeight;
    int lastfinalI ;
    private TextView id;

    /**
     * Wires every widget and builds the overlay views in code. The layout fields must already be
     * bound, and smartVUSView must already point at this activity, since the new views use it as
     * their context.
     */
    void init() {
        basicInfos = getSharedPreferences("wireless_info", Context.MODE_PRIVATE);
        VGainbasicInfos = getSharedPreferences("VGain_info", Context.MODE_PRIVATE);
        DynbasicInfos = getSharedPreferences("DYN_info", Context.MODE_PRIVATE);

        // The launch image stays opaque for 2 s and then fades out over 1 s, so it is gone about 3
        // s after it starts. At the end it becomes GONE, so it takes no layout space or touches.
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

        probe = new USProbe(this);
        probe.setUSProbe(probe);
        probe.graphView = this;
        imageManager = ImageManager.getInstance();

        Bitmap bitmap = imageManager.getGradientBitmap();
        gradientView.setImageBitmap(bitmap);

        final android.view.ViewTreeObserver presentImageVTO = presentImage.getViewTreeObserver();
        presentImageVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener is removed on its first call, so resetResolution(1) runs once,
                // after presentImage has real dimensions.
                presentImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resetResolution(1);
            }
        });

        initPatch();

        initGesture();

        buttonPre.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // Gain stepping only starts while live. While the finger stays down, a worker
                // thread raises gain by 1 every 200 ms and sends what=123 with true. Release sends
                // what=123 with false, and clearing the flag ends the loop after its current
                // sleep.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isLive == true) {
                    isLongPressedPre = true;
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while (isLongPressedPre) {
                                Message message = new Message();
                                message.what = 123;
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
                    message.what = 123;
                    message.obj = false;
                    handler.sendMessage(message);
                    isLongPressedPre = false;
                }
                return true;
            }
        });
        buttonNext.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // Same as buttonPre, but gain goes down by 1 per step and the message code is
                // 12345.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isLive == true) {
                    isLongPressedNext = true;
                    Thread t = new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            while (isLongPressedNext) {
                                Message message = new Message();
                                message.what = 12345;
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
                    message.what = 12345;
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
                // The handler gets what=12017 100 ms after the views above are made visible. Each
                // click makes a new Timer thread.
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 12017;
                        handler.sendMessage(message);
                    }
                };
                new Timer().schedule(timerTask, 100);
            }
        });

        buttonFrezz1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                probe.toggleLive();
            }
        });

        //点击WIFI图标调整WIFI
        wifiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // The live and connection flags are cleared and toggleLive() is called before
                // leaving for the system Wi-Fi settings.
                isLive = false;
                isProbeConncet = false;
                probe.toggleLive();
                startActivity(intent);
            }
        });

        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scaleView.getLayoutParams();
                Intent intent = new Intent(SmartVUSView.this,SettingActivity_.class);
                intent.putExtra("channel",probe.wifiChannel);
                // The result comes back with request code 10229. The current Wi-Fi channel is
                // passed as "channel".
                startActivityForResult(intent,10229);
                isSettingView = true;

            }
        });

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCineLoop) {
                    isCineLoop = false;
                    loopTimer.cancel();
                    buttonPlay.setImageResource(R.mipmap.play);
                } else {
                    // Start from the first frame when the last playback ended at or past the last
                    // frame. Otherwise resume from the current index.
                    if (imageManager.imageIndex >= imageManager.imagesList.size() - 1) {
                        imageManager.imageIndex = 0;
                    }
                    isCineLoop = true;
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            ImageChange(imageManager.imageIndex);
                            if (isBM) {
                                // The section width is split into 100 columns, and the current
                                // frame sits at column 99 - size + index. With 30 frames and a
                                // 1000 px wide section, scael is 10: frame 0 is drawn at x = 690
                                // and frame 29 at x = 980.
                                float scael = imageSection.getWidth() / 100.0f;
                                // The cursor is a vertical line from 60% of the section height
                                // down to its bottom edge. postInvalidate is used because this
                                // runs on the Timer thread, not the UI thread.
                                Path BMPlayPath = new Path();
                                BMPlayPath.moveTo((99 - imageManager.imagesList.size() + imageManager.imageIndex) * scael, imageSection.getHeight() * 0.6f);
                                BMPlayPath.lineTo((99 - imageManager.imagesList.size() + imageManager.imageIndex) * scael, imageSection.getHeight());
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
                            // to the handler as 12980 so UI changes happen there. The index is
                            // left at the size, and the check before starting turns it back into 0
                            // on the next Play.
                            if (imageManager.imageIndex >= imageManager.imagesList.size()) {
                                loopTimer.cancel();
                                isCineLoop = false;

                                Message message = new Message();
                                message.what = 12980;
                                handler.sendMessage(message);
                            } else {
                                imageManager.imageIndex++;
                            }
                        }
                    };
                    loopTimer = new Timer();
                    // The first frame comes after 200 ms, then one every 100 ms, about 10 frames a
                    // second. A cancelled Timer cannot be reused, so a new one is made on each
                    // start.
                    loopTimer.schedule(timerTask, 200, 100);
                }
            }
        });

        buttonFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte fp = probe.getFocusPos();
                fp++;
                // Cycles the focus position through 0, 1, 2, 3 and back to 0.
                if (fp > 3) {
                    fp = 0;
                }
                probe.setFocusPos(fp);
                // Each of the four image setting buttons saves the new value at once through
                // dynsaveToLocal().
                dynsaveToLocal();
            }
        });
        buttonDyn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int dr = probe.getDynamicRange();
                dr = dr + 10;
                // Steps by 10 and wraps past 100 to 40: 40, 50, ..., 100, 40. A stored value off
                // this grid, such as 45, steps 55 ... 95 and then wraps from 105 to 40.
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
                // Cycles the enhancement level through 0 to 4.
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
            // Sizes are read on each click. The window is 40% of imagecenter's width and its full
            // height, and it is focusable so it takes input while shown.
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
                    // A stored 0 cannot be told apart from "never set", so a band dragged to 0
                    // reopens at the default here.
                    seekBar1.setProgress(VGain[0]);
                }else{
                    seekBar1.setProgress(50);
                }
                // The stored progress is set before this listener is attached, so opening the
                // popup does not resend gains to the probe or save them. Only later changes do.
                seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // 当改变的时候会调用
                        int value = (i * 255 + 50) / 100;
                        // Progress 0 to 100 maps to 0 to 255, rounded to the nearest whole number
                        // by adding 50 before the integer division: 0 → 0, 1 → 3 (2.55), 50 → 128
                        // (127.5), 100 → 255. All eight bands use this formula and differ only in
                        // the band index passed to setVGain.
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
                    seekBar7.setProgress(0);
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
                        // setProgress fires onProgressChanged whenever the value actually changes.
                        // Reset therefore also sends 128 to every band that was not already at 50,
                        // and saves each one.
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
                // Worked example of the vertical offset: popup1 100 px tall and a 72 px status bar
                // give -100 - 72 + 40 = -132.
                popupWindow.showAtLocation(view, Gravity.RIGHT, 0, -popup1.getHeight()-sbar+40);

                popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only touches that no child consumes reach the root's listener. Dragging
                        // a seek bar keeps the window open, while tapping empty space closes it.
                        // Returning false leaves the event unconsumed.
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
                // Holding an arrow cancels everySecond and starts a thread that posts what=161112
                // (up) every 10 ms, about 100 times a second. Right, left and down use 161111,
                // 161113 and 161114. Release sends the same code with false and calls initPatch()
                // again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    islongPresss = true;
                    everySecond.cancel();

                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while(islongPresss){
                                Message message = new Message();
                                message.what = 161112;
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
                    message.what = 161112;
                    message.obj = false;
                    handler.sendMessage(message);
                    islongPresss = false;
                    initPatch();
                }
                // This runs after every touch event, not just on release, so the results follow
                // the marker while it moves. Biopsy markers have no measurement and are skipped.
                // Otherwise measureClass is indexed with lastfinalI, so a measurement must exist
                // while a non-biopsy marker is being moved.
                if (statImageView != biopsyImageView1 && statImageView != biopsyImageView2) {
                    measureResult(currentImage.measureClass[lastfinalI], lastfinalI);
                }
                return true;
            }
        });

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
                                message.what = 161113;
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
                    message.what = 161113;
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
                moveLayout.setVisibility(View.GONE);
                // The single | and & here act like || and &&, because both sides are plain
                // reference comparisons with no side effects.
                if ( statImageView == biopsyImageView1 | statImageView == biopsyImageView2){
                    statImageView.setImagePNG(8);
                    statImageView.postInvalidate();
                }else {
                    // Slot k gets image index 2k (0, 2, 4, 6). Biopsy markers use 8.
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
                if ( statImageView != biopsyImageView1 & statImageView != biopsyImageView2 ){
                    // Put back the plain icon (column 0) of the confirmed slot, then redraw all
                    // measurement paths.
                    shiquanImageView[lastfinalI].setImageResource(imagePNG[lastfinalI][0]);
                    drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);
                    drawingActivity.postInvalidate();
                }
                // Clearing statImageView ends marker editing. buttonMeasure checks this before it
                // builds new measurement arrays.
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
                                message.what = 161111;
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
                    message.what = 161111;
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
                                message.what = 161114;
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
                    message.what = 161114;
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

        // Four measurement slots with three markers each. Marker size is 1.5 × status bar height +
        // 60 px, so a 72 px status bar gives 168 px.
        int[] dimensions = new int[] { 4,3};
        mesureImageview = new MyImageView[dimensions[0]][dimensions[1]];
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

        int[] dimensions1 = new int[] { 4,3};
        measureButton = new Button[dimensions1[0]][dimensions1[1]];
        for (int i = 0; i < 4; i++ ) {
            for (int j = 0; j < 3; j++) {
                measureButton[i][j] = new Button(smartVUSView);
                measureButton[i][j].setClickable(true);
                imageSection.addView(measureButton[i][j]);
                // The touch buttons are transparent and twice the marker size (336 px in the
                // example above), so they cover more area than the visible marker.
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
                    initMeasureClass(v);
                    // New arrays are built only when this image has no measurement data and no
                    // marker is being edited. That means 4 slots of 6 floats, one class per slot,
                    // and lookup arrays for result texts, result rows and slot icons, all in slot
                    // order 0 to 3.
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

                        // -1 marks that no slot has been used yet.
                        measureTimes = -1;
                        int[] measureClass = new int[4];
                        currentImage.measureClass = measureClass;
                        // Re-enable all 12 markers (4 slots × 3 markers).
                        for (int j = 0; j < 4; j++) {
                            for (int i = 0; i < 3; i++) {
                                mesureImageview[j][i].setEnabled(true);
                            }
                        }
                    } else if (currentImage.measureData != null) {
                        data_dup:
                        {
                            for (int i = 0; i < 4; i++) {

                                int j = 0;
                                int last_j = 0;
                                for (; j < 6; j++) {
                                    if (currentImage.measureData[i][j] != 0) {
                                        break;
                                    }
                                    if (i == 3) {
                                        measureTimes = -1;
                                    } else {
                                        measureTimes = i - 1;
                                    }
                                    last_j = j;
                                }
                                if (j == last_j) {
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
                    // Turning biopsy off hides both guide markers and the move pad and drops the
                    // guide path. The image is redrawn in either case so the biopsy overlay
                    // matches the new state.
                    isbiopsy = !isbiopsy;
                    if (!isbiopsy) {
                        biopsyImageView1.setVisibility(View.GONE);
                        biopsyImageView2.setVisibility(View.GONE);
                        moveLayout.setVisibility(View.GONE);
                        if ( drawingActivity.pathBiopsy != null ) {
                            drawingActivity.pathBiopsy.reset();
                            drawingActivity.pathBiopsy.close();
                            drawingActivity.pathBiopsy = null;
                            drawingActivity.postInvalidate();
                        }
                        biopsyTimes = 0;
                    }
                    presentImage.drawBiopsy(isbiopsy);
                    presentImage.drawImage(imageManager, currentImage);
                    presentImage.postInvalidate();
                }
            }
        });

        // Two biopsy markers, the same size as the measurement markers, hidden until biopsy mode
        // places them. Image 8 is also what button_sure restores for them.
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
        imageSection.addView(centerView);

        centerView.setImageResource(R.mipmap.cha);
        centerHeight = getStatusBarHeight1();
        // The BM cross is a square whose side equals the status bar height.
        centerView.setLayoutParams(new FrameLayout.LayoutParams((int)centerHeight,(int)centerHeight));
        centerView.setVisibility(View.GONE);
        myOntouchlistener(centerView);

        buttonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back to plain B mode. Frames are cleared from both lists, so earlier cine frames
                // are lost, and the scale returns to the B-mode value.
                isBM = false;
                BMTimes = 0;
                BMPointPath = 0;
                pattern_times = 1;
                BMimageList.clear();
                imageManager.imagesList.clear();
                imageManager.imageIndex = 0;
                presentImage.initBPath();

                scaleView.scale = USDscor.sharedInstance().scalePixel(currentImage);
                scaleView.scaleMorBM(1);
                scaleView.postInvalidate();

                bmusRawImage = null;
                centerView.setVisibility(View.GONE);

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
                // Choosing BM turns biopsy off first, with the same clean-up as the biopsy toggle.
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


                isBM = true;
                pattern_times = 0;
                BMimageList.clear();
                imageManager.imagesList.clear();
                imageManager.imageIndex = 0;

                // Snapshot of the BM width and height at the moment BM starts.
                startBMWidth = ImageManager.getInstance().bmWidth;
                startBMHeight = ImageManager.getInstance().bmHeight;

                centerView.setVisibility(View.VISIBLE);
                // The cross is centred horizontally and at 30% of the height, which is the middle
                // of the top 60%. With a 1000 px tall outerImage, its centre is at y = 300.
                centerView.setX((float) (outerImage.getWidth() * 0.5) - (centerHeight / 2));
                centerView.setY((float) (outerImage.getHeight() * 0.5 * 0.6) - (centerHeight / 2));

                // Dividing by 0.6 uses the same 60% factor as the cross position and the playback
                // line. scaleMorBM gets 0 here and 1 in buttonB.
                scaleView.scale = USDscor.sharedInstance().scalePixel(currentImage) / 0.6;
                scaleView.scaleMorBM(0);
                scaleView.postInvalidate();
            }
        });

        BMImageView1 = new ImageView(smartVUSView);
        BMImageView2 = new ImageView(smartVUSView);
        BMImageView1.setImageResource(R.mipmap.mi_liang);
        BMImageView2.setImageResource(R.mipmap.mi_liang);
        // These markers are a fixed 60 × 60 px, not sized from the status bar like the others.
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

                // Only slots whose path exists are reset and have their markers hidden. After
                // that, measurement and annotation data are dropped, all 12 markers are
                // re-enabled, and the image is shown again without them.
                if (currentImage.measureData != null) {
                    for (int i = 0; i < 4; i++) {
                        if (drawingActivity.paths[i] != null) {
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
                    // There are always 10 annotation views, matching the arrays built in init().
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
                // This is allocated before the mode checks, so annotation slots exist even when
                // the press is refused. The empty strings keep the focus and delete handlers
                // writing into a non-null array.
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

                    // Slots fill 0 to 9, then wrap to 0 and reuse the first slot.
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
            // finalI is a per-iteration copy for the listeners below. annoteFinalI is set before
            // MyAnnoteView() runs, so any read of it during that call sees slot i.
            // annoteEditText[i] and annoteButtons[i] are used right after the call, so they must
            // be filled by then.
            int finalI = i;
            annoteFinalI = i;
            annoteView[i] = MyAnnoteView();
            annoteEditText[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Gaining focus shows the delete button. Losing focus stores the text into
                    // annoteData and hides the keyboard, which needs annoteData to have been
                    // allocated by buttonAnnote.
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
                    // Delete empties the slot and steps the counter back, but never below 0.
                    if (annoteTimes > 0) {
                        annoteTimes--;
                    }
                }
            });

            annoteView[i].setVisibility(View.GONE);
        }

        imageviewsOnTuch();

        // Controls start greyed out (alpha 0.5) and unclickable. popup1 is only made unclickable,
        // without the alpha change.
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
            // With an empty list this shows "0/0".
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

}
