/*
 * Receives callbacks from the XG push SDK and turns them into log lines, stored alarm data and
 * EventBus events. A shown notification's custom content carries a JSON "message" whose
 * head.method selects the handling. "9004" stores a DeviceAlarm through AlarmCounter and
 * SharedPrefs, while "call" only signals, and both post a TextPair "bus_alert" event. A clicked
 * "call" notification writes the session and caller into static fields of DingdongListActivity. A
 * successful registration sets App's active flag from the bound account, and the other results are
 * logged through AnalyticsHandler.
 */
package com.oblanix.gateway2.receiver;

import android.content.Context;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.record.PushRecord;
import com.oblanix.gateway2.command.AlarmCounter;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.bean.DeviceAlarm;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.ui.device.other.dingdong.DingdongListActivity;
import com.oblanix.gateway2.util.SharedPrefs;
import com.dialog.log.AnalyticsHandler;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XG Push 推送接收类
 * 
 */
public class MessageReceiver extends XGPushBaseReceiver {

	private void showMessage(Context context, String message) {
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		// A null parse result leaves message null, so only the log lines and the record fields
		// below run.
		com.alibaba.fastjson.JSONObject customObj = JSON.parseObject(notifiShowedRlt.getCustomContent());
		String message = customObj == null ? null : customObj.getString("message");
		boolean isOngoing = true;
		AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), "json=" + message);
		AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), isOngoing + "");

		PushRecord pushRecord = new PushRecord();
		pushRecord.setMsgId(notifiShowedRlt.getMsgId());
		pushRecord.setTitle(notifiShowedRlt.getTitle());
		pushRecord.setContent(notifiShowedRlt.getContent());
		pushRecord.setActionType(notifiShowedRlt.getNotificationActionType());
		pushRecord.setActivity(notifiShowedRlt.getActivity());
		pushRecord.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));

		if (message != null) {

			// The message text is parsed once for body and again for head.method; body is kept as
			// raw JSON text because it is stored verbatim below.
			String body = JSON.parseObject(message).getString("body");
			String method = JSON.parseObject(message).getJSONObject("head").getString("method");
			// "9004" maps to mode 0 and "call" to mode 1; any other method leaves -1, which
			// matches no case, so no event is posted.
			int mode = -1;
			switch (method) {
			case "9004":
				mode = 0;
				break;
			case "call":
				mode = 1;
				break;
			}

			switch (mode) {
			case 0:
				if (body != null) {
					// Gson returns null for an empty body, in which case nothing is stored and the
					// method returns before posting.
					DeviceAlarm alarm = new Gson().fromJson(body, DeviceAlarm.class);
					if (alarm == null) {
						return;
					}
					// Only an alarm with type 2 and alarmtype 14 replaces the raw body kept under
					// "picture"; each later match overwrites it.
					if (alarm.type == 2 && alarm.alarmtype == 14) {
						SharedPrefs.putString(context, "picture", body);
					}
					// Storing and counting happen before bus_alert is posted, so a subscriber that
					// reads these stores on that event already sees this alarm.
					AlarmCounter.appendRecord(context, alarm.id, body);
					AlarmCounter.appendAlert(context, body);
					AlarmCounter.incrementNoticeNumber(context);
				}

				AnalyticsHandler.log((Object) "****************notice***********************");

				// Posted even when body is null; mode 1 posts the same event without storing
				// anything.
				EventBus.getDefault().post(new TextPair("bus_alert", ""));
				break;
			case 1:
				EventBus.getDefault().post(new TextPair("bus_alert", ""));
				break;
			}

			String showContent = context.getString(R.string.messagereceiver_onemessage) + context.getString(R.string.messagereceiver_show) + notifiShowedRlt.toString();
			showMessage(context, showContent);
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// errorCode 0 means success; any other code is appended to the failure text so the log
		// shows which code came back.
		if (errorCode == 0) {
			text = context.getString(R.string.messagereceiver_antiregistration_success);
		} else {
			text = context.getString(R.string.messagereceiver_antiregistration_fail) + errorCode;
		}
		AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), text);
		showMessage(context, text);
	}

	// 设置标签的回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			// The text opens with a quote mark and the tag name, and the string resource supplies
			// the rest.
			text = "\"" + tagName + context.getString(R.string.messagereceiver_set_success);
		} else {
			text = "\"" + tagName + context.getString(R.string.messagereciver_set_fail) + errorCode;
		}
		AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), text);
		showMessage(context, text);
	}

	// 删除标签的回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + context.getString(R.string.messagereceiver_delete_success);
		} else {
			text = "\"" + tagName + context.getString(R.string.messagereceiver_delete_fail) + errorCode;
		}
		AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), text);
		showMessage(context, text);
	}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Type 0 may hand over an incoming call, and type 2 only sets the deletion text; any other
		// type leaves text empty, though the custom key below is still logged.
		if (message.getActionType() == 0L) {
			text = context.getString(R.string.messagereceiver_notice_open) + message;
			String custom = message.getCustomContent();
			if (custom != null && custom.length() != 0) {
				String json = JSON.parseObject(custom).getString("message");
				if (json != null) {
				String body = JSON.parseObject(json).getString("body");
				String method = JSON.parseObject(json).getJSONObject("head").getString("method");
				switch (method) {
				case "call":
					String from = JSON.parseObject(body).getString("from");
					// The session from head and the caller from body go into static fields before
					// the event is posted, so a handler of bus_alert can already read them.
					DingdongListActivity.callSession = JSON.parseObject(json).getJSONObject("head").getString("session");
					AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), DingdongListActivity.callSession + "---++==" + from);
					DingdongListActivity.callFrom = from;
					EventBus.getDefault().post(new TextPair("bus_alert", ""));
					break;
				}
				}
			}
		} else if (message.getActionType() == 2L) {
			text = context.getString(R.string.messagereceiver_notice_delete) + message;
		}
		// The same custom content is parsed again with org.json whatever the action type; a
		// JSONException is caught and printed, so only the optional "key" log is lost.
		String custom = message.getCustomContent();
		if (custom != null && custom.length() != 0) {
			try {
				JSONObject obj = new JSONObject(custom);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), text);
		showMessage(context, text);
	}

	// 注册结果
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only a successful registration updates App's active flag; a failure leaves it as it was.
		if (errorCode == 0) {
			text = message + context.getString(R.string.messagereceiver_register_success);
			message.getToken();

			// 判断绑定的帐号是否是默认帐号“*”，若是则当成“未绑定”
			if (message.getAccount().equals("*")) {
				App.getInstance().setActive(false);
			} else {
				App.getInstance().setActive(true);
			}
		} else {
			text = message + context.getString(R.string.messagereceiver_register_fail) + errorCode;
		}
		AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), text);
		showMessage(context, text);
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Pass-through messages are only logged: the message text and, when custom content has a
		// non-null "key", that value.
		String text = context.getString(R.string.messagereceiver_Messagereceived) + message.toString();
		String custom = message.getCustomContent();
		if (custom != null && custom.length() != 0) {
			try {
				JSONObject obj = new JSONObject(custom);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AnalyticsHandler.log(MessageReceiver.class.getSimpleName(), text);
		showMessage(context, text);
	}
}
