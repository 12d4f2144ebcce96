package com.oblanix.gateway2.process.model2;

/**
 * An IR remote learned through the gateway; as a Zone device it is also an AlertZone.
 */
public class RemoteDevice extends AlertZone {

    /**
     * No state of its own; everything is passed up to AlertZone unchanged.
     */
    public RemoteDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, type, typeName);
    }
}
