/*
 * Fans messages out to the planted sinks. log() renders the object as text, pops the calling
 * thread's one-shot tag, and hands both at debug priority to logMessage. logMessage appends any
 * throwable's stack trace, replaces empty text with a placeholder, and prints to each sink whose
 * isLoggable accepts the message, in the order the sinks were planted.
 */
package com.dialog.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class LogDispatcher implements LogController {
    /**
     * Read and cleared by popTag, so a tag set with t() labels only the next message from the same
     * thread; other threads never see it.
     */
    private final ThreadLocal<String> tagHolder = new ThreadLocal<>();
    private final List<LogSink> trees = new ArrayList<>();

    @Override
    public void log(Object object) {
        logInternal(Log.DEBUG, null, LogUtils.toStringSafe(object));
    }

    public synchronized void logMessage(int priority, String tag, String msg, Throwable t) {
        if (t != null && msg != null) {
            msg = msg + " : " + LogUtils.getStackTraceString(t);
        }
        if (t != null && msg == null) {
            msg = LogUtils.getStackTraceString(t);
        }
        String reportMessage = LogUtils.isEmpty(msg) ? "Empty/NULL log message" : msg;
        for (LogSink tree : trees) {
            if (tree.isLoggable(priority, tag)) {
                tree.println(priority, tag, reportMessage);

            }
        }
    }

    @Override
    public void t(String tag) {
        tagHolder.set(tag);
    }

    @Override
    public void plant(LogSink tree) {
        trees.add(tree);
    }


    private synchronized void logInternal(int priority, Throwable t, String msg, Object... args) {
        logMessage(priority, popTag(), formatMessage(msg, args), t);
    }

    private String popTag() {
        String tag = tagHolder.get();
        if (tag != null) {
            tagHolder.remove();
        }
        return tag;
    }

    private String formatMessage(String message, Object[] args) {
        // Without arguments the text is returned as is, so a logged string holding '%' is never
        // parsed as a format; log() always takes this path.
        if (args == null || args.length == 0) {
            return message;
        }
        return String.format(message, args);
    }
}
