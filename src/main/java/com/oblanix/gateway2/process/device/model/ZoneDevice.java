/*
 * Models a zone device on top of DeviceAction. It keeps type, subtype, on/off, group, status and
 * optional account credentials alongside the base identity. The three constructors fill different
 * subsets: the (uniqueId, type, subType) one leaves id, gateway and group at defaults, and the
 * longest one also stores account and passwd. toSubmitJson sends only on/off and subtype as the
 * command, with id and gateway around it; the remaining fields are not part of that payload.
 */
package com.oblanix.gateway2.process.device.model;

import com.oblanix.gateway2.process.model2.DeviceAction;
import com.alibaba.fastjson.JSONObject;

public class ZoneDevice extends DeviceAction {

	private static final long serialVersionUID = 1479160350655538501L;
	/**
	 * No constructor sets this, so it is false until setOnline is called.
	 */
	private boolean isOnline;
	private int subType;
	private String record;
	private int status;
	private int onOff;
	private String subTypeName;
	private int gid;
	private String gname;
	private String account;
	private String passwd;
	/**
	 * Set only through setSid, so it stays 0 after construction.
	 */
	private int sid;

	/**
	 * Kept apart from the uniqueId passed to the superclass; every constructor assigns it here as
	 * well, so getUniqueId returns the id that was passed.
	 */
	private String uniqueId;

	/**
	 * Passes nothing to the superclass, so only this class's uniqueId field receives the id.
	 */
	public ZoneDevice(String uniqueId, int type, int subType) {
		super();
		this.uniqueId = uniqueId;
		this.type = type;
		this.subType = subType;
	}

	public ZoneDevice(int id, int gatewayId, String name, String uniqueId,
			String alias, String description, int type, int subType,
			String typeName, int onOff, int gid, String gname) {
		super(id, gatewayId, name, uniqueId, alias, description);
		// Stores the id in this class's field too, so getUniqueId returns it even though the
		// superclass also received it.
		this.uniqueId = uniqueId;
		this.type = type;
		this.subType = subType;
		this.typeName = typeName;
		this.onOff = onOff;
		this.gid = gid;
		this.gname = gname;
	}

	public ZoneDevice(int id, int gatewayId, String name, String uniqueId,
			String alias, String description, int type, int subType,
			String typeName, int onOff, int gid, String gname, String account,
			String passwd) {
		super(id, gatewayId, name, uniqueId, alias, description);
		this.uniqueId = uniqueId;
		this.type = type;
		this.subType = subType;
		this.typeName = typeName;
		this.onOff = onOff;
		this.gid = gid;
		this.gname = gname;
		this.account = account;
		this.passwd = passwd;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	@Override
	public JSONObject toSubmitJson() {
		// The subtype is sent under the key "zonetype". For example, onOff 1, subType 3, id 12 and
		// gateway 5 give {"device":{"id":12,"gateway":5,"command":{"onoff":1,"zonetype":3}}}.
		JSONObject commandJson = new JSONObject();
		commandJson.put("onoff", onOff);
		commandJson.put("zonetype", subType);

		JSONObject deviceJson = new JSONObject();
		deviceJson.put("id", id);
		deviceJson.put("gateway", gatewayId);
		deviceJson.put("command", commandJson);

		JSONObject resultJson = new JSONObject();
		resultJson.put("device", deviceJson);

		return resultJson;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOnOff() {
		return onOff;
	}

	public void setOnOff(int onOff) {
		this.onOff = onOff;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * Changes only this class's field, not the value given to the superclass constructor.
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
