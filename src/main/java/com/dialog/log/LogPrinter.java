/*
 * Final output step: writes one already formatted message at a priority and tag.
 */
package com.dialog.log;

public interface LogPrinter {

    void println(int priority, String tag, String msg);

}
