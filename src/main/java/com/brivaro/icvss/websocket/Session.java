package com.brivaro.icvss.websocket;

import org.json.JSONObject;

/**
 * What the server's login answer gives: the session id, the ICE (STUN) and file servers, and the
 * public addresses it sees.
 */
public class Session {
    public String id;
    public String iceServer;
    public String fileServer;
    public String mediaPublicIp;
    public int mediaPublicPort;
    public String messagePublicIp;
    public int messagePublicPort;
    public int mediaLocalPort;

    /**
     * Missing string keys give null and missing port keys give 0, so a port of 0 means none was
     * sent.
     */
    Session(JSONObject answer) {
        id = answer.optString("sid", null);
        iceServer = answer.optString("ice", null);
        fileServer = answer.optString("file", null);
        mediaPublicIp = answer.optString("mpip", null);
        mediaPublicPort = answer.optInt("mpport");
        messagePublicIp = answer.optString("pip", null);
        messagePublicPort = answer.optInt("pport");
        mediaLocalPort = answer.optInt("mlport");
    }
}
