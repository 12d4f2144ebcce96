/*
 * Shows one door lock's state and lets the user lock, unlock and arm its tamper guard. Status is
 * requested on resume, on the refresh action and after a successful "3035" reply, and
 * onStatusLoaded turns it into images and switch positions. While it moves the switches, the
 * updating flag silences their listeners. A user switch change either opens OpenDoorLock (unlock),
 * opens DoorLockStatus (lock) or sends a guard command. Each applied onoff value is also copied
 * into the matching device in the App-wide device groups.
 */
package com.oblanix.gateway2.ui.device.doorlock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.DoorLockDevice;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.dialog.log.AnalyticsHandler;

public class DoorControl extends BaseDeviceActivity {

    // Guard switch
    Switch guardSwitch;

    // Lock switch
    Switch doorSwitch;
    //门状态
    ImageView doorStatusImage;
    //门锁状态
    ImageView lockStatusImage;
    //门锁电量
    ImageView batteryImage;

    // 界面刷新期间忽略开关回调
    boolean updating = true;
    DoorLockDevice doorLockDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_control);
        // The device must arrive as a serializable extra under "device", as DoorLockMenu sends it;
        // the cast fails if it is any other type.
        doorLockDevice = (DoorLockDevice) getIntent().getSerializableExtra("device");
        device = doorLockDevice;

        setupToolbarAction(doorLockDevice.getName(), getString(R.string.refresh_text));
        doorStatusImage = (ImageView) findViewById(R.id.image_door_status);
        lockStatusImage = (ImageView) findViewById(R.id.image_lock_status);
        batteryImage = (ImageView) findViewById(R.id.image_battery_status);

        //开关
        guardSwitch = (Switch) findViewById(R.id.guard_control_switch);
        // Lock status
        doorSwitch = (Switch) findViewById(R.id.door_control_switch);

        
        // Listen lock status changes
        doorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // updating is true from construction until the first non-null status is applied,
                // and again while onStatusLoaded calls setChecked. Without this check those calls
                // would launch screens or send commands by themselves.
                if (!updating) {
                    // The requested state is stored before the device is passed on; DoorLockStatus
                    // reads getOnOff() to choose its text for a success code of 0.
                    doorLockDevice.setOnOff(isChecked ? 1 : 0);
                    if (isChecked) {
                        // A checked switch means unlock was asked for, so the device is handed to
                        // OpenDoorLock.
                        Intent intent = new Intent(getApplicationContext(), OpenDoorLock.class);
                        intent.putExtra("device", doorLockDevice);
                        startActivity(intent);
                    } else {
                    	
                        // Unchecking means lock: DoorLockStatus sends its command as soon as it
                        // opens, with "1" as the password it sets as the device key.
                        Intent intent = new Intent(getApplicationContext(), DoorLockStatus.class);
                        intent.putExtra("device", doorLockDevice);
                        intent.putExtra("password", "1");
                        startActivity(intent);
                    }
                }
            }
        });

        // Listen guard status changes
        guardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updating) {
                    // A checked door switch means the last status had onoff other than 1.
                    // Requesting status reloads the switches, which puts the guard switch back to
                    // the gateway's alarm value.
                    if (doorSwitch.isChecked()) { // 门锁未关闭时不能设置防拆
                        requestStatus(doorLockDevice);
                        showToast("请关闭门锁后操作");
                    } else {
                        // Both numeric arguments are 2 when arming and 1 when disarming; 2 is also
                        // the alarm value that onStatusLoaded reads back as guard on.
                        GatewayClient.getInstance(getApplicationContext()).sendDoorCommand(doorLockDevice.getId(),
                                doorLockDevice.getGatewayId(), isChecked ? 2 : 1, isChecked ? 2 : 1);
                    }
                }
            }
        });
    }
 
    @Override
    protected void onActionClick()
    {
    	// The refresh action only re-requests status; the views change when onStatusLoaded runs.
    	requestStatus(doorLockDevice);
    }

    @Override
    protected void onResponse(String json) {
        super.onResponse(json);
        // A null parse result is ignored. Any non-zero head status is shown as an error toast,
        // whatever the method.
        EntityContainer container = GatewayParser.parseGateway(json);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                // A successful "3035" reply triggers the same requestStatus call that the refresh
                // action and onResume use.
                if (container.getHead().getMethod().equals("3035")) {
                    requestStatus(doorLockDevice);
                }
            } else {
                ToastHelper.showError(currentActivity, container.getHead().getStatus());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen, for example back from OpenDoorLock or DoorLockStatus,
        // re-reads status so the switches show the lock's state and not the user's last tap.
        requestStatus(doorLockDevice);
    }

    @Override
    protected void onStatusLoaded(JSONObject status)
     {
        if (status != null) {
            AnalyticsHandler.log(status.toJSONString());
            // This is set before any setChecked call below so the listeners ignore them.
            updating = true;
            if (status.containsKey("onoff")) {
                //1 表示已上锁
            	int theDoorStat = status.getIntValue("onoff");
                // The value is kept on the device so updateCachedOnOff can copy it.
                doorLockDevice.setOnOff(theDoorStat);
                // The switch is the inverse of onoff: 1 (locked) leaves it unchecked, and any
                // other value, e.g. 0, checks it as unlocked.
                if (theDoorStat == 1) {
                    lockStatusImage.setImageResource(R.mipmap.lockstatuse_locked);
                    doorSwitch.setChecked(false);
                } else {
                    lockStatusImage.setImageResource(R.mipmap.lockstatuse_unlocked);
                    doorSwitch.setChecked(true);
                }
             }

            if (status.containsKey("dooronoff")) {
                int theLockerStatus = status.getIntValue("dooronoff");
                // Only 1 shows the door_icon_lock image; 0 or any other value shows
                // door_icon_unlock.
                if (theLockerStatus == 1) {
                    doorStatusImage.setImageResource(R.mipmap.door_icon_lock);
                } else {
                    doorStatusImage.setImageResource(R.mipmap.door_icon_unlock);
                }
            }

            if (status.containsKey("power_remain")) {
                int remainPower = status.getIntValue("power_remain");
                // Battery buckets: under 10 gives bat_0, 10 to 29 bat_1, 30 to 39 bat_2, 40 to 69
                // bat_3, 70 to 89 bat_4, 90 and up bat_5. For example 35 gives bat_2 and 75 gives
                // bat_4.
                if (remainPower < 10) {
                    batteryImage.setImageResource(R.mipmap.bat_0);
                } else if (10 <= remainPower && remainPower < 30) {
                    batteryImage.setImageResource(R.mipmap.bat_1);
                } else if (30 <= remainPower && remainPower < 40) {
                    batteryImage.setImageResource(R.mipmap.bat_2);
                } else if (40 <= remainPower && remainPower < 50) {
                    batteryImage.setImageResource(R.mipmap.bat_3);
                } else if (50 <= remainPower && remainPower < 70) {
                    batteryImage.setImageResource(R.mipmap.bat_3);
                } else if (70 <= remainPower && remainPower < 90) {
                    batteryImage.setImageResource(R.mipmap.bat_4);
                } else if (90 <= remainPower) {
                    batteryImage.setImageResource(R.mipmap.bat_5);
                }
            }

            if (status.containsKey("alarm")) { //防拆，2 表示开启
                int eleState = status.getIntValue("alarm");
                // Only 2 turns the guard switch on; 1 or any other value turns it off.
                if (eleState == 2) {
                    guardSwitch.setChecked(true);
                } else {
                    guardSwitch.setChecked(false);
                }
            }
            // The cache is updated while updating is still true, before the switches go live
            // again.
            updateCachedOnOff();
            // This is the only place updating is cleared, so a null status keeps every switch
            // change ignored.
            updating = false;

            // The base class receives the status only after the views have been updated.
            super.onStatusLoaded(status);
        }
    }

    // 同步全局设备列表中该门锁的开关状态
    public void updateCachedOnOff() {
        // Every device in every group is checked. A match needs both the same id and an equal
        // gateway id, and the matched entry is cast to DoorLockDevice.
        for (DeviceGroup deviceGroup : App.getInstance().getDeviceGroups()) {
            for (Device device : deviceGroup.getDevices()) {
                if (device.getId() == doorLockDevice.getId()
                        && device.getGatewayId().equals(doorLockDevice.getGatewayId())) {
                    ((DoorLockDevice) device).setOnOff(doorLockDevice.getOnOff());
                }
            }
        }
    }
}
