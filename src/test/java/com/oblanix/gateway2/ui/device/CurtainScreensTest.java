/*
 * Opens the curtain motor, curtain switch and level switch board screens for devices 47, 48 and 49
 * in turn, each with a level already changed on the server, and checks that the screen and the
 * listed device model follow it. Commands are then sent from each screen and the server record is
 * polled until it shows them.
 */
package com.oblanix.gateway2.ui.device;

import static com.oblanix.gateway2.ui.device.LightScreensTest.openChanged;
import static com.oblanix.gateway2.ui.device.LightScreensTest.status;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.CurtainDevice;
import com.oblanix.gateway2.process.model2.TimedLevelCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job K3: the curtain motor (3003 onoff/stop), the curtain switch (3003 level 0/1/2) and the level
 * switch board (3003 level in steps of 10) send their commands and take their 3006 level.
 */
@RunWith(RobolectricTestRunner.class)
public class CurtainScreensTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /** A press and release of the button. */
    private static void press(View button) {
        // Sends raw touch events rather than performClick, so handlers acting on ACTION_DOWN and
        // ACTION_UP see a whole press; both events use time 0 at point (1,1).
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void curtainsAndSwitchBoardSendLevelsAndTakeTheirStatus() throws Exception {
        DeviceScreens.signIn(driver);

        // openChanged opens device 47's screen after its level is set to 128 on the server.
        CurtainActivity motor = openChanged(driver, 47, CurtainActivity.class, "level", 128);
        CurtainDevice listed = (CurtainDevice) App.getInstance().findDevice(47, DeviceScreens.GATEWAY);
        // A half-open curtain reads as open in the device list.
        driver.waitUntil(() -> listed.getLevel() == 128 && listed.getOnoff() == 1);
        // Closing sends onoff 0; pausing then sends stop 1.
        press(motor.findViewById(R.id.img_close));
        driver.waitUntil(() -> status(47).getIntValue("onoff") == 0);
        press(motor.findViewById(R.id.img_pause));
        driver.waitUntil(() -> status(47).getIntValue("stop") == 1);

        IntelligentCurtainActivity curtainSwitch = openChanged(driver, 48, IntelligentCurtainActivity.class, "level", 1);
        TimedLevelCommand switchListed = (TimedLevelCommand) App.getInstance().findDevice(48, DeviceScreens.GATEWAY);
        driver.waitUntil(() -> switchListed.getLevel() == 1);
        press(curtainSwitch.findViewById(R.id.img_intelligentcurtain_close));
        // Close on the curtain switch sends level 0, which the server and the listed model both
        // take.
        driver.waitUntil(() -> status(48).getIntValue("level") == 0 && switchListed.getLevel() == 0);

        SwitchBoardActivity board = openChanged(driver, 49, SwitchBoardActivity.class, "level", 30);
        SeekBar bar = board.findViewById(R.id.mySeekBar);
        ImageView fan = board.findViewById(R.id.img_light);
        driver.waitUntil(() -> bar.getProgress() == 30);
        // Level 30 picks the matching _30 image; the add button steps by 10, so 30 becomes 40 and
        // the image follows.
        assertEquals(R.mipmap.switchbroad_light_30, shadowOf(fan.getDrawable()).getCreatedFromResId());
        board.findViewById(R.id.iv_add).performClick();
        driver.waitUntil(() -> status(49).getIntValue("level") == 40);
        assertEquals(R.mipmap.switchbroad_light_40, shadowOf(fan.getDrawable()).getCreatedFromResId());
        // Tapping the image turns the board off: level 0 on the server and the seek bar back at 0.
        fan.performClick();
        driver.waitUntil(() -> status(49).getIntValue("level") == 0 && bar.getProgress() == 0);
    }
}
