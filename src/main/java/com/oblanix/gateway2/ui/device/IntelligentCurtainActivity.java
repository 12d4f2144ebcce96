/*
 * Drives a curtain with three buttons, close, open and pause, each sending the device's command
 * JSON to the gateway when released. A release sets the command's level (0 close, 1 open, 2
 * pause), copies it into the matching cached device in App's device groups, and then submits. On
 * start the current status is requested through the base class. onStatusLoaded stores the reported
 * level on the device and in the cache.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.TimedLevelCommand;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class IntelligentCurtainActivity extends BaseDeviceActivity {
    TimedLevelCommand curtainDevice;
    private ImageView closeView;
    private ImageView openView;
    private ImageView pauseView;
    /**
     * Reported level converted to a percentage in onStatusLoaded.
     */
    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_intelligentcurtain);
        curtainDevice = (TimedLevelCommand) getIntent().getSerializableExtra("device");
        device = curtainDevice;
        setupToolbarTitle(curtainDevice.getName());
        initViews();
        bindListeners();
        requestStatus(curtainDevice);
    }


    private void initViews() {

        closeView = (ImageView) findViewById(R.id.img_intelligentcurtain_close);
        openView = (ImageView) findViewById(R.id.img_intelligentcurtain_open);
        pauseView = (ImageView) findViewById(R.id.img_intelligentcurtain_pause);
    }

    private void bindListeners() {
        // The pressed image is set on ACTION_DOWN, and the released image plus the command on
        // ACTION_UP. Returning true consumes the gesture so the UP event reaches this listener.
        closeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeView.setImageResource(R.mipmap.icon_device_curtain_left_on);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Close sends level 0. The cache is updated before the command goes out.
                    curtainDevice.setLevel(0);
                    updateCachedLevel();
                    closeView.setImageResource(R.mipmap.icon_device_curtain_left_off);
                    GatewayClient.getInstance(currentActivity).handleDeviceReport(curtainDevice.toSubmitJson(), curtainDevice.getGatewayId());
                }
                return true;
            }
        });
        openView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    openView.setImageResource(R.mipmap.icon_device_curtain_right_on);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Open sends level 1.
                    curtainDevice.setLevel(1);
                    updateCachedLevel();
                    openView.setImageResource(R.mipmap.icon_device_curtain_right_off);
                    GatewayClient.getInstance(currentActivity).handleDeviceReport(curtainDevice.toSubmitJson(), curtainDevice.getGatewayId());

                }
                return true;
            }
        });
        pauseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pauseView.setImageResource(R.mipmap.icon_device_curtain_stop_on);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Pause sends level 2.
                    curtainDevice.setLevel(2);
                    updateCachedLevel();
                    pauseView.setImageResource(R.mipmap.icon_device_curtain_stop_off);
                    GatewayClient.getInstance(currentActivity).handleDeviceReport(curtainDevice.toSubmitJson(), curtainDevice.getGatewayId());

                }
                return true;
            }
        });

    }

    @Override
    protected void onResponse(String json) {
        super.onResponse(json);
    }


    /**
     * Walks every group and device. A device matches only when both id and gateway id agree, and
     * the cast assumes any match is a TimedLevelCommand.
     */
    public void updateCachedLevel() {
        // keep the cached device list in step with this device's level
        for (DeviceGroup groups : App.getInstance().getDeviceGroups()) {
            for (Device device : groups.getDevices()) {
                if (device.getId() == curtainDevice.getId() && device.getGatewayId().equals(curtainDevice.getGatewayId())) {
                    ((TimedLevelCommand) device).setLevel(curtainDevice.getLevel());
                }
            }
        }
    }


    @Override
    protected void onStatusLoaded(JSONObject json) {
        if (json != null && json.containsKey("level")) {
            // Example: a reported 128 gives 128 / 2.55 = 50.196..., rounded half up to 50; 255
            // gives 100. The raw 0–255 value, not the percentage, is stored on the device.
            int currlevel = json.getIntValue("level");
            // 0-255 level as a rounded percentage
            level = (int) new BigDecimal(currlevel / 2.55).setScale(0, RoundingMode.HALF_UP).doubleValue();
            curtainDevice.setLevel(json.getIntValue("level"));
            updateCachedLevel();
        }
        // The device and cache are updated before the base class handles the same status.
        super.onStatusLoaded(json);
    }
}
