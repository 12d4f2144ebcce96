/*
 * Shows the PM2.5 reading of one gateway sub-device and sorts it into a colored band. onCreate
 * takes the device from the "device" intent extra, finds the views, then starts a timer that calls
 * pairDevice with the device id and gateway id every 30 seconds. Replies arrive in onResponse, and
 * a successful "9005" reply has its body.records handed to showRecords on the UI thread.
 * showRecords stores the value on the device and redraws through showPm25Status. The timer keeps
 * running until onDestroy cancels it.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model2.PM25Device;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * PM25状态界面
 */

public class PM25Activity extends BaseDeviceActivity {

    PM25Device pm25Device;
    TextView valueText, statusText;
    ImageView statusImage;
    Timer refreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm25);
        pm25Device = (PM25Device) this.getIntent().getSerializableExtra("device");
        // Also assigned to the inherited device field, so both fields refer to the same object.
        device = pm25Device;
        setupToolbarTitle(pm25Device.getName());
        initViews();
        startRefreshTimer();
    }

    private void initViews() {
        valueText = (TextView) findViewById(R.id.tv_value);
        statusText = (TextView) findViewById(R.id.tv_status);
        statusImage = (ImageView) findViewById(R.id.img_status);
    }

    private void startRefreshTimer() {
        refreshTimer = new Timer();
        // The first run comes after 100 ms and then every 30 000 ms; run() executes on the Timer's
        // own thread, not on the UI thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                GatewayCommandSender.getInstance(currentActivity)
                        .pairDevice(pm25Device.getId(), pm25Device.getGatewayId());
            }
        }, 100, 30 * 1000);
    }

    private void showPm25Status() {
        if (pm25Device.getValue() != null) {
            valueText.setText("" + pm25Device.getValue());
            try {
                // The value is parsed as a float and truncated toward zero, so "50.9" becomes 50
                // and takes the first band, while "150.9" becomes 150 and stays in the third. A
                // non-numeric value keeps the raw text shown above, but the catch skips the band
                // update.
                int pm = (int) Float.parseFloat(pm25Device.getValue());
                // The bands are: at or below 50 (negative values included), 51 to 100, 101 to 150,
                // and anything above 150.
                if (pm <= 50) {
                    statusText.setText(getString(R.string.scene_pm_excellent));
                    statusText.setBackgroundColor(0xFF00FF00);
                    statusImage.setImageResource(R.mipmap.pm_status_excellent);
                } else if (pm > 50 && pm <= 100) {
                    statusText.setText(getString(R.string.scene_pm_good));
                    statusText.setBackgroundColor(0xFF0000FF);
                    statusImage.setImageResource(R.mipmap.pm_status_good);
                } else if (pm > 100 && pm <= 150) {
                    statusText.setText(getString(R.string.medium));
                    statusText.setBackgroundColor(0xFFFFFF00);
                    statusImage.setImageResource(R.mipmap.pm_status_medium);
                } else {
                    statusText.setText(getString(R.string.bad));
                    statusImage.setImageResource(R.mipmap.pm_status_difference);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResponse(final String message) {
        // A message that fails to parse gives null and is dropped. A non-zero status shows an
        // error toast. Only a status-0 reply with method "9005" updates the display.
        EntityContainer entityContainer = GatewayParser.parseGateway(message);
        if (entityContainer != null) {
            if (entityContainer.getHead().getStatus() == 0) {
                if (entityContainer.getHead().getMethod().equals("9005")) {
                    // The records array is read from the raw JSON message, not from the parsed
                    // container.
                    final JSONArray records = JSON.parseObject(message).getJSONObject("body").getJSONArray("records");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showRecords(records);
                        }
                    });
                }
            } else {
                ToastHelper.showError(currentActivity, entityContainer.getHead().getStatus());
            }
        }
    }

    /**
     * Each record with a non-null "value" overwrites the device value, so the last such record
     * wins; for example, values "30" then "120" leave 120 shown in the third band. An empty array
     * leaves the value unchanged but still redraws.
     */
    public void showRecords(JSONArray records) {
        for (int i = 0; i < records.size(); i++) {
            if (records.getJSONObject(i).getString("value") != null) {
                pm25Device.setValue(records.getJSONObject(i).getString("value"));
            }
        }
        showPm25Status();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the periodic pairDevice calls, which otherwise keep running on the
        // timer thread after the screen closes.
        if (refreshTimer != null) refreshTimer.cancel();
    }
}
