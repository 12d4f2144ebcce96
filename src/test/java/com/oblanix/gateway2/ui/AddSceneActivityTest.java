/*
 * Runs the Scenes tab against the cloud server's stored account. The test lists the stored scene
 * and adds one with time, device and alarm conditions and Wall switch results. It then adds one
 * with no condition, edits both existing scenes, turns one off and deletes one, checking the JSON
 * the server keeps after each save. Sub-screens are followed with driver.next, and their results
 * are handed back by hand with receiveResult, since Robolectric does not deliver activity results
 * on its own.
 */
package com.oblanix.gateway2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.server.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Scenes tab: list, add with a time, device and alarm condition and device results, edit, toggle, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddSceneActivityTest {
    /**
     * JUnit makes a fresh instance for each test, so the driver is never shared between tests.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void addsEditsTogglesAndDeletesAScene() throws Exception {
        driver.startCloud();
        // The first account's scene array in the server state; the same array object is read after
        // each save, so the server's changes show here.
        JSONArray stored = CloudServer.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("scenes");
        // Leave home also starts when the front door opens, and runs the scene added below (id 2) and on recovery.
        stored.getJSONObject(0).getJSONObject("conditions").getJSONArray("devices").add(JSONObject.parseObject("{\"id\":5,\"gateway\":\"GW00000001\",\"command\":{\"alert\":1}}"));
        // Both the results and the recover part of the stored scene run the scene with id 2.
        for (String part : new String[]{"results", "recover"}) stored.getJSONObject(0).getJSONObject(part).put("modes", JSONArray.parseArray("[{\"id\":2}]"));
        MainActivity main = driver.signIn();
        main.findViewById(R.id.tv_main_control).performClick();
        View tabs = main.findViewById(R.id.ntb_bar);
        // A tap at three quarters of the tab bar's width selects the Scenes tab.
        tap(tabs, tabs.getWidth() * 3 / 4);
        ListView scenes = main.findViewById(R.id.lv_scene);
        // At first the list shows only the one stored scene.
        driver.waitUntil(() -> scenes.getChildCount() == 1);
        assertEquals("Leave home", text(scenes.getChildAt(0), R.id.tv_scene_name));

        main.findViewById(R.id.img_add).performClick();
        AddSceneActivity add = driver.next(main, AddSceneActivity.class);
        add.findViewById(R.id.img_add_condition).performClick();
        AddConditionActivity condition = driver.next(add, AddConditionActivity.class);
        condition.findViewById(R.id.tv_add_timing).performClick();
        // The three wheels are set to 7, 30 and 0, which the server later holds as 27000 = 7×3600
        // + 30×60 + 0.
        List<View> wheels = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        ((NumberPicker) wheels.get(0)).setValue(7);
        ((NumberPicker) wheels.get(1)).setValue(30);
        ((NumberPicker) wheels.get(2)).setValue(0);
        clickText(ShadowDialog.getLatestDialog(), "OK");
        driver.advance(100);
        ((ViewGroup) condition.findViewById(R.id.lv_devices_condition)).getChildAt(0).findViewById(R.id.img_state).performClick();
        ((ListView) condition.findViewById(R.id.lv_defense_condition)).getChildAt(0).findViewById(R.id.img_state).performClick();
        ((ListView) condition.findViewById(R.id.lv_scene_condition)).getChildAt(0).findViewById(R.id.img_state).performClick();
        // With the time, device and alarm conditions already chosen, ticking a scene as a fourth
        // condition is refused with this toast.
        assertEquals(condition.getString(R.string.scene_choose_most_three), ShadowToast.getTextOfLatestToast());
        condition.onBackPressed();
        // Hands the condition screen's result to the add screen, as the framework would on return.
        shadowOf(add).receiveResult(condition.getIntent(), Activity.RESULT_OK, shadowOf(condition).getResultIntent());
        // Three condition views: the time, the device and the alarm.
        assertEquals(3, ((ViewGroup) add.findViewById(R.id.ll_condition_start)).getChildCount());

        saveSwitchingWallSwitch(add, "Evening");
        driver.waitUntil(() -> scenes.getChildCount() == 2);
        JSONObject evening = stored.getJSONObject(1);
        assertEquals("{\"type\":1,\"value\":27000}", evening.getJSONObject("conditions").getString("time"));
        assertEquals(1, evening.getJSONObject("conditions").getJSONArray("devices").size());
        assertEquals(1, evening.getJSONObject("conditions").getJSONArray("defense").size());
        assertEquals(1, evening.getJSONObject("results").getJSONArray("devices").size());
        assertEquals(1, evening.getJSONObject("recover").getJSONArray("devices").size());
        // the switch is on, so both save it as on
        assertEquals("{\"onoff\":1}", evening.getJSONObject("results").getJSONArray("devices").getJSONObject(0).getString("command"));
        assertEquals("{\"onoff\":1}", evening.getJSONObject("recover").getJSONArray("devices").getJSONObject(0).getString("command"));

        // A scene with no condition is saved with an empty time and listed after those before it.
        main.findViewById(R.id.img_add).performClick();
        AddSceneActivity plain = driver.next(main, AddSceneActivity.class);
        saveSwitchingWallSwitch(plain, "Morning");
        driver.waitUntil(() -> scenes.getChildCount() == 3);
        assertEquals("Morning", text(scenes.getChildAt(2), R.id.tv_scene_name));
        // With no time condition chosen, the time is saved as an empty object.
        assertEquals("{}", stored.getJSONObject(2).getJSONObject("conditions").getString("time"));

        // Saved after a visit to its conditions, Leave home keeps the door-opened condition and its runs of Evening.
        scenes.getChildAt(0).findViewById(R.id.btn_edit_scene).performClick();
        AddSceneActivity away = driver.next(main, AddSceneActivity.class);
        away.findViewById(R.id.img_add_condition).performClick();
        AddConditionActivity visited = driver.next(away, AddConditionActivity.class);
        // Going back without a change still returns a result, which the edit screen must merge
        // without losing the stored door condition and the mode runs.
        visited.onBackPressed();
        shadowOf(away).receiveResult(visited.getIntent(), Activity.RESULT_OK, shadowOf(visited).getResultIntent());
        save(away, "Away");
        driver.waitUntil(() -> text(scenes.getChildAt(0), R.id.tv_scene_name).equals("Away"));
        assertEquals("{\"alert\":1}", stored.getJSONObject(0).getJSONObject("conditions").getJSONArray("devices").getJSONObject(0).getString("command"));
        assertEquals("[{\"id\":2}]", stored.getJSONObject(0).getJSONObject("results").getString("modes"));
        assertEquals("[{\"id\":2}]", stored.getJSONObject(0).getJSONObject("recover").getString("modes"));

        // Row 1 is Evening, which is saved here under the new name Night.
        scenes.getChildAt(1).findViewById(R.id.btn_edit_scene).performClick();
        AddSceneActivity edit = driver.next(main, AddSceneActivity.class);
        save(edit, "Night");
        driver.waitUntil(() -> text(scenes.getChildAt(1), R.id.tv_scene_name).equals("Night"));

        scenes.getChildAt(1).findViewById(R.id.img_scene_run_state).performClick();
        // Tapping the run state turns the scene off, which the server stores as onoff 0.
        driver.waitUntil(() -> stored.getJSONObject(1).getIntValue("onoff") == 0);

        scenes.getChildAt(0).findViewById(R.id.btn_delete_scene).performClick();
        // The delete confirmation is a SweetAlert dialog, and its confirm button deletes the
        // scene.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        driver.waitUntil(() -> scenes.getChildCount() == 2);
        // Away was deleted, so Night moves up to the first row.
        assertEquals("Night", text(scenes.getChildAt(0), R.id.tv_scene_name));
    }

    /** Ticks the Wall switch, which is on and listed as on; the paused music player is listed as paused. */
    private void chooseWallSwitch(AddSceneActivity add, Class<? extends Activity> screen) {
        // The device chooser that the scene screen has just opened.
        Activity choose = driver.next(add, screen);
        ListView devices = choose.findViewById(R.id.lv_devices_condition);
        for (int i = 0; i < devices.getChildCount(); i++) {
            // The Music row must show the paused label, and only the Wall switch row is checked
            // for the on label and then ticked.
            if (text(devices.getChildAt(i), R.id.tv_device_name).equals("Music")) assertEquals(choose.getString(R.string.suspend), text(devices.getChildAt(i), R.id.tv_status));
            if (!text(devices.getChildAt(i), R.id.tv_device_name).equals("Wall switch")) continue;
            assertEquals(choose.getString(R.string.status_open), text(devices.getChildAt(i), R.id.tv_status));
            devices.getChildAt(i).findViewById(R.id.img_state).performClick();
        }
        choose.onBackPressed();
        // The chooser's result goes back to the scene screen as if the chooser had returned
        // normally.
        shadowOf(add).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
    }

    /** Runs and recovers with the Wall switch, then saves. */
    private void saveSwitchingWallSwitch(AddSceneActivity scene, String name) {
        scene.findViewById(R.id.img_add_run_task).performClick();
        chooseWallSwitch(scene, SetRunTaskActivity.class);
        scene.findViewById(R.id.img_add_over_task).performClick();
        chooseWallSwitch(scene, SetOverTaskActivity.class);
        save(scene, name);
    }

    private void save(AddSceneActivity scene, String name) {
        scene.findViewById(R.id.tv_right).performClick();
        // The name dialog's text field gets the name, and its positive button saves the scene.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_save_scene)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same instant and spot, 5 px from the top of the view, make one
        // tap at x.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static void clickText(Dialog dialog, String label) {
        for (View button : find(dialog.getWindow().getDecorView(), Button.class)) {
            // Every button with that label is clicked, so several matches are all clicked.
            if (((Button) button).getText().toString().equals(label)) button.performClick();
        }
    }

    /**
     * Walks depth first with the root before its children, so the results follow layout order and
     * wheels.get(0) is the first wheel laid out.
     */
    private static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
