package com.oblanix.gateway2.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * The row's Wi-Fi button lists the networks the camera sees (832/833); a network and its
     * password are sent with 834, the list closes, and the camera's settings, opened again, show it
     * joined.
     */
    @Test
    public void setsTheCamerasWifi() throws Exception {
        CameraListActivity list = CameraScreens.openList(driver);
        CameraScreens.waitOnline(driver, list);
        CameraScreens.row(list, 0).findViewById(R.id.btn_camera_wifi_settting).performClick();
        // Peeked rather than taken, so driver.next can still launch from the same started intent.
        // The intent is also kept to reopen the screen later.
        Intent open = shadowOf(list).peekNextStartedActivityForResult().intent;
        AdvancedSettingActivity settings = listed(driver.next(list, AdvancedSettingActivity.class));
        CheckedTextView current = (CheckedTextView) settings.findViewById(R.id.tv_current_ssid);
        // Before joining, the current network reads as the not-set string and is unchecked.
        assertEquals(settings.getString(R.string.camera_not_wifi_set), current.getText().toString());
        assertFalse(current.isChecked());
        ListView ssids = (ListView) settings.findViewById(R.id.lv_ssid);
        assertEquals("SimCam-AP", ssids.getAdapter().getItem(0));

        ssids.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("wifi-pass");
        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(settings.isFinishing());
        // Passing the result back to the list makes the list finish, as the next line asserts.
        shadowOf(list).receiveResult(open, shadowOf(settings).getResultCode(), null);
        assertTrue(list.isFinishing());

        // Reopened with the first intent, so the screen asks the camera again and must now show
        // the joined network.
        settings = listed(Robolectric.buildActivity(AdvancedSettingActivity.class, open).setup().get());
        current = (CheckedTextView) settings.findViewById(R.id.tv_current_ssid);
        assertEquals("SimCam-AP", current.getText().toString());
        assertTrue(current.isChecked());
    }

    /** The settings screen once the camera's networks are listed. */
    private AdvancedSettingActivity listed(AdvancedSettingActivity settings) throws Exception {
        ListView ssids = (ListView) settings.findViewById(R.id.lv_ssid);
        // Waits up to ten seconds, pumping the app, until the adapter has at least one row.
        driver.waitUntil(() -> ssids.getAdapter().getCount() > 0);
        return settings;
    }
}
