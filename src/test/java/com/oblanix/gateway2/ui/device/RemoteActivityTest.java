/*
 * Drives the IR remote screens of device 8 under Robolectric and checks that each tap on the TV,
 * AC and set-top box pages and on the learning list ends up as a devtype and keyid pair in the
 * device's JSON status. Every step acts on a view and then polls with AppDriver.waitUntil, and
 * stop() ends the driver after the test. The AC part depends on call order: the state reached on
 * the first visit is handed back to RemoteActivity as an activity result, so the second visit
 * starts from 30℃ cooling.
 */
package com.oblanix.gateway2.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.io.database.RemoteDBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job K6: the IR remote's TV, AC and set-top box keys, matching, and key learning. */
@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Device 8's JSON record from DeviceScreens.standIn, fetched again on each call so that the
     * polling lambdas read its latest values.
     */
    private static JSONObject remote() {
        return DeviceScreens.standIn(8);
    }

    /** Waits until the stand-in's remote last sent the given key for the given device type. */
    private void sent(int devtype, String keyid) throws Exception {
        // keyid arrives as a string because the AC keys come from getRemoteNum; Integer.parseInt
        // turns it into an int to compare with the stored value, so a non-numeric key throws
        // instead of waiting.
        driver.waitUntil(() -> remote().getJSONObject("status").getIntValue("devtype") == devtype
                && Integer.parseInt(keyid) == remote().getJSONObject("status").getIntValue("keyid"));
    }

    @Test
    public void keysMatchingAndLearnedKeysReachTheRemote() throws Exception {
        DeviceScreens.signIn(driver);
        // Initialises RemoteDBHelper's data before getRemoteNum is called for the expected AC
        // keys.
        RemoteDBHelper.getInstance().initData();
        RemoteActivity remote = DeviceScreens.open(driver, 8, RemoteActivity.class);

        remote.findViewById(R.id.tv).performClick();
        RemoteControlActivity tv = driver.next(remote, RemoteControlActivity.class);
        tv.tvSwitchButton.performClick();
        sent(2, "1");
        tv.findViewById(R.id.tv_tv_match).performClick();
        // Matching is awaited on the record's top-level devtype, not inside status.
        driver.waitUntil(() -> remote().getIntValue("devtype") == 2);

        remote.findViewById(R.id.ac).performClick();
        RemoteControlActivity ac = driver.next(remote, RemoteControlActivity.class);
        assertEquals("21℃", ac.acTemperatureText.getText().toString());
        // Nine ac_minus taps, one each for 21 through 29, take the shown set point from 21℃ to
        // 30℃, so the next wait expects the key for 开机, 制冷, 自动, 自动 at 30℃.
        for (int degrees = 21; degrees < 30; degrees++) {
            ac.acTemperatureText.getRootView().findViewById(R.id.ac_minus).performClick();
        }
        sent(1, RemoteDBHelper.getInstance().getRemoteNum("开机", "制冷", "自动", "自动", "30℃"));
        ac.acPowerButton.performClick();
        sent(1, "1");
        ac.onBackPressed();
        // Robolectric does not deliver an activity result on its own, so the AC page's result code
        // and intent are passed to RemoteActivity here, which hands 30℃ cooling to the reopened
        // page.
        shadowOf(remote).receiveResult(ac.getIntent(), shadowOf(ac).getResultCode(), shadowOf(ac).getResultIntent());
        remote.findViewById(R.id.ac).performClick();
        RemoteControlActivity acAgain = driver.next(remote, RemoteControlActivity.class);
        // At 30℃ a raise sends nothing (this page has no key yet); the next mode after the handed-over 制冷 is 制热.
        acAgain.acTemperatureText.getRootView().findViewById(R.id.ac_minus).performClick();
        acAgain.acPowerButton.performClick();
        // The reopened page's power tap sends the full 30℃ cooling key, which shows that the
        // handed-back state was kept.
        sent(1, RemoteDBHelper.getInstance().getRemoteNum("开机", "制冷", "自动", "自动", "30℃"));
        acAgain.acTemperatureText.getRootView().findViewById(R.id.ac_down).performClick();
        assertEquals("制热", acAgain.acModeText.getText().toString());
        sent(1, RemoteDBHelper.getInstance().getRemoteNum("开机", "制热", "自动", "自动", "30℃"));

        remote.findViewById(R.id.stb).performClick();
        RemoteControlActivity stb = driver.next(remote, RemoteControlActivity.class);
        stb.stbSwitchButton.performClick();
        sent(3, "1");

        remote.findViewById(R.id.learn).performClick();
        RemoteLearnActivity learn = driver.next(remote, RemoteLearnActivity.class);
        ListView keys = learn.findViewById(R.id.lv_learn);
        // The learning list starts with one key; learning a TV key named in the second dialog adds
        // a second row.
        driver.waitUntil(() -> keys.getCount() == 1);
        learn.findViewById(R.id.btn_learn).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        types.findViewById(R.id.rb_tv).performClick();
        types.findViewById(R.id.btn_sumbmit).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.tv_alarm_name)).setText("Volume up");
        name.findViewById(R.id.btn_sumbmit).performClick();
        driver.waitUntil(() -> keys.getCount() == 2);

        // populateItems makes the ListView build its rows under Robolectric so that getChildAt can
        // reach their buttons; it is repeated after every change to the list.
        shadowOf(keys).populateItems();
        keys.getChildAt(1).findViewById(R.id.btn_edit_remoteLearn).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.tv_alarm_name)).setText("Louder");
        rename.findViewById(R.id.btn_sumbmit).performClick();
        driver.waitUntil(() -> "Louder   [电视]".equals(row(keys, 1)));

        keys.getChildAt(0).findViewById(R.id.btn_delete_remoteLearn).performClick();
        driver.waitUntil(() -> keys.getCount() == 1);
        shadowOf(keys).populateItems();
        // With the first key deleted, the renamed key is row 0, and tapping it sends TV key 2.
        keys.getChildAt(0).findViewById(R.id.ll_item_surface).performClick();
        sent(2, "2");
        assertEquals("Louder   [电视]", row(keys, 0));
    }

    private static String row(ListView keys, int position) {
        shadowOf(keys).populateItems();
        return ((TextView) keys.getChildAt(position).findViewById(R.id.tv_button_name)).getText().toString();
    }
}
