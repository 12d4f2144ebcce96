/*
 * Frames and unframes messages over a non-blocking SocketChannel with a 4-byte header: one type
 * byte and a 3-byte big-endian payload length, followed by the payload. The selector thread drives
 * it through onConnected, which stores the key and reports open or close to the listener, and
 * onReadable, a two-state reader that collects a header, then a body of at most 512 bytes, and
 * dispatches text, binary, ping, pong and close. Sends from any thread go through the synchronized
 * writeBuffer, which waits on a private selector for writability when the socket buffer fills. The
 * alive flag is raised whenever a ping, pong, text or binary frame arrives.
 */
package com.brivaro.icvss.nio.base;

import com.brivaro.icvss.utils.ELog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;

public class SimpleTCPParser implements MessageParser {
    private static final String TAG = "SimpleTCPParser";
    /**
     * Frame-type byte values; they equal the MSGTYPE codes of SimpleWebSocket.
     */
    public static final int FRAME_TEXT = 0x01;
    public static final int FRAME_BINARY = 0x02;
    public static final int FRAME_CLOSE = 0x08;
    public static final int FRAME_PING = 0x09;
    public static final int FRAME_PONG = 0x0a;

    private SimpleWebSocket webSocket;
    private SocketEventListener listener;
    // 消息体最大长度
    private short maxBodySize = 512;
    protected SelectionKey selectionKey;

    /**
     * Set true by incoming traffic; in this class only setAlive clears it.
     */
    private boolean alive = true;

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}
    public SimpleTCPParser(SimpleWebSocket webSocket, SocketEventListener listener) {
        this.webSocket = webSocket;
        this.listener = listener;
    }

    /**
     * Lets the key be set before onConnected, since sends and close read the channel from it.
     */
    public void setSelectionKey(SelectionKey key) {
        selectionKey = key;
    }

    @Override
    public void onConnected(SelectionKey key, final boolean connected) {
        selectionKey = key;
        if(connected){
            listener.onOpen(webSocket);
        }
        else{
            listener.onClose(0, null);
        }
    }

    public final SocketChannel getChannel() {
        return (SocketChannel) selectionKey.channel();
    }

    /**
     * Writes the header and the payload as two writes while holding this object's lock, so another
     * sender cannot slip a frame in between. Example: a 300-byte text payload gives header bytes
     * 0x01, 0x00, 0x01, 0x2C.
     */
    private synchronized void sendFrame(int frameType, byte[] payload) throws IOException {
        int payloadLength = payload.length;
        ByteBuffer sendBuf = ByteBuffer.allocate(payload.length + 4);
        sendBuf.put((byte)frameType);
        sendBuf.put((byte)(payloadLength >> 16));
        sendBuf.put((byte)(payloadLength >> 8));
        sendBuf.put((byte)payloadLength);
        ((Buffer) sendBuf).flip();
        // -1 from writeBuffer means the write failed; it reaches the caller as an IOException with
        // no message.
        if (writeBuffer(sendBuf) == -1) {
            throw new IOException();
        }
        sendBuf = ByteBuffer.wrap(payload);
        if (writeBuffer(sendBuf) == -1) {
            throw new IOException();
        }
    }

    public final void sendText(String message) throws IOException {
        ELog.i(TAG,"sendMessage: ", message);
        // getBytes uses the platform default charset, the same one onReadable uses to decode text.
        sendFrame(FRAME_TEXT, message.getBytes());
    }

    public final void sendBinary(byte[] data) throws IOException {
        sendFrame(FRAME_BINARY, data);
    }

    public final void sendPing() throws IOException {
        // A PING header with length zero; no payload follows.
        byte[] bytes = {0x09, 0x00, 0x00, 0x00};
        if (writeBuffer(ByteBuffer.wrap(bytes)) == -1) {
            throw new IOException();
        }
    }

    /**
     * Closes the socket, then cancels its key so the shared selector drops it.
     */
    final public void close() {
        SocketChannel channel = (SocketChannel) selectionKey.channel();
        try {
            channel.close();
            selectionKey.cancel();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes until the buffer is drained and returns the total bytes written, or -1 on failure. A
     * write of 0 means the socket send buffer is full; the channel is then also registered with a
     * private selector polled every 100 ms until the rest goes out, blocking the calling thread,
     * the selector thread included when it answers a ping. Synchronized with sendFrame so frames
     * do not interleave.
     */
    private synchronized int writeBuffer(ByteBuffer buffer) {
        int wrote = 0;
        SocketChannel channel = (SocketChannel) selectionKey.channel();
        try {
            do {
                int n = channel.write(buffer);
                if (n == 0) {
                    break;
                }
                if (n == -1) {
                    return -1;
                }
                wrote += n;
            } while (buffer.hasRemaining());
            if (buffer.hasRemaining()) {
                Selector selector = Selector.open();
                SelectionKey key = channel.register(selector, SelectionKey.OP_WRITE);
                boolean done = false;
                while (!done) {
                    selector.select(100);
                    Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                    while (it.hasNext()) {
                        key = it.next();
                        it.remove();
                        // event has been deal, clear it
                        if (key.isWritable()) {
                            int n = channel.write(buffer);
                            if (n == -1) {
                                wrote = -1;
                                done = true;
                                break;
                            }
                            wrote += n;
                            if (!buffer.hasRemaining()) {
                                // Every caller passes a buffer starting at position 0, so the
                                // position equals the total bytes written.
                                wrote = buffer.position();
                                done = true;
                            }
                        }
                    }
                }
                // Only the temporary registration and selector are discarded; the main selector
                // keeps its own key for this channel.
                key.cancel();
                selector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            wrote = -1;
        }
        return wrote;
    }

    /**
     * Reader state is kept between onReadable calls, since a header or body may arrive over
     * several readable events.
     */
    private ReadState state = ReadState.READ_HEADER;
    private ByteBuffer headerBuffer = ByteBuffer.allocate(4);
    private int contentLength = 0;
    private int messageType = 0;
    /**
     * Allocated once from maxBodySize; its limit is set to each frame's length so a read never
     * takes bytes of the next frame.
     */
    private ByteBuffer contentBuffer = ByteBuffer.allocate(maxBodySize);

    @Override
    public void onReadable(SelectionKey key) {
        SocketChannel channel = (SocketChannel) key.channel();
        switch (state) {
            case READ_HEADER:
                if (headerBuffer.position() < 4) {
                    int ret;
                    try {
                        ret = channel.read(headerBuffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    if (ret == -1) {
                        // read error
                        ELog.e(TAG, "read header failed");
                        webSocket.close();
                        listener.onClose(4003, null);
                        break;
                    }
                    if (headerBuffer.position() == 4) {
                        byte[] bytes = headerBuffer.array();
                        messageType = bytes[0];
                        // The masks stop negative bytes from sign-extending. Example: 0x00 0x01
                        // 0x2C gives 300, accepted; 0x00 0x02 0x01 gives 513, over the 512 limit.
                        contentLength = ((bytes[1] << 16) & 0xff0000) |
                                ((bytes[2] << 8) & 0xff00) |
                                (bytes[3] & 0xff);
                        if (contentLength > maxBodySize) {
                            // too large data
                            webSocket.close();
                            listener.onClose(4003, null);
                            break;
                        }
                        ((Buffer) headerBuffer).clear();
                        ((Buffer) contentBuffer).limit(contentLength);
                        // Zero-length frames complete at once and the state stays READ_HEADER; a
                        // zero-length text or binary frame falls to the default branch and is only
                        // logged.
                        if (contentLength == 0) {
                            switch (messageType) {
                                case FRAME_CLOSE:
                                    webSocket.close();
                                    listener.onClose(4003, null);
                                    break;
                                case FRAME_PING:
                                    ELog.v(TAG, "handleData, ping__");
                                    alive = true;
                                    // A PONG is written through writeBuffer in the selector
                                    // thread, so it is serialized with other frames and fully written.
                                    byte[] bytes2 = {0x0a, 0x00, 0x00, 0x00};
                                    ByteBuffer buf = ByteBuffer.wrap(bytes2);
                                    try {
                                        writeBuffer(buf);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case FRAME_PONG:
                                    ELog.v(TAG, "handleData, pong___");
                                    alive = true;
                                    break;
                                default:
                                    ELog.e(TAG,"error, invalied msg\n");
                                    break;
                            }
                            break;
                        }
                        // Only reached for a non-zero length within the limit.
                        state = ReadState.READ_CONTENT;
                    }
                }
                break;
            case READ_CONTENT:
                int ret = -1;
                try {
                    // The limit set from contentLength caps this read at the bytes still missing
                    // from the current frame.
                    ret = channel.read(contentBuffer);
                    if (ret == -1) {
                        // read error
                        ELog.e(TAG, "read content failed");
                        webSocket.close();
                        listener.onClose(4003, null);
                        break;
                    }
                    // A short read leaves the position below contentLength and the state unchanged
                    // until a later call completes the body.
                    if (contentBuffer.position() == contentLength) {
                        switch (messageType) {
                            case FRAME_BINARY:
                                alive = true;
                                // A copy of exactly contentLength bytes is passed, so the next
                                // frame reusing the buffer does not overwrite it.
                                listener.onBinaryMessage(Arrays.copyOf(contentBuffer.array(), contentLength));
                                break;
                            case FRAME_TEXT:
                                alive = true;
                                // Decoded with the platform default charset, matching sendText.
                                listener.onTextMessage(new String(contentBuffer.array(), 0, contentLength));
                                break;
                            default:
                                webSocket.close();
                                listener.onClose(4003, null);
                                break;
                        }
                        ((Buffer) contentBuffer).clear();
                        // The clear just before resets position and limit, so the next header can
                        // set a new limit from zero.
                        state = ReadState.READ_HEADER;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    webSocket.close();
                    listener.onClose(4003, null);
                }
                break;
        }
    }

    private enum ReadState {
        READ_HEADER, READ_CONTENT
    }
}
