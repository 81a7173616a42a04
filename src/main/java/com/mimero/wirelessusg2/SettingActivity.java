/*
 * Shows a non-looping wheel of channels 1 to 13, starts it at the channel passed in the launching
 * intent and returns the picked channel to the caller. The wheel's listener keeps channel current,
 * and select puts it in the result.
 */
package com.mimero.wirelessusg2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

/**
 * Full-screen dialog for picking a channel from a wheel list.
 */
@Fullscreen
@EActivity(R.layout.setting_dialog)
public class SettingActivity extends Activity {
    @ViewById(R.id.wheelview)
    LoopView wheelview;
    private int channel = 1;
    private static final int SETTING_RETURN = 0x2725;

    private int selectedChannel;
    @AfterViews
    void init(){
        // isLeft is only logged.
        boolean isLeft = getIntent().getBooleanExtra("isLeft",false);
        Log.d("LEFTH", isLeft + " ");
        selectedChannel = getIntent().getIntExtra("channel", 1);
        ArrayList<String> list = new ArrayList<>();
        // Labels run from CHANNEL 1 to CHANNEL 13, so list position p stands for channel p + 1.
        for (int i = 1; i <= 13; i++) {
            list.add("CHANNEL " + i);
        }
        wheelview.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Converts the wheel's zero-based position back to a channel number, e.g. position
                // 4 gives 5.
                channel = index+1;
            }
        });
        wheelview.setItems(list);
        wheelview.setTextSize(18);
        wheelview.setNotLoop();
        wheelview.setChannel(selectedChannel);
        // Channel 5 from the intent starts the wheel at position 4.
        wheelview.setInitPosition(selectedChannel - 1);
    }
    @Click({R.id.close,R.id.select})
    void buttonClicked(View v) {
        switch (v.getId()) {
            case R.id.close:
                // No setResult here, so the caller receives RESULT_CANCELED.
                finish();
                break;
            case R.id.select:
                // Reuses the launching intent, so its extras such as isLeft travel back along with
                // the channel extra.
                Intent data = getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("channel", channel);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
        }
    }

}
