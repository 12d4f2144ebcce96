/*
 * Checks the Home page against the CloudServer state on a 1200dp-tall screen, so the grid and
 * scene list lay out enough children for getChildAt. The test seeds a counter row and a
 * pinned-device preference before sign-in, then checks the weather banner, a refused city change,
 * the safety score, the common-device grid, scene toggling, unpinning through the settings screen
 * and the doorbell list.
 */
package com.oblanix.gateway2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.io.database.Counter;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.device.other.GatewayListActivity;
import com.oblanix.gateway2.util.SharedPrefs;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Home page: security index, weather, common devices and their settings, scenes, doorbell tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeViewTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void showsIndexWeatherCommonDevicesAndScenes() throws Exception {
        driver.startCloud();
        // Saved before sign-in so it is already stored when the Home page loads its data.
        new Counter(2, "GW00000001", 3).save();
        SharedPrefs.put(RuntimeEnvironment.getApplication(), "1GW00000001", true); // pinned, never operated
        MainActivity main = driver.signIn();
        JSONObject account = CloudServer.state().getJSONArray("accounts").getJSONObject(0);
        TextView weather = main.findViewById(R.id.tv_weather);
        // Weather arrives asynchronously; the banner stays empty until then.
        driver.waitUntil(() -> weather.getText().length() > 0);
        assertEquals("22℃      Cloudy", weather.getText().toString());
        assertEquals("上海市", account.getString("city"));
        // a located city the stand-in holds no weather for is refused; the banner keeps its weather
        main.homePage.updateLocation("拉萨市");
        driver.waitUntil(() -> main.getString(R.string.invalid_object).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("22℃      Cloudy", weather.getText().toString());
        // each record in the devices' histories costs one point
        assertEquals(100 - SafetyAlertActivityTest.storedRecords(), SharedPrefs.getInt(main, "number", 0));

        GridView common = main.findViewById(R.id.gridView_often_devices);
        driver.waitUntil(() -> common.getChildCount() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_gridview).getVisibility());
        assertEquals("Dimmer", ((TextView) common.getChildAt(1).findViewById(R.id.tv_desc)).getText().toString());

        ListView scenes = main.findViewById(R.id.lv_scene_control);
        assertEquals("Leave home", ((TextView) scenes.getChildAt(0).findViewById(R.id.tv_scene_name)).getText().toString());
        scenes.getChildAt(0).findViewById(R.id.img_scene_run_state).performClick();
        // Tapping the run-state icon of the first scene makes the server store onoff 0 for that
        // scene.
        driver.waitUntil(() -> account.getJSONArray("scenes").getJSONObject(0).getIntValue("onoff") == 0);

        main.findViewById(R.id.setting_control).performClick();
        DeleteDevicesActivity settings = driver.next(main, DeleteDevicesActivity.class);
        ListView pinned = settings.findViewById(R.id.lv_delete_devices);
        assertEquals(2, pinned.getCount());
        // Clicking the second pinned entry, position 1, takes the Dimmer off Home, which leaves
        // only the Ceiling light in the grid.
        pinned.performItemClick(pinned.getChildAt(1), 1, 1);
        // Robolectric does not return results between activities, so RESULT_OK is handed to
        // MainActivity by hand; the pump then lets it rebuild the grid.
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_OK, null);
        driver.pump();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_gridview).getVisibility());
        assertEquals("Ceiling light", ((TextView) common.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(1, common.getChildCount());

        main.findViewById(R.id.rl_other_dingdong).performClick();
        GatewayListActivity doorbells = driver.next(main, GatewayListActivity.class);
        ListView gateways = doorbells.findViewById(R.id.lv_homepage_dingdonggateway);
        // Each doorbell row is a plain TextView holding a gateway name.
        assertEquals("Home", ((TextView) gateways.getChildAt(0)).getText().toString());
    }
}
