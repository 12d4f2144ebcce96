package com.brivaro.icvss.nio.base;

import java.net.SocketAddress;

/**
 * Receives the datagrams of a UDP or multicast socket.
 */
public interface MessageHandler {
    /**
     * A datagram decoded as UTF-8 text, with its sender.
     */
    void onMessage(String message, SocketAddress from);

    void onError(Exception exception);

    void onData(byte[] data, SocketAddress from);
}
