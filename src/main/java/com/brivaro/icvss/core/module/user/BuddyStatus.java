package com.brivaro.icvss.core.module.user;

/**
 * A buddy's presence. The server sends 0 for offline and a positive status for online.
 */
public enum BuddyStatus {
    UNKNOWN, OFFLINE, ONLINE;

    public static BuddyStatus code(int status) {
        // Any positive code is ONLINE; 0 and negatives are OFFLINE, never UNKNOWN.
        return status > 0 ? ONLINE : OFFLINE;
    }

    public boolean isOnline() {
        return this == ONLINE;
    }
}
