// Stand-in for iFlytek's ErrorCode (com.iflytek.cloud, not served): the code InitListener gets on success.
package com.iflytek.cloud;

public final class ErrorCode {

    public static final int SUCCESS = 0;

    private ErrorCode() {
    }
}
