/*
 * Builds JSON control messages for alarm zones, the doorbell, battery, Wi-Fi, storage, device
 * info, restart, upgrade, log upload and 433 devices, and sends them over the shared
 * ControlChannel. Most public methods follow one path: return early on a blank target id, build a
 * JSONObject with "method", "from" and "to", then post an EngineTask to the engine whose run()
 * passes the serialized text to session.sendMessage. Sending therefore happens later, on whatever
 * runs engine tasks, not on the caller's thread. Incoming settings messages arrive through
 * onMessage, which resolves the sender before handing the raw JSON to the listener. JSON and I/O
 * exceptions are printed and swallowed, so no caller learns that a send failed.
 */
package com.brivaro.icvss.core.module.settings;

import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.core.iface.ICVSSModule;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.impl.ControlChannel;
import com.brivaro.icvss.core.impl.EngineTask;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.impl.ICVSSMessage;
import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.core.module.user.UserManager;
import com.brivaro.icvss.utils.ELog;
import com.brivaro.icvss.utils.MessageChannel;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module for device settings; every outgoing method returns void and reports nothing back, and
 * replies from the far side reach the app only through onMessage and the listener.
 */
public class SettingsModule implements ICVSSModule {
	
	/**
	 * Log tag passed to every ELog call in this class.
	 */
	protected static final String TAG = "setting";
	/**
	 * Receives the JSON of each incoming settings message that passes the sender check in
	 * onMessage.
	 */
	private ICVSSListener listener = null;
	/**
	 * Shared channel that supplies the local id, buddy lookups, per-buddy senders and the
	 * sendMessage call used by almost every task.
	 */
	private ControlChannel session = null;
	/**
	 * Runs the posted EngineTasks; no method here sends directly except through a posted task or
	 * the task body itself.
	 */
	private ICVSSEngineImpl engine = null;
	private UserManager userModule = null;
	
	/**
	 * Stores the collaborators as given, with no null checks, so a null session or engine only
	 * fails when a send method first uses it.
	 */
	public SettingsModule(ControlChannel session, ICVSSEngineImpl engine, UserManager userModule, ICVSSListener listener) {
		this.session = session;
		this.engine = engine;
		this.listener = listener;
		this.userModule = userModule;
	}
	
	/**
	 * 这个接口是用APP来设置设备的安防模式（防区的功能，布防撤防功能，关闭和打开）
	 * @param nid
	 * @param enable
	 */
	public void sendAlarmEnable(final String nid, final int enable){
		// Null, empty or whitespace-only ids return silently, with nothing logged and nothing
		// posted.
		if (StringUtils.isBlank(nid)){
			return;
		}
		// The JSON is built on the caller's thread, so the local id is read now rather than when
		// the task runs.
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "alarm_enable");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("enable", enable);
		} catch (JSONException e) {
			// After a JSONException the task is still posted and sends whatever fields were put
			// before the failure.
			e.printStackTrace();
		}
		
		// Posting defers the send; the method returns before the message leaves, and the final
		// json is captured by the task.
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					// An IOException is printed and dropped; there is no retry and no callback.
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setAlarmEnable";
			}
		});
	}
	/**
	 * Answer to an alarm_enable request, carrying a result code instead of the enable flag.
	 */
	public void sendAlarmEnableResult(final String to, final int result){
		if (StringUtils.isBlank(to)){
			return;
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "alarm_enable_result");
			json.put("from", this.session.getLocalId());
			json.put("to", to);
			json.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Logged at verbose level before posting, so the log line appears even if the later send
		// fails.
		ELog.v(TAG, "set alarm enable result, to: ", to, ", result: ", result);

		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setAlarmEnableResult";
			}
		});
	}
	/**
	 * 获取设备防区的告警参数。
	 * @param nid
	 */
	public void requestAlarmSettings(final String nid) {
		
		// Only the target is checked; the request carries no parameters beyond the addressing
		// fields.
		if (StringUtils.isBlank(nid)) {
			return;
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "alarm_get");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {
			
			@Override
			public String getName() {
				return "getAlarmSettings";
			}
			
			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 回复防区参数
	 * @param destNid 
	 * @param alarmInfo
	 */
	public void replyAlarmSettings(final String destNid, final AlarmSettingInfo alarmInfo){
		if (StringUtils.isBlank(destNid)){
			return;
		}
		final JSONObject json = new JSONObject();
		try {
			// Only destNid is checked, so a null alarmInfo throws a NullPointerException here on
			// the caller's thread and nothing is posted.
			json.put("method", "alarm_get_result");
			json.put("from", this.session.getLocalId());
			json.put("to", destNid);
			json.put("sense_time", alarmInfo.getSenseTime());
			json.put("sense_sensitivity", alarmInfo.getSense_sensitivity());
			json.put("ringtone", alarmInfo.getRingtone());
			json.put("volume", alarmInfo.getVolume());
			json.put("capture_num", alarmInfo.getCapture_num());
			json.put("format", alarmInfo.getFormat());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getAlarmSettingsResult";
			}
		});
	}
	
	/**
	 * 通过app设置防区参数
	 * @param destNid
	 * @param alarmInfo
	 */
	public void sendAlarmSettings(final String destNid, final AlarmSettingInfo alarmInfo){
		if (StringUtils.isBlank(destNid)){
			return;
		}
		final JSONObject json = new JSONObject();
		try {
			// Same six settings fields as the reply and sync messages; only the method string
			// differs.
			json.put("method", "alarm_set");
			json.put("from", this.session.getLocalId());
			json.put("to", destNid);
			json.put("sense_time", alarmInfo.getSenseTime());
			json.put("sense_sensitivity", alarmInfo.getSense_sensitivity());
			json.put("ringtone", alarmInfo.getRingtone());
			json.put("volume", alarmInfo.getVolume());
			json.put("capture_num", alarmInfo.getCapture_num());
			json.put("format", alarmInfo.getFormat());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setAlarmSettings";
			}
		});
	}
	
	/**
	 * 回复APP设置防区的结果
	 * @param destNid
	 * @param alarmInfo
	 */
	public void replyAlarmSet(final String destNid, final AlarmSettingInfo alarmInfo){
		if (StringUtils.isBlank(destNid)){
			return;
		}
		final JSONObject json = new JSONObject();
		try {
			// The reply echoes the full settings object rather than a single result code, so the
			// receiver sees the values that were applied.
			json.put("method", "alarm_set_result");
			json.put("from", this.session.getLocalId());
			json.put("to", destNid);
			json.put("sense_time", alarmInfo.getSenseTime());
			json.put("sense_sensitivity", alarmInfo.getSense_sensitivity());
			json.put("ringtone", alarmInfo.getRingtone());
			json.put("volume", alarmInfo.getVolume());
			json.put("capture_num", alarmInfo.getCapture_num());
			json.put("format", alarmInfo.getFormat());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setAlarmSettingsResult";
			}
		});
	}
	
	/**
	 * Set the doorbell light enable.
	 * @param nid
	 * @param enable
	 */
	public void sendDoorbellLightEnable(final String nid, final int enable) {
		
		if (StringUtils.isBlank(nid)) {
			return;
		}
		
		final JSONObject json = new JSONObject();
		try {
			// The enable value is sent as given; no range check is made here.
			json.put("method", "db_light_enable");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("enable", enable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setDoorbellLightEnable";
			}
		});
	}
	
	public void replyDoorbellLightEnable(final String nid, final int result) {
		
		// Blank check without braces, with the same silent return as the other methods.
		if (StringUtils.isBlank(nid))
			return;
		
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "db_light_enable_result");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setDoorbellLightEnableResult";
			}
		});
	}
	
	/**
	 * 初始化设备发送门铃的相关信息：门铃铃声&门铃灯
	 * @param nid
	 * @param ringtone
	 * @param dbLightEnable
	 */
	public void syncDoorbellSettings(final String nid, final int ringtone, final int dbLightEnable) {
		// No blank check on nid; org.json drops a key whose value is null, so a null nid sends a
		// message with no "to" field.
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "sync_doorbell_settings");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("ringtone", ringtone);
			json.put("db_light_enable", dbLightEnable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "syncDoorbellSettings";
			}
		});
	}
	
	/**
	 * 当电池电量低时，设备通知APP
	 * @param destNid
	 * @param param
	 */
	public void sendBatteryLow(final String destNid, final int param) {
		// No blank check; the level or reason code travels under the generic key "param".
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "battery_low");
			json.put("from", this.session.getLocalId());
			json.put("to", destNid);
			json.put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "alarmBatteryLow";
			}
		});
	}
	/**
	 * 给APP推送当前电池状态信息和电池电量数值
	 * @param destNid 
	 * @param status 当前电池状态
	 * @param level 电池电量数值
	 */
	public void sendBatteryStatus(final String destNid, final int status, final int level) {
		// No blank check; status and level are sent as two separate integer fields without
		// validation.
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "battery_status");
			json.put("from", this.session.getLocalId());
			json.put("to", destNid);
			json.put("status", status);
			json.put("level", level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "sendBatteryStatus";
			}
		});
	}
	
	/**
	 * 推送wifi 的信号强度给app
	 * @param destNid
	 * @param level 信号强度
	 */
	public void sendWifiStatus(final String destNid, final int level) {
		// No blank check; the signal level goes under "level", the same key battery_status uses
		// for charge.
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "wifi_status");
			json.put("from", this.session.getLocalId());
			json.put("to", destNid);
			json.put("level", level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "sendBatteryStatus";
			}
		});
	}
	/**
	 * 存储空间小到一定程度，设备要告诉APP
	 * @param destNid
	 * @param freeSpace
	 */
	public void sendStorageLow(final String destNid, final long freeSpace) {
		// The long free-space value is sent under "param", the same key battery_low uses for its
		// int argument.
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "storage_low");
			json.put("from", this.session.getLocalId());
			json.put("to", destNid);
			json.put("param", freeSpace);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "alarmStorageLow";
			}
		});
	}
	/**
	 * 这个命令是设备打开是否触发报警
	 * @param destNid
	 * @param enable
	 */
	public void sendPirEnableAlarm(final String destNid, final int enable) {
		// No blank check; the enable flag is sent under the key "enable", as in alarm_enable.
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "pir_enable_alarm");
			json.put("from", this.session.getLocalId());
			json.put("to", destNid);
			json.put("enable", enable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "pirEnableAlarm";
			}
		});
	}
	
	/**
	 * 同步防区参数
	 * @param nid
	 * @param alarmInfo
	 */
	public void syncAlarmSettings(final String nid, final AlarmSettingInfo alarmInfo){
		// No blank check on nid, unlike replyAlarmSettings and sendAlarmSettings; a null alarmInfo
		// throws before posting.
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "sync_alarm_settings");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("sense_time", alarmInfo.getSenseTime());
			json.put("sense_sensitivity", alarmInfo.getSense_sensitivity());
			json.put("ringtone", alarmInfo.getRingtone());
			json.put("volume", alarmInfo.getVolume());
			json.put("capture_num", alarmInfo.getCapture_num());
			json.put("format", alarmInfo.getFormat());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "syncAlarmSettings";
			}
		});
	}
	
	/**
	 * All work, including buddy lookup, runs inside the task, so lookup failures are only logged
	 * and never reach the caller.
	 */
	public void requestDeviceInfo(final String uid) {
		engine.postTask(new EngineTask() {

			@Override
			public void run() {
				// The buddy map is read on the engine's task thread at run time, not when the
				// request was made.
				Map<String, Buddy> buddies = session.getBuddies();
				Buddy buddy = null;
				if (buddies != null) {
					// Logs every buddy for diagnostics; the loop's last value is overwritten by
					// the lookup below.
					for (Map.Entry<String, Buddy> entry : buddies.entrySet()) {
						buddy = entry.getValue();
						if (buddy != null) {
							ELog.i(TAG, buddy.toString());
						}
					}
					// The lookup is by uid only, and is reached only when the buddy map is
					// non-null.
					buddy = session.getBuddyByUid(uid);
				}
				else {
					// A null buddy map ends the task with an error log and no message sent.
					ELog.e(TAG, "get device info, buddies is null.");
					return ;
				}
				JSONObject json = new JSONObject();
				
				if (buddy == null) {
					ELog.e(TAG, "get device info. buddy is null. buddy.nid: ", uid);
					return;
				}
				
				// The sender supplies the from and to addresses and the client used to send,
				// instead of the local id and session.
				MessageChannel sender = session.getSender(buddy);
				
				if (sender == null) {
					ELog.e(TAG, "sender is error. get device info is failed");
					return ;
				}
				
				try {
					json.put("method", "deviceinfo");
					json.put("from", sender.from);
					json.put("to", sender.to);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// Sent through the sender's own client rather than session.sendMessage.
					sender.client.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getDeviceInfo";
			}
			
		});
	}
	
	
	/**
	 * No blank check; the id is tried first as an nid and then as a uid, and the method returns
	 * silently when neither matches.
	 */
	public void replyDeviceInfo(final String nid, final SettingsDeviceInfo deviceInfo) {
		Buddy buddy = session.getBuddyByNid(nid);
		
		if (buddy == null) {
			buddy = session.getBuddyByUid(nid);
			if (buddy == null) {
				return;
			}
		}
		
		// Resolved on the caller's thread, unlike requestDeviceInfo, which resolves inside its
		// task.
		MessageChannel sender = session.getSender(buddy);
		
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "deviceinfo_result");
			json.put("from", sender.from);
			json.put("to", sender.to);
			// Each field is copied from deviceInfo under the wire key the receiver reads; a null
			// deviceInfo throws here before posting.
			json.put("alarm_enable", deviceInfo.getAlarm());
			json.put("battery_level", deviceInfo.getBattery());
			json.put("battery_status", deviceInfo.getBattery_status());
			json.put("storage_total_size", deviceInfo.getStorage_total());
			json.put("storage_free_size", deviceInfo.getStorage_free());
			json.put("db_light_enable", deviceInfo.getDb_light());
			json.put("wifi_config", deviceInfo.getWifi_config());
			json.put("wifi_level", deviceInfo.getWifi_level());
			json.put("sw_version", deviceInfo.getVersion_sw());
			json.put("hw_version", deviceInfo.getVersion_hw());
			json.put("doorbell_ring", deviceInfo.getDoorbell_ring());
			json.put("doorbell_ring_name", deviceInfo.getDoorbell_ring_name());
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					// Addressing came from the buddy's sender, but the text goes out through
					// session.sendMessage.
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getDeviceInfoResult";
			}
		});
	}
	
	
	/**
	 * App 给设备发送网络设置信息，使设备能够连接指定的WIFI
	 * @param nid
	 * @param ssid wifi名
	 * @param pwd wifi密码
	 */
	public void changeWifi(final String nid, final String ssid, final String pwd){
		// Only nid is checked; a null ssid or pwd is dropped from the JSON by org.json rather than
		// sent as null.
		if (StringUtils.isBlank(nid))
			return;
		
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "change_wifi");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("ssid", ssid);
			json.put("pwd", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "changeWifi";
			}
		});
	}
	
	/**
	 * Reports the outcome of change_wifi together with the ssid it applied to, so the app can
	 * match the reply.
	 */
	public void replyChangeWifi(final String nid, final int result, final String ssid){
		if (StringUtils.isBlank(nid))
			return;
		
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "change_wifi_result");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("result", result);
			json.put("ssid", ssid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {
			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			@Override
			public String getName() {
				return "changeWifiResult";
			}
		});
	}
	
	/**
	 * The command carries only addressing fields; the device's reply comes back as
	 * restart_device_result.
	 */
	public void restartDevice(final String nid){
		if (StringUtils.isBlank(nid))
			return;
		
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "restart_device");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "restartDevice";
			}
		});
	}
	
	/**
	 * Answer to restart_device with an integer result code.
	 */
	public void replyRestartDevice(final String nid, final int result){
		if (StringUtils.isBlank(nid))
			return;
		
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "restart_device_result");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {
			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			@Override
			public String getName() {
				return "restartDeviceResult";
			}
		});
	}
	
	
	
	/**
	 * The ring id is sent under "ringtone", the same key used by sync_doorbell_settings.
	 */
	public void setDoorbellRing(final String nid, final int ring_id){
		if (StringUtils.isBlank(nid))
			return;
		
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "set_doorbell_ring");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("ringtone", ring_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setDoorBellRing";
			}
		});
	}
	/**
	 * Answer to set_doorbell_ring with an integer result code.
	 */
	public void replySetDoorbellRing(final String nid, final int result){
		if (StringUtils.isBlank(nid))
			return;
		
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "set_doorbell_ring_result");
			json.put("from", this.session.getLocalId());
			json.put("to", nid);
			json.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {
			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			@Override
			public String getName() {
				return "setDoorBellRingResult";
			}
		});
	}
	
	@Override
	public void onMessage(ICVSSMessage ms) {
		// ms.data is used without a null check.
		JSONObject json = ms.data;
		String method = ms.method;
		// optString returns an empty string when "from" is missing, which the blank check below
		// rejects.
		String remoteUid = json.optString("from");
		String remoteNid = "";
		
		// A 16-character sender is taken as an nid directly; any other length is mapped through
		// the session's buddy table, for example a 10-character uid becomes that buddy's nid, or
		// blank when unknown.
		if (remoteUid.length() == 16) {
			remoteNid = remoteUid;
		}
		else {
			remoteNid = session.getBuddyNidByUid(remoteUid);
		}
		
		// the message is forwarded to the listener only when the sender can be resolved
		if (StringUtils.isBlank(remoteUid) || StringUtils.isBlank(remoteNid)) {
			ELog.w(TAG, "settings message from addr is error");
			return;
		}
		// The whole JSON object is passed on; the method string is not used to route it here.
		listener.onMeaasgeResponse(json);
	}

	/**
	 * Does nothing; this module behaves the same for every role type.
	 */
	@Override
	public void setRoleType(ICVSSRoleType roleType) {
		
	}

	/**
	 * Does nothing; no state beyond the constructor's references is kept to clear.
	 */
	@Override
	public void onReset() {
		
	}

	public void notifyUpgrade(final String destNid) {
		if (StringUtils.isBlank(destNid)) {
			return;
		}
		
		// The JSON is built inside the task, so the local id is read when the task runs rather
		// than at call time.
		this.engine.postTask(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "devupg");
					json.put("from", session.getLocalId());
					json.put("to", destNid);
					// The send is nested inside the JSON try, so a JSONException skips sending
					// entirely, unlike the methods that build first and send regardless.
					try {
						session.sendMessage(json.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public String getName() {
				return "notifyUpgrade";
			}
		});
	}

	/**
	 * Built inside the task; only destNid is checked before posting.
	 */
	public void sendUpgradeResult(final String destNid, final int result,final int cur_battery,final int enough_battery,final int cur_storage,final int enough_storage) {
		if (StringUtils.isBlank(destNid)) {
			return;
		}
		this.engine.postTask(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "upgrade_result");
					json.put("from", session.getLocalId());
					json.put("to", destNid);
					// Zero battery and storage values are omitted. For example, cur_battery 0 and
					// enough_battery 30 produce only enough_battery, while result is always
					// included even when it is 0.
					if (cur_battery!= 0) {
						json.put("cur_battery",cur_battery);
					}
					if (enough_battery != 0) {
						json.put("enough_battery",enough_battery);
					}
					if (cur_storage!= 0) {
						json.put("cur_storage",cur_storage);
					}
					if (enough_storage != 0) {
						json.put("enough_storage",enough_storage);
					}
					json.put("result", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public String getName() {
				return "notifyUpgrade";
			}
		});
	}


	/**
	 * Builds the message at run time; count is sent as given, with no range check.
	 */
	public void uploadLog(final String destNid, final int count) {
		if (StringUtils.isBlank(destNid)) {
			return;
		}
		
		this.engine.postTask(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "upload_log");
					json.put("from", session.getLocalId());
					json.put("to", destNid);
					// A JSONException here still lets the partial message be sent by the next try
					// block.
					json.put("count", count);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public String getName() {
				return "upload log";
			}
		});
	}
	
	
	/**
	 * Asks the target for its 433 device list; the reply is handled through onMessage.
	 */
	public void request433Devices(final String destnid) {
		if (StringUtils.isBlank(destnid)) {
			return;
		}
		final JSONObject json = new JSONObject();
		
		try {
			json.put("method", "get_433_devices");
			json.put("from", this.session.getLocalId());
			json.put("to", destnid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "get_433_devices";
			}			
		});
		
	}	
	
	/**
	 * Unlike most methods, a blank uid is logged, at verbose level, before returning.
	 */
	public void add433Device(final String uid){
		
		if (StringUtils.isBlank(uid)) {
			ELog.v(TAG, " add433Device uid is Null !! ");
			return ;
		}
		
		// The request carries only addressing fields; which device gets added is not named in the
		// message.
		final JSONObject json = new JSONObject();
		
		try {
			json.put("method", "add_433_device");
			json.put("from", this.session.getLocalId());
			json.put("to", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "add_433_device";
			}
		});			
	}
	
	
	public void delete433Device(final String uid, final String sn){
		// Only uid is checked; a null sn is dropped from the JSON, so the message names no device.
		if (StringUtils.isBlank(uid)) {
			ELog.e(TAG, " del433Device uid is NUll !!");
			return;
		}
		final JSONObject json = new JSONObject();
		
		try {
			json.put("method", "del_433_device");
			json.put("sn", sn);
			json.put("from", this.session.getLocalId());
			json.put("to", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "del_433_device";
			}			
		});		
	}
	
	public void update433Device(final String uid, final String sn, final int type, final String value){
		// A blank uid is logged at error level; sn, type and value are not checked.
		if (StringUtils.isBlank(uid)) {
			ELog.e(TAG, " update433Device uid is NUll !!");
			return;
		}
		final JSONObject json = new JSONObject();
		
		try {
			json.put("method", "update_433_device");
			json.put("from", this.session.getLocalId());
			json.put("to", uid);
			// type and value are sent as given alongside sn, which names the device to change.
			json.put("type", type);
			json.put("sn", sn);
			json.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.engine.postTask(new EngineTask() {

			@Override
			public void run() {
				try {
					session.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "update_433_device";
			}			
		});			
	}
	
	
	
	
}
