/*
 * Adds nothing to AbstractLevelDevice; the constructor forwards every argument, the level
 * included, unchanged to the superclass.
 */
package com.oblanix.gateway2.process.model2;

/**
 * A dimmable light (ProgressLight, 0x0101).
 */
public class ProgressLight extends AbstractLevelDevice {

    public ProgressLight(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int level, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, level, type, typeName);
    }
}
