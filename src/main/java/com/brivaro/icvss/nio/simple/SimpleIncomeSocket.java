/*
 * Represents one accepted TCP connection on the server side. attach() takes the selection key from
 * SimpleServer.accept, builds a SimpleTCPParser that reads and writes through it, records the
 * socket in SocketRegistry and notifies the listener. Closing tells the server, closes the parser
 * and removes the registry entry, the last two only once. sendMessage throws IOException after
 * close.
 */
package com.brivaro.icvss.nio.simple;

import com.brivaro.icvss.nio.base.AbstractWebSocket;
import com.brivaro.icvss.nio.base.MessageParser;
import com.brivaro.icvss.nio.base.SimpleTCPParser;
import com.brivaro.icvss.nio.base.SocketEventListener;
import com.brivaro.icvss.utils.ELog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class SimpleIncomeSocket extends AbstractWebSocket {
    private static final String TAG = "SimpleIncomeSocket";

    private SocketEventListener eventListener;
    private SimpleServer server;
    private InetSocketAddress remoteAddress;

    public MessageParser getSession() {
        return parser;
    }

    /**
     * The parser and the registry entry are set before onOpen, so a listener that sends from
     * onOpen already finds a parser.
     */
    public void attach(SelectionKey selectionKey, SimpleServer server, SocketEventListener listener) {
        this.eventListener = listener;
        SocketChannel channel = (SocketChannel) selectionKey.channel();
        Socket socket = channel.socket();
        InetSocketAddress remote = (InetSocketAddress) socket.getRemoteSocketAddress();

        this.server = server;
        this.remoteAddress = remote;
        this.parser = new SimpleTCPParser(this, listener);
        this.parser.setSelectionKey(selectionKey);
        SocketRegistry.add(this);
        listener.onOpen(this);
    }

    @Override
    public void close() {
        // This runs on every close() call, before the closed check, so the server is told even on
        // repeated closes. Everything after the check runs only once.
        server.removeSocket(this);

        if (this.closed == false) {
            this.closed = true;

            if (this.parser != null) {
                ELog.i(TAG, "close parser");
                this.parser.close();
                this.parser = null;
            }

            SocketRegistry.remove(this);
        }
    }

    @Override
    public void onClosed() {
        // onClose fires on each onClosed call, with code 4003 and no reason, even when the socket
        // was already closed.
        close();

        eventListener.onClose(4003, null);

    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void sendBinary(byte[] data) {
        // do nothing
    }

    @Override
    public void ping() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendMessage(String msg) throws IOException {
        // After close() the parser is null, so sending on a closed socket throws
        // IOException.
        SimpleTCPParser currentParser = this.parser;
        if (currentParser == null) {
            throw new IOException("Socket is closed");
        }
        currentParser.sendText(msg);
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }
}
