/*
 * Carries the key for a lock zone and builds the command from it alone: toCommand puts the key
 * under "key", while the zone fields go only to the superclass.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * A door lock zone opened with a key.
 */
public class WLDoorLockZone extends AbstractZoneDevice {

    private String key;

    public WLDoorLockZone(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, int zonetype, int zonestatus, String typeName, String key) {
        super(offline, id, name, mac, gatewayId, gatewayName, type, zonetype, zonestatus, typeName);
        this.key = key;
    }

    /**
     * Replaces the key that the next toCommand call sends; no getter reads it back.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("key", key);
        return command;
    }
}
