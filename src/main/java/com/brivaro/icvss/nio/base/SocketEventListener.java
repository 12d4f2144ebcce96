package com.brivaro.icvss.nio.base;

/**
 * Events of a framed TCP socket (SimpleTCPParser, SimpleSocket, SimpleIncomeSocket).
 */
public interface SocketEventListener {
    /**
     * The socket is open; it is passed in so the listener can send on it.
     */
    void onOpen(SimpleWebSocket socket);

    void onClose(int code, String reason);

    void onTextMessage(String message);

    void onBinaryMessage(byte[] data);
}
