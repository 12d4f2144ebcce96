package com.oblanix.gateway2.process.model2;

import com.oblanix.gateway2.process.json.JsonObject2;

/**
 * Both payloads use the same onoff value; the no-argument constructor leaves it at 0.
 */
public class OnOffCommand extends DeviceAction {
    private static final long serialVersionUID = 3407100621502038076L;


    public OnOffCommand() {

    }

    /**
     * Produces {"onoff": n}, for example {"onoff": 1}.
     */
    public JsonObject2 toCommand() {
        JsonObject2 command = new JsonObject2();
        command.put("onoff", this.onoff);
        return command;
    }

    @Override
    /**
     * 构造外部发送json
     */
    public JsonObject2 toSubmitJson() {
        //构造命令
        JsonObject2 command = new JsonObject2();
        command.put("onoff", this.onoff);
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

    private int onoff;


    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }


    /**
     * type and typeName are set after the parent constructor, so they override anything it may
     * assign.
     */
    public OnOffCommand(int id, int gatewayId, String name, String address,
                        String serial, String gatewayName, int onoff, int type, String typeName) {


        super(id, gatewayId, name, address, serial, gatewayName);

        this.type = type;

        this.onoff = onoff;

        this.typeName = typeName;
    }
}
