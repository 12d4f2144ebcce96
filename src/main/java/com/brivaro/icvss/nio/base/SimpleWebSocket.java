/*
 * Contract for a message socket endpoint: sending text and binary, ping, close state and peer
 * address; its message-type codes equal the frame-type byte SimpleTCPParser reads and writes.
 */
package com.brivaro.icvss.nio.base;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface SimpleWebSocket {
    public static final int MSGTYPE_TEXT = 0x01;         //消息类型 -- 字符串类型
    public static final int MSGTYPE_BINARY = 0x02;       //消息类型 -- 二进制类型
    public static final int MSGTYPE_CLOSE = 0x08;        //消息类型 -- 请求关闭.
    public static final int MSGTYPE_PING = 0x09;         //消息类型 -- PING消息.
    public static final int MSGTYPE_PONG = 0x0a;         //消息类型 -- PONG消息.

    public void sendMessage(String message) throws IOException;
    public void sendBinary(byte[] data);
    public boolean isClosed();
    public void close();
    public void ping();
    public InetSocketAddress getRemoteAddress();
}
