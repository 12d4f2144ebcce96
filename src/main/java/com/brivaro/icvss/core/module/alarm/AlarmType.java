package com.brivaro.icvss.core.module.alarm;

/**
 * The kind of an alarm record; the server's "type" code.
 */
public enum AlarmType {
    UNKNOWN(0);

    public final int code;

    AlarmType(int code) {
        this.code = code;
    }

    /**
     * Any unlisted code falls back to UNKNOWN, so this never returns null.
     */
    public static AlarmType code(int code) {
        for (AlarmType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
