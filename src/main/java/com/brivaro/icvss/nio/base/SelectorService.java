/*
 * Runs one background thread that owns a java.nio Selector and dispatches accept, connect and read
 * readiness to the object attached to each key. getInstance lazily creates the single service and
 * blocks until the loop thread has started. The static register helpers then make a channel
 * non-blocking and register it with the interest set for its kind. Registration runs on the
 * caller's thread while the loop may be inside select(), so registerChannel wakes the selector and
 * raises a flag with a latch that makes the loop wait until the register call returns. stop sets
 * the closed flag, wakes and closes the selector and drops the instance.
 */
package com.brivaro.icvss.nio.base;

import com.brivaro.icvss.utils.ELog;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * <p>设备Socket消息Selector服务，主要功能由Selector线程调度和管理.</p>
 *
 */
public class SelectorService {
    protected static final String TAG = "SelectorService";
    /**
     * Set only by getInstance and cleared by stop; the static register methods read it without a
     * null check, so getInstance must have run first.
     */
    private static SelectorService instance = null;

    /**
     * Checked by the loop thread at the top of each pass; once true the loop ends at its next
     * condition check.
     */
    private boolean closed = false;
    private Selector selector = null;

    /**
     * True while registerChannel is inside channel.register; the loop checks it both before select
     * and before handling selected keys.
     */
    private boolean registering = false;
    /**
     * Released by the loop thread as it starts, so startSelector returns only once the loop is
     * running.
     */
    private CountDownLatch startLatch = new CountDownLatch(1);
    /**
     * Recreated for each registration and counted down when it ends; the loop awaits it whenever
     * registering is set.
     */
    private CountDownLatch registerLatch = null;

    /**
     * Synchronized so concurrent first calls create and start only one selector thread.
     */
    public static synchronized SelectorService getInstance() {
        if (instance == null) {
            ELog.i(TAG, "startService...start");
            instance = new SelectorService();
            instance.startSelector();
        }
        return instance;
    }

    public static SelectionKey register(SocketChannel channel, MessageParser parser) throws IOException {
        return instance.registerSocket(channel, parser);
    }

    public static SelectionKey register(ServerSocketChannel channel, ConnectionAcceptor acceptor) throws IOException {
        return instance.registerServer(channel, acceptor);
    }

    public static SelectionKey register(DatagramChannel channel, MessageParser parser) throws IOException {
        return instance.registerDatagram(channel, parser);
    }

    /**
     * wakeup returns any select() in progress so the loop can see closed; the selector and
     * instance are then cleared.
     */
    public void stop() {
        ELog.d(TAG, "stopService................");
        closed = true;
        if(selector != null){
            ELog.d(TAG, "close selector...");
            selector.wakeup();
            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            selector = null;
        }
        instance = null;
    }

    /**
     * Datagram channels have no connect phase, so only OP_READ is requested.
     */
    public SelectionKey registerDatagram(DatagramChannel channel, MessageParser parser) throws IOException {
        channel.configureBlocking(false);
        SelectionKey key = registerChannel(channel, SelectionKey.OP_READ, parser);
        // A null key means registerChannel caught ClosedChannelException; it reaches the caller as
        // an IOException with no message.
        if(key == null){
            throw new IOException();
        }
        return key;
    }

    public SelectionKey registerServer(ServerSocketChannel channel, ConnectionAcceptor acceptor) throws IOException {
        channel.configureBlocking(false);
        SelectionKey key = registerChannel(channel, SelectionKey.OP_ACCEPT, acceptor);
        if(key == null){
            throw new IOException();
        }
        return key;
    }

    public SelectionKey registerSocket(SocketChannel channel, MessageParser parser) throws IOException {
        channel.configureBlocking(false);
        // OP_CONNECT and OP_READ are requested together, so the same parser gets onConnected from
        // finishConnect and later onReadable without a second registration.
        SelectionKey key = registerChannel(channel, SelectionKey.OP_CONNECT | SelectionKey.OP_READ, parser);
        if(key == null){
            throw new IOException();
        }
        return key;
    }

    /**
     * Synchronized so one registration at a time uses the shared flag and latch. The latch is
     * created before the flag is raised, so a loop that sees the flag awaits the current latch;
     * wakeup pulls the loop out of select(), since register can block while another thread is
     * selecting on the same selector.
     */
    private synchronized SelectionKey registerChannel(SelectableChannel channel, int operations, Object attachment) {
        SelectionKey selectionKey = null;
        registerLatch = new CountDownLatch(1);
        registering = true;
        selector.wakeup();
        try {
            selectionKey = channel.register(selector, operations, attachment);
        } catch (ClosedChannelException e) {
            e.printStackTrace();
        }
        registering = false;
        // Reached on success and after ClosedChannelException alike, releasing a loop that is
        // waiting.
        registerLatch.countDown();
        return selectionKey;
    }

    /**
     * If Selector.open fails, the exception is printed and no loop thread starts.
     */
    private void startSelector() {
        if(selector == null){
            try {
                selector = Selector.open();
                new Thread(new SelectorLoop()).start();
                startLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            ELog.d(TAG, "selector is not null");
        }
    }

    /**
     * <p>Selector线程实体类.实现了Runnable接口.
     * 在该类方法run中实现了Selector.select()调用，并完成对消息的接收和分发.</p>
     *
     */
    public class SelectorLoop implements Runnable {

        public void run() {
            // Released first so startSelector, and with it getInstance, can return.
            startLatch.countDown();
            while (!closed) {
                try {
                    // if while registering do not call select
                    if(registering){
                        // Keeps select() from starting while a register call is still in progress.
                        registerLatch.await();
                    }
                    int n = selector.select();
                    // while registering do not deal events
                    if (n > 0) {
                        // Waits again for any registration still running before touching the
                        // selected-key set.
                        if(registering){
                            registerLatch.await();
                        }
                        Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                        while (it.hasNext()) {
                            SelectionKey key = it.next();
                            try {
                                // Removed before handling so the key is not left in the selected
                                // set for the next select().
                                it.remove();
                                // event has been deal, clear it
                                if (key.isAcceptable()) {
                                    ConnectionAcceptor listener = (ConnectionAcceptor) key.attachment();
                                    ServerSocketChannel server = (ServerSocketChannel) key.channel();
                                    // The accepted socket is made non-blocking with Nagle off and
                                    // registered for reads before the acceptor sees it; a null
                                    // parser rejects the connection, otherwise the parser is told
                                    // it is connected and then attached so later reads reach it.
                                    SocketChannel channel = server.accept();
                                    channel.configureBlocking(false);
                                    channel.socket().setTcpNoDelay(true);
                                    SelectionKey newKey = channel.register(selector, SelectionKey.OP_READ);
                                    MessageParser parser = listener.accept(newKey);
                                    if (parser == null) {
                                        newKey.cancel();
                                        channel.close();
                                    } else {
                                        parser.onConnected(newKey, true);
                                        newKey.attach(parser);
                                    }
                                }
                                if(key.isConnectable()){
                                    SocketChannel channel = (SocketChannel) key.channel();
                                    boolean connected;
                                    try{
                                        // A failing finishConnect is turned into connected=false
                                        // instead of propagating, and a false return while still
                                        // pending is passed on the same way, so the parser always
                                        // gets onConnected.
                                        connected = channel.finishConnect();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        connected = false;
                                    }
                                    MessageParser parser = (MessageParser) key.attachment();
                                    parser.onConnected(key, connected);
                                }
                                if (key.isReadable()) {
                                    MessageParser parser = (MessageParser) key.attachment();
                                    parser.onReadable(key);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try{
                        // Each pass handles every selected key, then sleeps 500 ms before the next
                        // select.
                        Thread.sleep(500);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // After stop, the selector is closed here only if stop has not already cleared it.
            ELog.d(TAG, "to close selector");
            try {
                if (selector != null) {
                    ELog.d(TAG, "selector close");
                    selector.close();
                    selector = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
