package com.brivaro.icvss.nio.base;

import java.nio.channels.SelectionKey;

/**
 * Gives each accepted connection its parser; null rejects the connection.
 */
public interface ConnectionAcceptor {
    MessageParser accept(SelectionKey key);
}
