package com.oblanix.gateway2.process.model2;

import com.oblanix.gateway2.process.json.JsonObject2;

/**
 * Carries a single level value; id, gateway and names are passed on to the parent constructor.
 */
public class LevelAction extends DeviceAction {


    private static final long serialVersionUID = -8424819117652766887L;
    int level;


    public LevelAction(int id, int gatewayId, String name, String address, String serial, String gatewayName, int level, int type, String typeName) {

        super(id, gatewayId, name, address, serial, gatewayName);
        this.level = level;
        this.type=type;
        this.typeName=typeName;
        // gatewayName is assigned again after the parent constructor received it.
        this.gatewayName=gatewayName;

    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    @Override
    public JsonObject2 toSubmitJson() {
        return null;
    }


    @Override
    public JsonObject2 toCommand() {
        JsonObject2 command = new JsonObject2();
        command.put("level", this.level);
        return command;

    }

}
