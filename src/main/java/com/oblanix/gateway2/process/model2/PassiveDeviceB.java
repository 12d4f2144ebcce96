package com.oblanix.gateway2.process.model2;

/**
 * The IR remote type (0x0070); it opens the remote screen.
 */
public class PassiveDeviceB extends RemoteDevice {

    /**
     * Passes straight to RemoteDevice; it adds no state, only its own class.
     */
    public PassiveDeviceB(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, type, typeName);
    }
}
