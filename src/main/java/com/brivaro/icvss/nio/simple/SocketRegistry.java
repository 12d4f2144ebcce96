/*
 * Keeps the open TCP sockets in one synchronized set shared by all threads; adding a socket twice
 * or removing one that is absent changes nothing.
 */
package com.brivaro.icvss.nio.simple;

import com.brivaro.icvss.nio.base.SimpleWebSocket;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The TCP sockets that are open now.
 */
class SocketRegistry {
    private static final Set<SimpleWebSocket> SOCKETS = Collections.synchronizedSet(new HashSet<SimpleWebSocket>());

    static void add(SimpleWebSocket socket) {
        SOCKETS.add(socket);
    }

    static void remove(SimpleWebSocket socket) {
        SOCKETS.remove(socket);
    }
}
