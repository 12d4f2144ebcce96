/*
 * Printers are made only through the builder, which defaults to thread info on and the tag
 * "PRETTY_LOGGER"; each println rewrites the tag and message, then passes them to the printer's
 * own AndroidLogOutput.
 */
package com.dialog.log;

/**
 * Format step: puts its own tag before each message's tag, optionally names the calling thread,
 * and hands the result to the Android system log.
 */
public class FormatPrinter implements LogPrinter {
    private final boolean showThreadInfo;
    private final String tag;
    private final LogPrinter output = new AndroidLogOutput();

    private FormatPrinter(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void println(int priority, String onceOnlyTag, String message) {
        // With the default tag, an empty once-only tag or one that LogUtils.equalsChars matches
        // gives "PRETTY_LOGGER"; otherwise a once-only tag such as "Net" gives
        // "PRETTY_LOGGER-Net".
        String fullTag = LogUtils.isEmpty(onceOnlyTag) || LogUtils.equalsChars(tag, onceOnlyTag) ? tag : tag + "-" + onceOnlyTag;
        if (showThreadInfo) {
            // On the main thread, "hello" becomes "Thread: main\nhello".
            message = "Thread: " + Thread.currentThread().getName() + "\n" + message;
        }
        output.println(priority, fullTag, message);
    }

    public static class Builder {
        private boolean showThreadInfo = true;
        private String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public Builder showThreadInfo(boolean val) {
            showThreadInfo = val;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public FormatPrinter build() {
            return new FormatPrinter(this);
        }
    }
}
