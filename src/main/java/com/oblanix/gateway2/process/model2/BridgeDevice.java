package com.oblanix.gateway2.process.model2;

/**
 * A sound and light alarm; its screen casts to AlertCommand.
 */
public class BridgeDevice extends AlertCommand {

    /**
     * Passes every argument to AlertCommand unchanged.
     */
    public BridgeDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, onoff, type, typeName);
    }
}
