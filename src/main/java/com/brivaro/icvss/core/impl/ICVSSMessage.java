package com.brivaro.icvss.core.impl;

import com.brivaro.icvss.nio.base.SimpleWebSocket;

import org.json.JSONObject;

/**
 * An incoming message: its method, its JSON, and the socket it came on (the cloud's WSClient or a
 * LAN socket).
 */
public class ICVSSMessage {
    public final String method;
    /**
     * The whole message, method included.
     */
    public final JSONObject data;
    /**
     * The socket the message arrived on, the cloud's or a LAN one, so a handler can answer on the
     * same path.
     */
    public final SimpleWebSocket client;

    public ICVSSMessage(String method, JSONObject data, SimpleWebSocket client) {
        this.method = method;
        this.data = data;
        this.client = client;
    }
}
