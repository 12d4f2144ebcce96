package com.brivaro.icvss.core.iface;

/**
 * The side an SDK engine plays: the app user or the doorbell device.
 */
public enum ICVSSRoleType {
    /**
     * The engine's constructor gives this to every module once.
     */
    CLIENT, DEVICE
}
