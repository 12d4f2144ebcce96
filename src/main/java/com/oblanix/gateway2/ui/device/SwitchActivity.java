/*
 * Shows one on/off device passed as the "device" intent extra and toggles it on tap. A tap flips
 * onoff, redraws the image and copies the state to every matching device in the App device groups.
 * It then passes the device's submit JSON and gateway id to GatewayClient.handleDeviceReport.
 * onCreate also calls requestStatus, and onStatusLoaded applies the reported onoff value to the
 * image.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.OnOffCommand;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.util.Iterator;
import java.util.List;

public class SwitchActivity extends BaseDeviceActivity {
    OnOffCommand switchDevice;
    ImageView switchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_switch);

        switchDevice = (OnOffCommand) getIntent().getSerializableExtra("device");
        device = switchDevice;
        setupToolbarTitle(switchDevice.getName());

        switchImage = (ImageView) findViewById(R.id.img_switch);

        bindFavoriteButton((ImageView) findViewById(R.id.xingchang),switchDevice);

        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only 1 counts as on: 1 becomes 0, and any other value becomes 1.
                if (switchDevice.getOnoff() == 1) {
                    switchDevice.setOnoff(0);
                } else {
                    switchDevice.setOnoff(1);
                }

                updateSwitchImage();
                syncDeviceOnoff();
                // Runs after the local and shared state are updated, so toSubmitJson is built from
                // the new onoff value.
                GatewayClient.getInstance(currentActivity).handleDeviceReport(switchDevice.toSubmitJson(), switchDevice.getGatewayId());

            }
        });

        requestStatus(switchDevice);
    }

    public void updateSwitchImage() {
        if (switchDevice.getOnoff() == 1) {
            switchImage.setBackgroundResource(R.mipmap.switch_on);
        } else {
            switchImage.setBackgroundResource(R.mipmap.switch_off);
        }
    }

    public void syncDeviceOnoff() {
        Iterator<DeviceGroup> iter = App.getInstance().getDeviceGroups().iterator();
        while (iter.hasNext()) {
            DeviceGroup group = iter.next();
            List<Device> list = group.getDevices();
            for (Device dev: list) {
                // A device matches on both id and gateway id; every match in every group is cast
                // to OnOffCommand and given the new value.
                if (dev.getId() == switchDevice.getId() && dev.getGatewayId().equals(switchDevice.getGatewayId())) {
                    ((OnOffCommand)dev).setOnoff(switchDevice.getOnoff());
                }
            }
        }
    }

    @Override
    protected void onStatusLoaded(JSONObject body) {
        // A null body, or one without "onoff", leaves the state and image unchanged. A loaded
        // value updates this screen only, not the App device groups, and the base handler runs
        // afterwards in either case.
        if (body != null) {
            if (body.containsKey("onoff")) {
                int onoff = body.getIntValue("onoff");
                switchDevice.setOnoff(onoff);
                updateSwitchImage();
            }
        }
        super.onStatusLoaded(body);
    }


}
