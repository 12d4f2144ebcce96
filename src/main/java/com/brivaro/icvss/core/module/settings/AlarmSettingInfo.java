/*
 * Carries six PIR alarm setting values unchanged from the constructor to the getters. The engine
 * builds one from the app's sense time, sensitivity, ringtone, volume, capture count and format
 * arguments, in the same order.
 */
package com.brivaro.icvss.core.module.settings;

/**
 * A doorbell's PIR alarm settings.
 */
public class AlarmSettingInfo {
    private final int senseTime;
    private final int senseSensitivity;
    private final int ringtone;
    private final int volume;
    private final int captureNum;
    private final int format;

    public AlarmSettingInfo(int senseTime, int senseSensitivity, int ringtone, int volume, int captureNum, int format) {
        this.senseTime = senseTime;
        this.senseSensitivity = senseSensitivity;
        this.ringtone = ringtone;
        this.volume = volume;
        this.captureNum = captureNum;
        this.format = format;
    }

    public int getSenseTime() {
        return senseTime;
    }

    /**
     * This getter and the capture count getter use underscored names, unlike the fields behind
     * them.
     */
    public int getSense_sensitivity() {
        return senseSensitivity;
    }

    public int getRingtone() {
        return ringtone;
    }

    public int getVolume() {
        return volume;
    }

    public int getCapture_num() {
        return captureNum;
    }

    public int getFormat() {
        return format;
    }
}
