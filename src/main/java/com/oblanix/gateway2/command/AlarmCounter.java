/*
 * Keeps history in shared preferences as ';'-joined strings with the newest value first, one per
 * uuid and one per user for alerts. It also keeps a per-user notice counter that stops at 10 until
 * reset.
 */
package com.oblanix.gateway2.command;

import android.content.Context;

import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.util.SharedPrefs;

public class AlarmCounter {

    public static void appendRecord(Context context, int uuid, String value) {
        String recorded = SharedPrefs.getString(context, uuid + "", "");
        // Values are prepended with a trailing ';'. Once split finds nine or more entries,
        // everything from the last ';' on is cut before prepending, which drops the oldest entry
        // or a trailing separator.
        int lengthRecorded = recorded.split(";").length;
        if (lengthRecorded < 9) {
            recorded = value + ";" + recorded;
            SharedPrefs.putString(context, uuid + "", recorded);
        } else {
            recorded = recorded.subSequence(0, recorded.lastIndexOf(";")) + "";
            recorded = value + ";" + recorded;
            SharedPrefs.putString(context, uuid + "", recorded);
        }

    }

    public static void appendAlert(Context context, String value) {
        // The key carries the current username, so each user keeps a separate alert list.
        String alert = SharedPrefs.getString(context, "alert_" + App.getUsername(), "");
        int lengthAlert = alert.split(";").length;
        if (lengthAlert < 9) {
            alert = value + ";" + alert;
            SharedPrefs.putString(context, "alert_" + App.getUsername(), alert);

        } else {
            alert = alert.subSequence(0, alert.lastIndexOf(";")) + "";
            alert = value + ";" + alert;
            SharedPrefs.putString(context, "alert_" + App.getUsername(), alert);

        }

    }


    public static void incrementNoticeNumber(Context context) {
        int number = SharedPrefs.getInt(context, "notice_number_" + App.getUsername(), 0);
        // The count stays at 10 once reached; only reset brings it back to 0.
        if (number < 10) {
            number++;
        }
        SharedPrefs.putInt(context, "notice_number_" + App.getUsername(), number);
    }

    public static void reset(Context context) {
        SharedPrefs.putInt(context, "notice_number_" + App.getUsername(), 0);
    }

    public static int getAlarmCount(Context context) {
        return SharedPrefs.getInt(context, "notice_number_" + App.getUsername(), 0);
    }
}
