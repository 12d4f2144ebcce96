package com.brivaro.icvss.websocket;

/**
 * Why a login failed: the server's code, or 4002 (no answer in time) or 4003 (no connection).
 */
public class LoginError {
    public static final int TIMEOUT = 4002;
    public static final int CONNECT_FAILED = 4003;

    private final int code;

    public LoginError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
