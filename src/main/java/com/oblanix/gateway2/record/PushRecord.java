/*
 * Holds the fields of one displayed push notification, filled one at a time through the setters;
 * the class has no getters, so none of its own code reads the values back.
 */
package com.oblanix.gateway2.record;

/**
 * What a shown push notification carried.
 */
public class PushRecord {
    private long msgId;
    private String title;
    private String content;
    private int actionType;
    private String activity;
    /**
     * The time is kept as the string it was given, not parsed into a date.
     */
    private String time;

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
