package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK: a message passed through without a notification.
 */
public class XGPushTextMessage {
    private String customContent;

    /**
     * Never set in this stub, so always null.
     */
    public String getCustomContent() {
        return customContent;
    }
}
