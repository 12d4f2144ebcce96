/*
 * Models a DeviceAction whose state is one integer level. toCommand returns just the level object,
 * and toSubmitJson wraps that same object with the device id and gateway id for submission.
 */
package com.oblanix.gateway2.process.device.model;

import com.oblanix.gateway2.process.model2.DeviceAction;
import com.alibaba.fastjson.JSONObject;

public class LevelDevice extends DeviceAction {

	private static final long serialVersionUID = 3872976054330980112L;
	private int level;

	public LevelDevice(int id, int gatewayId, String name, String uniqueId,
			String alias, String description, int level,int type,String typeName) {
		super(id, gatewayId, name, uniqueId, alias, description);
		this.level = level;
		this.type = type;
		this.typeName = typeName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public JSONObject toCommand() {
		JSONObject commandJson = new JSONObject();
		commandJson.put("level", level);
		return commandJson;
	}

	@Override
	public JSONObject toSubmitJson() {

		// The command is built afresh here rather than taken from toCommand, so an override of
		// toCommand does not change the submit body. For example, level 40, id 7 and gateway 2
		// give {"device":{"id":7,"gateway":2,"command":{"level":40}}}.
		JSONObject commandJson = new JSONObject();
		commandJson.put("level", level);

		JSONObject deviceJson = new JSONObject();
		deviceJson.put("id", id);
		deviceJson.put("gateway", gatewayId);
		deviceJson.put("command", commandJson);

		JSONObject resultJson = new JSONObject();
		resultJson.put("device", deviceJson);

		return resultJson;
	}

}
