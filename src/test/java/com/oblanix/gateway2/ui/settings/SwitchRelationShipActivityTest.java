/*
 * Signs in, opens switch relations from Settings and checks the list against the account's binds
 * array in CloudServer's state as a relation is toggled, renamed, added from three ticked devices,
 * edited after a second gateway gains a switch with the same id, and deleted. The manager screen
 * used for add and edit does not return its result by itself, so the test replays it into the
 * list. submit serves the name dialog of both rename and save. The expected device row count is
 * computed from the state rather than fixed.
 */
package com.oblanix.gateway2.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowToast;

/** Settings -> switch relations: list, toggle, rename, add two switches, delete. */
@RunWith(RobolectricTestRunner.class)
public class SwitchRelationShipActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void listsTogglesRenamesAddsAndDeletesRelations() throws Exception {
        driver.startCloud();
        MainActivity main = driver.signIn();
        main.findViewById(R.id.badgetv_main_setting).performClick();
        main.findViewById(R.id.layout_switch_relation).performClick();
        SwitchRelationShipActivity list = driver.next(main, SwitchRelationShipActivity.class);
        ListView rows = list.findViewById(R.id.switch_relation_listview);
        driver.waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("Hall switches", name(rows, 0));

        rows.getChildAt(0).findViewById(R.id.rl_switch_relation).performClick();
        // Tapping the relation toggles it, seen as status 0 in the first bind.
        driver.waitUntil(() -> binds().getJSONObject(0).getIntValue("status") == 0);

        rows.getChildAt(0).findViewById(R.id.btn_switch_relation_rename).performClick();
        submit("Stairs");
        driver.waitUntil(() -> "Stairs".equals(binds().getJSONObject(0).getString("name")));

        list.findViewById(R.id.img_switch_relationlist_add).performClick();
        SwitchRelationManagerActivity add = driver.next(list, SwitchRelationManagerActivity.class);
        ListView devices = add.findViewById(R.id.switch_relation_listview);
        // Every added device whose status has onoff or level.
        int switchable = 0;
        // Counting from the state ties the expected rows to the gateway's device list; e.g. four
        // added devices with onoff or level mean four rows.
        for (Object d : CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices")) {
            JSONObject status = ((JSONObject) d).getJSONObject("status");
            if (((JSONObject) d).getIntValue("added") == 1 && (status.containsKey("onoff") || status.containsKey("level"))) switchable++;
        }
        int listed = switchable;
        // At least three rows must be laid out because three are clicked next.
        driver.waitUntil(() -> devices.getCount() == listed && devices.getChildCount() >= 3);
        for (int i = 0; i < 3; i++) {
            // After three ticks the latest toast must be switch_over_notice, and the saved
            // relation ends up with two devices.
            devices.performItemClick(devices.getChildAt(i), i, i);
        }
        driver.pump();
        assertEquals(add.getString(R.string.switch_over_notice), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.btn_save_switch_relation).performClick();
        submit("Kitchen");
        driver.waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The intent the list started for a result is replayed into it with RESULT_OK so the new
        // relation appears.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        driver.waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("Kitchen", name(rows, 1));
        assertEquals(2, binds().getJSONObject(1).getJSONArray("devices").size());

        synchronized (CloudServer.state()) { // a second gateway of the user's with its own switch 1
            // Making the signed-in user the second gateway's owner puts its Lamp, also id 1, into
            // the edit list, giving listed + 1 rows.
            JSONObject second = CloudServer.state().getJSONArray("gateways").getJSONObject(1).fluentPut("owner", LoadingActivityTest.USER);
            second.getJSONArray("devices").add(new JSONObject().fluentPut("id", 1).fluentPut("name", "Lamp").fluentPut("type", 256).fluentPut("gid", 1)
                    .fluentPut("added", 1).fluentPut("status", new JSONObject().fluentPut("onoff", 0)));
        }
        rows.getChildAt(0).findViewById(R.id.btn_switch_relation_edit).performClick();
        SwitchRelationManagerActivity edit = driver.next(list, SwitchRelationManagerActivity.class);
        ListView members = edit.findViewById(R.id.switch_relation_listview);
        // Waits for more than two rows, so the second gateway's device has had time to join the
        // list.
        driver.waitUntil(() -> members.getCount() > 2);
        // Stairs' own switches 1 and 2 of the first gateway are listed once and only they are ticked
        assertEquals(listed + 1, members.getCount());
        // getView with a null convertView builds each row fresh, so rows that are not laid out are
        // checked too; only rows 0 and 1 may be selected.
        for (int i = 0; i <= listed; i++) {
            assertEquals(i < 2, members.getAdapter().getView(i, null, members).findViewById(R.id.img_state).isSelected());
        }
        // Switch 1 swapped for the socket stays unticked when its row is bound again, and is not saved
        members.performItemClick(members.getChildAt(0), 0, 0);
        // Row 0 (switch 1) is unticked and row 2 ticked, so the saved relation must hold ids 2 and
        // 3 in that order.
        members.performItemClick(members.getChildAt(2), 2, 2);
        // Row 0 built anew must still show as unticked.
        assertFalse(members.getAdapter().getView(0, null, members).findViewById(R.id.img_state).isSelected());
        edit.findViewById(R.id.btn_save_switch_relation).performClick();
        submit("Stairs");
        driver.waitUntil(edit::isFinishing);
        JSONArray saved = binds().getJSONObject(0).getJSONArray("devices");
        assertEquals(2, saved.size());
        assertEquals(2, saved.getJSONObject(0).getIntValue("id"));
        assertEquals(3, saved.getJSONObject(1).getIntValue("id"));

        // Deleting Stairs leaves Kitchen as the single row.
        rows.getChildAt(0).findViewById(R.id.btn_switch_relation_delete).performClick();
        driver.waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("Kitchen", name(rows, 0));
    }

    private static String name(ListView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_switch_relation_name)).getText().toString();
    }

    /**
     * Fills the latest dialog's name field and submits it; the dialog's closing is asserted right
     * after the click rather than waited for.
     */
    private void submit(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_device_group)).setText(name);
        dialog.findViewById(R.id.btn_sumbmit).performClick();
        assertTrue(!dialog.isShowing());
    }

    /**
     * Read fresh from the state on every call, so the waits see later server writes.
     */
    private static JSONArray binds() {
        return CloudServer.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("binds");
    }
}
