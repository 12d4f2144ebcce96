/*
 * Holds one alarm or ring record as plain fields with setters, filled in field by field rather
 * than through a constructor. Only some fields also have getters.
 */
package com.brivaro.icvss.core.module.alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * One alarm or ring record.
 */
public class AlarmInfo {
    private String alarmId;
    private String deviceId;
    private long time;
    private long create;
    private int mute;
    private AlarmType type;
    /**
     * Starts as an empty list, so getFileIds() is not null until setFileIds() replaces it; pvidIds
     * stays null until it is set.
     */
    private List<String> fileIds = new ArrayList<>();
    private List<String> pvidIds;

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCreate() {
        return create;
    }

    public void setCreate(long create) {
        this.create = create;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setType(AlarmType type) {
        this.type = type;
    }

    public List<String> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }

    public void setPvidIds(List<String> pvidIds) {
        this.pvidIds = pvidIds;
    }
}
