package com.brivaro.icvss.nio.base;

import java.nio.channels.SelectionKey;

/**
 * What SelectorService hands a registered channel's events to.
 */
public interface MessageParser {
    void onConnected(SelectionKey key, boolean connected);

    /**
     * Called when the key's channel has data to read.
     */
    void onReadable(SelectionKey key);
}
