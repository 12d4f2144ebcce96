/*
 * Controls a metering socket: a switch toggles it, and a power reading is shown that opens a trend
 * chart when tapped. onCreate draws the switch from the intent extra, asks for status and sends a
 * device info request. Replies come into onResponse, which checks the head with GatewayParser and,
 * for method 3042, reads the power from the body again with fastjson and shows it on the UI
 * thread. Each switch tap toggles the local model, redraws, copies onoff into the app-wide list
 * and sends the model's submit JSON.
 */
package com.oblanix.gateway2.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.MeterDevice;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.text.DecimalFormat;
import java.util.List;

public class MeteringSocketActivity extends BaseDeviceActivity {

    private LinearLayout powerLayout;
    ImageView switchButton, socketStatusImage;
    TextView socketStatusText, powerText;
    /**
     * Four decimal places always, at least one integer digit: "12.5" is shown as "12.5000W".
     */
    DecimalFormat powerFormat = new DecimalFormat("##0.0000");

    MeterDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metering_socket);

        // The extra must be a MeterDevice or the cast fails; super.device shares the same object.
        this.device = (MeterDevice) getIntent().getSerializableExtra("device");
        super.device = device;

        setupToolbarTitle(device.getName());
        findViews();
        // Draws the switch from the intent extra's state before any status reply arrives.
        refreshSwitchState();
        bindListeners();
        bindFavoriteButton((ImageView) findViewById(R.id.xingchang), device);
        requestStatus(device);
        GatewayCommandSender.getInstance(currentActivity).requestDeviceInfo(device.getId(), device.getGatewayId());
    }

    private void findViews() {
        powerLayout = (LinearLayout) findViewById(R.id.layout_power);
        switchButton = (ImageView) findViewById(R.id.iv_switch);
        socketStatusImage = (ImageView) findViewById(R.id.img_socket_status);
        socketStatusText = (TextView) findViewById(R.id.tv_socket_status);
        powerText = (TextView) findViewById(R.id.tv_power);
    }

    private void bindListeners() {
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Onoff 0 becomes 1 and any other value becomes 0. An error reply later only shows
                // a toast in onResponse; the local state stays toggled.
                if (device.getOnoff() == 0) {
                    device.setOnoff(1);
                } else {
                    device.setOnoff(0);
                }
                refreshSwitchState();
                syncDeviceState();
                // Built after setOnoff, so the submitted JSON carries the new state.
                JSONObject body = device.toSubmitJson();
                GatewayClient.getInstance(currentActivity).handleDeviceReport(body, device.getGatewayId());
            }
        });
        powerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeteringSocketActivity.this, TrendChartActivity.class);
                // Hands the device on under the same "device" key this activity reads.
                intent.putExtra("device",device);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResponse(String msg) {
        // Super runs first; a message that fails to parse into a container stops here.
        super.onResponse(msg);
        EntityContainer container = GatewayParser.parseGateway(msg);
        if (container == null) return;
        // Any non-zero status shows an error toast whatever the method. With status 0, only method
        // 3042 is handled and all other methods are ignored.
        if (container.getHead().getStatus() == 0) {
            // this response carries the current power reading in its body
            if (container.getHead().getMethod().equals("3042")) {
                JSONObject json = JSON.parseObject(msg);
                JSONObject body = json.getJSONObject("body");
                // Read as a string and parsed later; a missing key gives null, which showPower
                // ignores.
                final String numStr = body.getString("power");

                // showPower touches a TextView, so it is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPower(numStr);
                    }
                });
            }
        } else {
            ToastHelper.showError(currentActivity, container.getHead().getStatus());
        }
    }

    public void showPower(String numStr) {
        if (numStr != null) {
            // A string that is not a number makes Float.parseFloat throw.
            powerText.setText(powerFormat.format(Float.parseFloat(numStr)) + "W");
        }
    }

    public void refreshSwitchState() {
        // Only onoff 1 counts as on; every other value shows the off icon and text.
        socketStatusImage.setBackgroundResource(device.getOnoff() == 1 ?
                R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
        socketStatusText.setText(device.getOnoff() == 1 ? getString(R.string.state_open) : getString(R.string.state_close));
    }

    /**
     * Copies only onoff into every entry that matches on id and gateway id; each match must be a
     * MeterDevice.
     */
    public void syncDeviceState() {
        List<DeviceGroup> groups = App.getInstance().getDeviceGroups();
        for (DeviceGroup deviceGroup : groups) {
            List<Device> devices = deviceGroup.getDevices();
            for (Device dev : devices) {
                if (dev.getId() == device.getId() && dev.getGatewayId().equals(device.getGatewayId())) {
                    ((MeterDevice)dev).setOnoff(device.getOnoff());
                }
            }
        }
    }

    @Override
    protected void onStatusLoaded(JSONObject status) {
        // Only onoff is read from status, and the app-wide list is not updated here.
        if (status!=null && status.containsKey("onoff")){
            int onoff = status.getIntValue("onoff");
            device.setOnoff(onoff);
            refreshSwitchState();
        }
        super.onStatusLoaded(status);
    }
}
