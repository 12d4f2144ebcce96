/*
 * Device command that switches a device on or off from one integer flag. toCommand renders the
 * flag as {"onoff":n}, and toSubmitJson puts the same command inside the device envelope with id
 * and gateway.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

public class OnOffCommand extends DeviceAction {
    private static final long serialVersionUID = 3407100621502038076L;


    /**
     * Leaves onoff at 0 and every device field at its default until setters assign them.
     */
    public OnOffCommand() {

    }

    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("onoff", this.onoff);
        return command;
    }

    /**
     * Builds the command inline rather than through toCommand. For id 3 and onoff 1 it returns a
     * device object with id 3, gateway set to gatewayId and command {"onoff":1}.
     */
    @Override
    /**
     * 构造外部发送json
     */
    public JSONObject toSubmitJson() {
        //构造命令
        JSONObject command = new JSONObject();
        command.put("onoff", this.onoff);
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
     * Both JSON methods read this field at call time, so calling setOnoff between calls changes
     * the next payload.
     */
    private int onoff;


    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }


    public OnOffCommand(int id, int gatewayId, String name, String address,
                        String serial, String gatewayName, int onoff, int type, String typeName) {


        super(id, gatewayId, name, address, serial, gatewayName);

        this.type = type;

        this.onoff = onoff;

        this.typeName = typeName;
    }
}
