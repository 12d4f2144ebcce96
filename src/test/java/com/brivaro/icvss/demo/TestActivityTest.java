package com.brivaro.icvss.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaro.icvss.server.Bell;
import com.brivaro.icvss.server.CloudCertificate;
import com.brivaro.icvss.server.DoorbellCloud;
import com.brivaro.icvss.utils.HttpsUtils;
import com.oblanix.gateway2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void launcherEntryOpensTheMenuWhoseDeviceRowsWaitForLogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent start = null;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            // Keeps only the entry for TestActivity among the launcher matches. start stays null,
            // and the assertion fails, when TestActivity is not declared as a launcher.
            if (TestActivity.class.getName().equals(info.activityInfo.name)) {
                start = new Intent(launcher).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        assertNotNull(start);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, start).setup();
        try {
            ListView menu = controller.get().findViewById(R.id.menu_list);
            // The menu must hold exactly 27 rows, positions 0 to 26, which the other tests tap by
            // index.
            assertEquals(27, menu.getAdapter().getCount());
            assertEquals("登录", ((TextView) menu.getChildAt(0)).getText().toString());

            // performItemClick needs the child view, its position and its id. Row 3 lists devices,
            // which without a login only shows the offline toast.
            menu.performItemClick(menu.getChildAt(3), 3, 3);
            assertEquals("error, offline", ShadowToast.getTextOfLatestToast());
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void userSetInTheSettingsRowLogsInAtTheCloudTheSettingNamesAndListsItsDevices() throws Exception {
        HttpsUtils.setSslContext(CloudCertificate.sslContext());
        String address = RuntimeEnvironment.getApplication().getString(R.string.icvss_server_address);
        DoorbellCloud cloud = new DoorbellCloud(Integer.parseInt(address.substring(address.indexOf(':') + 1)), 0);
        cloud.bind("gateway01", "doorbell01");
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        try {
            ListView menu = controller.get().findViewById(R.id.menu_list);
            // Row 26 opens the settings screen for a result. The test takes the intent from the
            // shadow and builds the settings activity from it by hand.
            menu.performItemClick(menu.getChildAt(26), 26, 26);
            Intent open = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
            UserInfoManifestActivity settings = Robolectric.buildActivity(UserInfoManifestActivity.class, open).setup().get();
            ((EditText) settings.findViewById(R.id.username)).setText("gateway01");
            // The first submit carries only the user name and is refused with a toast. The second,
            // sent after the key id is filled in, finishes the screen.
            settings.findViewById(R.id.feedbackBtn).performClick();
            assertEquals("KeyId \u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
            ((EditText) settings.findViewById(R.id.feedbackEditText3)).setText("key01");
            settings.findViewById(R.id.feedbackBtn).performClick();
            assertTrue(settings.isFinishing());
            // Hands the settings screen's result code and intent back to the menu, as the system
            // would on return.
            shadowOf(controller.get()).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

            TextView status = controller.get().findViewById(R.id.status_text);
            menu.performItemClick(menu.getChildAt(0), 0, 0);
            assertTrue(status.getText().toString(), waitFor(status, "\"code\":4000"));
            menu.performItemClick(menu.getChildAt(3), 3, 3);
            assertTrue(status.getText().toString(), waitFor(status, "doorbell01"));
        } finally {
            controller.destroy();
            cloud.stop();
        }
    }

    @Test
    public void everyMenuRowReachesTheCloudOrTheBellAndShowsItsReply() throws Exception {
        HttpsUtils.setSslContext(CloudCertificate.sslContext());
        String address = RuntimeEnvironment.getApplication().getString(R.string.icvss_server_address);
        DoorbellCloud cloud = new DoorbellCloud(Integer.parseInt(address.substring(address.indexOf(':') + 1)), 0);
        Bell bell = cloud.online("doorbell02");
        // Stored before the activity is created, so it signs in as gateway02 without going through
        // the settings screen.
        UserInfoPrefs prefs = new UserInfoPrefs(RuntimeEnvironment.getApplication());
        prefs.putString(TestActivity.PREF_USERNAME_KEY, "gateway02");
        prefs.putString(TestActivity.PREF_KEY_ID_KEY, "key01");
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        try {
            ListView menu = controller.get().findViewById(R.id.menu_list);
            TextView status = controller.get().findViewById(R.id.status_text);
            tap(menu, status, 0, "\"code\":4000");
            menu.performItemClick(menu.getChildAt(1), 1, 1);
            AlertDialog wifi = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) wifi.findViewById(R.id.devie_name_input)).setText("wifi-password");
            wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(status, "请扫描二维码"));
            assertNotNull(((ImageView) controller.get().findViewById(R.id.qr_image)).getDrawable());
            cloud.requestBind("gateway02", "doorbell02");
            assertTrue(waitFor(status, "on_addbdy_req"));
            tap(menu, status, 2, "\"added_bdy\"");
            tap(menu, status, 3, "\"method\":\"bdylist\"");
            tap(menu, status, 4, "\"doorbell_ring_name\"");
            tap(menu, status, 5, "\"method\":\"setnick\",\"code\":4000");

            menu.performItemClick(menu.getChildAt(6), 6, 6);
            // The first call screen is backed out of before any surface exists. Only the second
            // screen, whose surface callbacks are fired by hand, is expected to reach the ok
            // state.
            VideoCallActivity unopened = Robolectric.buildActivity(VideoCallActivity.class,
                    shadowOf(controller.get()).getNextStartedActivity()).setup().get();
            unopened.onBackPressed(); // before the surface, so no call was opened
            assertTrue(unopened.isFinishing());
            menu.performItemClick(menu.getChildAt(6), 6, 6);
            Intent call = shadowOf(controller.get()).getNextStartedActivity();
            VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, call).setup().get();
            SurfaceView surface = screen.findViewById(R.id.video_call_surface_view);
            // Robolectric creates no real surface, so each registered callback is told by hand
            // that the surface was created.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            assertTrue(waitFor(status, "\"state\":\"ok\""));
            // Waits up to ten seconds, in 100 ms steps, for the bell to record the call's update
            // before the test mutes and hangs up.
            for (int i = 0; i < 100 && bell.last("call", "update") == null; i++) {
                Thread.sleep(100);
            }
            screen.findViewById(R.id.button_mute).performClick();
            screen.findViewById(R.id.button_hangup).performClick();
            assertTrue(screen.isFinishing());
            for (int i = 0; i < 100 && bell.last("call", "close") == null; i++) {
                Thread.sleep(100);
            }
            assertNotNull(bell.last("call", "close"));

            String[] settings = {"pir_enable_alarm", "db_light_enable", "set_doorbell_ring", "alarm_get", "alarm_set"};
            // Each row maps to settings[row - 7]; row 9, for example, expects a
            // set_doorbell_ring_result reply.
            for (int row = 7; row <= 11; row++) {
                tap(menu, status, row, "\"method\":\"" + settings[row - 7] + "_result\"");
            }
            // The ring happens before rows 12 to 18, whose replies are expected to name preview,
            // picture and ring records of doorbell02.
            bell.ring();
            tap(menu, status, 12, "\"pvid\":[\"preview-doorbell02-");
            tap(menu, status, 13, "preview-doorbell02-");
            tap(menu, status, 14, "picture-doorbell02-");
            tap(menu, status, 15, "\"alarms\":[]");
            // Row 17 is tapped before row 16, and both expect a ring-doorbell02- id in the status.
            tap(menu, status, 17, "\"fid\":\"ring-doorbell02-");
            tap(menu, status, 16, "ring-doorbell02-");
            tap(menu, status, 18, "\"rings\":[]");
            tap(menu, status, 19, "\"method\":\"upload_log_result\"");
            tap(menu, status, 20, "\"method\":\"devupg_result\"");
            tap(menu, status, 21, "\"method\":\"restart_device_result\"");
            tap(menu, status, 22, "\"method\":\"rmbdy_result\",\"code\":4000");
            // Row 23 is tapped again after rows 24 and 25, and its status is then expected to
            // change from true to false.
            tap(menu, status, 23, "true");
            tap(menu, status, 24, "退出登录");
            tap(menu, status, 25, "1.0.0");
            tap(menu, status, 23, "false");
        } finally {
            controller.destroy();
            cloud.stop();
        }
    }

    /**
     * Taps one row and fails with the row number and the current status if the expected text never
     * shows.
     */
    private static void tap(ListView menu, TextView status, int row, String reply) throws InterruptedException {
        menu.performItemClick(menu.getChildAt(row), row, row);
        assertTrue(row + ": " + status.getText(), waitFor(status, reply));
    }

    /**
     * Polls for about 20 seconds, 200 rounds of 100 ms, running the main looper's due work each
     * round so posted results reach the view. Returns whether the text is present at the end.
     */
    private static boolean waitFor(TextView status, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !status.getText().toString().contains(text); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString().contains(text);
    }
}
