package com.mimero.wirelessusg2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v8.renderscript.RenderScript;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zhy.android.percent.support.PercentFrameLayout;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main screen activity. It reacts to probe changes, handles touches, and receives runtime
 * permission results through EasyPermissions.
 */
public class SmartVUSView extends Activity implements OnProbeChanged, View.OnTouchListener, EasyPermissions.PermissionCallbacks {
    public static SmartVUSView smartVUSView;
    DrawingActivity drawingActivity;
    MySurfaceView presentImage;
    int outerImageWidth, outerImageHeight;
    public List<BMUSRawImage> BMimageList = new ArrayList<BMUSRawImage>();
    public List<MySurfaceView.centerPoint> centerPointList = new ArrayList<MySurfaceView.centerPoint>();
    ImageView BMimageViewCopy1;
    ImageView BMimageViewCopy2;
    PercentFrameLayout imageSection;
    PercentLinearLayout operationSection;
    PercentLinearLayout middleSection;
    PercentRelativeLayout identifierSection;
    PercentLinearLayout imagecenter;
    ImageView imageViewCopy;
    TextView wifiLabel, liveLabel, countLabel, gainLabel, timeLabel, depthLabel, enhLabel, drLabel, hLabel;
    ImageView shiImageView, quanImageView, miImageView, chaImageView;
    ImageButton buttonFrezz1, buttonPre, buttonNext, wifiIcon, buttonSetting, buttonSave, buttonFocus, buttonPeople, buttonHarmonic, buttonDyn, buttonDenize,
            buttonVideo, buttonPlay, buttonBiopsy, buttonAnnote, buttonClear, buttonB, buttonBM, popup1;
    ImageView presentImageCopy;
    PercentRelativeLayout extraPatch;
    MyScaleView scaleView;
    ImageView gradientView;
    ImageView lauchView;
    PercentLinearLayout casesLayout;
    PercentLinearLayout bottombutton;
    TextView videoToast;
    PercentLinearLayout showPatch;
    PercentRelativeLayout outerImage, popwindowLayout;
    PercentLinearLayout imagePopBottomButton;
    USProbe probe;
    /**
     * Each row pairs a plain drawable with its _liang variant. The rows follow the order shi,
     * quan, mi, cha, matching the four image views of those names.
     */
    int[][] imagePNG = {{R.mipmap.shi, R.mipmap.shi_liang}, {R.mipmap.quan, R.mipmap.quan_liang}, {R.mipmap.mi, R.mipmap.mi_liang}, {R.mipmap.cha, R.mipmap.cha_liang}};
    int[] VGain;
    SharedPreferences VGainbasicInfos;
    private float windowWidth, windowHeight;
    private TextView id;
    private TextView name;
    private TextView gender;
    private TextView age;
    TextView measureResult1, measureResult2, measureResult3, measureResult4;
    PercentLinearLayout moveLayout;
    private ImageButton button_up, button_left, button_sure, button_right, button_down;
    ImageButton buttonMeasure;
    PercentLinearLayout measureTextLayout1;
    PercentLinearLayout measureTextLayout2;
    PercentLinearLayout measureTextLayout3;
    PercentLinearLayout measureTextLayout4;
    int measureI = 0;
    int measureJ = 0;
    boolean isMeasure = false;
    boolean isbiopsy = false;
    boolean isAnoote = false;
    int biopsyTimes = 0;
    int annoteTimes = -1;
    TextView heartbeatLabel;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ImageEnhance.getInstance(this);
        RenderScript rs = RenderScript.create(this);
        // The script is built on the same RenderScript context that is handed to USDscor with it,
        // so both share one context.
        ScriptC_DSCEnhance script = new ScriptC_DSCEnhance(rs);
        USDscor.sharedInstance().prepareRenderScript(rs, script);
        // One slot for each stored key vgain1..vgain8. The slots stay 0 unless the probe is an enh
        // probe and the preferences are present.
        VGain = new int[8];
        // The static handle is set before the views are looked up and before init(), so code
        // reached through it during setup sees this instance.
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
        // This uses the same id as imageViewCopy, so both fields refer to one view.
        presentImageCopy = (ImageView) findViewById(R.id.present_image_copy);
        extraPatch = (PercentRelativeLayout) findViewById(R.id.extra_patch);
        middleSection = (PercentLinearLayout) findViewById(R.id.middle_section);
        identifierSection = (PercentRelativeLayout) findViewById(R.id.identifier_section);
        buttonVideo = (ImageButton) findViewById(R.id.button_save_video);
        videoToast = (TextView) findViewById(R.id.video_toast);
        buttonPlay = (ImageButton) findViewById(R.id.button_play);
        showPatch = (PercentLinearLayout) findViewById(R.id.showpatch);
        popup1 = (ImageButton) findViewById(R.id.popbtn1);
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
        // The display size is in pixels and is stored as float, so later ratios against it avoid
        // integer division.
        windowWidth = wm.getDefaultDisplay().getWidth();
        windowHeight = wm.getDefaultDisplay().getHeight();
        // These are read during onCreate, before the layout pass has run, so they hold the size
        // reported at that point.
        outerImageWidth = outerImage.getWidth();
        outerImageHeight = outerImage.getHeight();
        enhLabel = (TextView) findViewById(R.id.enhlabel);
        drLabel = (TextView) findViewById(R.id.drlabel);
        hLabel = (TextView) findViewById(R.id.hlabel);
        // probe is dereferenced right after this call, so it must be non-null once init() returns.
        // If VGainbasicInfos is still null here, the gain mapping below is skipped.
        init();
        // Map the stored 0..255 video gain values onto the working gain scale
        if (probe.isEnhProbe) {
            if (null != VGainbasicInfos) {
                int vg1 = VGainbasicInfos.getInt("vgain1", 128);
                int vg2 = VGainbasicInfos.getInt("vgain2", 128);
                int vg3 = VGainbasicInfos.getInt("vgain3", 128);
                int vg4 = VGainbasicInfos.getInt("vgain4", 128);
                int vg5 = VGainbasicInfos.getInt("vgain5", 128);
                int vg6 = VGainbasicInfos.getInt("vgain6", 128);
                int vg7 = VGainbasicInfos.getInt("vgain7", 128);
                int vg8 = VGainbasicInfos.getInt("vgain8", 128);
                // Each stored value v becomes (v * 100 - 50) / 255 with integer division. The
                // default 128 gives 12750 / 255 = 50, 255 gives 25450 / 255 = 99, and 0 gives -50
                // / 255 = 0 because Java truncates toward zero, so stored values 0..255 land in
                // 0..99.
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
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
}
