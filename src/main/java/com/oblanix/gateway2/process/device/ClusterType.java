package com.oblanix.gateway2.process.device;

/**
 * ZigBee cluster ids reported in a device's status list.
 */
public enum ClusterType {
    Temperature(0x0402),
    Humidity(0x0405);

    private final int value;

    ClusterType(int value) {
        this.value = value;
    }

    /**
     * Compare reported ids with this value, not the ordinal, which is 0 or 1.
     */
    public int getValue() {
        return value;
    }
}
