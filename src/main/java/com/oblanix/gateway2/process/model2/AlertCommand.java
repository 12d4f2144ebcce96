package com.oblanix.gateway2.process.model2;

import com.oblanix.gateway2.process.json.JsonObject2;

/**
 * The submit payload and the command payload carry different keys: onoff versus alert.
 */
public class AlertCommand extends AbstractDeviceCommand {
    private static final long serialVersionUID = -698467051692383593L;


    private int onoff;

    public AlertCommand(int id, int gatewayId, String name, String address,
                        String serial, String gatewayName, int onoff, int type, String typeName

    ) {
        super(id, gatewayId, name, address, serial, gatewayName);

        this.type = type;

        this.onoff = onoff;

        this.typeName = typeName;
    }

    /**
     * Defaults to 1; the constructor does not set it, so only setAlert changes it.
     */
    private int alert = 1;

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    /**
     * Produces {"alert": n}, independent of onoff.
     */
    public JsonObject2 toCommand() {
        JsonObject2 command = new JsonObject2();
        command.put("alert", this.alert);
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


    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }


}
