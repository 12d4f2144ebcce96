/*
 * Device command that sets one integer level. toCommand gives the bare {"level":n} object, and
 * toSubmitJson places the same object inside the device envelope with id and gateway.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

public class LevelCommand extends DeviceAction {
    private static final long serialVersionUID = 2595814950374878508L;

    private int level;

    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("level", this.level);
        return command;
    }

    /**
     * Builds the level command inline instead of calling toCommand, so a change to one method must
     * be copied to the other. For id 4 and level 80 it returns a device object with id 4, gateway
     * set to gatewayId and command {"level":80}.
     */
    @Override
    public JSONObject toSubmitJson() {
        //构造命令
        JSONObject command = new JSONObject();
        command.put("level", this.level);

        //构造value
        JSONObject device = new JSONObject();
        device.put("id", id);
        device.put("gateway", gatewayId);
        device.put("command", command);
        //json封装
        JSONObject object = new JSONObject();
        object.put("device", device);
        return object;
    }

    /**
     * Device fields come first, followed by level, type and typeName.
     */
    public LevelCommand(int id, int gatewayId, String name, String address, String serial,
                        String gatewayName, int level, int type, String typeName) {
        super(id, gatewayId, name, address, serial, gatewayName);
        this.level = level;

        this.type = type;

        this.typeName = typeName;

    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
