/*
 * Plants two filters on AnalyticsHandler. The first prints through a formatter with a fixed tag
 * and no thread info. The second refuses everything in isLoggable and records any message it does
 * print. A tagged log must reach only the first filter, under the fixed tag joined with the
 * message tag, and a following call with no arguments must log under the fixed tag alone.
 */
package com.dialog.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHandlerTest {

    @Test
    public void taggedMessageReachesAcceptingSinkOnlyAndTagLastsOneMessage() {
        final List<String> refused = new ArrayList<>();
        AnalyticsHandler.plant(new AnalyticsFilter(FormatPrinter.newBuilder().showThreadInfo(false).tag("Umeinfo").build()));
        // As App plants it: a filter whose isLoggable turns every message away.
        AnalyticsHandler.plant(new AnalyticsFilter(new LogPrinter() {
            @Override
            public void println(int priority, String tag, String msg) {
                refused.add(msg);
            }
        }) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        AnalyticsHandler.log("MqttSender", "connected");
        // Logs "execute" under the bare tag, showing that the previous call's tag was not kept.
        AnalyticsHandler.log();

        List<ShadowLog.LogItem> tagged = ShadowLog.getLogsForTag("Umeinfo-MqttSender");
        assertEquals(1, tagged.size());
        assertEquals(Log.DEBUG, tagged.get(0).type);
        assertEquals("connected", tagged.get(0).msg);
        List<ShadowLog.LogItem> untagged = ShadowLog.getLogsForTag("Umeinfo");
        assertEquals(1, untagged.size());
        assertEquals("execute", untagged.get(0).msg);
        assertTrue(refused.isEmpty());
    }
}
