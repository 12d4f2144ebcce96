/*
 * Client end of a TCP connection on the shared selector. connect() opens a non-blocking channel,
 * starts the connection and registers a SimpleTCPParser with SelectorService to handle it. Text
 * goes out through that parser, and close() or onClosed() drops the parser and the SocketRegistry
 * entry.
 */
package com.brivaro.icvss.nio.simple;

import com.brivaro.icvss.nio.base.AbstractWebSocket;
import com.brivaro.icvss.nio.base.MessageParser;
import com.brivaro.icvss.nio.base.SelectorService;
import com.brivaro.icvss.nio.base.SimpleTCPParser;
import com.brivaro.icvss.nio.base.SocketEventListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class SimpleSocket extends AbstractWebSocket {
    private static final String TAG = "SimpleSocket";

    private SocketEventListener eventListener;
    private InetSocketAddress remoteAddress;

    public MessageParser getSession() {
        return this.parser;
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public void close() {
        if (this.closed == false) {
            this.closed = true;
            if (this.parser != null) {
                this.parser.close();
                this.parser = null;
            }
            SocketRegistry.remove(this);
        }
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void sendBinary(byte[] data) {
        // do nothing
    }

    /**
     * A true result only means nothing threw while starting: on a non-blocking channel, connect
     * may return before the connection is made. The parser is created before connect and
     * registration, so a handler exists as soon as the channel is registered.
     */
    public boolean connect(String host, int port, SocketEventListener eventListener) {
        boolean ret = true;

        try {
            this.remoteAddress = new InetSocketAddress(host, port);
            SocketChannel channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.socket().setTcpNoDelay(true);
            this.eventListener = eventListener;
            this.parser = new SimpleTCPParser(this, eventListener);
            channel.connect(this.remoteAddress);
            SelectorService.register(channel, this.parser);
            SocketRegistry.add(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }

        return ret;
    }

    @Override
    public void sendMessage(String msg) throws IOException {
        // Unlike SimpleIncomeSocket, a message sent after close or after a failed connect is
        // dropped without any error.
        if (this.parser != null) {
            this.parser.sendText(msg);
        }
    }

    @Override
    public void onClosed() {
        // onClose fires with code 4003 on every call, even if the socket was already closed.
        close();

        eventListener.onClose(4003, null);
    }
}
