/*
 * Shows one lock event, passed as a JSON string extra named "alarmMessage" and read with Gson into
 * a DeviceAlarm, choosing an image and a text from its type and codes. Type 1 is an open event
 * keyed on opentype, while types 2 and 10 use the same table of alarm codes 1 to 6. A type or code
 * that matches no branch leaves the layout's default image and text. The OK button navigates back.
 */
package com.oblanix.gateway2.ui.device.doorlock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.bean.DeviceAlarm;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.google.gson.Gson;

public class DoorLockDialog extends BaseActivity {

    Button okButton;

    private TextView alarmText;
    private ImageView alarmImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_dialog);

        String titleName = getResources().getString(R.string.alarm_title);
        setupToolbarTitle(titleName);

        alarmText = (TextView) findViewById(R.id.text_alarm);
        alarmImage = (ImageView) findViewById(R.id.image_alarm);
        okButton = (Button) findViewById(R.id.btn_open_result_ok);

        String message = getIntent().getStringExtra("alarmMessage");
        // Gson fills DeviceAlarm by matching JSON field names; only type, opentype and alarm are
        // read below.
        DeviceAlarm alarm = new Gson().fromJson(message, DeviceAlarm.class);

        // Opentype 3, 4 and 0 each get their own image. Any other opentype, e.g. 1 or 2, falls to
        // the smartphone image with the generic open text.
        if (alarm.type == 1) {
            if (alarm.opentype == 3) {
                alarmImage.setImageResource(R.mipmap.w_open_rfid);
                alarmText.setText(getString(R.string.open_rfid));
            } else if (alarm.opentype == 4) {
                alarmImage.setImageResource(R.mipmap.w_open_iris);
                alarmText.setText(getString(R.string.open_iris));
            } else if (alarm.opentype == 0) {
                alarmImage.setImageResource(R.mipmap.w_open_keypad);
                alarmText.setText(getString(R.string.open_keypad));
            } else {
                alarmImage.setImageResource(R.mipmap.open_by_smartphone);
                alarmText.setText(getString(R.string.result_open_ok));
            }
        } else if (alarm.type == 2) {
            // Alarm codes 1 to 6 each set a pair of image and text; any other code leaves both
            // views unchanged.
            if (alarm.alarm == 1) {
            	// 3min_lock
                alarmImage.setImageResource(R.mipmap.w_3min_lock);
                alarmText.setText(getString(R.string.alarm_3min_lock));
            } else if (alarm.alarm == 2) {
            	
            	//Front_break, 前门破解
                alarmImage.setImageResource(R.mipmap.w_break_front);
                alarmText.setText(getString(R.string.alarm_front_break));
            } else if (alarm.alarm == 5) {
            	//有火警
                alarmImage.setImageResource(R.mipmap.w_fire);
                alarmText.setText(getString(R.string.alarm_fire));
            } else if (alarm.alarm == 3) {
            	//有入侵
                alarmImage.setImageResource(R.mipmap.w_invasion);
                alarmText.setText(getString(R.string.alarm_invasion));
            } else if (alarm.alarm == 4) {
            	//电池没电了
                alarmImage.setImageResource(R.mipmap.w_low_battery);
                alarmText.setText(getString(R.string.alarm_low_battery));
            } else if (alarm.alarm == 6) {
                // Code 6 uses the deadbolt image with the alarm-mode setting text instead of an
                // alarm string.
                alarmImage.setImageResource(R.mipmap.door_deadbolt);
                alarmText.setText(getString(R.string.result_setting_alarm_mode));
            }
        } else if (alarm.type == 10) {
            // This table repeats the type 2 table code for code, so an edit to one must be
            // mirrored in the other to keep both types shown alike.
            if (alarm.alarm == 1) {
            	// 3min_lock
                alarmImage.setImageResource(R.mipmap.w_3min_lock);
                alarmText.setText(getString(R.string.alarm_3min_lock));
            } else if (alarm.alarm == 2) {
            	
            	//Front_break, 前门破解
                alarmImage.setImageResource(R.mipmap.w_break_front);
                alarmText.setText(getString(R.string.alarm_front_break));
            } else if (alarm.alarm == 5) {
            	//有火警
                alarmImage.setImageResource(R.mipmap.w_fire);
                alarmText.setText(getString(R.string.alarm_fire));
            } else if (alarm.alarm == 3) {
            	//有入侵
                alarmImage.setImageResource(R.mipmap.w_invasion);
                alarmText.setText(getString(R.string.alarm_invasion));
            } else if (alarm.alarm == 4) {
            	//电池没电了
                alarmImage.setImageResource(R.mipmap.w_low_battery);
                alarmText.setText(getString(R.string.alarm_low_battery));
            } else if (alarm.alarm == 6) {
                alarmImage.setImageResource(R.mipmap.door_deadbolt);
                alarmText.setText(getString(R.string.result_setting_alarm_mode));
            }
        }

        // OK uses the same back navigation as the toolbar.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigateBack();
            }
        });
    }

}
