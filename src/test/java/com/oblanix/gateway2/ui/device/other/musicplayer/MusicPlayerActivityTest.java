/*
 * Signs in, opens device 22's MusicPlayerActivity and checks that its buttons, a volume key press
 * and the song list popup change the device's status object in CloudServer's state as well as the
 * song and singer shown. player() rereads that status on each call, so every wait sees values
 * written after the test started.
 */
package com.oblanix.gateway2.ui.device.other.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.device.DeviceScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job K8: the background music player: 3003 levels, 3006 status and the 3040 song list. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    private static JSONObject player() {
        return DeviceScreens.standIn(22).getJSONObject("status");
    }

    @Test
    public void keysDriveThePlayerAndTheSongListPlaysASong() throws Exception {
        DeviceScreens.signIn(driver);
        MusicPlayerActivity music = DeviceScreens.open(driver, 22, MusicPlayerActivity.class);
        TextView song = music.findViewById(R.id.tv_sound_name);
        TextView singer = music.findViewById(R.id.tv_singer_name);

        music.findViewById(R.id.iv_play).performClick();
        // Play is confirmed both ways: the status level becomes 2 and the screen shows the first
        // song, Morning.
        driver.waitUntil(() -> player().getIntValue("level") == 2 && "Morning".equals(song.getText().toString()));
        music.findViewById(R.id.iv_next).performClick();
        driver.waitUntil(() -> "Evening".equals(song.getText().toString()));
        music.findViewById(R.id.iv_previous).performClick();
        driver.waitUntil(() -> "Morning".equals(song.getText().toString()));
        // The loop mode tap, the sound effect tap and one volume-up key are checked together in
        // one wait: loopmode, effect and volume each at 1, and the effect label showing the modern
        // string.
        music.findViewById(R.id.iv_sequential).performClick();
        music.findViewById(R.id.tv_original_sound).performClick();
        music.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        driver.waitUntil(() -> player().getIntValue("loopmode") == 1 && player().getIntValue("effect") == 1 && player().getIntValue("volume") == 1
                && music.getString(R.string.modern).equals(((TextView) music.findViewById(R.id.tv_original_sound)).getText().toString()));

        music.findViewById(R.id.iv_soundlist).performClick();
        // The song list is a popup window, found as the application's latest popup rather than
        // among the activity's views.
        ListView songs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        driver.waitUntil(() -> songs.getCount() == 3);
        shadowOf(songs).populateItems();
        // Row index 2 is played; the status play field must then be 3, and the screen must show
        // Rain by Bo.
        songs.performItemClick(songs.getChildAt(2), 2, 2);
        driver.waitUntil(() -> player().getIntValue("play") == 3 && "Rain".equals(song.getText().toString()));
        assertEquals("Bo", singer.getText().toString());

        // A second play tap must bring the status level back to 1.
        music.findViewById(R.id.iv_play).performClick();
        driver.waitUntil(() -> player().getIntValue("level") == 1);
    }
}
