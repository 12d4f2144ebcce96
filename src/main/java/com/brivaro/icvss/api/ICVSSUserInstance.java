/*
 * Declares what an app can ask of an engine: login and logout, the device list and device
 * management, device settings, alarm and ring records, file URLs, the pairing QR code, and calls
 * with their audio and snapshot controls. Most calls return nothing, and their results arrive
 * later through the listener.
 */
package com.brivaro.icvss.api;

import android.content.Context;
import android.graphics.Bitmap;

import java.net.URL;

/**
 * The SDK as an app user sees it. Replies come to the ICVSSListener.
 */
public interface ICVSSUserInstance {
    /**
     * Starts login by asking the server address for the signalling server's ip; whether the
     * connection succeeds is reported later, not returned.
     */
    void brivaroLogin(Context context, String serverAddress, String account, String appKey);

    void brivaroUserLogOut();

    /**
     * True only while the user side's connection is up.
     */
    boolean brivaroIsLogin();

    String getBrivaroSdkVersion();

    void brivaroGetDeviceList();

    void brivaroAckAddResponse(String reqid, int allow);

    void brivaroSetDeviceNick(String bid, String nick);

    void brivaroDelDevice(String bid);

    void brivaroGetDeviceInfo(String uid);

    void brivaroSetPirEnable(String uid, int enable);

    void brivaroSetDoorbellLight(String uid, int enable);

    void brivaroSetDoorbellRingtone(String uid, int ringtone);

    void brivaroGetDevicePirInfo(String uid);

    void brivaroSetDevicePirInfo(String uid, int senseTime, int sensitivity, int ringtone, int volume, int captureNum, int format);

    void brivaroRestartDevice(String uid);

    void brivaroUpgradeDevice(String uid);

    void brivaroDeviceLogUpload(String uid);

    void brivaroGetAlarmMessageList(String bid, long start, long end, int limit);

    void brivaroGetRingRecordList(String bid, long start, long end, int limit);

    void brivaroDelAlarmMessage(String bid, String[] aids, int all);

    void brivaroDelRingRecord(String bid, String[] fids, int all);

    URL brivaroGetThumbUrl(String fid, String bid);

    URL brivaroGetRingPicture(String fid, String bid);

    /**
     * Returns a size-by-size bitmap, or null when the payload or the QR encoding fails.
     */
    Bitmap brivaroCreateQrcode(String ssid, String pwd, String key, String user, int margin, int size);

    /** Returns the call's sid, or null when the device is not online. */
    String brivaroOpenCall(String uid, Object surface);

    /**
     * Takes the sid that opening the call returned.
     */
    void brivaroCloseCall(String sid);

    void brivaroAudioRecordEnable(boolean enable, String sid);

    void brivaroAudioPlayEnable(boolean enable, String sid);

    void brivaroSnapCapture(int quality, String path);
}
