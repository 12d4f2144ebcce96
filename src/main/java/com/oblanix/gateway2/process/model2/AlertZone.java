/*
 * Adds an alert value to the zone base. The short constructor leaves alert, zone type and zone
 * status at 0, while the long one sets all three.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * An alarm zone (Zone, 0x0402).
 */
public class AlertZone extends AbstractZoneDevice {

    private int alert;

    public AlertZone(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, type, typeName);
    }

    public AlertZone(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int alert, int type, int zonetype, int zonestatus, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, type, zonetype, zonestatus, typeName);
        this.alert = alert;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    /**
     * {"alert": n}, the state a scene condition on this zone takes.
     */
    @Override
    public JSONObject toCommand() {
        // Only alert goes into the object, and zone type and status stay out. For example, alert 1
        // gives {"alert":1}.
        JSONObject command = new JSONObject();
        command.put("alert", alert);
        return command;
    }
}
