/*
 * Drives five socket-type screens in one pass: for each, the test waits for the shown state, taps
 * the control and waits until both the device status and the image or text change. The metering
 * socket then shows its power with four decimals and opens the trend screen, whose totals and hour
 * chart are checked.
 */
package com.oblanix.gateway2.ui.device;

import static com.oblanix.gateway2.ui.device.LightScreensTest.openChanged;
import static com.oblanix.gateway2.ui.device.LightScreensTest.status;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.widget.chart.LineChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job K2: switch, output, outlet, mobile and metering sockets send 3003 on/off and show their 3006
 * status; the sockets show their 3042 power, and the power row opens the 3041 trend charts.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketScreensTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Returns the resource ID a drawable was created from, or 0 when there is none, so a wait can
     * poll before an image has been set without a null check failing.
     */
    private static int shown(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void socketsSwitchShowStatusPowerAndTrend() throws Exception {
        DeviceScreens.signIn(driver);

        SwitchActivity wall = openChanged(driver, 43, SwitchActivity.class, "onoff", 1);
        ImageView wallImage = wall.findViewById(R.id.img_switch);
        driver.waitUntil(() -> shown(wallImage.getBackground()) == R.mipmap.switch_on);
        wallImage.performClick();
        // The tap sends off; the wait needs both the status value 0 and the switch_off image, so
        // an update to only one of them does not pass.
        driver.waitUntil(() -> status(43).getIntValue("onoff") == 0 && shown(wallImage.getBackground()) == R.mipmap.switch_off);

        OutputActivity output = openChanged(driver, 44, OutputActivity.class, "onoff", 1);
        ImageView outputImage = output.findViewById(R.id.img_switch);
        driver.waitUntil(() -> shown(outputImage.getBackground()) == R.mipmap.switch_on);
        outputImage.performClick();
        driver.waitUntil(() -> status(44).getIntValue("onoff") == 0 && shown(outputImage.getBackground()) == R.mipmap.switch_off);

        OutletActivity outlet = openChanged(driver, 45, OutletActivity.class, "onoff", 1);
        ImageView outletStatus = outlet.findViewById(R.id.img_status);
        driver.waitUntil(() -> shown(outletStatus.getDrawable()) == R.mipmap.socket_open);
        outlet.findViewById(R.id.img_backgrond).performClick();
        driver.waitUntil(() -> status(45).getIntValue("onoff") == 0 && shown(outletStatus.getDrawable()) == R.mipmap.socket_close);

        MeteringSocketActivity mobile = openChanged(driver, 46, MeteringSocketActivity.class, "onoff", 1);
        TextView mobileState = mobile.findViewById(R.id.tv_socket_status);
        TextView mobilePower = mobile.findViewById(R.id.tv_power);
        // The power 12.5 is shown with four decimals and a W suffix, together with the open state
        // text.
        driver.waitUntil(() -> "12.5000W".equals(mobilePower.getText().toString())
                && mobile.getString(R.string.state_open).equals(mobileState.getText().toString()));
        mobile.findViewById(R.id.iv_switch).performClick();
        driver.waitUntil(() -> status(46).getIntValue("onoff") == 0);
        assertEquals(mobile.getString(R.string.state_close), mobileState.getText().toString());

        // Device 3 starts with power "40.25", shown as "40.2500W".
        MeteringSocketActivity meter = openChanged(driver, 3, MeteringSocketActivity.class, "power", "40.25");
        TextView meterPower = meter.findViewById(R.id.tv_power);
        driver.waitUntil(() -> "40.2500W".equals(meterPower.getText().toString()));
        // The power row opens TrendChartActivity, whose hour, day and month totals must read 0.5,
        // 1.6 and 42.
        meter.findViewById(R.id.layout_power).performClick();
        TrendChartActivity trend = driver.next(meter, TrendChartActivity.class);
        TextView hours = trend.findViewById(R.id.tv_total_hour);
        driver.waitUntil(() -> "0.5".equals(hours.getText().toString()));
        assertEquals("1.6", ((TextView) trend.findViewById(R.id.tv_total_day)).getText().toString());
        assertEquals("42", ((TextView) trend.findViewById(R.id.tv_total_month)).getText().toString());
        // The hour chart spans its two readings, drawn at hours 0 and 1.
        assertEquals(1, ((LineChartView) trend.findViewById(R.id.electricity_chart_hour)).getMaximumViewport().right, 0);
    }
}
