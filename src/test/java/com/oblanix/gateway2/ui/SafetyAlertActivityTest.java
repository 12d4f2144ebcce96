/*
 * Checks the safety screen opened from the Home banner: it lists a warning per problem device,
 * stores its score under number in SharedPrefs, and recomputes both on Check again. Between the
 * two checks the test changes the server state and the unread alarm count.
 */
package com.oblanix.gateway2.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.AlarmCounter;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.util.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home banner -> safety check: the score and warnings from 9007; check again after things changed. */
@RunWith(RobolectricTestRunner.class)
public class SafetyAlertActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void scoresAndListsWarningsAndChecksAgain() throws Exception {
        driver.startCloud();
        MainActivity main = driver.signIn();
        main.findViewById(R.id.waveLoadingView).performClick();
        SafetyAlertActivity check = driver.next(main, SafetyAlertActivity.class);
        ListView warnings = check.findViewById(R.id.list);
        driver.waitUntil(() -> warnings.getChildCount() == 1);
        assertEquals("Hall motion sensor", row(warnings, 0));
        // Each stored record costs one point.
        int records = storedRecords();
        assertEquals(100 - records, SharedPrefs.getInt(check, "number", 0));

        // Changed under the state object's own lock so the edit does not interleave with other
        // code that synchronizes on it.
        synchronized (CloudServer.state()) {
            // Marking device 4 offline adds the Front door contact warning, listed first on the
            // recheck.
            CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices").getJSONObject(4).put("offline", 1);
        }
        AlarmCounter.incrementNoticeNumber(check);
        AlarmCounter.incrementNoticeNumber(check);
        check.findViewById(R.id.btn_again_check).performClick();
        // Moves the scheduler clock 2000 ms so delayed work from the recheck can run.
        driver.advance(2000);
        driver.waitUntil(() -> warnings.getChildCount() == 2);
        assertEquals("Front door contact", row(warnings, 0));
        assertEquals("Hall motion sensor", row(warnings, 1));
        // Two unread alarms cost 20 + 5 points more.
        assertEquals(75 - records, SharedPrefs.getInt(check, "number", 0));
    }

    /** The records the stand-in's added devices hold. */
    static int storedRecords() {
        // Sums the record counts of devices with added equal to 1 on the first gateway; devices
        // not added, or with no records array, add nothing. HomeViewTest uses it for the same
        // score.
        int records = 0;
        for (Object d : CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices")) {
            if (((JSONObject) d).getIntValue("added") == 1 && ((JSONObject) d).getJSONArray("records") != null) records += ((JSONObject) d).getJSONArray("records").size();
        }
        return records;
    }

    private static String row(ListView list, int i) {
        // Rows use the platform's text1 view, so the label is read from there.
        return ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
    }
}
