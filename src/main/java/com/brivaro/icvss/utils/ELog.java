/*
 * Static helpers that build a message from any number of parts and log it at one of five levels,
 * plus a long toast for quick notices.
 */
package com.brivaro.icvss.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The SDK's log: the parts of a message are joined and written to android.util.Log.
 */
public class ELog {

    /**
     * Each part goes through StringBuilder.append, so the parts ("id=", 7, null) become
     * "id=7null".
     */
    private static String join(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part);
        }
        return text.toString();
    }

    public static void v(String tag, Object... parts) {
        Log.v(tag, join(parts));
    }

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void w(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
