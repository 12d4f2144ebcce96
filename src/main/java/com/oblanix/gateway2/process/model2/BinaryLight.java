/*
 * Adds nothing to the on/off base. The constructor forwards every argument, so its command is the
 * inherited onoff object.
 */
package com.oblanix.gateway2.process.model2;

/**
 * An on/off light (Light, 0x0100).
 */
public class BinaryLight extends AbstractOnOffDevice {

    public BinaryLight(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, onoff, type, typeName);
    }
}
