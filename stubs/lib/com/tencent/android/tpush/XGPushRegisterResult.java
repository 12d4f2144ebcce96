package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK: the outcome of a registration.
 */
public class XGPushRegisterResult {
    private String token;
    private String account;

    /**
     * Never set in this stub, so always null, as the account is too.
     */
    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }
}
