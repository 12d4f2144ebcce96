/*
 * Exercises the distribution box screen of device 23 across its tabs: line switching on the home
 * tab, the line settings form, the power tab's reload, deleting an alarm, and the leak check
 * screen with its modes. Each check reads a tab's fragment through tab(), which lays the view out
 * again so RecyclerView rows exist, and each action is confirmed by polling the box's JSON record
 * for params, status, powers or records. Steps rely on order: settings must be saved before params
 * exist, and the toolbar action opens the check screen only after the pager has moved to the alarm
 * tab.
 */
package com.oblanix.gateway2.ui.device.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.device.DeviceScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job K9: the distribution box: lines, line settings, power, alarms and the leak check. */
@RunWith(RobolectricTestRunner.class)
public class DistributionActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    private static JSONObject box() {
        return DeviceScreens.standIn(23);
    }

    /** The view of the tab's fragment, laid out so that its rows exist. */
    private static View tab(DistributionActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                View view = fragment.getView();
                view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 480, 2000);
                return view;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void linesSettingsPowerAlarmsAndLeakCheck() throws Exception {
        DeviceScreens.signIn(driver);
        DistributionActivity box = DeviceScreens.open(driver, 23, DistributionActivity.class);

        driver.waitUntil(() -> text(tab(box, DistributionHomeFragment.class), R.id.tv_power).equals("功率：1100瓦"));
        RecyclerView lines = tab(box, DistributionHomeFragment.class).findViewById(R.id.recyclerview);
        assertEquals("Kitchen", text(lines.getChildAt(0), R.id.tv_line_name));
        // The status keeps mantuns as a JSON string, so it is parsed before reading the onoff of
        // entry 1 after tapping the first row.
        lines.getChildAt(0).performClick();
        driver.waitUntil(() -> JSON.parseArray(box().getJSONObject("status").getString("mantuns")).getJSONObject(1).getIntValue("onoff") == 1);

        TextView right = box.findViewById(R.id.tv_right);
        right.performClick();
        // The settings form is read from the activity's content view rather than from a new
        // activity.
        View settings = box.findViewById(android.R.id.content);
        ((EditText) settings.findViewById(R.id.edt_line_name)).setText("Kitchen");
        settings.findViewById(R.id.btn_sumbmit).performClick();
        // Submitting with the power field empty sets the error "参数不能为空" on that field and saves
        // nothing.
        assertEquals("参数不能为空", ((EditText) settings.findViewById(R.id.edt_line_power)).getError().toString());
        ((EditText) settings.findViewById(R.id.edt_line_power)).setText("3000");
        ((EditText) settings.findViewById(R.id.edt_line_current)).setText("15");
        settings.findViewById(R.id.btn_sumbmit).performClick();
        // params appears only after a valid submit, holding the current limit 15 and the power
        // limit 3000.
        driver.waitUntil(() -> box().getJSONObject("params") != null);
        assertEquals(15, box().getJSONObject("params").getIntValue("current_max"));
        assertEquals(3000, box().getJSONObject("params").getIntValue("power_max"));

        driver.waitUntil(() -> text(tab(box, DistributionPowerFragment.class), R.id.tv_all_year_power).equals("120°"));
        // A later 3073 reply replaces the reports and the header figures, summed with their decimals.
        for (Object month : box().getJSONArray("powers").getJSONObject(0).getJSONArray("months")) {
            ((JSONObject) month).put("total", 0.6);
        }
        // loadPower is called directly on the power fragment to request the changed months again.
        for (Fragment fragment : box.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DistributionPowerFragment) ((DistributionPowerFragment) fragment).loadPower();
        }
        // With every month at 0.6, the year figures become their sum, 7.2, the last month shows
        // 0.6, and the list holds one report.
        driver.waitUntil(() -> text(tab(box, DistributionPowerFragment.class), R.id.tv_all_year_power).equals("7.2°"));
        View power = tab(box, DistributionPowerFragment.class);
        assertEquals("7.2", text(power, R.id.tv_year_power));
        assertEquals("0.6", text(power, R.id.tv_last_power));
        assertEquals(1, ((ListView) power.findViewById(R.id.listView)).getCount());

        ((ViewPager) box.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.waitUntil(() -> {
            RecyclerView alarms = tab(box, DistributionAlarmFragment.class).findViewById(R.id.recyclerview);
            return alarms.getChildCount() == 2 && text(alarms.getChildAt(1), R.id.tv_alarm).equals("过流报警");
        });
        RecyclerView alarms = tab(box, DistributionAlarmFragment.class).findViewById(R.id.recyclerview);
        assertEquals("线路1", text(alarms.getChildAt(1), R.id.tv_line_name));
        alarms.getChildAt(1).findViewById(R.id.img_alarm_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Deleting that alarm and confirming the dialog must leave the box's records empty.
        driver.waitUntil(() -> box().getJSONArray("records").isEmpty());

        right.performClick();
        DistributionCheckAlarm check = driver.next(box, DistributionCheckAlarm.class);
        // Before any check the last-check line reads "尚未检测".
        driver.waitUntil(() -> text(check.getWindow().getDecorView(), R.id.tv_last_check_time).equals("尚未检测"));
        check.findViewById(R.id.rb_auto_check).performClick();
        check.findViewById(R.id.btn_check_time).performClick();
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        driver.waitUntil(() -> box().getJSONObject("params").getIntValue("mode") == 2);
        check.findViewById(R.id.rb_check).performClick();
        driver.waitUntil(() -> box().getJSONObject("params").getIntValue("mode") == 1);
        // Switching to mode 1 leaves last_check_time unset; only the start-check tap fills it,
        // after which a reopened check screen shows "上次检测时间：".
        assertNull(box().getJSONObject("params").get("last_check_time"));
        check.findViewById(R.id.img_start_check).performClick();
        driver.waitUntil(() -> box().getJSONObject("params").get("last_check_time") != null);

        right.performClick();
        DistributionCheckAlarm again = driver.next(box, DistributionCheckAlarm.class);
        driver.waitUntil(() -> text(again.getWindow().getDecorView(), R.id.tv_last_check_time).startsWith("上次检测时间："));
    }
}
