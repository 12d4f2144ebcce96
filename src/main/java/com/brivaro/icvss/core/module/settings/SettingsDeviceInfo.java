/*
 * Exposes what a device reports: the alarm flag, battery level and status, total and free storage,
 * light, Wi-Fi config and level, software and hardware versions, and ringtone number and name.
 * There is no constructor or setter, so until the fields are assigned from elsewhere, each reads
 * as 0 or null.
 */
package com.brivaro.icvss.core.module.settings;

/**
 * What a device reports about itself in "deviceinfo_result".
 */
public class SettingsDeviceInfo {
    private int alarm;
    private int battery;
    private int batteryStatus;
    /**
     * Storage sizes are long, so values above the int range still fit.
     */
    private long storageTotal;
    private long storageFree;
    private int dbLight;
    private String wifiConfig;
    private int wifiLevel;
    private String versionSw;
    private String versionHw;
    private int doorbellRing;
    private String doorbellRingName;

    public int getAlarm() {
        return alarm;
    }

    public int getBattery() {
        return battery;
    }

    /**
     * Most getters use the underscored form of their field's name.
     */
    public int getBattery_status() {
        return batteryStatus;
    }

    public long getStorage_total() {
        return storageTotal;
    }

    public long getStorage_free() {
        return storageFree;
    }

    public int getDb_light() {
        return dbLight;
    }

    public String getWifi_config() {
        return wifiConfig;
    }

    public int getWifi_level() {
        return wifiLevel;
    }

    public String getVersion_sw() {
        return versionSw;
    }

    public String getVersion_hw() {
        return versionHw;
    }

    public int getDoorbell_ring() {
        return doorbellRing;
    }

    public String getDoorbell_ring_name() {
        return doorbellRingName;
    }
}
