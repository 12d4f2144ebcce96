/*
 * Walks the lock menu of device 7: it opens the record list first and keeps it open, then locks,
 * arms and unlocks from the control screen so that the later record steps see the new entries. The
 * record list is then paged by a simulated idle scroll, and entries are deleted one by one and all
 * at once. Last, the user screens are opened to check the fingerprint list.
 */
package com.oblanix.gateway2.ui.device.doorlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.ui.device.DeviceScreens;
import com.oblanix.gateway2.ui.device.DoorLockUserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job K7: the KR lock menu: control (3006, 3035), lock and unlock with status (3003), records, users. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockMenuTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /** Waits for the result that the started DoorLockStatus shows for its 3003. */
    private void expectResult(android.app.Activity from, String text) throws Exception {
        DoorLockStatus status = driver.next(from, DoorLockStatus.class);
        TextView result = status.findViewById(R.id.text_open_result);
        driver.waitUntil(() -> text.equals(result.getText().toString()));
    }

    /** Refreshes the lock screen (its toolbar action) until it shows the lock locked, then unlocks. */
    private void unlock(DoorControl control, String password, int result) throws Exception {
        control.findViewById(R.id.tv_right).performClick();
        driver.waitUntil(() -> !control.doorSwitch.isChecked());
        control.doorSwitch.setChecked(true);
        OpenDoorLock open = driver.next(control, OpenDoorLock.class);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(password);
        dialog.findViewById(R.id.confirm_button).performClick();
        expectResult(open, App.getInstance().getString(result));
    }

    @Test
    public void menuLocksUnlocksGuardsAndPagesAndDeletesRecords() throws Exception {
        DeviceScreens.signIn(driver);
        DoorLockMenu menu = DeviceScreens.open(driver, 7, DoorLockMenu.class);

        menu.findViewById(R.id.btn_goto_enter).performClick();
        DoorLockRecord records = driver.next(menu, DoorLockRecord.class);
        ListView list = records.findViewById(R.id.localpic_listview);
        driver.waitUntil(() -> list.getCount() == 1);

        menu.findViewById(R.id.btn_goto_door_control).performClick();
        DoorControl control = driver.next(menu, DoorControl.class);
        // The switch is changed only after it shows locked open and the first refresh has ended.
        driver.waitUntil(() -> control.doorSwitch.isChecked() && !control.updating);
        control.doorSwitch.setChecked(false);
        expectResult(control, "门锁关闭");
        driver.waitUntil(() -> !control.doorSwitch.isChecked());
        // Arming the guard is expected to set alarm 2 in the lock's status.
        control.guardSwitch.setChecked(true);
        driver.waitUntil(() -> DeviceScreens.standIn(7).getJSONObject("status").getIntValue("alarm") == 2);
        // A wrong password gives the invalid-password result; the right one unlocks, and the lock
        // then has two records.
        unlock(control, "000000", R.string.result_open_invalid_pw);
        unlock(control, "123456", R.string.result_open_success);
        driver.waitUntil(() -> DeviceScreens.standIn(7).getJSONArray("records").size() == 2);

        // Lays the list out and reports an idle scroll so that it loads the next page, bringing
        // the count to two.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        driver.waitUntil(() -> list.getCount() == 2);
        records.findViewById(R.id.tv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_checkbox).performClick();
        shadowOf(list).populateItems();
        ((CheckBox) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.waitUntil(() -> DeviceScreens.standIn(7).getJSONArray("records").size() == 1);
        assertEquals(1, list.getCount());
        records.findViewById(R.id.tv_right).performClick();
        // delete_all from the same menu, once confirmed, empties both the lock's records and the
        // list.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.waitUntil(() -> DeviceScreens.standIn(7).getJSONArray("records").isEmpty());
        assertEquals(0, list.getCount());

        menu.findViewById(R.id.btn_goto_iris).performClick();
        DoorLockUser users = driver.next(menu, DoorLockUser.class);
        DoorLockUserActivity fingerprints = DeviceScreens.pickUsers(driver, users, 0, 2, DoorLockUserActivity.class);
        assertEquals(1, ((ListView) fingerprints.findViewById(R.id.lv_door_lock_user)).getCount());
    }
}
