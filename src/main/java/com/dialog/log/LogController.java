package com.dialog.log;

/**
 * Holds the planted sinks and fans each logged object out to them.
 */
public interface LogController {

    void plant(LogSink planted);

    void log(Object object);

    /**
     * Sets the tag of the next message logged on this thread.
     */
    void t(String tag);
}
