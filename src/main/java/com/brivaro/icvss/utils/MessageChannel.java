package com.brivaro.icvss.utils;

import com.brivaro.icvss.nio.base.SimpleWebSocket;

/**
 * Where a message to one buddy goes: the socket, and the "from" and "to" ids that socket expects.
 */
public class MessageChannel {
    public String from;
    public String to;
    public SimpleWebSocket client;

    public MessageChannel(String from, String to, SimpleWebSocket client) {
        this.from = from;
        this.to = to;
        this.client = client;
    }
}
