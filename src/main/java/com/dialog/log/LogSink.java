package com.dialog.log;

/**
 * Destination planted into a LogController.
 */
public interface LogSink {

    void println(int priority, String tag, String msg);

    /**
     * Whether a message with this priority and tag should be logged.
     */
    boolean isLoggable(int priority, String tag);
}
