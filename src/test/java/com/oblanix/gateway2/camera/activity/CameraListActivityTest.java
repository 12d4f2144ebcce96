/*
 * Drives the camera list through the shared CameraScreens path against the cloud server that
 * AppDriver starts. One test checks the single listed camera and its gateway name once the row
 * shows online. One taps the settings button before the camera is online and checks that only a
 * toast appears. One deletes the camera and waits until the server no longer holds it.
 */
package com.oblanix.gateway2.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.server.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraListActivityTest {
    /**
     * JUnit makes a fresh instance for each test, so each test gets its own driver, and stop()
     * shuts it down afterwards.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /** 3004 gives the gateway's camera row, 3051 its credentials, and the camera's session marks it online. */
    @Test
    public void listsTheGatewaysCamerasAndShowsThemOnline() throws Exception {
        CameraListActivity screen = CameraScreens.openList(driver);
        CameraScreens.waitOnline(driver, screen);

        ListView list = (ListView) screen.findViewById(R.id.lv_camera);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Porch camera", CameraScreens.text(CameraScreens.row(screen, 0), R.id.tv_device_name));
        assertEquals("Home", CameraScreens.text(CameraScreens.row(screen, 0), R.id.tv_devices_gateway));
    }

    /** The row's settings button, tapped before the camera's 3051 credentials came, only says it is still connecting. */
    @Test
    public void settingsBeforeTheCredentialsOnlySayConnecting() throws Exception {
        CameraListActivity screen = CameraScreens.openList(driver);
        // Waits only for the row to appear, not for it to show online, so the tap lands before the
        // credentials arrive.
        driver.waitUntil(() -> ((ListView) screen.findViewById(R.id.lv_camera)).getAdapter().getCount() > 0);

        CameraScreens.row(screen, 0).findViewById(R.id.btn_camera_wifi_settting).performClick();
        driver.pump();

        assertEquals(screen.getString(R.string.connecting), ShadowToast.getTextOfLatestToast());
        // The tap must not have started any other screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The row's delete button, confirmed, sends 3052: the row goes and the gateway forgets the camera. */
    @Test
    public void deletesACameraFromTheGateway() throws Exception {
        CameraListActivity screen = CameraScreens.openList(driver);
        CameraScreens.waitOnline(driver, screen);

        CameraScreens.row(screen, 0).findViewById(R.id.btn_delete_camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.pump();

        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_camera)).getAdapter().getCount());
        // The whole server state is serialized to JSON and searched for the camera's UID, so the
        // wait ends only once no trace of the camera is left anywhere in it.
        driver.waitUntil(() -> {
            synchronized (CloudServer.state()) { // the stand-in changes its state under this lock
                return !JSON.toJSONString(CloudServer.state()).contains("SIMCAMPORCH000000001");
            }
        });
    }
}
