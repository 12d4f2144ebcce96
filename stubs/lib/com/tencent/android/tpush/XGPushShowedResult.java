package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK: a notification that was shown.
 */
public class XGPushShowedResult {
    private long msgId;
    private String title;
    private String content;
    private String customContent;
    private int notificationActionType;
    private String activity;

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public String getActivity() {
        return activity;
    }
}
