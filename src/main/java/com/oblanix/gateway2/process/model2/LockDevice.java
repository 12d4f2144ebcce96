/*
 * Holds a lock zone's on/off value and turns it into the command object for the zone: toCommand
 * puts onOff under "onoff" and nothing else, so the id, MAC, gateway and zone fields passed to the
 * superclass never appear in the command.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * A door lock zone (also built for the infrared repeater).
 */
public class LockDevice extends AbstractZoneDevice {

    private int onOff;

    /**
     * This constructor leaves onOff at 0, so a command built before setOnOff is called sends
     * "onoff" as 0.
     */
    public LockDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, type, typeName);
    }

    public LockDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, int zonetype, int zonestatus, String typeName, int onoff) {
        super(offline, id, name, mac, gatewayId, gatewayName, type, zonetype, zonestatus, typeName);
        this.onOff = onoff;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("onoff", onOff);
        return command;
    }
}
