/*
 * Shows and toggles the alert state of one sound-and-light alarm passed as the "device" intent
 * extra. A tap on the image flips the state, redraws the image and text, then copies the state
 * onto every matching device in the App device groups.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.AlertCommand;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.util.Iterator;
import java.util.List;

public class SoundLightAlarmActivity extends BaseDeviceActivity {
    AlertCommand alertDevice;
    ImageView soundStatusImage;
    TextView soundStatusText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_light_alarm);

        alertDevice = (AlertCommand) getIntent().getSerializableExtra("device");
        device = alertDevice;
        setupToolbarTitle(alertDevice.getName());

        soundStatusImage = (ImageView) findViewById(R.id.img_soundStatus);
        soundStatusText = (TextView) findViewById(R.id.tvSoundStatus);
        soundStatusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only 1 counts as on: 1 becomes 0, and any other value becomes 1.
                if(alertDevice.getAlert() == 1){
                    alertDevice.setAlert(0);
                }else{
                    alertDevice.setAlert(1);
                }

                refreshStatus();
                syncAlertToGroups();
            }
        });


        // Called once at start so the screen and the shared groups reflect the state the device
        // arrived with.
        refreshStatus();
        syncAlertToGroups();
    }

    public void syncAlertToGroups() {
        Iterator<DeviceGroup> iter = App.getInstance().getDeviceGroups().iterator();
        while (iter.hasNext()) {
            DeviceGroup group = iter.next();
            List<Device> list = group.getDevices();
            for (Device dev: list) {
                // A device matches on both id and gateway id; each match is cast to AlertCommand
                // and given the same alert value.
                if (dev.getId() == alertDevice.getId() && dev.getGatewayId().equals(alertDevice.getGatewayId())) {
                    ((AlertCommand)dev).setAlert(alertDevice.getAlert());
                }
            }
        }
    }

    private void refreshStatus(){
        // Alert 1 shows the open image and text; every other value shows the closed ones.
        if(alertDevice.getAlert() == 1 ){
            soundStatusImage.setBackgroundResource(R.mipmap.icon_soundlightalarm_open);
            soundStatusText.setText(R.string.sound_light_alarm_open);
        }else{
            soundStatusImage.setBackgroundResource(R.mipmap.icon_soundlightalarm_close);
            soundStatusText.setText(R.string.sound_light_alarm_colse);
        }

    }
}
