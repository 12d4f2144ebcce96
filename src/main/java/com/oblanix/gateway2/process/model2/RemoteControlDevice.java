package com.oblanix.gateway2.process.model2;

/**
 * A remote control (type 0x0B); it has no screen of its own.
 */
public class RemoteControlDevice extends AbstractLevelDevice {

    /**
     * Takes a level like the lights, all handled by AbstractLevelDevice; nothing is added here.
     */
    public RemoteControlDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int level, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, level, type, typeName);
    }
}
