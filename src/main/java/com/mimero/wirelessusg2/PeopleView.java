/*
 * Collects a patient's id, name, gender and birth date, and publishes them through public static
 * fields for other screens to read after the activity finishes. The id and name boxes start
 * pre-filled from SmartVUSView's stored id and name. The gender radio group writes the static
 * gender, which the confirm button consumes and clears. Cancel leaves the published values
 * untouched, while reset clears them at once without closing the screen.
 */
package com.mimero.wirelessusg2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

public class PeopleView extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Start as "-" until a confirm or reset; reset sets them to empty strings instead.
     */
    public static String backid = "-";
    public static String backgender = "-";
    public static String backname = "-";
    public static int backage;
    private DatePicker datePicker;
    private EditText id;
    private EditText name;
    private TextView cancel;
    private TextView sure;
    private TextView reset_user;
    /**
     * Shared between onCheckedChanged and the confirm branch. Null means nothing was picked since
     * the last confirm, which then publishes the male label.
     */
    public static String gender;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people);
        id = (EditText) findViewById(R.id.id);
        name = (EditText) findViewById(R.id.name);
        datePicker = (DatePicker)findViewById(R.id.myDatePicker);

        datePicker.setCalendarViewShown(false);
        datePicker.setBackgroundColor(Color.BLACK);
        datePicker.setDrawingCacheBackgroundColor(Color.BLACK);

        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        sure = (TextView) findViewById(R.id.sure);
        sure.setOnClickListener(this);
        reset_user = (TextView) findViewById(R.id.reset_user);
        reset_user.setOnClickListener(this);

        RadioGroup gr=(RadioGroup) findViewById(R.id.radioGroup);
        gr.setOnCheckedChangeListener(this);
        startUI();
    }
    public void startUI() {
        id.setText(SmartVUSView.smartid);
        name.setText(SmartVUSView.smartname);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.sure:
                backid = id.getText().toString();
                backname = name.getText().toString();
                if (gender != null) {
                    backgender = gender;
                    gender = null;
                }else{
                    backgender = getString(R.string.male);
                }
                int nowyear = Calendar.getInstance().get(Calendar.YEAR);
                int birthdayyear = datePicker.getYear();
                // Completed years: one less while this year's birthday is still to come.
                backage = nowyear - birthdayyear;
                Calendar birthday = Calendar.getInstance();
                // DatePicker.getMonth and Calendar's month are both zero-based, so the month
                // passes through unchanged. A birthday falling today counts as reached, because
                // both calendars take the current time of day.
                birthday.set(nowyear, datePicker.getMonth(), datePicker.getDayOfMonth());
                if (birthday.after(Calendar.getInstance())) backage--;
                finish();
                break;
            case R.id.reset_user:
                backid = "";
                backage = 0;
                backgender ="";
                backname = "";
                id.setText("");
                name.setText("");
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int radioButtonId = group.getCheckedRadioButtonId();
        RadioButton rb=(RadioButton)findViewById(radioButtonId);
        // Stores the button's visible label, so backgender holds display text rather than an id.
        gender = rb.getText().toString();

    }
}
