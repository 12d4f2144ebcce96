/*
 * Drives the Settings screen of a signed-in main activity, using an AppDriver against a simulated
 * CloudServer whose state the tests read back. Before each test, openSettings signs in through
 * LoadingActivityTest's helpers, taps the settings tab and pumps the driver; after each test, stop
 * shuts the driver down. The tests compare the shown user and device count with the server state,
 * upload an avatar through the image picker, and log out on the second tap. They also check the
 * password rules, the end of the session when the same user signs in from another MQTT client, and
 * that the About detail switches persist in SharedPrefs.
 */
package com.oblanix.gateway2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.scoket.mqtt.MqttServiceDelegate;
import com.oblanix.gateway2.process.model.MessageBuilder;
import com.oblanix.gateway2.process.model.MessageHead;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.user.LoadingActivityTest;
import com.oblanix.gateway2.ui.user.LoginActivity;
import com.oblanix.gateway2.ui.user.ModifyPasswordActivity;
import com.oblanix.gateway2.ui.widget.view.picturepicker.ui.ImageGridActivity;
import com.oblanix.gateway2.util.SharedPrefs;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings page after sign-in: user info and avatar, password and session, logout, About. */
@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver, which
     * stop() shuts down.
     */
    private final AppDriver driver = new AppDriver();
    private MainActivity main;

    @Before
    public void openSettings() throws Exception {
        // The login screen from openLogin is handed to signIn, and the main activity it returns is
        // the one every test and changePassword work on.
        main = LoadingActivityTest.signIn(driver, LoadingActivityTest.openLogin(driver));
        // Pumping after the tab click lets the work the click posted run before any test reads the
        // settings views.
        main.findViewById(R.id.badgetv_main_setting).performClick();
        driver.pump();
    }

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Casts whatever view the id finds, so an id that is not a TextView throws ClassCastException,
     * and one missing from the screen throws NullPointerException.
     */
    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the password row and submits the old password and the new one twice. */
    private ModifyPasswordActivity changePassword(String newPassword, String again) {
        main.findViewById(R.id.linear_password).performClick();
        // The screen opened by the password row must be ModifyPasswordActivity; the old password
        // field is filled from the one saved in prefs at sign-in.
        ModifyPasswordActivity modify = driver.next(main, ModifyPasswordActivity.class);
        ((EditText) modify.findViewById(R.id.et_old_password)).setText(SharedPrefs.getString(main, "password", ""));
        ((EditText) modify.findViewById(R.id.ed_new_password)).setText(newPassword);
        ((EditText) modify.findViewById(R.id.et_again_password)).setText(again);
        // The activity is returned so callers can read the field errors or wait for it to finish.
        modify.findViewById(R.id.btn_modify_password).performClick();
        return modify;
    }

    @Test
    public void settingsShowTheUserInfoUploadTheAvatarAndLogOutOnTheSecondTap() throws Exception {
        // Waiting for the " 1" suffix lets the asynchronous load finish before the exact text is
        // compared against the count rebuilt from the server below.
        driver.waitUntil(() -> text(main, R.id.tv_device).endsWith(" 1"));
        int added = 0;
        // Sums "added" over the first gateway's devices; for example, devices with added 1, 0 and
        // 0 give 1, matching the suffix waited for above.
        for (Object d : CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices")) added += ((JSONObject) d).getIntValue("added");
        assertEquals("设备数量 " + added, text(main, R.id.tv_scene));
        assertEquals(LoadingActivityTest.USER, text(main, R.id.tv_username));

        main.findViewById(R.id.portraitIv).performClick();
        // The portrait tap must start the picker for a result with request code 103; the test
        // builds the picker itself from the captured intent.
        IntentForResult grid = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(103, grid.requestCode);
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, grid.intent).setup().get();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The picker's content resolver gets a short byte stream for the picture URI, so the
        // upload has data to read.
        shadowOf(picker.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        // The activity the picker started in turn is answered with RESULT_OK and the URI, after
        // which the picker must be finishing.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are relayed to main by hand to complete the result
        // round trip.
        shadowOf(main).receiveResult(grid.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        driver.waitUntil(() -> main.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        // A non-empty md5 on the server's first account shows that the upload reached the server.
        assertFalse(CloudServer.state().getJSONArray("accounts").getJSONObject(0).getString("md5").isEmpty());

        main.findViewById(R.id.btn_exit).performClick();
        // The first exit tap only shows the confirm toast and leaves main running; the second tap
        // finishes it and opens login.
        assertEquals(main.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.findViewById(R.id.btn_exit).performClick();
        assertTrue(main.isFinishing());
        driver.next(main, LoginActivity.class);
        // After logout the saved password is empty or absent, and either way getString gives the
        // "" default.
        assertEquals("", SharedPrefs.getString(main, "password", ""));
    }

    @Test
    public void thePasswordChangesAndASignInElsewhereEndsTheSessionWithADialogBackToLogin() throws Exception {
        // One click with a 16-character password and a different repeat sets both field errors at
        // once.
        ModifyPasswordActivity modify = changePassword("newpass123456789", "newpass2");
        assertEquals(main.getString(R.string.error_invalid_password), // 16 characters, more than sign-in takes
                ((EditText) modify.findViewById(R.id.ed_new_password)).getError().toString());
        assertEquals(main.getString(R.string.error_password_not_match),
                ((EditText) modify.findViewById(R.id.et_again_password)).getError().toString());
        // A trailing space is refused here, as sign-in would trim it and never match.
        ((EditText) modify.findViewById(R.id.ed_new_password)).setText("newpass1 ");
        ((EditText) modify.findViewById(R.id.et_again_password)).setText("newpass1 ");
        modify.findViewById(R.id.btn_modify_password).performClick();
        assertEquals(main.getString(R.string.error_the_password_must_consist_of_letters_and_numbers),
                ((EditText) modify.findViewById(R.id.ed_new_password)).getError().toString());
        ((EditText) modify.findViewById(R.id.ed_new_password)).setText("newpass1");
        ((EditText) modify.findViewById(R.id.et_again_password)).setText("newpass1");
        modify.findViewById(R.id.btn_modify_password).performClick();
        // The activity finishes only after the change goes through; the new password is then on
        // the server account and in local prefs.
        driver.waitUntil(modify::isFinishing);
        assertEquals("newpass1", CloudServer.state().getJSONArray("accounts").getJSONObject(0).getString("password"));
        assertEquals("newpass1", SharedPrefs.getString(main, "password", ""));

        // A second Paho client on the app's own server URL, with its own client id and in-memory
        // persistence, plays the other phone.
        MqttClient otherPhone = new MqttClient(main.getString(R.string.mqtt_server_url), "other-phone", new MemoryPersistence());
        otherPhone.connect();
        JSONObject signIn = new JSONObject().fluentPut("username", LoadingActivityTest.USER).fluentPut("password", "newpass1").fluentPut("type", 1);
        otherPhone.publish("YOUR_MQTT_TOPIC_ID", new MqttMessage(new MessageBuilder().setHead(new MessageHead("100A")).toJsonWithBody(signIn).getBytes()));
        otherPhone.disconnect();
        // The app's session id must disappear from the server's sessions before its next request
        // is refused.
        driver.waitUntil(() -> !CloudServer.state().getJSONObject("sessions").containsKey(App.getInstance().getSession()));

        // the dialogs shown when each reply reaches this receiver, before the screens opened after it
        List<String> replies = new ArrayList<>();
        // Kept index-aligned with replies: entry i is the number of dialogs shown when reply i
        // arrived.
        List<Integer> dialogs = new ArrayList<>();
        MqttServiceDelegate.MessageReceiver counter = new MqttServiceDelegate.MessageReceiver();
        counter.addListener((topic, message) -> {
            replies.add(JSON.parseObject(new String(message)).getJSONObject("head").getString("method"));
            dialogs.add(ShadowDialog.getShownDialogs().size());
        });
        // Registered on the application for the receive action, so this extra receiver sees every
        // incoming message and records its head method.
        main.getApplication().registerReceiver(counter, new IntentFilter("com.qonect.services.mqtt.MSGRECVD"));
        // Submitted with the dropped session, this change is refused and raises the
        // session-overdue dialog waited for next.
        ModifyPasswordActivity again = changePassword("newpass3", "newpass3");
        driver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog expired = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.error_user_session_overdue), ((TextView) expired.findViewById(R.id.content_text)).getText().toString());
        expired.findViewById(R.id.confirm_button).performClick();
        // The confirm button starts an activity from the password screen; that intent is delivered
        // to main by hand, and main then finishes and opens login.
        main.onNewIntent(shadowOf(again).getNextStartedActivity());
        assertTrue(main.isFinishing());
        driver.next(main, LoginActivity.class);
        // the OK's 100B is refused with status 20 as well, and raises no second dialog over the login form
        driver.waitUntil(() -> replies.contains("100B"));
        driver.pump();
        // The dialog count after pumping equals the count when 100B arrived, so that reply added
        // no dialog.
        assertEquals(dialogs.get(replies.indexOf("100B")).intValue(), ShadowDialog.getShownDialogs().size());
        assertEquals("", SharedPrefs.getString(main, "password", ""));
    }

    @Test
    public void aboutOpensAndItsDetailsKeepTheTwoSwitchesInPrefs() throws Exception {
        main.findViewById(R.id.linear_about).performClick();
        AboutActivity about = driver.next(main, AboutActivity.class);
        // A plain tap on the About row opens AboutActivity, and a long press opens the details
        // screen.
        assertTrue(about.findViewById(R.id.img_about).isShown());

        main.findViewById(R.id.linear_about).performLongClick();
        AboutDetailsActivity details = driver.next(main, AboutDetailsActivity.class);
        // The server line ends with the same MQTT URL the app connects to.
        assertTrue(text(details, R.id.tv_server).endsWith(main.getString(R.string.mqtt_server_url)));
        details.findViewById(R.id.switch_offline_control).performClick();
        details.findViewById(R.id.switch_doorlock_unwanted_pwd).performClick();
        // Each switch click writes true to its prefs key, which starts out false by default.
        assertTrue(SharedPrefs.getBoolean(main, "offline_control", false));
        assertTrue(SharedPrefs.getBoolean(main, "doorlock_unwanted_pwd", false));

        details.finish();
        main.findViewById(R.id.linear_about).performLongClick();
        details = driver.next(main, AboutDetailsActivity.class);
        // A fresh details screen reads both values back from prefs, so both switches open checked.
        assertTrue(((Switch) details.findViewById(R.id.switch_offline_control)).isChecked());
        assertTrue(((Switch) details.findViewById(R.id.switch_doorlock_unwanted_pwd)).isChecked());
    }
}
