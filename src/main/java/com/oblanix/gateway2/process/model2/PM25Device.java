/*
 * Keeps a PM2.5 reading together with a threshold but sends only the threshold: toCommand puts it
 * under "pm25max", and the reading held in value is not part of the command.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * A PM2.5 sensor; value holds the reading.
 */
public class PM25Device extends DeviceAction {

    /**
     * Starts at 0, so a command built before setThreshold carries a maximum of 0.
     */
    private int threshold;

    public PM25Device(int offline, int id, String name, String mac, String gatewayId, String gatewayName, String value, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName);
        // The superclass constructor takes only the six common fields, so the reading, type and
        // type name are assigned to its fields here.
        this.value = value;
        this.type = type;
        this.typeName = typeName;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("pm25max", threshold);
        return command;
    }
}
