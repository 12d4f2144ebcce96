/*
 * Adds nothing to AbstractOnOffDevice; its constructor hands every argument, on/off value
 * included, unchanged to the superclass.
 */
package com.oblanix.gateway2.process.model2;

/**
 * An on/off output (Output).
 */
public class OnOffDevice extends AbstractOnOffDevice {

    public OnOffDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, onoff, type, typeName);
    }
}
