/*
 * Turns the gateway's JSON messages into model objects. parseGateway splits a message into its
 * head and the device_group, devices and scenes arrays of its body, and hands each array entry,
 * re-serialized as JSON text, to parseDeviceGroup, parseDevice or parseScene. parseDevice picks a
 * concrete Device subclass from the numeric type, and for some types also from the in_clusterid
 * list or the zonetype, reading state from the nested status object. Groups reuse parseDevices,
 * and scenes reuse parseConditions and parseActions for their sections. Every method is static and
 * keeps no state between calls.
 */
package com.oblanix.gateway2.process.deserializer;

import com.oblanix.gateway2.process.model.Action;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.MessageHead;
import com.oblanix.gateway2.process.model2.AlarmAction;
import com.oblanix.gateway2.process.model2.AlertZone;
import com.oblanix.gateway2.process.model2.BinaryLight;
import com.oblanix.gateway2.process.model2.BinarySwitch;
import com.oblanix.gateway2.process.model2.BridgeDevice;
import com.oblanix.gateway2.process.model2.ColorLightDevice;
import com.oblanix.gateway2.process.model2.Condition;
import com.oblanix.gateway2.process.model2.CurtainDevice;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.DeviceInfo;
import com.oblanix.gateway2.process.model2.DoorLockDevice;
import com.oblanix.gateway2.process.model2.HumitureDevice;
import com.oblanix.gateway2.process.model2.LevelCommand;
import com.oblanix.gateway2.process.model2.LevelController;
import com.oblanix.gateway2.process.model2.LevelLightDevice;
import com.oblanix.gateway2.process.model2.LockDevice;
import com.oblanix.gateway2.process.model2.MeterDevice;
import com.oblanix.gateway2.process.model2.MobileOutLetDevice;
import com.oblanix.gateway2.process.model2.OnOffCommand;
import com.oblanix.gateway2.process.model2.OnOffDevice;
import com.oblanix.gateway2.process.model2.OutLetDevice;
import com.oblanix.gateway2.process.model2.PM25Device;
import com.oblanix.gateway2.process.model2.PassiveDeviceB;
import com.oblanix.gateway2.process.model2.ProgressLight;
import com.oblanix.gateway2.process.model2.RemoteControlDevice;
import com.oblanix.gateway2.process.model2.RemoteDevice;
import com.oblanix.gateway2.process.model2.Scene;
import com.oblanix.gateway2.process.model2.TimeCondition;
import com.oblanix.gateway2.process.model2.TimedLevelCommand;
import com.oblanix.gateway2.process.model2.WLDoorLockZone;
import com.oblanix.gateway2.process.device.model.DeviceMember;
import com.oblanix.gateway2.process.device.model.LevelDevice;
import com.oblanix.gateway2.process.device.model.ZoneDevice;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.device.ClusterType;
import com.oblanix.gateway2.process.device.DeviceType;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class GatewayParser {

	/***
	 * 解析网关返回的数据.
	 */
	public static EntityContainer parseGateway(String jsonStr) {
		// Each section is kept as raw JSON text and parsed again further down, rather than read
		// from one shared tree.
		String head;
		String Strdevice_group;
		String Strdevices;
		String Strscenes;
		EntityContainer gr = new EntityContainer();
		// A null or empty message returns null rather than an empty container; any other input
		// returns the container, even when parsing fails partway.
		if (jsonStr != null && !jsonStr.equals("")) {
			try {
				// The whole message is parsed again for each section it reads. The head is taken
				// as text and then bound to MessageHead.
				head = JSON.parseObject(jsonStr).getString("head");
				MessageHead msg = JSON.parseObject(head, MessageHead.class);
				gr.setHead(msg);
				// With no body object, the container keeps only the head.
				if (JSON.parseObject(jsonStr).getJSONObject("body") != null) {
					Strdevice_group = JSON.parseObject(jsonStr).getJSONObject("body").getString("device_group");
					Strdevices = JSON.parseObject(jsonStr).getJSONObject("body").getString("devices");
					Strscenes = JSON.parseObject(jsonStr).getJSONObject("body").getString("scenes");

					// device_group is parsed as an array without first checking its leading
					// character, unlike devices and scenes below.
					if (Strdevice_group != null) {
						JSONArray devicegjsonarray = JSONArray.parseArray(Strdevice_group);
						for (int i = 0; i < devicegjsonarray.size(); i++) {
							DeviceGroup devg = parseDeviceGroup(devicegjsonarray.getJSONObject(i).toJSONString());
							if (devg != null) {
								gr.addItem(devg);
							}
						}
					}

					if (Strdevices != null) {
						// devices and scenes are read only when their text starts with '[', so an
						// object or scalar there is skipped silently. An empty string would make
						// substring throw, and the catch below would handle it.
						if(Strdevices.substring(0, 1).toCharArray()[0] == '['){
							JSONArray deviceg_jsonarray = JSONArray.parseArray(Strdevices);
							for (int k = 0; k < deviceg_jsonarray.size(); k++) {
								// Entries that parseDevice maps to null are left out of the
								// container.
								if (parseDevice(deviceg_jsonarray.getJSONObject(k).toJSONString()) != null) {
									gr.addItem(parseDevice(deviceg_jsonarray.getJSONObject(k).toJSONString()));
								}
							}
						}
					}
					if (Strscenes != null) {
						if(Strscenes.substring(0, 1).toCharArray()[0] == '['){
							JSONArray deviceg_jsonarray = JSONArray.parseArray(Strscenes);
							for (int i = 0; i < deviceg_jsonarray.size(); i++) {
								// Scenes are added without a null check, since parseScene always
								// builds a Scene object.
								gr.addItem(parseScene(deviceg_jsonarray.getJSONObject(i).toJSONString()));
							}
						}
					}
				}
				
			} catch (Exception e) {
				// Any parse or cast failure, such as a body section of the wrong JSON type, ends
				// parsing here. Items added before the failure stay in the returned container.
				e.printStackTrace();
			}
		} else {
			gr = null;
		}
		return gr;

	}

	/*
	 * 解析单个设备.
	 */
	public static Device parseDevice(String jsondevice) {
		// Missing integer fields read as 0 through getIntValue. The method returns null when no
		// branch matches, or when a matched branch builds nothing, and callers drop those entries.
		JSONObject deviceobject = JSONObject.parseObject(jsondevice);
		Device d = null;
		String mac = deviceobject.getString("mac");
		String name = deviceobject.getString("name");
		String gateway = deviceobject.getString("gateway");
		String gatewayname = deviceobject.getString("gatewayname");

		int offline = deviceobject.getIntValue("offline");

		int id = deviceobject.getIntValue("id");
		JSONObject status = deviceobject.getJSONObject("status");

		// devtype is read only by the Private branch, which comes after every other type check. An
		// entry whose type matches an earlier branch is therefore built by that branch, even if
		// its devtype is Private.
		int type = deviceobject.getIntValue("type");
		int devtype = deviceobject.getIntValue("devtype");
		
		// Most branches pass one status value with a fallback. For example, a Light entry with
		// status {"onoff":1} gives a BinaryLight holding 1, and a missing status or key gives 0.
		if (type == DeviceType.Light.getValue()) {
			d = new BinaryLight(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("onoff")) ? status.getIntValue("onoff") : 0, type,
					DeviceType.Light.getName());			
		} else if (type == DeviceType.ProgressLight.getValue()) {

			// Without a clusterid.in_clusterid list, no object is built and null is returned. A
			// list containing the integer 768 gives a LevelLightDevice; any other list gives a
			// ProgressLight. Both take status.level, defaulting to 0.
			if (deviceobject.getJSONObject("clusterid") != null
					&& deviceobject.getJSONObject("clusterid").getJSONArray("in_clusterid") != null) {
				if (deviceobject.getJSONObject("clusterid").getJSONArray("in_clusterid").contains(Integer.valueOf(768))) {

					d = new LevelLightDevice(offline, id, name, mac, gateway, gatewayname, status != null && (status.containsKey("level")) ? status.getIntValue("level") : 0, type,
							DeviceType.ProgressLight.getName());
				} else {

					d = new ProgressLight(offline, id, name, mac, gateway, gatewayname, status != null && (status.containsKey("level")) ? status.getIntValue("level") : 0, type,
							DeviceType.ProgressLight.getName());
				}

			}

		} else if (type == DeviceType.RemoteControl.getValue()) {
			d = new RemoteControlDevice(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("level")) ? status.getIntValue("level") : 0, type,
					DeviceType.RemoteControl.getName());
		} else if (type == DeviceType.DoorLock.getValue()) {
			// Unlike most branches, onoff is read from the device object itself, not from status.
			d = new DoorLockDevice(offline, id, name, mac, gateway, gatewayname, deviceobject.getIntValue("onoff"),
					type, DeviceType.DoorLock.getName());
		} else if (type == DeviceType.Switch.getValue()) {
			// The switch state is taken from status.level, not from status.onoff.
			int onoff = 0;
			if (status != null && status.containsKey("level")) {
				onoff = status.getIntValue("level");
			}
			d = new OnOffCommand(offline, id, name, mac, gateway, gatewayname, onoff, type, DeviceType.Switch.getName());
		} else if (type == DeviceType.OutLet.getValue()) {
			// This follows the same pattern as ProgressLight. A list containing 2820 gives a
			// MeterDevice named as OutLetMeasure while keeping the OutLet type code, and a missing
			// list gives null.
			if (deviceobject.getJSONObject("clusterid") != null
					&& deviceobject.getJSONObject("clusterid").getJSONArray("in_clusterid") != null) {
				if (deviceobject.getJSONObject("clusterid").getJSONArray("in_clusterid").contains(Integer.valueOf(2820))) {

					d = new MeterDevice(offline, id, name, mac, gateway, gatewayname, status != null && (status.containsKey("onoff")) ? status.getIntValue("onoff") : 0, type,
							DeviceType.OutLetMeasure.getName());
				} else {
					d = new OutLetDevice(offline, id, name, mac, gateway, gatewayname, status != null && (status.containsKey("onoff")) ? status.getIntValue("onoff") : 0, type,
							DeviceType.OutLet.getName());
				}
			}
		} else if (type == DeviceType.MobileOutLet.getValue()) {
			d = new MobileOutLetDevice(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("onoff")) ? status.getIntValue("onoff") : 0, type,
					DeviceType.MobileOutLet.getName());
		} else if (type == DeviceType.Output.getValue()) {
			d = new OnOffDevice(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("onoff")) ? status.getIntValue("onoff") : 0, type,
					DeviceType.Output.getName());
		} else if (type == DeviceType.Curtain.getValue()) {
			d = new CurtainDevice(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("onoff")) ? status.getIntValue("onoff") : 0, type,
					DeviceType.Curtain.getName());
		}else if (type == DeviceType.WindowCovering.getValue()) {
			// WindowCovering entries become a CurtainDevice and carry the Curtain name, but keep
			// their own type code.
			d = new CurtainDevice(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("onoff")) ? status.getIntValue("onoff") : 0, type,
					DeviceType.Curtain.getName());
		}else if (type == DeviceType.ColorLight.getValue()) {
			d = new ColorLightDevice(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("level")) ? status.getIntValue("level") : 0, type,
					DeviceType.ColorLight.getName());
		}else if (type == DeviceType.Zone.getValue()) {
			// A zonetype equal to Remote gives a RemoteDevice with no status value. Any other
			// zonetype gives an AlertZone whose alert defaults to 1 rather than 0 and whose name
			// comes from AlarmZoneType.getName.
			if(deviceobject.getIntValue("zonetype") == AlarmZoneType.Remote.getValue()){
				d = new RemoteDevice(offline, id, name, mac, gateway, gatewayname,
						type, AlarmZoneType.Remote.getName());
			}else{
				d = new AlertZone(offline, id, name, mac, gateway, gatewayname,
						status != null && (status.containsKey("alert")) ? status.getIntValue("alert") : 1, type,deviceobject.getIntValue("zonetype"),deviceobject.getIntValue("zonestatus"),
						AlarmZoneType.getName(deviceobject.getIntValue("zonetype")));
			}
		}else if (type == DeviceType.Humiture.getValue()) {
			
			String temperaturevalue = "";
			 String humidityvalue="";
			 if(status!=null){
				 // Readings sit in an array under status.status, each with a clusterid and a
				 // value. A later entry with the same clusterid overwrites an earlier one, and an
				 // absent reading stays an empty string. For example, [{clusterid: Temperature,
				 // value: "23.5"}] gives temperature "23.5" and humidity "".
				 JSONArray statesarray=status.getJSONArray("status");
				 if(statesarray!=null){
					 for(int i=0;i<statesarray.size();i++){
						 JSONObject stateobj=statesarray.getJSONObject(i);
						 if(stateobj.getIntValue("clusterid")==ClusterType.Temperature.getValue()){
							 temperaturevalue=stateobj.getString("value");
						 }else if(stateobj.getIntValue("clusterid")==ClusterType.Humidity.getValue()){
							 humidityvalue=stateobj.getString("value");
						 }
					 }
				 }
			 }
			 d = new HumitureDevice(offline, id, name, mac, gateway, gatewayname,
					 temperaturevalue,humidityvalue, type,
					 DeviceType.Humiture.getName());
		}else if (type == DeviceType.PM25.getValue()) {
			// PM25 keeps its value as text, empty when absent.
			d = new PM25Device(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("value")) ? status.getString("value") : "", type,
					DeviceType.PM25.getName());
			
		}else if (type == DeviceType.Remote.getValue()) {
			d = new PassiveDeviceB(offline, id, name, mac, gateway, gatewayname, type,
					DeviceType.Remote.getName());
		}else if (type == DeviceType.SoundLightAlarm.getValue()) {
			d = new BridgeDevice(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("onoff")) ? status.getIntValue("onoff") : 0, type,
					DeviceType.SoundLightAlarm.getName());
		}
		else if (type == DeviceType.AirconditionalControl.getValue()) {
			// no device model for air conditioner control
		}else if (type == DeviceType.SwitchControl.getValue()) {
				d = new TimedLevelCommand(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("level")) ? status.getIntValue("level") : 0, type,
					DeviceType.SwitchControl.getName());
		}else if (type == DeviceType.InfraredRepeater.getValue()) {
			// InfraredRepeater entries use the short LockDevice constructor, which takes no zone
			// fields or status.
			d = new LockDevice(offline, id, name, mac, gateway, gatewayname, type,
					DeviceType.InfraredRepeater.getName());
		}else if (type == DeviceType.Relay.getValue()) {
			d = new LevelController(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("level")) ? status.getIntValue("level") : 0, type,
					DeviceType.Relay.getName());
		}
		else if (type == DeviceType.Private.getValue() 
				|| devtype==DeviceType.Private.getValue()) {
			// Within Private, the zonetype picks the class. zonetype, zonestatus, onoff, gid and
			// gname are read from the device object, not from status, and any zonetype not listed
			// here leaves d null.
			if(deviceobject.getIntValue("zonetype") == AlarmZoneType.SOBDoorLock.getValue()){
				d = new LockDevice(offline, id, name, mac, gateway, gatewayname,
						type, deviceobject.getIntValue("zonetype"),deviceobject.getIntValue("zonestatus"),
						AlarmZoneType.getName(deviceobject.getIntValue("zonetype")),deviceobject.getIntValue("onoff"));
			}else if (deviceobject.getIntValue("zonetype") == AlarmZoneType.WLDoorLock.getValue()) {
				 d=new WLDoorLockZone(offline,id,name,mac,gateway,gatewayname,type,
				 deviceobject.getIntValue("zonetype"),deviceobject.getIntValue("zonestatus"),
				 AlarmZoneType.getName(deviceobject.getIntValue("zonetype")),"");
			}else if (deviceobject.getIntValue("zonetype") == AlarmZoneType.Camera.getValue()) {
				// Camera and DingDong names join the Zone name and the zone type name with a
				// hyphen. Both also keep the group id and group name.
				d = new ZoneDevice(offline, id, name, mac, gateway, gatewayname,
						type,deviceobject.getIntValue("zonetype"),
						DeviceType.Zone.getName()+"-"+AlarmZoneType.getName(deviceobject.getIntValue("zonetype")),deviceobject.getIntValue("onoff"),deviceobject.getIntValue("gid"),deviceobject.getString("gname"));
			}else if (deviceobject.getIntValue("zonetype") == AlarmZoneType.DingDong.getValue()) {
				d = new DeviceMember(offline, id, name, mac, gateway, gatewayname,
						type,deviceobject.getIntValue("zonetype"),
						DeviceType.Zone.getName()+"-"+AlarmZoneType.getName(deviceobject.getIntValue("zonetype")),deviceobject.getIntValue("onoff"),deviceobject.getIntValue("gid"),deviceobject.getString("gname"));
			}else if (deviceobject.getIntValue("zonetype") == AlarmZoneType.MDAirSwitch.getValue()) {
				d = new DeviceInfo(offline, id, name, mac, gateway, gatewayname,
						type,deviceobject.getIntValue("zonetype"),deviceobject.getIntValue("zonestatus"),
						AlarmZoneType.getName(deviceobject.getIntValue("zonetype")),"");
			}
		}
		//波段开关
		else if (type == DeviceType.SwitchBroad.getValue()) {
			d = new LevelCommand(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("level")) ? status.getIntValue("level") : 0, type,
					DeviceType.SwitchBroad.getName());
		}
		else if (type == DeviceType.MusicPlayer.getValue()) {
			d = new LevelDevice(offline, id, name, mac, gateway, gatewayname,
					status != null && (status.containsKey("level")) ? status.getIntValue("level") : 0, type,
					DeviceType.MusicPlayer.getName());
		}
		else if (type == DeviceType.Repeater.getValue()) {
			// Repeater entries carry no state value.
			d = new BinarySwitch(offline, id, name, mac, gateway, gatewayname,
					type, DeviceType.Repeater.getName());
		}
		
		
		// A null result means the type is unmapped, the Private zonetype is unlisted, or a
		// required cluster list was missing.
		return d;
	}

	/***
	 * 解析多个设备.
	 */
	public static List<Device> parseDevices(String jsondevices) {
		// When parseArray yields no array, the method returns null, not an empty list.
		// parseDeviceGroup passes that null on to DeviceGroup.
		List<Device> devices = new ArrayList<Device>();
		JSONArray deviceg_jsonarray = JSONArray.parseArray(jsondevices);
		if (deviceg_jsonarray == null) {
			devices = null;
		} else {

			for (int k = 0; k < deviceg_jsonarray.size(); k++) {
				// Unmapped entries are skipped, so the list can be shorter than the array.
				if (parseDevice(deviceg_jsonarray.getJSONObject(k).toJSONString()) != null) {
					devices.add(parseDevice(deviceg_jsonarray.getJSONObject(k).toJSONString()));
				}
			}
		}

		return devices;
	}

	/**
	 * 解析设备组
	 */
	public static DeviceGroup parseDeviceGroup(String jsondeviceGroup) {
		// gid defaults to 0 when absent. devices is read as text and handed to parseDevices.
		JSONObject deviceGroup = JSONObject.parseObject(jsondeviceGroup);
		int gid = deviceGroup.getIntValue("gid");
		String gname = deviceGroup.getString("gname");
		List<Device> devices = parseDevices(deviceGroup.getString("devices"));
		return new DeviceGroup(gid, gname, devices);
	}

	/**
	 * Builds a Scene from id, name and onoff, the last passed as its enabled value. It then
	 * attaches conditions via parseConditions and both recovers and results via parseActions. A
	 * missing section gives an empty list, because both helpers return an empty list when the text
	 * parses to no object.
	 */
	public static Scene parseScene(String jsonScene) {
		JSONObject obj = JSONObject.parseObject(jsonScene);
		int id = obj.getIntValue("id");
		String name = obj.getString("name");
		int enabled = obj.getIntValue("onoff");
		Scene s = new Scene(id, name, enabled);
		String conditions = obj.getString("conditions");
		String results = obj.getString("results");
		String recover = obj.getString("recover");
		List<Condition> conds = parseConditions(conditions);
		List<Action> recovers = parseActions(recover);
		List<Action> actions = parseActions(results);
		s.setConditions(conds);
		s.setRecovers(recovers);
		s.setResults(actions);
		return s;
	}

	/**
	 * Flattens a conditions object into one list in a fixed order: device triggers, then mode
	 * references, then at most one time condition, then defense entries. Device and Scene are
	 * reused as condition objects through their short constructors. For example,
	 * {"devices":[{"id":5,"gateway":"g","command":"on"}],"modes":[{"id":2}]} gives
	 * [Device(5,"g","on"), Scene(2)].
	 */
	public static List<Condition> parseConditions(String conditions) {
		List<Condition> conds = new ArrayList<Condition>();
		JSONObject obj = JSONObject.parseObject(conditions);
		if (obj == null) {
			return conds;
		}
		JSONArray devices = obj.getJSONArray("devices");
		JSONArray modes = obj.getJSONArray("modes");
		JSONObject times = obj.getJSONObject("time");
		JSONArray defense = obj.getJSONArray("defense");
		if (devices != null) {
			for (int i = 0; i < devices.size(); i++) {
				// id is read with getInteger and unboxed into an int, so an entry without id
				// throws instead of defaulting to 0. The same holds for mode ids and the defense
				// fields below.
				int id = devices.getJSONObject(i).getInteger("id");
				String gateway = devices.getJSONObject(i).getString("gateway");
				String command = devices.getJSONObject(i).getString("command");
				conds.add(new Device(id, gateway, command));
			}
		}
		if (modes != null) {
			for (int i = 0; i < modes.size(); i++) {
				int id = modes.getJSONObject(i).getInteger("id");
				conds.add(new Scene(id));
			}
		}
		if (times != null) {
			// A time object without a type (as a scene without a time condition is saved) or with
			// a type of 0 adds no condition.
			int type = times.getIntValue("type");
			int value = times.getIntValue("value");
			if (type != 0) {
				conds.add(new TimeCondition(type, value));
			}
		}
		if (defense != null) {
			for (int i = 0; i < defense.size(); i++) {
				JSONObject object = defense.getJSONObject(i);
				int group_id = object.getInteger("alarm_group_id");
				int alarm = object.getInteger("alarm");
				// The AlarmAction constructor takes alarm first and the group id second.
				conds.add(new AlarmAction(alarm, group_id));
			}
		}
		return conds;
	}

	/**
	 * Uses the same layout as parseConditions but has no time section: devices, then modes, then
	 * defense, each added in array order. parseScene uses it for both the results and the recover
	 * section.
	 */
	public static List<Action> parseActions(String actions) {
		List<Action> acts = new ArrayList<Action>();
		JSONObject obj = JSONObject.parseObject(actions);
		if (obj == null) {
			return acts;
		}
		JSONArray devices = obj.getJSONArray("devices");
		JSONArray modes = obj.getJSONArray("modes");
		JSONArray defense = obj.getJSONArray("defense");
		if (devices != null) {
			for (int i = 0; i < devices.size(); i++) {
				// As in parseConditions, a device or mode entry without id, or a defense entry
				// without alarm or alarm_group_id, throws on unboxing.
				int id = devices.getJSONObject(i).getInteger("id");
				String gateway = devices.getJSONObject(i).getString("gateway");
				String command = devices.getJSONObject(i).getString("command");
				acts.add(new Device(id, gateway, command));
			}
		}
		if (modes != null) {
			for (int i = 0; i < modes.size(); i++) {
				int id = modes.getJSONObject(i).getInteger("id");
				acts.add(new Scene(id));
			}
		}
		if (defense != null) {
			for (int i = 0; i < defense.size(); i++) {
				JSONObject object = defense.getJSONObject(i);
				int group_id = object.getInteger("alarm_group_id");
				int alarm = object.getInteger("alarm");
				acts.add(new AlarmAction(alarm, group_id));
			}
		}
		return acts;
	}
    
	/**
	 * Parses the whole message again and returns only its body object, or null when the message
	 * has no body key.
	 */
	public static JSONObject parseBody(String jsonBody) {
		return JSON.parseObject(jsonBody).getJSONObject("body");
	}
}
