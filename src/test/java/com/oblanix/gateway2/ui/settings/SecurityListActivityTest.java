/*
 * Signs in and opens Settings' security groups, then arms the stored group and adds a group with
 * one zone. It edits that group after a second gateway gains a zone with the same id, and deletes
 * it, checking both the list rows and the account's alarm_groups array in CloudServer's state.
 * save drives the group screen that both add and edit open and hands its result back to the list,
 * so it must be called right after the add or edit tap.
 */
package com.oblanix.gateway2.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.MainActivity;
import com.oblanix.gateway2.ui.user.LoadingActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Security groups from Settings: list, arm, add, update and delete. */
@RunWith(RobolectricTestRunner.class)
public class SecurityListActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void armsAddsUpdatesAndDeletesGroups() throws Exception {
        driver.startCloud();
        MainActivity main = driver.signIn();
        // The waits below read this same array object, so they see what the server writes into it
        // later.
        JSONArray stored = CloudServer.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("alarm_groups");
        main.findViewById(R.id.badgetv_main_setting).performClick();
        main.findViewById(R.id.linear_security).performClick();
        SecurityListActivity security = driver.next(main, SecurityListActivity.class);
        ListView groups = security.findViewById(R.id.security_listview);
        driver.waitUntil(() -> groups.getChildCount() == 1);
        assertEquals("Away", name(groups, 0));

        // Tapping the row arms the group, seen as alarm_group_status 1 on the first stored group.
        groups.getChildAt(0).findViewById(R.id.rl_security).performClick();
        driver.waitUntil(() -> stored.getJSONObject(0).getIntValue("alarm_group_status") == 1);

        security.findViewById(R.id.img_securitylist_add).performClick();
        save(security, "Night", true);
        driver.waitUntil(() -> groups.getChildCount() == 2);
        assertEquals("Night", name(groups, 1));
        // The new group holds exactly the one zone ticked in save.
        assertEquals(1, stored.getJSONObject(1).getJSONArray("devices").size());

        synchronized (CloudServer.state()) { // a second gateway of the user's with its own zone 5
            // Making the signed-in user the second gateway's owner puts its zone 5 into the edit
            // screen's list beside the first gateway's zone 5.
            JSONObject second = CloudServer.state().getJSONArray("gateways").getJSONObject(1).fluentPut("owner", LoadingActivityTest.USER);
            second.getJSONArray("devices").add(new JSONObject().fluentPut("id", 5).fluentPut("name", "Back door").fluentPut("type", 1026).fluentPut("gid", 1).fluentPut("added", 1).fluentPut("status", new JSONObject()));
        }
        groups.getChildAt(1).findViewById(R.id.btn_edit_security).performClick();
        // With tick false, save only checks which zones are ticked, then renames Night to Sleep.
        save(security, "Sleep", false);
        driver.waitUntil(() -> name(groups, 1).equals("Sleep"));

        groups.getChildAt(1).findViewById(R.id.btn_delete_security).performClick();
        driver.waitUntil(() -> groups.getChildCount() == 1);
        // Deleting Sleep leaves only the first group stored.
        assertEquals(1, stored.size());
    }

    /** Opens the group screen, ticks its first zone if asked, names the group and saves it. */
    private void save(SecurityListActivity security, String name, boolean tick) throws Exception {
        SecuritySceneActivity group = driver.next(security, SecuritySceneActivity.class);
        ListView zones = group.findViewById(R.id.securitysence_listview);
        driver.waitUntil(() -> zones.getChildCount() > 0);
        // When adding, the first zone is ticked and the group saved with it.
        if (tick) zones.performItemClick(zones.getChildAt(0), 0, 0);
        else { // Night's own zone 5 of the first gateway is listed once and only it is ticked
            // More than one row is awaited before asserting exactly 3, so a partly filled list
            // does not fail the count.
            driver.waitUntil(() -> zones.getCount() > 1);
            assertEquals(3, zones.getCount());
            // Row 0 must be the only selected row: the second gateway's zone with the same id 5
            // must not be selected too.
            for (int i = 0; i < 3; i++) assertEquals(i == 0, zones.getChildAt(i).findViewById(R.id.img_state).isSelected());
        }
        group.findViewById(R.id.btn_save_securitysence).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_device_group)).setText(name);
        dialog.findViewById(R.id.btn_sumbmit).performClick();
        driver.waitUntil(group::isFinishing);
        // The group screen's result is replayed into the list with RESULT_OK so the list reloads
        // its groups.
        shadowOf(security).receiveResult(group.getIntent(), Activity.RESULT_OK, null);
    }

    private static String name(ListView groups, int row) {
        return ((TextView) groups.getChildAt(row).findViewById(R.id.tv_security_name)).getText().toString();
    }
}
