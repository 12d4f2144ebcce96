package com.oblanix.gateway2.process.model2;

/**
 * A scene time condition: type 1 runs at a set time, type 2 after a delay; value is in seconds.
 */
public class TimeCondition extends Condition {
    /**
     * Fixed explicitly so stored or sent conditions still deserialize after compatible edits to
     * this class.
     */
    private static final long serialVersionUID = 8642097531864209753L;
    private int type;
    private long value;

    public TimeCondition(int type, long value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public long getValue() {
        return value;
    }
}
