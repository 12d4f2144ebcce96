package com.oblanix.gateway2.process.model2;

/**
 * Base of the device classes that can be driven or read.
 */
public class DeviceAction extends Device {
    private static final long serialVersionUID = 5647382910192837465L;

    /**
     * Leaves every Device field at its default.
     */
    public DeviceAction() {
    }

    public DeviceAction(int offline, int id, String name, String mac, String gatewayId, String gatewayName) {
        super(offline, id, name, mac, gatewayId, gatewayName);
    }
}
