/*
 * Accepts TCP connections for the selector loop. listen() binds a ServerSocketChannel and
 * registers this object with SelectorService as its acceptor. accept() wraps each new connection
 * in a SimpleIncomeSocket and returns that socket's parser as the session, using a listener from
 * the ServerHandlerProvider for that connection.
 */
package com.brivaro.icvss.nio.simple;

import com.brivaro.icvss.nio.base.ConnectionAcceptor;
import com.brivaro.icvss.nio.base.MessageParser;
import com.brivaro.icvss.nio.base.SelectorService;
import com.brivaro.icvss.nio.base.SocketEventListener;
import com.brivaro.icvss.utils.ELog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class SimpleServer implements ConnectionAcceptor {
    private static final String TAG = "SimpleServer";
    
    private String host;
    private SelectionKey selectionKey;
    private ServerHandlerProvider handlerProvider;
    
    public void removeSocket(SimpleIncomeSocket completeSocket) {
        ELog.i(TAG, "remove socket");
    }
   
    public static interface ServerHandlerProvider {
       
        /**
         * Called once per accepted connection, so it may return a new listener each time or share
         * a single one.
         */
        public SocketEventListener getHandler();
    }
    
    /**
     * Does nothing if listen() never registered a key. Otherwise the key is cancelled before its
     * channel is closed.
     */
    public void close() {
        if(selectionKey != null) {
            ServerSocketChannel channel = (ServerSocketChannel) selectionKey.channel();
            selectionKey.cancel();
            try {
                channel.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            
        }
    }
    
    /**
     * With a null host, the channel binds to the port on every local address. Returns false if
     * opening, binding or registering throws an IOException.
     */
    public boolean listen(String host, int port, ServerHandlerProvider handlerProvider) {
        boolean ret = true;
        
        this.handlerProvider = handlerProvider;
        try {
            this.host = host;
            ServerSocketChannel serverChannel = ServerSocketChannel.open();
            
            if(host != null) {
                serverChannel.socket().bind(new InetSocketAddress(host, port));
            } else {
                serverChannel.socket().bind(new InetSocketAddress(port));
            }
            
            selectionKey = SelectorService.register(serverChannel, this);
        } catch (IOException ex) {
            ex.printStackTrace();
            ret = false;
        }
        
        return ret;
    }

    /**
     * The key's channel is cast to SocketChannel, so the key belongs to the accepted connection
     * and not to the listening channel. Any exception is printed, and null is returned in place of
     * a session.
     */
    @Override
    public MessageParser accept(SelectionKey key) {
        // a new incoming connection
        ELog.d(TAG, "server , received a new connection");
        MessageParser session = null;

        SocketChannel socketChannel = null;
        try {

            socketChannel = (SocketChannel)key.channel();
            Socket socket = socketChannel.socket();
            InetSocketAddress remoteSocketAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
        	SocketEventListener eventListener = handlerProvider.getHandler();

            SimpleIncomeSocket incomeSocket = new SimpleIncomeSocket();
            incomeSocket.attach(key, this, eventListener);

            session = incomeSocket.getSession();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return session;
    }
}
