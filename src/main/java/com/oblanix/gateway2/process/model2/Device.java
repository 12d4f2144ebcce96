/*
 * Describes one device on a gateway and turns its stored value into JSON for sending. toCommand
 * parses the value text into an object, and toSubmitJson passes that object to wrap, which adds
 * the id and gateway envelope. Subclasses replace toCommand or toSubmitJson to build the command
 * from their own fields instead. The id and gatewayId fields are inherited rather than declared
 * here.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model.Action;

/**
 * A device on a gateway. In a scene, value holds the command as JSON text.
 */
public class Device extends Action {
    private static final long serialVersionUID = -2837465019283746501L;
    protected int type;
    protected int offline;
    protected String name;
    protected String mac;
    protected String gatewayName;
    protected String typeName;
    protected String value;
    /**
     * No constructor sets this field; it stays 0 until setSuspensionType is called.
     */
    private int suspensionType;

    public Device() {
    }

    /**
     * Takes offline first and id second, so the two leading int arguments are easy to swap.
     */
    public Device(int offline, int id, String name, String mac, String gatewayId, String gatewayName) {
        this.offline = offline;
        this.id = id;
        this.name = name;
        this.mac = mac;
        this.gatewayId = gatewayId;
        this.gatewayName = gatewayName;
    }

    /**
     * Sets only id, gateway and value; name, mac and the other descriptive fields stay null.
     */
    public Device(int id, String gatewayId, String value) {
        this.id = id;
        this.gatewayId = gatewayId;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * 1 = offline.
     */
    public int getOffline() {
        return offline;
    }

    public String getMac() {
        return mac;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 0 under a group header, 1 under a gateway header.
     */
    public int getSuspensionType() {
        return suspensionType;
    }

    public void setSuspensionType(int suspensionType) {
        this.suspensionType = suspensionType;
    }

    /**
     * Parses value with fastjson on every call, so each call returns a new object, and malformed
     * text makes the parse throw.
     */
    public JSONObject toCommand() {
        return JSON.parseObject(value);
    }

    /**
     * For example, value {"onoff":1} with id 3 and gatewayId "1" becomes
     * {"device":{"id":3,"gateway":"1","command":{"onoff":1}}}.
     */
    public JSONObject toSubmitJson() {
        return wrap(toCommand());
    }

    /**
     * {"device":{"id","gateway","command"}}, the form a 3003 control message carries.
     */
    protected JSONObject wrap(JSONObject command) {
        // Every envelope key is written even when its value is null.
        JSONObject device = new JSONObject();
        device.put("id", id);
        device.put("gateway", gatewayId);
        device.put("command", command);
        JSONObject object = new JSONObject();
        object.put("device", device);
        return object;
    }
}
