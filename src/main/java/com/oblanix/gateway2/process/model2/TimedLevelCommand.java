/*
 * Device command with on/off, level and time fields. All three of its JSON methods build their
 * output from the level. toCommand returns {"level":n}, and both submit methods put that same
 * object inside the device envelope with id and gateway.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

public class TimedLevelCommand extends DeviceAction {
    private static final long serialVersionUID = -1254565375002404192L;


    private int onoff;

    private int level;

    public int getLevel() {
        return level;
    }


    public void setLevel(int level) {
        this.level = level;
    }


    /**
     * Starts at 0 and is read back through getTime.
     */
    private int time = 0;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }


    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }


    /**
     * Takes onoff but no level, so level stays 0 until setLevel is called, and an object used
     * straight after construction sends {"level":0}.
     */
    public TimedLevelCommand(int id, int gatewayId, String name, String address,
                             String serial, String gatewayName, int onoff, int type, String typeName

    ) {
        super(id, gatewayId, name, address, serial, gatewayName);

        this.type = type;

        this.onoff = onoff;

        this.typeName = typeName;
    }


    /**
     * Produces the same object as toSubmitJson. For id 9 and level 50 both return a device object
     * with id 9, gateway set to gatewayId and command {"level":50}.
     */
    public JSONObject tolevelSubmitJson() {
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


    @Override
    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("level", this.level);
        return command;
    }

    /**
     * Builds the level command inline rather than calling toCommand, so overriding toCommand does
     * not change this output.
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

}
