package com.oblanix.gateway2.camera.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraListActivityTest {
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
}
