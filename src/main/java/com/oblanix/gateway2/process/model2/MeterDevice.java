package com.oblanix.gateway2.process.model2;

/**
 * An outlet that also measures power (in cluster 2820).
 */
public class MeterDevice extends AbstractOnOffDevice {

    /**
     * Passes everything to AbstractOnOffDevice; only the class itself marks a metering outlet.
     */
    public MeterDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, onoff, type, typeName);
    }
}
