package com.brivaro.icvss.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void launcherEntryOpensTheMenuWhoseDeviceRowsWaitForLogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent start = null;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (TestActivity.class.getName().equals(info.activityInfo.name)) {
                start = new Intent(launcher).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        assertNotNull(start);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, start).setup();
        try {
            ListView menu = controller.get().findViewById(R.id.menu_list);
            assertEquals(27, menu.getAdapter().getCount());
            assertEquals("登录", ((TextView) menu.getChildAt(0)).getText().toString());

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
            menu.performItemClick(menu.getChildAt(26), 26, 26);
            Intent open = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
            UserInfoManifestActivity settings = Robolectric.buildActivity(UserInfoManifestActivity.class, open).setup().get();
            ((EditText) settings.findViewById(R.id.username)).setText("gateway01");
            settings.findViewById(R.id.feedbackBtn).performClick();
            assertEquals("KeyId \u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
            ((EditText) settings.findViewById(R.id.feedbackEditText3)).setText("key01");
            settings.findViewById(R.id.feedbackBtn).performClick();
            assertTrue(settings.isFinishing());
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

    private static boolean waitFor(TextView status, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !status.getText().toString().contains(text); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString().contains(text);
    }
}
