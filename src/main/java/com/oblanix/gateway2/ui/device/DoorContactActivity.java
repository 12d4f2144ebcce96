/*
 * Shows one alert zone, passed in the intent extra "device", as a door picture that the user can
 * tap to flip the zone's alert flag between 0 and 1. Each flip first moves the right door image,
 * then copies the new flag into every matching device in the app-wide device groups, so other
 * screens reading those groups see the same value. onCreate must set alertZone before anything
 * else, because both click handlers, updateDoorImage and syncAlertToDeviceGroups read it.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.AlertZone;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

public class DoorContactActivity extends BaseDeviceActivity {

    AlertZone alertZone;
    ImageView rightImage;
    ImageView leftImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_contact);

        // The extra must be an AlertZone or the cast throws; it is also stored in the inherited
        // device field for the base class.
        alertZone = (AlertZone) getIntent().getSerializableExtra("device");
        device = alertZone;
        setupToolbarTitle(alertZone.getName());
        rightImage = (ImageView) findViewById(R.id.img_door_right);
        leftImage = (ImageView) findViewById(R.id.img_door_left);

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag: 1 becomes 0, and any other value, including 0, becomes 1.
                if (alertZone.getAlert() == 1) {
                    alertZone.setAlert(0);
                } else {
                    alertZone.setAlert(1);
                }
                updateDoorImage();
                syncAlertToDeviceGroups();
            }
        });

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertZone.getAlert() == 1) {
                    alertZone.setAlert(0);
                } else {
                    alertZone.setAlert(1);
                }
                updateDoorImage();
                syncAlertToDeviceGroups();
            }
        });
        // Runs once at start so the picture and the cached groups match the zone as received,
        // before any tap.
        updateDoorImage();
        syncAlertToDeviceGroups();
    }

    /**
     * A device matches only when both its id and its gateway id equal the zone's, since ids alone
     * may repeat across gateways; every match in every group is updated, and each match is cast to
     * AlertZone.
     */
    public void syncAlertToDeviceGroups() {
        for (DeviceGroup group : App.getInstance().getDeviceGroups()) {
            for (Device device : group.getDevices()) {
                if (device.getId() == alertZone.getId() && device.getGatewayId().equals(alertZone.getGatewayId())) {
                    ((AlertZone) device).setAlert(alertZone.getAlert());
                }
            }
        }
    }

    private void updateDoorImage() {
        LinearLayout.LayoutParams params;
        // Alert 1 gives the right image a 30-pixel left margin (setMargins takes pixels),
        // otherwise zero; fresh params replace whatever the layout set.
        if (alertZone.getAlert() == 1) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 0, 0, 0);
            rightImage.setLayoutParams(params);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            rightImage.setLayoutParams(params);
        }

    }
}
