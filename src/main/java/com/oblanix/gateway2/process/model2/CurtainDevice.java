/*
 * Adds nothing to BinarySwitch. The constructor forwards every argument, so it keeps the switch's
 * onoff command and its separate level field.
 */
package com.oblanix.gateway2.process.model2;

/**
 * A curtain or window covering.
 */
public class CurtainDevice extends BinarySwitch {

    public CurtainDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, onoff, type, typeName);
    }
}
