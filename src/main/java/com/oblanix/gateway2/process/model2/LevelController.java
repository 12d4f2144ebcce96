/*
 * Adds nothing to the level base. The constructor forwards every argument, so it sends {"level":
 * n} and starts with onoff 0.
 */
package com.oblanix.gateway2.process.model2;

/**
 * A relay driven by level.
 */
public class LevelController extends AbstractLevelDevice {

    public LevelController(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int level, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, level, type, typeName);
    }
}
