/*
 * A door lock holding an on/off state and a key string, and it sends both in its command. key
 * stays null until setKey is called, so setKey has to come before toCommand for a key to go out.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * A door lock (DoorLock type).
 */
public class DoorLockDevice extends DeviceAction {

    private int onOff;
    private String key;

    public DoorLockDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName);
        this.onOff = onoff;
        this.type = type;
        this.typeName = typeName;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("onoff", onOff);
        command.put("key", key);
        return command;
    }
}
