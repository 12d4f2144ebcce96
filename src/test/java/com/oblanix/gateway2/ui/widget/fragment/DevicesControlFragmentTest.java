package com.oblanix.gateway2.ui.widget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.MainActivity;
import com.oblanix.gateway2.ui.device.LightActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The Control tab's device list: grouped with headers, pulled to refresh, a tap opens the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DevicesControlFragmentTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void listsDevicesByGroupAndGatewayRefreshesAndOpensADevice() throws Exception {
        driver.startCloud();
        MainActivity main = driver.signIn();
        main.findViewById(R.id.tv_main_control).performClick();
        driver.pump();
        RecyclerView list = main.findViewById(R.id.rv_devices);
        driver.waitUntil(() -> list.getChildCount() == 8);
        assertEquals("[Living room    |    Ceiling light*, Living room    |    Dimmer, Living room    |    Front door contact,"
                + " Living room    |    Hall motion sensor, Living room    |    Door lock, Bedroom    |    Metering socket*,"
                + " Bedroom    |    Humiture, Bedroom    |    Remote]", rows(list).toString());

        main.findViewById(R.id.btn_tab_gateway).performClick();
        driver.pump();
        ListView gateways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
        gateways.getChildAt(0).performClick();
        driver.pump();
        // one header, the gateway's, over the whole list
        assertTrue(rows(list).get(0).endsWith("*"));
        assertEquals(1, rows(list).toString().split("\\*").length - 1);

        CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices").getJSONObject(0).put("name", "Porch light");
        pull(list);
        driver.waitUntil(() -> rows(list).get(0).contains("Porch light"));

        list.getChildAt(0).findViewById(R.id.ll_item_surface).performClick();
        LightActivity light = driver.next(main, LightActivity.class);
        assertEquals("Porch light", ((Device) light.getIntent().getSerializableExtra("device")).getName());
    }

    /** Each row's name text, marked with * where a header stands above it. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString();
            rows.add(list.getLayoutManager().getTopDecorationHeight(row) > 0 ? name + "*" : name);
        }
        return rows;
    }

    /**
     * Drags the list down and lets go. The spinner tells the listener when its animation ends on
     * a drawn frame, which Robolectric does not draw, so the test ends that animation.
     */
    private void pull(View list) throws Exception {
        ViewGroup refresh = (ViewGroup) list.getParent();
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(refresh.getChildAt(refresh.getChildAt(0) == list ? 1 : 0));
    }
}
