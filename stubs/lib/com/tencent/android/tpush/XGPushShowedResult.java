/*
 * Holds the title and texts of a notification that was shown; in this stub the message id is the
 * time it was shown, in milliseconds, not an id from the push service.
 */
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

    XGPushShowedResult(String title, String content, String customContent) {
        this.msgId = System.currentTimeMillis();
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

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
