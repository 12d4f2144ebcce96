package com.oblanix.gateway2.camera.model;

import com.tutk.IOTC.Camera;

import java.io.Serializable;
import java.util.UUID;

/**
 * One camera's IOTC session with its UID and view account. It is handed to the next screen as the
 * "camera" extra; the copy that arrives there has no session and connects its own.
 */
public class CameraDevice extends Camera implements Serializable {
    /**
     * Drawn once per constructed object. A deserialized copy takes the value from the stream
     * rather than drawing a new one.
     */
    private final String uuid = UUID.randomUUID().toString();
    private final String name;
    private final String uid;
    private final String acc;
    private final String password;
    public int LastAudioMode;

    public CameraDevice(String name, String uid, String acc, String password) {
        this.name = name;
        this.uid = uid;
        this.acc = acc;
        this.password = password;
    }

    /** Tells this session's callbacks apart from those of other sessions. */
    public String getUUID() {
        return uuid;
    }

    /**
     * The IOTC UID of the camera, not the per-object id that getUUID returns.
     */
    public String getUID() {
        return uid;
    }

    public String getAcc() {
        return acc;
    }

    public String getPassword() {
        return password;
    }
}
