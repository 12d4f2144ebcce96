/*
 * Drives the two door lock screens against the CloudServer records for devices 20 and 21. For the
 * SOB lock it checks the history row, locking without and unlocking with the account password,
 * then changes the owner password and renames and deletes a key user through the lock settings
 * lists. For the WL lock it checks the battery text and that opening needs the right key; results
 * are read back from the server record.
 */
package com.oblanix.gateway2.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.util.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job K7: the SOB lock (history, lock/unlock behind the app password, users) and the WL key lock. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /** Types into the latest dialog's field and confirms it. */
    private void confirm(int field, String text) {
        // Works on whichever dialog was shown last, so it is called right after the action that
        // opens it; the pump lets work posted by the confirm handler run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.confirm_button).performClick();
        driver.pump();
    }

    @Test
    public void sobLockOpensBehindThePasswordAndEditsItsUsersAndTheKeyLockTakesItsKey() throws Exception {
        DeviceScreens.signIn(driver);
        // With no username on its first record, the history row falls back to the numbered user
        // label asserted below.
        DeviceScreens.standIn(20).getJSONArray("records").getJSONObject(0).remove("username");
        DoorLockActivity lock = DeviceScreens.open(driver, 20, DoorLockActivity.class);
        ListView history = lock.findViewById(R.id.list);
        driver.waitUntil(() -> history.getCount() == 1);
        // Lays out the list's rows so getChildAt finds them.
        shadowOf(history).populateItems();
        assertEquals("用户1:用密码开门", ((TextView) history.getChildAt(0).findViewById(R.id.tv_door_msg)).getText().toString());

        CheckBox lockBox = lock.findViewById(R.id.cb_lock);
        lockBox.performClick();
        // Locking needs no password and sets onoff 0 both in status and at the top level of the
        // record.
        driver.waitUntil(() -> DeviceScreens.standIn(20).getJSONObject("status").getIntValue("onoff") == 0 && DeviceScreens.standIn(20).getIntValue("onoff") == 0);
        lockBox.performClick();
        // A wrong app password only brings the error toast; the correct one, the PASSWORD stored
        // at sign-in, unlocks with onoff 1.
        confirm(R.id.et_content, "000000");
        assertEquals(App.getInstance().getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        lockBox.performClick();
        confirm(R.id.et_content, DeviceScreens.PASSWORD);
        driver.waitUntil(() -> DeviceScreens.standIn(20).getJSONObject("status").getIntValue("onoff") == 1);

        SharedPrefs.put(lock, "doorlock_unwanted_pwd", true);
        lock.findViewById(R.id.rightBtn).performClick();
        DoorConfigActivity config = driver.next(lock, DoorConfigActivity.class);
        // Group 1, flat position 2 opens the password list, which shows the single owner entry.
        DoorLockPasswordActivity passwords = DeviceScreens.pickUsers(driver, config, 1, 2, DoorLockPasswordActivity.class);
        ListView owners = passwords.findViewById(R.id.lv_door_lock_password);
        shadowOf(owners).populateItems();
        assertEquals(1, owners.getCount());
        owners.getChildAt(0).findViewById(R.id.btn_door_lock_user_remarks).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修改密码", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("778899");
        // Mismatched repeats are refused; the password field keeps 778899, so only the repeat
        // field is refilled and submitted again.
        confirm(R.id.et_pwd_repeat, "778800");
        assertEquals(App.getInstance().getString(R.string.tips_new_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        confirm(R.id.et_pwd_repeat, "778899");
        driver.waitUntil(() -> "778899".equals(DeviceScreens.standIn(20).getJSONArray("users").getJSONObject(0).getString("userpwd")));

        // Group 0, flat position 1 opens the key user list, which shows two of the lock's users.
        DoorLockUserActivity users = DeviceScreens.pickUsers(driver, config, 0, 1, DoorLockUserActivity.class);
        ListView keyUsers = users.findViewById(R.id.lv_door_lock_user);
        shadowOf(keyUsers).populateItems();
        assertEquals(2, keyUsers.getCount());
        keyUsers.getChildAt(1).findViewById(R.id.btn_door_lock_user_remarks).performClick();
        confirm(R.id.et_content, "Nanny");
        driver.waitUntil(() -> "Nanny".equals(DeviceScreens.standIn(20).getJSONArray("users").getJSONObject(1).getString("username")));
        // Deleting the renamed second user leaves Owner and Finger on the server and one row in
        // the list.
        keyUsers.getChildAt(1).findViewById(R.id.btn_door_lock_user_delete).performClick();
        JSONArray left = DeviceScreens.standIn(20).getJSONArray("users");
        driver.waitUntil(() -> left.size() == 2 && keyUsers.getCount() == 1);
        assertEquals("Owner", left.getJSONObject(0).getString("username"));
        assertEquals("Finger", left.getJSONObject(1).getString("username"));

        WLDoorLockActivity keyLock = DeviceScreens.open(driver, 21, WLDoorLockActivity.class);
        TextView battery = keyLock.findViewById(R.id.tv_lock_battery);
        driver.waitUntil(() -> "75%电量".equals(battery.getText().toString()));
        keyLock.findViewById(R.id.cb_doorlock).performClick();
        // The WL lock checks the typed key: 111111 brings the doorlock password error, 246810 the
        // success toast.
        confirm(R.id.et_content, "111111");
        driver.waitUntil(() -> App.getInstance().getString(R.string.error_doorlock_pwd).equals(ShadowToast.getTextOfLatestToast()));
        keyLock.findViewById(R.id.cb_doorlock).performClick();
        confirm(R.id.et_content, "246810");
        driver.waitUntil(() -> App.getInstance().getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
