/*
 * Holds one member entry on top of DeviceAction. An entry is either a device with type, subtype,
 * group and on/off state, or a person with name, nick, role and optional call info. Each
 * constructor fills only its own subset of fields and leaves the rest at Java defaults, so code
 * that reads an instance must not expect every field to be set. toSubmitJson returns null, so this
 * type produces no submit payload.
 */
package com.oblanix.gateway2.process.device.model;

import com.oblanix.gateway2.process.model2.DeviceAction;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.ui.device.other.dingdong.CallInfo;

public class DeviceMember extends DeviceAction {

	private static final long serialVersionUID = 7723274981516779210L;

	private int subType;
	private String record;
	/**
	 * Starts at 0 explicitly. Only the (id, type, subType, status) constructor and setStatus
	 * change it.
	 */
	private int status = 0;
	private int onOff;
	private String subTypeName;
	private int gid;
	private String gname;
	/**
	 * Filled from the userType argument by the name-based constructors; no getter or setter
	 * exposes it here.
	 */
	private int role;
	/**
	 * Shadows the superclass name; getName and setName are overridden to use this field, which
	 * every constructor that takes a name fills.
	 */
	private String name;
	private String nick;
	private String uniqueId;
	private String bid;
	private String uid;
	private CallInfo dev;
	
	public DeviceMember() {
		super();
	}

	/**
	 * Writes the inherited id and type fields directly, after the no-argument superclass
	 * constructor has run.
	 */
	public DeviceMember(int id, int type, int subType, int status) {
		super();
		this.id = id;
		this.type = type;
		this.subType = subType;
		this.status = status;
	}

	public DeviceMember(int id, int gatewayId, String name, String uniqueId,
			String alias, String description, int type, int subType,
			String typeName, int onOff, int gid, String gname) {
		// The name passed here goes to the superclass and is also kept in this class's field,
		// which getName reads.
		super(id, gatewayId, name, uniqueId, alias, description);
		this.name = name;
		this.type = type;
		this.uniqueId = uniqueId;
		this.subType = subType;
		this.typeName = typeName;
		this.onOff = onOff;
		this.gid = gid;
		this.gname = gname;
	}

	public DeviceMember(String uniqueId) {
		super();
		this.uniqueId = uniqueId;
	}

	/**
	 * Passes nothing to the superclass, so the name lands only in this class's field, which
	 * getName reads.
	 */
	public DeviceMember(String name,int userType,String uniqueId,CallInfo dev) {
		this.name = name;
		this.role = userType;
		this.uniqueId = uniqueId;
		this.dev = dev;
	}
	
	public DeviceMember(String nick, String name,int userType,String uniqueId,CallInfo dev) {
		this.nick = nick;
		this.name = name;
		this.role = userType;
		this.uniqueId = uniqueId;
		this.dev = dev;
	}

	/**
	 * Nick is the last argument here but the first in the next overload. All four of these
	 * arguments are Strings apart from userType, so swapped values still compile and end up in the
	 * wrong fields.
	 */
	public DeviceMember(String name,int userType,String uniqueId,String nick) {
		this.name = name;
		this.role = userType;
		this.uniqueId = uniqueId;
		this.nick = nick;
	}
	
	public DeviceMember(String nick, String name,int userType,String uniqueId) {
		this.nick = nick;
		this.name = name;
		this.role = userType;
		this.uniqueId = uniqueId;
	}
	
	/**
	 * Fills only uniqueId and uid; type, subType and the rest stay 0 or null, and status stays 0.
	 */
	public DeviceMember(String uniqueId, String uid) {
		this.uniqueId = uniqueId;
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Uses the same argument order as ZoneDevice's short constructor: uniqueId, type, subType.
	 */
	public DeviceMember(String uniqueId, int type, int subType) {
		super();
		this.type = type;
		this.uniqueId = uniqueId;
		this.subType = subType;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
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

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns null instead of a JSON body, so any caller that serialises this result for members
	 * receives null.
	 */
	@Override
	public JSONObject toSubmitJson() {
		return null;
	}

	public CallInfo getDev() {
		return dev;
	}

	public void setDev(CallInfo dev) {
		this.dev = dev;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

}
