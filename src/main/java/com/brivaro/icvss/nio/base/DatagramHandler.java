/*
 * Adapts a datagram channel to MessageHandler: SelectorService calls onReadable when data waits,
 * each datagram is decoded as UTF-8 and passed on with its sender, and send writes through the
 * same channel. setSelectionKey must be called before send.
 */
package com.brivaro.icvss.nio.base;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.charset.StandardCharsets;

/**
 * Reads the datagrams of a channel registered with SelectorService and hands each one, as text,
 * to its MessageHandler.
 */
public class DatagramHandler implements MessageParser {
    private final MessageHandler handler;
    private SelectionKey selectionKey;
    /**
     * One buffer is reused for every datagram of this channel.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(2048);

    public DatagramHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public void setSelectionKey(SelectionKey key) {
        selectionKey = key;
    }

    public void send(String message, SocketAddress to) throws IOException {
        ((DatagramChannel) selectionKey.channel()).send(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)), to);
    }

    @Override
    public void onConnected(SelectionKey key, boolean connected) {
    }

    @Override
    public void onReadable(SelectionKey key) {
        try {
            // clear puts the position back at 0, so the text built below holds only this datagram.
            buffer.clear();
            SocketAddress from = ((DatagramChannel) key.channel()).receive(buffer);
            // receive returns null when no datagram is waiting on a non-blocking channel.
            if (from != null) {
                handler.onMessage(new String(buffer.array(), 0, buffer.position(), StandardCharsets.UTF_8), from);
            }
        } catch (IOException e) {
            handler.onError(e);
        }
    }
}
