/*
 * A level light that also stores a white value, which the constructor leaves at 0. Its inherited
 * toCommand sends only level, so white does not go out from this class.
 */
package com.oblanix.gateway2.process.model2;

/**
 * A dimmable light with colour temperature (in cluster 768).
 */
public class LevelLightDevice extends AbstractLevelDevice {

    private int white;

    public LevelLightDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int level, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, level, type, typeName);
    }

    public int getWhite() {
        return white;
    }

    public void setWhite(int white) {
        this.white = white;
    }
}
