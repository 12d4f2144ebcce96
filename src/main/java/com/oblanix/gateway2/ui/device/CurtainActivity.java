/*
 * Runs the curtain control screen. Three image buttons close, open and pause the curtain, and
 * reports go through GatewayClient. Pressing a button shows its "on" icon, and releasing it
 * restores the "off" icon and sends the command. Close and open set onoff to 0 or 1 and send the
 * device's own JSON, while pause builds a stop command by hand. When a status carries "level", the
 * device is marked open if that level is non-zero, and syncGroups copies onoff into each matching
 * device inside the app's groups.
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
import com.oblanix.gateway2.process.model2.BinarySwitch;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;

public class CurtainActivity extends BaseDeviceActivity{


    ImageView closeButton;
    ImageView openButton;
    ImageView pauseButton;

    BinarySwitch switchDevice;

    /**
     * Level scaled from 0–255 to a rounded percent: 128 / 2.55 = 50.196, which becomes 50.
     */
    private int levelPercent;
    private boolean enabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_curtain);
        switchDevice = (BinarySwitch)getIntent().getSerializableExtra("device");
        // The same object is shared with the inherited device field used by the base class.
        this.device = switchDevice;

        setupToolbarTitle(switchDevice.getName());

        initViews();
        setListeners();


        requestStatus(switchDevice);
    }


    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.img_close);
        openButton = (ImageView) findViewById(R.id.img_open);
        pauseButton = (ImageView) findViewById(R.id.img_pause);
    }

    private void setListeners() {

        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // ACTION_DOWN only swaps the icon. The command is sent on ACTION_UP, when the
                // finger lifts.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    closeButton.setImageResource(R.mipmap.icon_device_curtain_left_on);
                }
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // onoff 0 means close, and it is set before syncGroups so the group copies
                    // match what is sent.
                    switchDevice.setOnoff(0);
                    syncGroups();
                    closeButton.setImageResource(R.mipmap.icon_device_curtain_left_off);
                    GatewayClient.getInstance(currentActivity).handleDeviceReport(switchDevice.toSubmitJson(), switchDevice.getGatewayId());
                }
                // Returning true consumes ACTION_DOWN, which is what lets this view go on to
                // receive the matching ACTION_UP.
                return true;
            }
        });

        openButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {

                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    openButton.setImageResource(R.mipmap.icon_device_curtain_right_on);
                }
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // onoff 1 means open, and it is mirrored into the groups before the report is
                    // sent.
                    switchDevice.setOnoff(1);
                    syncGroups();
                    openButton.setImageResource(R.mipmap.icon_device_curtain_right_off);
                    GatewayClient.getInstance(currentActivity).handleDeviceReport(switchDevice.toSubmitJson(), switchDevice.getGatewayId());
                }
                return true;
            }
        });

        pauseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {

                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    pauseButton.setImageResource(R.mipmap.icon_device_curtain_stop_on);
                }
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    // Builds the body {"device":{"id","gateway","command":{"stop":1}}}. Pause has
                    // no onoff value, so onoff is left unchanged.
                    JSONObject command = new JSONObject();
                    command.put("stop", 1);

                    JSONObject device = new JSONObject();
                    device.put("id", switchDevice.getId());
                    device.put("gateway",switchDevice.getGatewayId());
                    device.put("command",command);

                    JSONObject body = new JSONObject();
                    body.put("device",device);

                    // onoff is not changed by pause, so this re-copies the current onoff into the
                    // group copies.
                    syncGroups();

                    pauseButton.setImageResource(R.mipmap.icon_device_curtain_stop_off);
                    GatewayClient.getInstance(currentActivity).handleDeviceReport(body,switchDevice.getGatewayId());
                }
                return true;

            }
        });

    }


    @Override
    protected void onNavigateBack() {
        super.onNavigateBack();
    }



    public void syncGroups(){
        Iterator<DeviceGroup> iterator = App.getInstance().getDeviceGroups().iterator();
        while (iterator.hasNext()) {
            for (Device groupDevice : iterator.next().getDevices()) {
                // A match needs both the same id and the same gateway id. Only onoff is copied,
                // and each match is cast to BinarySwitch.
                if(groupDevice.getId()==switchDevice.getId()&&(groupDevice.getGatewayId().equals(switchDevice.getGatewayId()))){
                    ((BinarySwitch) groupDevice).setOnoff(switchDevice.getOnoff());
                }
            }
        }
    }

    @Override
    protected void onStatusLoaded(JSONObject status) {
        // A status that is null or has no "level" skips the local update and is only passed on to
        // the base class.
        if (status != null && status.containsKey("level")) {
            // Division by 2.55 gives a double, which is wrapped in BigDecimal and rounded half-up
            // to 0 decimals.
            BigDecimal b = new BigDecimal(status.getIntValue("level") / 2.55);
            levelPercent = (int) b.setScale(0, RoundingMode.HALF_UP).doubleValue();
            switchDevice.setLevel(status.getIntValue("level"));
            // A non-zero level marks the curtain open. A level of 0 leaves onoff as it was.
            if (switchDevice.getLevel() != 0){
                switchDevice.setOnoff(1);
            }
            syncGroups();
        }
        super.onStatusLoaded(status);
    }
}
