package com.brivaro.icvss.websocket;

/**
 * Events of the cloud's WebSocket: the login's end, messages, a lost connection, a pong, and the
 * address lookup's answer.
 */
public interface WSClientListener {
    void onLogin(Session session);

    void onLoginError(LoginError error);

    void onMessage(String message);

    void onMessage(byte[] data);

    /**
     * Sent only after a successful login; code is the WebSocket close code.
     */
    void onDisconnect(int code);

    void onPong();

    void onServerIp(String serverIp, String lastServerIp);
}
