/*
 * Plays the one camera end to end. The test opens the list, starts the player and forces a
 * device-list refresh while it plays. It then works the pan, voice, flip, snapshot and definition
 * controls, closes the player and checks that the row plays again. The snapshot is checked through
 * the media scanner's recorded paths and the definition through the stored Camera row for the UID.
 */
package com.oblanix.gateway2.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.io.database.Camera;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * UID of the single camera the cloud server lists; it names the snapshot folder and the stored
     * Camera row that are checked below.
     */
    private static final String UID = "SIMCAMPORCH000000001";
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * An online row opens the player: the camera's frames end the loading; a device-list refresh
     * (3004) leaves the camera's session to the player: the controls pan, listen, talk and flip, a
     * snapshot is written and scanned, the chosen definition is kept for the camera's UID and shown
     * again, and after closing, the row is online and plays again.
     */
    @Test
    public void playsTheCameraAndKeepsSnapshotAndDefinition() throws Exception {
        // External storage must report mounted so the snapshot can be written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraListActivity list = CameraScreens.openList(driver);
        VideoPlayActivity play = CameraScreens.play(driver, list, 0);
        ListView rows = (ListView) list.findViewById(R.id.lv_camera);
        // Holds the current row item so the wait below can tell when the adapter has been given a
        // new one from the refresh.
        Object porch = rows.getAdapter().getItem(0);
        GatewayCommandSender.getInstance(play).requestDeviceList();
        driver.waitUntil(() -> rows.getAdapter().getItem(0) != porch); // the list has the new 3004 reply

        // Each control gets a press and then a release, so both its start and its stop handling
        // run.
        for (int id : new int[]{R.id.img_move_left, R.id.img_move_right, R.id.img_move_top, R.id.img_move_bottom, R.id.img_pop_voice}) {
            touch(play.findViewById(id), MotionEvent.ACTION_DOWN);
            touch(play.findViewById(id), MotionEvent.ACTION_UP);
        }
        play.findViewById(R.id.img_pop_voice_state).performClick();
        assertTrue(play.findViewById(R.id.img_pop_voice_state).isSelected());
        play.findViewById(R.id.img_pop_setting).performClick();
        play.findViewById(R.id.tv_flip).performClick();
        play.findViewById(R.id.tv_flip_horizontal).performClick();

        play.findViewById(R.id.img_pop_camera).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + UID);
        driver.waitUntil(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        String snapshot = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertEquals(folder.getAbsolutePath(), new File(snapshot).getParent());
        assertTrue(new File(snapshot).length() > 0);

        play.findViewById(R.id.tv_definition).performClick();
        assertTrue(play.findViewById(R.id.tv_definition_ordinary).isSelected());
        play.findViewById(R.id.tv_definition_high).performClick();
        List<Camera> kept = DataSupport.where("uid = ?", UID).find(Camera.class);
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).getDefinition());
        // Forcing ordinary to selected before reopening the popup shows that the popup's selection
        // comes from the kept value, high, and not from the view's last state.
        play.findViewById(R.id.tv_definition_ordinary).setSelected(true);
        play.findViewById(R.id.tv_definition).performClick();
        assertTrue(play.findViewById(R.id.tv_definition_high).isSelected());
        // Gives the driver 2000 ms of time to run before the player is closed.
        driver.advance(2000); // the stream restarts with the new definition

        play.findViewById(R.id.img_pop_close).performClick();
        assertTrue(play.isFinishing());
        // Playing again first waits for the row to show online, so this checks that the camera is
        // usable again after the player closed.
        CameraScreens.play(driver, list, 0);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at coordinates (0, 0) with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }
}
