/*
 * Builds the engine's modules around a shared ControlChannel and gives the app's calls to them:
 * each user-facing method forwards directly to the user, settings, alarm or call module. All
 * module work goes through post(), which queues it on one task thread, so modules never run at the
 * same time; postDelayed() goes through a daemon timer that, when it fires, also posts the work to
 * that thread. Incoming socket text is parsed on the receiving thread, routed by its "method" and
 * then handled on the task thread. close() tears the modules down, then shuts both threads down
 * after the tasks already queued.
 */
package com.brivaro.icvss.core.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivaro.icvss.api.ICVSSDeviceInstance;
import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.brivaro.icvss.core.iface.ICVSSModule;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.module.alarm.AlarmService;
import com.brivaro.icvss.core.module.call.CallManager;
import com.brivaro.icvss.core.module.settings.AlarmSettingInfo;
import com.brivaro.icvss.core.module.settings.SettingsModule;
import com.brivaro.icvss.core.module.transport.TransportManager;
import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.core.module.user.UserManager;
import com.brivaro.icvss.nio.base.SelectorService;
import com.brivaro.icvss.nio.base.SimpleWebSocket;
import com.brivaro.icvss.utils.ELog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK engine: one task thread that runs every module's work, a timer for delayed tasks, the
 * process's selector thread of the LAN sockets (shared by the engines, so it outlives them), and
 * the modules. Each incoming message is routed by its method to one module.
 */
public class ICVSSEngineImpl implements ICVSSUserInstance, ICVSSDeviceInstance {
    private static final String TAG = "engine";
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Exact method names per module; route() checks them in this order, and any other method falls
     * through to the user module.
     */
    private static final List<String> CALL_METHODS = Arrays.asList("call", "filetrans");
    private static final List<String> TRANSPORT_METHODS = Arrays.asList("punch", "turn", "lan");
    private static final List<String> ALARM_METHODS = Arrays.asList("almlist", "ringlist", "delalm", "delring");
    /** Each also comes back with "_result" appended. */
    private static final List<String> SETTINGS_METHODS = Arrays.asList("alarm_enable", "alarm_get", "alarm_set",
            "db_light_enable", "sync_doorbell_settings", "battery_low", "battery_status", "wifi_status",
            "storage_low", "pir_enable_alarm", "sync_alarm_settings", "deviceinfo", "change_wifi",
            "restart_device", "set_doorbell_ring", "devupg", "upgrade_result", "upload_log",
            "add_433_device", "del_433_device", "update_433_device", "get_433_devices");

    /**
     * A single thread keeps module work in the order it was posted, and one task finishes before
     * the next starts.
     */
    private final ExecutorService tasks = Executors.newSingleThreadExecutor();
    /**
     * A daemon timer, so a pending delay does not keep the process alive; its thread only posts
     * work and never runs module code itself.
     */
    private final Timer timer = new Timer("icvss-timer", true);
    private final UserManager userManager;
    private final CallManager callManager;
    private final TransportManager transportManager;
    private final AlarmService alarmService;
    private final SettingsModule settingsModule;

    /**
     * Order matters: the channel needs both the user and transport modules before setModules(),
     * and those two exist before the call module, which takes both.
     */
    public ICVSSEngineImpl(ICVSSRoleType roleType, ICVSSListener listener) {
        // Makes sure the shared selector exists before any module opens a LAN socket.
        SelectorService.getInstance();
        ControlChannel channel = new ControlChannel();
        userManager = new UserManager("", roleType, channel, this, listener);
        transportManager = new TransportManager(channel, this, userManager);
        channel.setModules(userManager, transportManager);
        callManager = new CallManager(channel, this, userManager, transportManager);
        callManager.setListener(listener);
        alarmService = new AlarmService(channel, this);
        alarmService.setListener(listener);
        settingsModule = new SettingsModule(channel, this, userManager, listener);
        // Every module gets the role once, after all of them exist.
        for (ICVSSModule module : modules()) {
            module.setRoleType(roleType);
        }
    }

    /**
     * Also the order close() walks: user first, settings last.
     */
    private List<ICVSSModule> modules() {
        return Arrays.<ICVSSModule>asList(userManager, callManager, transportManager, alarmService, settingsModule);
    }

    /**
     * Once the executor has shut down, tasks are dropped without a log.
     */
    public void post(final EngineTask task) {
        if (tasks.isShutdown()) {
            return;
        }
        tasks.execute(new Runnable() {
            @Override
            public void run() {
                // Catching every Throwable keeps a failing task from escaping into the executor;
                // the failure is logged with the task's name and the next task still runs.
                try {
                    task.run();
                } catch (Throwable t) {
                    ELog.e(TAG, "task ", task.getName(), " failed: ", t);
                }
            }
        });
    }

    public void postTask(EngineTask task) {
        post(task);
    }

    public void execute(EngineTask task) {
        post(task);
    }

    /** Runs the task on the task thread after the delay, unless the returned TimerTask is cancelled. */
    public TimerTask postDelayed(final EngineTask task, long delay) {
        // The timer thread only hands the task to post(), so delayed work also runs on the task
        // thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                post(task);
            }
        };
        // After close() has cancelled the timer, schedule throws IllegalStateException; the
        // unscheduled TimerTask is still returned, so a caller's later cancel() does no harm.
        try {
            timer.schedule(timerTask, delay);
        } catch (IllegalStateException e) {
            ELog.w(TAG, "engine closed, not scheduled: ", task.getName());
        }
        return timerTask;
    }

    public TimerTask executeDelayed(EngineTask task, long delay) {
        return postDelayed(task, delay);
    }

    /** Hands a message that came on the socket to the module of its method. */
    public void dispatchMessage(SimpleWebSocket socket, Object unused, String text) {
        // Parsing happens on the calling socket thread; text that is not JSON is logged and
        // dropped before anything is queued.
        final ICVSSMessage message;
        try {
            JSONObject json = new JSONObject(text);
            // optString gives "" when "method" is missing, and route() then sends the message to
            // the user module.
            message = new ICVSSMessage(json.optString("method"), json, socket);
        } catch (JSONException e) {
            ELog.e(TAG, "not a json message: ", text);
            return;
        }
        // The module is chosen here, but onMessage runs later on the task thread.
        final ICVSSModule module = route(message.method);
        post(new EngineTask() {
            @Override
            public void run() {
                module.onMessage(message);
            }

            @Override
            public String getName() {
                return "dispatch " + message.method;
            }
        });
    }

    /**
     * Call, transport and alarm names must match exactly; only the settings check strips a
     * trailing "_result", so "alarm_get_result" becomes "alarm_get" and goes to settings, while
     * "abc" matches nothing and goes to the user module.
     */
    private ICVSSModule route(String method) {
        if (CALL_METHODS.contains(method)) {
            return callManager;
        } else if (TRANSPORT_METHODS.contains(method)) {
            return transportManager;
        } else if (ALARM_METHODS.contains(method)) {
            return alarmService;
        } else if (SETTINGS_METHODS.contains(method.replaceFirst("_result$", ""))) {
            return settingsModule;
        }
        return userManager;
    }

    /** Hangs up, closes the modules' sockets and stops the engine's threads. */
    public void close() {
        // Each module hangs up, then closes its sockets, then closes itself, before the next
        // module starts.
        for (ICVSSModule module : modules()) {
            module.hangAll();
            module.closeAll();
            module.close();
        }
        // Posted rather than run directly, so tasks already queued still run before the timer and
        // the executor stop; after that, post() drops new work.
        post(new EngineTask() {
            @Override
            public void run() {
                timer.cancel();
                tasks.shutdown();
            }

            @Override
            public String getName() {
                return "engine close";
            }
        });
    }

    @Override
    public void brivaroLogin(Context context, String serverAddress, String account, String appKey) {
        // The arguments are passed on in a different order: app key, then account, then server
        // address.
        userManager.requestServerIp(context, appKey, account, serverAddress);
    }

    @Override
    public void brivaroUserLogOut() {
        // Calls are hung up before logging out.
        callManager.hangAll();
        userManager.logout();
    }

    @Override
    public boolean brivaroIsLogin() {
        return userManager.isConnected();
    }

    @Override
    public String getBrivaroSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public void brivaroGetDeviceList() {
        userManager.requestBuddyList();
    }

    @Override
    public void brivaroAckAddResponse(String reqid, int allow) {
        userManager.respondAddBuddy(reqid, allow);
    }

    @Override
    public void brivaroSetDeviceNick(String bid, String nick) {
        userManager.setNickName(nick, bid);
    }

    @Override
    public void brivaroDelDevice(String bid) {
        userManager.requestRemoveBuddy(bid);
    }

    @Override
    public void brivaroGetDeviceInfo(String uid) {
        settingsModule.requestDeviceInfo(uid);
    }

    @Override
    public void brivaroSetPirEnable(String uid, int enable) {
        settingsModule.sendPirEnableAlarm(uid, enable);
    }

    @Override
    public void brivaroSetDoorbellLight(String uid, int enable) {
        settingsModule.sendDoorbellLightEnable(uid, enable);
    }

    @Override
    public void brivaroSetDoorbellRingtone(String uid, int ringtone) {
        settingsModule.setDoorbellRing(uid, ringtone);
    }

    @Override
    public void brivaroGetDevicePirInfo(String uid) {
        settingsModule.requestAlarmSettings(uid);
    }

    @Override
    public void brivaroSetDevicePirInfo(String uid, int senseTime, int sensitivity, int ringtone, int volume, int captureNum, int format) {
        settingsModule.sendAlarmSettings(uid, new AlarmSettingInfo(senseTime, sensitivity, ringtone, volume, captureNum, format));
    }

    @Override
    public void brivaroRestartDevice(String uid) {
        settingsModule.restartDevice(uid);
    }

    @Override
    public void brivaroUpgradeDevice(String uid) {
        settingsModule.notifyUpgrade(uid);
    }

    @Override
    public void brivaroDeviceLogUpload(String uid) {
        // Always asks with the value 1.
        settingsModule.uploadLog(uid, 1);
    }

    @Override
    public void brivaroGetAlarmMessageList(String bid, long start, long end, int limit) {
        // Alarm and ring lists share one request; only the last argument differs, 0 here and 1 for
        // rings, and the fourth is always 0.
        alarmService.getAlarmList(bid, start, end, 0, limit, 0);
    }

    @Override
    public void brivaroGetRingRecordList(String bid, long start, long end, int limit) {
        alarmService.getAlarmList(bid, start, end, 0, limit, 1);
    }

    @Override
    public void brivaroDelAlarmMessage(String bid, String[] aids, int all) {
        // The delete calls take the flag first, then the ids, then bid.
        alarmService.deleteAlarms(all, aids, bid);
    }

    @Override
    public void brivaroDelRingRecord(String bid, String[] fids, int all) {
        alarmService.deleteRings(all, fids, bid);
    }

    @Override
    public URL brivaroGetThumbUrl(String fid, String bid) {
        // The query is "fid=<fid>&bid=<bid>" exactly as given, with no encoding here.
        return userManager.buildUrl("/file/thumb", "fid=" + fid + "&bid=" + bid);
    }

    @Override
    public URL brivaroGetRingPicture(String fid, String bid) {
        return userManager.buildUrl("/file/ring", "fid=" + fid + "&bid=" + bid);
    }

    /** The QR code the doorbell reads to join the Wi-Fi and this user: JSON {ssid, pwd, key, user}. */
    @Override
    public Bitmap brivaroCreateQrcode(String ssid, String pwd, String key, String user, int margin, int size) {
        try {
            // The QR text is this JSON object serialised, so the reader receives the four fields
            // by name.
            JSONObject payload = new JSONObject().put("ssid", ssid).put("pwd", pwd).put("key", key).put("user", user);
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, margin);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(payload.toString(), BarcodeFormat.QR_CODE, size, size, hints);
            // Row-major pixels: index y*size+x, so a size of 200 gives 40 000 ints and (x=3, y=2)
            // lands at 403.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Dark modules become opaque black and light ones opaque white.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (JSONException | WriterException e) {
            // A failed JSON build or encode is logged and gives null instead of a bitmap.
            ELog.e(TAG, "qrcode failed: ", e);
            return null;
        }
    }

    @Override
    public String brivaroOpenCall(String uid, Object surface) {
        // An unknown uid gives null without touching the call module; otherwise the sid comes from
        // the call module, which may also be null.
        Buddy buddy = userManager.getBuddyByUid(uid);
        return buddy == null ? null : callManager.call(buddy, surface);
    }

    @Override
    public void brivaroCloseCall(String sid) {
        callManager.hangUp(sid);
    }

    @Override
    public void brivaroAudioRecordEnable(boolean enable, String sid) {
        // true resumes the microphone for that sid's call and false pauses it; play below works
        // the same way for the speaker.
        if (enable) {
            callManager.resumeAudioRecord(sid);
        } else {
            callManager.pauseAudioRecord(sid);
        }
    }

    @Override
    public void brivaroAudioPlayEnable(boolean enable, String sid) {
        if (enable) {
            callManager.resumeAudioPlay(sid);
        } else {
            callManager.pauseAudioPlay(sid);
        }
    }

    /** The picture keeps the video's own size. */
    @Override
    public void brivaroSnapCapture(int quality, String path) {
        // The quality argument is not passed on.
        callManager.capturePicture(path, 0, 0);
    }
}
