/*
 * Holds the onoff state on top of DeviceAction and fills the inherited type and typeName fields.
 * toCommand turns that state into a one-key JSON object.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * Base of the devices switched by "onoff".
 */
public abstract class AbstractOnOffDevice extends DeviceAction {

    protected int onoff;

    public AbstractOnOffDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName);
        this.onoff = onoff;
        this.type = type;
        this.typeName = typeName;
    }

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }

    /**
     * For example, onoff 1 gives {"onoff":1}. The level, zone and alert subclasses override this
     * to send other keys instead.
     */
    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("onoff", onoff);
        return command;
    }
}
