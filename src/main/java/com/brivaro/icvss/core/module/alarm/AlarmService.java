/*
 * Builds JSON requests that list or delete alarms and rings for a device, and hands each one to
 * the engine as a named task that writes it to the control channel. Every public request method
 * returns nothing; the answer comes back later as an ICVSSMessage through onMessage. onMessage
 * passes the message's JSON on to the listener without reading it. Two private parsers turn one
 * alarm or ring JSON object into an AlarmInfo, or into null when a required field is missing.
 */
package com.brivaro.icvss.core.module.alarm;

import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.core.iface.ICVSSModule;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.impl.ControlChannel;
import com.brivaro.icvss.core.impl.EngineTask;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.impl.ICVSSMessage;
import com.brivaro.icvss.utils.ELog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警服务
 */
public class AlarmService implements ICVSSModule {
	private static final String TAG = "alarm";
	
	/**
	 * Every request is written to this channel. It is set only in the constructor.
	 */
	private ControlChannel connection = null;
    private ICVSSEngineImpl engine;
	/**
	 * Receives every incoming message from onMessage. It must be set before the first message
	 * arrives, because onMessage calls it without a null check.
	 */
	private ICVSSListener listener = null;

	public AlarmService(ControlChannel channel, ICVSSEngineImpl engine) {
        this.connection = channel;
        this.engine = engine;
    }

    @Override
    public void setRoleType(ICVSSRoleType roleType) {

    }

    public void setListener(ICVSSListener listener) {
		this.listener = listener;		
	}
	
	public void handleAlarm(AlarmType type, String... ids) {
		
	}
	
	/**
	 * A type of 1 selects "ringlist"; any other value selects "almlist". The range and paging
	 * values are copied unchanged. For example, type 1 with offset 0 and limit 20 sends
	 * {"method":"ringlist","offset":0,"limit":20,...}.
	 */
	public void getAlarmList(String deviceId, long start, long end, int offset, int limit, int type) {
        final JSONObject json = new JSONObject();
        try {
            json.put("method", type == 1 ? "ringlist" : "almlist");
            json.put("start", start);
            json.put("end", end);
            json.put("offset", offset);
            json.put("limit", limit);
            json.put("devid", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The send runs inside an engine task, not on the caller's thread. An IOException is
        // printed and dropped, so the caller is never told that the request failed.
        engine.execute(new EngineTask() {
            @Override
            public void run() {
                try {
                    connection.send(json.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "getAlarmList";
            }
        });
	}
	
	/**
	 * The all flag is sent unchanged as "delall". "bid" and "aid" are added only when they are
	 * non-null. The ids are copied in order, so {"a1","a2"} becomes "aid":["a1","a2"], and an
	 * empty array still sends "aid":[].
	 */
	public void deleteAlarms(int all, String[] aids, String bid) {
        final JSONObject json = new JSONObject();
        try {
            json.put("method", "delalm");
            json.put("delall", all);
            if (bid != null) {
                json.put("bid", bid);
            }
            if (aids != null) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < aids.length; i++) {
                    arr.put(aids[i]);
                }
                json.put("aid", arr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        engine.execute(new EngineTask() {
            @Override
            public void run() {
                try {
                    connection.send(json.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "delalm";
            }
        });
	}

    /**
     * Same shape as deleteAlarms, but the method is "delring" and the ids go under "fid".
     */
    public void deleteRings(int all, String[] fids, String bid) {
        final JSONObject json = new JSONObject();
        try {
            json.put("method", "delring");
            json.put("delall", all);
            if (bid != null) {
                json.put("bid", bid);
            }
            if (fids != null) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < fids.length; i++) {
                    arr.put(fids[i]);
                }
                json.put("fid", arr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        engine.execute(new EngineTask() {
            @Override
            public void run() {
                try {
                    connection.send(json.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "delring";
            }
        });
    }
	
	@Override
	public void onReset() {
		
	}

	@Override
	public void onMessage(final ICVSSMessage iMsg) {
        final JSONObject msg = iMsg.data;
        // Every incoming message goes straight to the listener, which the engine sets when it
        // creates this service.
        listener.onMeaasgeResponse(msg);
	}
	
	/**
	 * Returns null when "aid" or "bid" is absent, or when "time" is absent or zero. A missing
	 * "create" is replaced by the time, and a missing "mute" becomes 1. An absent "type" falls
	 * back to the code of AlarmType.UNKNOWN.
	 */
	private AlarmInfo parseAlarmInfo(JSONObject json) {
        AlarmInfo info = new AlarmInfo();;
        info.setAlarmId(json.optString("aid", null));
        if (info.getAlarmId() == null) {
            ELog.e(TAG, "get alarm info error, not found aid");
            return null;
        }

        info.setDeviceId(json.optString("bid", null));
        if (info.getDeviceId() == null) {
            ELog.e(TAG, "get alarm info error, not found deviceId");
            return null;
        }

        info.setTime(json.optLong("time", 0));
        // optLong returns the default 0 when the key is absent, so an explicit time of 0 is
        // rejected just like a missing one.
        if (info.getTime() == 0) {
            ELog.e(TAG, "get alarm info error, not found time");
            return null;
        }

        info.setCreate(json.optLong("create", 0));
        // The record is kept here; only the create stamp is copied from time. For example, time
        // 1700 with no "create" gives create 1700.
        if (info.getCreate() == 0) {
            info.setCreate(info.getTime());
            ELog.e(TAG, "get alarm info error, not found create");
        }

        // -1 serves as the "absent" marker, so a stored value of -1 is also replaced by 1.
        int mute = json.optInt("mute", -1);
        if (mute == -1) {
            mute = 1;
            ELog.v(TAG, "get alarm info error, not found mute");
        }
        info.setMute(mute);

        info.setType(AlarmType.code(json.optInt("type", AlarmType.UNKNOWN.code)));

        // The list stays null when "fid" is absent or an empty array, so setFileIds then receives
        // null. Entries that getString cannot read are printed and skipped.
        List<String> fids = null;
        JSONArray arr = json.optJSONArray("fid");
        if (arr != null && arr.length() > 0) {
            fids = new ArrayList<>();
            for (int i = 0, len = arr.length(); i < len; i++) {
                try {
                    info.getFileIds().add(arr.getString(i));
                    fids.add(arr.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        info.setFileIds(fids);

        // Like fids, pvids stays null when "pvid" is absent or empty.
        List<String> pvids = null;
        arr = json.optJSONArray("pvid");
        if (arr != null && arr.length() > 0) {
            pvids = new ArrayList<>();
            for (int i = 0, len = arr.length(); i < len; i++) {
                try {
                    info.getFileIds().add(arr.getString(i));
                    pvids.add(arr.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        info.setPvidIds(pvids);

		return info;
	}

    /**
     * Reads the device id and "ringtime", and returns null if either is missing or the time is 0.
     * No alarm id is set. "fid" is read as a single string, not an array, and becomes a
     * one-element list.
     */
    private AlarmInfo parseRingInfo(JSONObject json) {
        AlarmInfo info = new AlarmInfo();
        info.setDeviceId(json.optString("bid", null));
        if (info.getDeviceId() == null) {
            ELog.e(TAG, "get alarm info error, not found deviceId");
            return null;
        }

        info.setTime(json.optLong("ringtime", 0));
        if (info.getTime() == 0) {
            ELog.e(TAG, "get alarm info error, not found time");
            return null;
        }

        List<String> fids = null;
        String s = json.optString("fid");
        // A missing or whitespace-only "fid" leaves the list null.
        if (StringUtils.isNotBlank(s)) {
            fids = new ArrayList<>();
            fids.add(s);
        }
        info.setFileIds(fids);
        return info;
    }

}
