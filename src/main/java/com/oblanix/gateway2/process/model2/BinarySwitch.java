/*
 * An on/off device that also keeps its own level field, separate from the one in
 * AbstractLevelDevice. The short constructor starts it with onoff 0.
 */
package com.oblanix.gateway2.process.model2;

/**
 * An on/off switch; curtains are switches too (CurtainActivity casts to this class).
 */
public class BinarySwitch extends AbstractOnOffDevice {

    /**
     * Not part of toCommand, which stays the inherited {"onoff": n}.
     */
    private int level;

    public BinarySwitch(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, String typeName) {
        this(offline, id, name, mac, gatewayId, gatewayName, 0, type, typeName);
    }

    public BinarySwitch(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int onoff, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, onoff, type, typeName);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
