/*
 * Opens a UDP channel on a system-chosen port with broadcast allowed, registers it with
 * SelectorService through a DatagramHandler, and sends text through that handler. The handler gets
 * its own selection key only after registration returns.
 */
package com.brivaro.icvss.nio.simple;

import com.brivaro.icvss.nio.base.DatagramHandler;
import com.brivaro.icvss.nio.base.MessageHandler;
import com.brivaro.icvss.nio.base.SelectorService;
import com.brivaro.icvss.utils.ELog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;

public class SimpleUDPSocket {

    private static final String TAG = "SimpleUDPSocket";

    private SelectionKey selectionKey;
    private DatagramHandler handler;

    public SimpleUDPSocket(MessageHandler messageHandler) throws IOException {
        DatagramChannel channel = DatagramChannel.open();
        // Address reuse has to be set before bind to take effect.
        channel.socket().setReuseAddress(true);
        // Port 0 lets the system pick a free local port.
        channel.socket().bind(new InetSocketAddress(0));
        channel.socket().setBroadcast(true);

        this.handler = new DatagramHandler(messageHandler);
        selectionKey = SelectorService.register(channel, handler);
        handler.setSelectionKey(selectionKey);
    }

    /**
     * Sends to whatever address the caller passes. Unlike sendTo, an IOException reaches the
     * caller.
     */
    public void broadcast(String message, InetSocketAddress groupAddress) throws IOException {
        ELog.d(TAG, "broadcast: " + message);
        handler.send(message, groupAddress);
    }

    public void sendTo(String message, SocketAddress dest) {
        try {
            handler.send(message, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Cancelling the key first marks it for removal from the selector before the channel is
        // closed.
        if (selectionKey != null) {
            try {
                selectionKey.cancel();
                ((DatagramChannel) selectionKey.channel()).close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
