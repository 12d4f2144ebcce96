package com.dialog.log;

/**
 * Static entry point over one process-wide LogDispatcher.
 */
public final class AnalyticsHandler {
    private static LogController tree = new LogDispatcher();

    private AnalyticsHandler() {
        // no instances

    }

    /**
     * Planted sinks stay registered for the life of the process.
     */
    public static void plant(LogSink planted) {
        tree.plant(planted);
    }

    public static void log(Object object) {
        tree.log(object);
    }

    /**
     * Logs one message under the given tag; the next message goes back to no tag.
     */
    public static void log(String tag, Object object) {
        tree.t(tag);
        tree.log(object);
    }

    /**
     * Marks that the calling code ran.
     */
    public static void log() {
        log("execute");
    }
}
