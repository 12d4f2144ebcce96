package com.oblanix.gateway2.process.model2;

import com.oblanix.gateway2.process.json.JsonObject2;

/**
 * Command and submit payloads both carry only the level value.
 */
public class LevelCommand extends DeviceAction {
    private static final long serialVersionUID = 2595814950374878508L;

    private int level;

    @Override
    public JsonObject2 toCommand() {
        JsonObject2 command = new JsonObject2();
        command.put("level", this.level);
        return command;
    }

    @Override
    public JsonObject2 toSubmitJson() {
        //构造命令
        JsonObject2 command = new JsonObject2();
        command.put("level", this.level);

        //构造value
        JsonObject2 device = new JsonObject2();
        device.put("id", id);
        device.put("gateway", gatewayId);
        device.put("command", command);
        //json封装
        JsonObject2 object = new JsonObject2();
        object.put("device", device);
        return object;
    }

    /**
     * Takes level where the on/off commands take onoff; the argument order is otherwise the same.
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
