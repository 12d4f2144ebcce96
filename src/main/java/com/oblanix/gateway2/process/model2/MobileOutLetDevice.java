package com.oblanix.gateway2.process.model2;

/**
 * A mobile outlet; it opens the metering screen, so it is a MeterDevice.
 */
public class MobileOutLetDevice extends MeterDevice {

    /**
     * Same arguments as MeterDevice, passed straight through; it keeps no state of its own.
     */
    public MobileOutLetDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, onoff, type, typeName);
    }
}
