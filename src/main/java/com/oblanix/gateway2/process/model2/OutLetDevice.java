/*
 * Has the same shape as OnOffDevice: no fields of its own, and the constructor passes each
 * argument unchanged to AbstractOnOffDevice.
 */
package com.oblanix.gateway2.process.model2;

/**
 * A plain outlet, without metering.
 */
public class OutLetDevice extends AbstractOnOffDevice {

    public OutLetDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, onoff, type, typeName);
    }
}
