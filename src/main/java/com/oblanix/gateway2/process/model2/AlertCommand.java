/*
 * Device command holding an on/off flag and an alert flag, with two JSON forms. toCommand returns
 * only the alert value. toSubmitJson wraps the on/off value in the device envelope with id and
 * gateway.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

public class AlertCommand extends AbstractDeviceCommand {
    private static final long serialVersionUID = -698467051692383593L;


    private int onoff;

    public AlertCommand(int id, int gatewayId, String name, String address,
                        String serial, String gatewayName, int onoff, int type, String typeName

    ) {
        // Type and typeName are inherited fields, assigned after the superclass constructor has
        // run.
        super(id, gatewayId, name, address, serial, gatewayName);

        this.type = type;

        this.onoff = onoff;

        this.typeName = typeName;
    }

    /**
     * Defaults to 1, so toCommand yields {"alert":1} unless setAlert changes it.
     */
    private int alert = 1;

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public JSONObject toCommand() {
        JSONObject command = new JSONObject();
        command.put("alert", this.alert);
        return command;
    }


    /**
     * For id 5 and onoff 1 the result is a device object with id 5, gateway set to gatewayId and
     * command {"onoff":1}; the alert field is not included.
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


    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }


}
