/*
 * Adds a level value on top of the on/off base. The constructor passes onoff 0 up, keeps the given
 * level, and builds commands from the level alone.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * Base of the devices driven by "level"; they can also be switched by "onoff".
 */
public abstract class AbstractLevelDevice extends AbstractOnOffDevice {

    protected int level;

    public AbstractLevelDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int level, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, 0, type, typeName);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Replaces the on/off command: level 128 gives {"level":128}, with no onoff key.
     */
    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("level", level);
        return command;
    }
}
