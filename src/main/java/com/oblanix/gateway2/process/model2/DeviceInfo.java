/*
 * A zone device whose command carries an on/off state for one line. The caller picks the line by
 * setting the public currentAddr before calling toCommand.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * A distribution box air switch; currentAddr selects the line a command goes to.
 */
public class DeviceInfo extends AbstractZoneDevice {

    public int currentAddr;
    private int onoff;

    public DeviceInfo(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, int zonetype, int zonestatus, String typeName, String key) {
        super(offline, id, name, mac, gatewayId, gatewayName, type, zonetype, zonestatus, typeName);
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }

    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("onoff", onoff);
        command.put("addr", currentAddr);
        return command;
    }
}
