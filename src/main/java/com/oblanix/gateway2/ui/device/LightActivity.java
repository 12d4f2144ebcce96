/*
 * Shows a binary light as an image whose opacity reflects its on/off state, and toggles the light
 * on tap. A tap flips onoff between 0 and 1, submits the device JSON to the gateway, redraws and
 * copies the state into the matching cached device in App's device groups. Status loaded through
 * the base class overwrites the local state the same way.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model2.BinaryLight;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

public class LightActivity extends BaseDeviceActivity {
    BinaryLight lightDevice;
    ImageView lightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_light);
        lightView = (ImageView) findViewById(R.id.img_light);
        lightDevice = (BinaryLight) getIntent().getSerializableExtra("device");
        // The same object is kept here with its concrete type and in the base class field device.
        device = lightDevice;
        setupToolbarTitle(lightDevice.getName());
        bindFavoriteButton((ImageView) findViewById(R.id.xingchang), lightDevice);
        lightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 1 counts as on, so any other value is switched to 1 by a tap.
                if (lightDevice.getOnoff() == 1) {
                    lightDevice.setOnoff(0);
                } else {
                    lightDevice.setOnoff(1);
                }
                GatewayClient.getInstance(currentActivity).handleDeviceReport(lightDevice.toSubmitJson(), lightDevice.getGatewayId());
                showLightState();
                syncCachedDevice();
            }
        });
        showLightState();
        requestStatus(lightDevice);
    }


    public void showLightState() {
        syncCachedDevice();
        // Only 0 is off, and it makes the image fully transparent; any other value makes it fully
        // opaque.
        if (lightDevice.getOnoff() == 0) {
            lightView.setAlpha(0);
        } else {
            lightView.setAlpha(255);
        }
    }


    public void syncCachedDevice() {
        // keep the cached device list in step with this light's state
        for (DeviceGroup groups : App.getInstance().getDeviceGroups()) {
            for (Device device : groups.getDevices()) {
                // A device matches only when both id and gateway id agree, and the cast assumes
                // any match is a BinaryLight.
                if (device.getId() == lightDevice.getId() && device.getGatewayId().equals(lightDevice.getGatewayId())) {
                    ((BinaryLight) device).setOnoff(lightDevice.getOnoff());
                }
            }
        }
    }


    @Override
    protected void onStatusLoaded(JSONObject json) {
        // A status without an onoff key leaves the local state untouched and only reaches the base
        // class.
        if (json != null && json.containsKey("onoff")) {
            int onoff = json.getIntValue("onoff");
            lightDevice.setOnoff(onoff);
            showLightState();
            syncCachedDevice();
        }
        super.onStatusLoaded(json);
    }
}
