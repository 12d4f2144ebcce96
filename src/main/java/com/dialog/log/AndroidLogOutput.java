/*
 * Printer that writes each message to the Android system log with its priority and tag.
 */
package com.dialog.log;

import android.util.Log;

public class AndroidLogOutput implements LogPrinter {

    @Override
    public void println(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
