/*
 * Lets the user enter a whole-number threshold for one PM2.5 device passed as the "device" intent
 * extra. Confirming stores the raw text on that device with setValue and then validates it in
 * attemptSubmit. Only when validation passes does the parsed number go to every matching device in
 * the App device groups, after which the screen goes back.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.PM25Device;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.util.Iterator;
import java.util.List;

public class SettingPm25Threshold extends BaseDeviceActivity{

    PM25Device pm25Device;
    EditText thresholdInput;
    Button confirmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pm25_threshold);

        pm25Device = (PM25Device) getIntent().getSerializableExtra("device");
        device = pm25Device;
        setupToolbarTitle(pm25Device.getName());

        initViews();
    }

    private void initViews() {
        thresholdInput = (EditText) findViewById(R.id.tvThreshold);
        confirmButton = (Button) findViewById(R.id.settingThreshold);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setValue runs before validation, so even text that attemptSubmit rejects is
                // stored on pm25Device.
                pm25Device.setValue(thresholdInput.getText().toString());
                attemptSubmit();
            }
        });
    }


    /**
     * An empty or non-integer input sets an error and keeps focus on the field. Anything else updates the shared
     * device groups and leaves the screen.
     */
    private void attemptSubmit(){
        thresholdInput.setError(null);
        String value = thresholdInput.getText().toString();
        View focusView = null;
        boolean cancel = false;
        if (TextUtils.isEmpty(value)) {
            thresholdInput.setError(getString(R.string.error_field_required));
            focusView = thresholdInput;
            cancel = true;
        } else {
            try {
                // Parsed only to validate: "12.5", " 30" and numbers beyond the int range such as
                // "99999999999" all fail and get the same required-field error.
                Integer.parseInt(value);
            } catch (NumberFormatException e) {
                thresholdInput.setError(getString(R.string.error_field_required));
                focusView = thresholdInput;
                cancel = true;
            }
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The groups are updated before leaving the screen, using text already checked above.
            updateThreshold();
            onNavigateBack();
        }
    }

    public void updateThreshold() {
        Iterator<DeviceGroup> iter = App.getInstance().getDeviceGroups().iterator();
        while (iter.hasNext()) {
            DeviceGroup group = iter.next();
            List<Device> list = group.getDevices();
            for (Device dev: list) {
                // A device matches when both its id and its gateway id agree with pm25Device. Each
                // match is cast to PM25Device and given the threshold, so every group holding that
                // device is updated.
                if (dev.getId() == pm25Device.getId() && dev.getGatewayId().equals(pm25Device.getGatewayId())) {
                    ((PM25Device)dev).setThreshold(Integer.parseInt(thresholdInput.getText().toString()));
                }
            }
        }
    }
}
