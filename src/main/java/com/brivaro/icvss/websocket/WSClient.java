/*
 * Drives one connection through UNKNOWN, CONNECTING, then LOGGED_IN or CLOSED; callbacks run on
 * the library's socket thread and on the login timer's thread, and the shared volatile state
 * decides which of them may report. The login's outcome reaches the listener through onLogin or
 * onLoginError, a later drop through onDisconnect, while close() reports nothing. Before
 * LOGGED_IN, sends are dropped.
 */
package com.brivaro.icvss.websocket;

import com.brivaro.icvss.nio.base.SimpleWebSocket;
import com.brivaro.icvss.utils.ELog;
import com.brivaro.icvss.utils.HttpsUtils;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SDK's connection to the doorbell cloud, over a WebSocket (wss). On open it sends the login
 * frame {"method":"login","type","user","info"}; the answer {"method":"login","code",...} with
 * code 4000 ends the login, any other code or no answer within the timeout fails it. After that,
 * text frames go to the listener, and WebSocket pings test the link.
 */
public class WSClient implements SimpleWebSocket {
    private static final String TAG = "WSClient";

    public enum State {
        UNKNOWN, CONNECTING, LOGGED_IN, CLOSED
    }

    private final WSClientListener listener;
    private volatile State state = State.UNKNOWN;
    private WebSocketClient socket;
    private Timer loginTimer;

    public WSClient(WSClientListener listener) {
        this.listener = listener;
    }

    /**
     * timeout is in milliseconds and covers the TCP/TLS handshake and the login answer together,
     * since the timer starts before connect; e.g. 10000 fails the login with 4002 if no 4000
     * answer arrives within 10 s.
     */
    public void connect(String url, final String productionId, final String userName, final JSONObject loginInfo, int timeout) {
        state = State.CONNECTING;
        socket = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                JSONObject login = new JSONObject();
                try {
                    login.put("method", "login").put("type", productionId).put("user", userName).put("info", loginInfo);
                    send(login.toString());
                } catch (Exception e) {
                    // Any failure building or sending the frame ends the login as CONNECT_FAILED.
                    loginFailed(LoginError.CONNECT_FAILED);
                }
            }

            @Override
            public void onMessage(String message) {
                // Before login every text frame is taken as the login answer; after CLOSED, frames
                // are dropped.
                if (state == State.CONNECTING) {
                    onLoginAnswer(message);
                } else if (state == State.LOGGED_IN) {
                    listener.onMessage(message);
                }
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                if (state == State.LOGGED_IN) {
                    listener.onMessage(bytes.array());
                }
            }

            @Override
            public void onWebsocketPong(WebSocket conn, Framedata frame) {
                listener.onPong();
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Read before setting CLOSED: a close while CONNECTING is a failed login, one
                // while LOGGED_IN is a disconnect, and one after loginFailed or close() already
                // set CLOSED is reported to nobody.
                State was = state;
                state = State.CLOSED;
                cancelLoginTimer();
                if (was == State.CONNECTING) {
                    listener.onLoginError(new LoginError(LoginError.CONNECT_FAILED));
                } else if (was == State.LOGGED_IN) {
                    listener.onDisconnect(code);
                }
            }

            @Override
            public void onError(Exception e) {
                ELog.e(TAG, "websocket error: ", e);
            }
        };
        // The SDK pings on its own schedule (UserManager); the library's pings would be extra pongs.
        socket.setConnectionLostTimeout(0);
        // Only wss URLs use the HttpsUtils factory, so a custom SSLContext also covers this
        // connection; ws URLs stay plain TCP.
        if (url.startsWith("wss:")) {
            socket.setSocketFactory(HttpsUtils.getSocketFactory());
        }
        // Daemon, so a pending timeout does not keep the process alive.
        loginTimer = new Timer("login-timeout", true);
        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loginFailed(LoginError.TIMEOUT);
            }
        }, timeout);
        socket.connect();
    }

    private void onLoginAnswer(String message) {
        try {
            JSONObject answer = new JSONObject(message);
            int code = answer.optInt("code");
            // Both parts must match: {"method":"login","code":4001} fails with 4001, a missing
            // code fails with 0 (optInt's default), and text that is not JSON fails with 4003.
            if ("login".equals(answer.optString("method")) && code == 4000) {
                cancelLoginTimer();
                state = State.LOGGED_IN;
                listener.onLogin(new Session(answer));
            } else {
                loginFailed(code);
            }
        } catch (Exception e) {
            loginFailed(LoginError.CONNECT_FAILED);
        }
    }

    /**
     * The timer thread and the socket thread may both get here; the CONNECTING check lets only the
     * first report, and setting CLOSED before socket.close keeps the following onClose silent.
     */
    private synchronized void loginFailed(int code) {
        if (state == State.CONNECTING) {
            state = State.CLOSED;
            cancelLoginTimer();
            listener.onLoginError(new LoginError(code));
            socket.close();
        }
    }

    private void cancelLoginTimer() {
        if (loginTimer != null) {
            // Timer.cancel may be called again without effect, so every end path can call it.
            loginTimer.cancel();
        }
    }

    public State getState() {
        return state;
    }

    public boolean isConnected() {
        return state == State.LOGGED_IN;
    }

    @Override
    public void sendMessage(String message) {
        if (state == State.LOGGED_IN) {
            try {
                socket.send(message);
            } catch (Exception e) {
                ELog.e(TAG, "send failed: ", e);
            }
        } else {
            // Messages are not queued; one sent during login is lost.
            ELog.w(TAG, "not logged in, dropped: ", message);
        }
    }

    @Override
    public void sendBinary(byte[] data) {
        if (state == State.LOGGED_IN) {
            socket.send(data);
        }
    }

    @Override
    public boolean isClosed() {
        return state == State.CLOSED;
    }

    /** Closes without telling the listener. */
    @Override
    public void close() {
        // CLOSED is set first so the library's onClose finds nothing to report.
        state = State.CLOSED;
        cancelLoginTimer();
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void ping() {
        // The pong comes back through onWebsocketPong to listener.onPong; connect must have run
        // first.
        socket.sendPing();
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        // null until connect has created the client.
        return socket == null ? null : socket.getRemoteSocketAddress();
    }
}
