/*
 * Checks that the server joins a text frame split across two socket writes into a single message.
 * A handler provider gives each connection a listener that queues text messages. A plain client
 * socket writes part of the frame, pauses, then writes the rest.
 */
package com.brivaro.icvss.nio.simple;

import static org.junit.Assert.assertEquals;

import com.brivaro.icvss.nio.base.SelectorService;
import com.brivaro.icvss.nio.base.SimpleWebSocket;
import com.brivaro.icvss.nio.base.SocketEventListener;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleServerTest {

    @Test
    public void aTextFrameThatArrivesInTwoReadsIsOneMessage() throws Exception {
        final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
        int port;
        // Binding port 0 and closing the socket finds a free port for the server to listen on.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The shared selector is stopped in the finally block, after the server closes.
        SelectorService selector = SelectorService.getInstance();
        SimpleServer server = new SimpleServer();
        server.listen("127.0.0.1", port, new SimpleServer.ServerHandlerProvider() {
            @Override
            public SocketEventListener getHandler() {
                return new SocketEventListener() {
                    @Override
                    public void onOpen(SimpleWebSocket socket) {
                    }

                    @Override
                    public void onClose(int code, String reason) {
                    }

                    @Override
                    public void onTextMessage(String message) {
                        messages.add(message);
                    }

                    @Override
                    public void onBinaryMessage(byte[] data) {
                    }
                };
            }
        });
        try (Socket client = new Socket("127.0.0.1", port)) {
            OutputStream out = client.getOutputStream();
            // The first write ends three characters into the text, so the frame is still
            // incomplete.
            out.write(new byte[] {0x01, 0x00, 0x00, 0x0b, 'h', 'e', 'l'});
            out.flush();
            // The 1.2-second pause lets the server read the first bytes on their own before the
            // rest arrives.
            Thread.sleep(1200);
            out.write("lo world".getBytes());
            out.flush();
            assertEquals("hello world", messages.poll(10, TimeUnit.SECONDS));
        } finally {
            server.close();
            selector.stop();
        }
    }
}
