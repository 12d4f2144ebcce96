/*
 * Device action carrying one integer level. toCommand renders it as {"level":n}, so level 60 gives
 * {"level":60}.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

public class LevelAction extends DeviceAction {


    private static final long serialVersionUID = -8424819117652766887L;
    int level;


    public LevelAction(int id, int gatewayId, String name, String address, String serial, String gatewayName, int level, int type, String typeName) {

        // The type, typeName and gatewayName fields are assigned only after the superclass
        // constructor returns.
        super(id, gatewayId, name, address, serial, gatewayName);
        this.level = level;
        this.type=type;
        this.typeName=typeName;
        this.gatewayName=gatewayName;

    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    @Override
    public JSONObject toSubmitJson() {
        return null;
    }


    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("level", this.level);
        return command;

    }

}
