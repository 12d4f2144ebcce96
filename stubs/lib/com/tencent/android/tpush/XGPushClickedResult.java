package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK: a notification the user acted on (0 clicked, 2 cleared).
 */
public class XGPushClickedResult {
    private long actionType;
    private String customContent;

    /**
     * Never set in this stub, so always 0, as the custom content is always null.
     */
    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }
}
