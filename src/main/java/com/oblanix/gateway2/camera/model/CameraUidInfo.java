package com.oblanix.gateway2.camera.model;

/**
 * A camera found by the LAN search.
 */
public class CameraUidInfo {
    public String UID;

    /**
     * Only the uid is kept. ip and port are dropped.
     */
    public CameraUidInfo(String uid, String ip, int port) {
        UID = uid;
    }
}
