/*
 * Shows a temperature and humidity sensor's readings and refreshes them with a request to the
 * gateway every 30 seconds from a Timer. Replies with method "9005" carry a records array. Each
 * record updates either humidity or temperature on humitureDevice, and showReadings then redraws
 * both text views. The timer starts in onCreate and is cancelled in onDestroy, so requests stop
 * when the screen is gone.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.device.ClusterType;
import com.oblanix.gateway2.process.model2.HumitureDevice;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.util.Timer;
import java.util.TimerTask;

public class HumitureActivity extends BaseDeviceActivity {
    TextView temperatureView;
    TextView humidityView;
    HumitureDevice humitureDevice;
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humiture);
        // The same object is kept here with its concrete type and in the base class field device.
        this.humitureDevice = (HumitureDevice) getIntent().getSerializableExtra("device");
        device = humitureDevice;
        setupToolbarTitle(humitureDevice.getName());
        initViews();
        startPolling();
    }


    private void initViews() {
        temperatureView = (TextView) findViewById(R.id.tv_temperature_status);
        humidityView = (TextView) findViewById(R.id.tv_humidity_status);
    }

    private void startPolling() {
        // request the readings right away and then every 30 seconds
        timer = new Timer();
        // TimerTask runs on the timer's background thread, so it only sends a request and never
        // touches views. The first run comes after 100 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                GatewayCommandSender.getInstance(currentActivity).pairDevice(humitureDevice.getId(), humitureDevice.getGatewayId());
            }
        }, 100, 30000);
    }

    private void showReadings() {
        // Only temperature is tested. Until a temperature value exists, both lines show
        // placeholders even if humidity has been set.
        if (humitureDevice.getTemperature() == null) {
            temperatureView.setText(getString(R.string.humiture_temp) + "--.--");
            humidityView.setText(getString(R.string.humiture_humi) + "--.--");
        } else {
            temperatureView.setText(getString(R.string.humiture_temp) + (humitureDevice.getTemperature() == null ? getString(R.string.none) : humitureDevice.getTemperature() + "℃"));
            humidityView.setText(getString(R.string.humiture_humi) + (humitureDevice.getHumidity() == null ? getString(R.string.none) : humitureDevice.getHumidity() + "%"));
        }
    }


    @Override
    protected void onResponse(String json) {
        EntityContainer container = GatewayParser.parseGateway(json);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                if (container.getHead().getMethod().equals("9005")) {
                    // Records are read from the raw JSON body instead of the parsed container. The
                    // update is posted to the UI thread because it writes to the text views.
                    final JSONArray records = JSON.parseObject(json).getJSONObject("body").getJSONArray("records");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRecords(records);
                        }
                    });

                }
            } else {
                ToastHelper.showError(currentActivity, container.getHead().getStatus());
            }
        }
    }

    public void updateRecords(JSONArray records) {
        // Every clusterid other than Humidity is treated as temperature. A missing value becomes
        // the "none" string, so neither reading is null after an update. Later records of the same
        // kind overwrite earlier ones.
        for (int i = 0; i < records.size(); i++) {
            // cluster 1029 carries humidity, the others temperature
            if (records.getJSONObject(i).getIntValue("clusterid") == ClusterType.Humidity.getValue()) {
                if (records.getJSONObject(i).getString("value") == null) {
                    humitureDevice.setHumidity(getString(R.string.none));
                } else {
                    humitureDevice.setHumidity(records.getJSONObject(i).getString("value"));
                }
            } else {
                if (records.getJSONObject(i).getString("value") == null) {
                    humitureDevice.setTemperature(getString(R.string.none));
                } else {
                    humitureDevice.setTemperature(records.getJSONObject(i).getString("value"));
                }
            }
        }
        showReadings();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when onCreate never reached startPolling.
        if (timer != null) {
            timer.cancel();
        }
    }
}
