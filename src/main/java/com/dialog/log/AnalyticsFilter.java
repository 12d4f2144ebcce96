/*
 * Sink that accepts messages of every priority and tag and hands each one unchanged to the printer
 * it wraps.
 */
package com.dialog.log;

public class AnalyticsFilter implements LogSink {
    private final LogPrinter printer;

    public AnalyticsFilter(LogPrinter printer) {
        this.printer = printer;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void println(int priority, String tag, String msg) {
        printer.println(priority, tag, msg);
    }
}
