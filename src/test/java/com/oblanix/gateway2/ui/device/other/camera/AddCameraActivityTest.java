package com.oblanix.gateway2.ui.device.other.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.camera.activity.CameraListActivity;
import com.oblanix.gateway2.camera.activity.CameraScreens;
import com.oblanix.gateway2.camera.activity.UIDListActivity;
import com.oblanix.gateway2.ui.device.other.GatewayListActivity;
import com.oblanix.gateway2.util.GatewayScanner;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddCameraActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * From the camera list's add icon: the gateway found by the UDP 6001 search, then a typed UID
     * with a password the camera refuses (told), then the UID from the LAN search with its own
     * password, which binds with 3050, and the list shows the new camera. The add screen goes on to
     * the camera gateways, whose camera list opens while the first one still runs: the new camera plays.
     */
    @Test
    public void addsACameraFoundOnTheLanAndTellsAWrongPassword() throws Exception {
        CameraListActivity list = CameraScreens.openList(driver);
        CameraScreens.waitOnline(driver, list); // the porch camera now keeps its password 888888
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1: the scanner broadcasts to 127.0.0.255
        // The scanner is a singleton that keeps the first context it was given: its Wi-Fi is the one that counts.
        Field scannerContext = GatewayScanner.class.getDeclaredField("context");
        scannerContext.setAccessible(true);
        Context context = (Context) scannerContext.get(GatewayScanner.getInstance(list));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ((ViewGroup) list.findViewById(R.id.nav)).getChildAt(2).performClick();
        AddCameraGetwayActivity gateways = driver.next(list, AddCameraGetwayActivity.class);
        driver.waitUntil(() -> gateways.findViewById(R.id.btn_addcamera_next).isEnabled());
        gateways.findViewById(R.id.btn_addcamera_next).performClick();
        AddCameraActivity add = driver.next(gateways, AddCameraActivity.class);

        ((EditText) add.findViewById(R.id.edt_camerauid)).setText("SIMCAMPORCH000000001");
        ((EditText) add.findViewById(R.id.edt_camerapassword)).setText("123456");
        addNamed(add, "Gate", true);
        assertEquals(add.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.fr_camera_uid).performClick();
        Intent search = shadowOf(add).peekNextStartedActivity();
        UIDListActivity uids = driver.next(add, UIDListActivity.class);
        ListView found = (ListView) uids.findViewById(R.id.lv_camera_uid);
        driver.waitUntil(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(search, Activity.RESULT_OK, shadowOf(uids).getResultIntent());
        assertEquals("SIMCAMLOOPBACK000001", ((EditText) add.findViewById(R.id.edt_camerauid)).getText().toString());
        addNamed(add, "Garden", false); // named before this camera answers: its own answer, not the last one, binds it

        driver.waitUntil(() -> ((ListView) list.findViewById(R.id.lv_camera)).getAdapter().getCount() == 2);
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Garden", CameraScreens.text(CameraScreens.row(list, 1), R.id.tv_device_name));
        CameraListActivity again = CameraScreens.openList(driver, driver.next(add, GatewayListActivity.class));
        CameraScreens.play(driver, again, 1);
        assertEquals("Garden", CameraScreens.text(CameraScreens.row(again, 1), R.id.tv_device_name));
    }

    /** Taps Add, lets the camera answer the test connection or not, then names the camera. */
    private void addNamed(AddCameraActivity add, String name, boolean answered) throws Exception {
        add.findViewById(R.id.btn_addcamera_next).performClick();
        if (answered) {
            driver.waitUntil(() -> (int) ReflectionHelpers.getField(add, "resultCode") != 0);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(name);
        dialog.findViewById(R.id.confirm_button).performClick();
        driver.pump();
        assertTrue(!dialog.isShowing());
    }
}
