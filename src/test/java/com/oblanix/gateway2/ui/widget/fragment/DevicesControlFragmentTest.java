package com.oblanix.gateway2.ui.widget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.AboutDeviceDetailsActivity;
import com.oblanix.gateway2.ui.MainActivity;
import com.oblanix.gateway2.ui.SearchDeviceActivity;
import com.oblanix.gateway2.ui.device.LightActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
        RecyclerView list = deviceList(main);
        assertEquals(listed(), rows(list));

        main.findViewById(R.id.btn_tab_gateway).performClick();
        // Runs the work that the tab click posted, so the gateway popup exists before it is read.
        driver.pump();
        ListView gateways = latestPopup().getContentView().findViewById(R.id.lv_list);
        gateways.getChildAt(0).performClick();
        driver.pump();
        // one header, the gateway's, over the whole list
        assertTrue(rows(list).get(0).endsWith("*"));
        // Counts the asterisks. For "[A | x*, A | y]" the split gives two pieces, so the count is
        // one. The string ends in "]", so no trailing * is lost by split.
        assertEquals(1, rows(list).toString().split("\\*").length - 1);

        synchronized (CloudServer.state()) {
            // Renaming the first device lets the test tell when the refreshed list has arrived.
            CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices").getJSONObject(0).put("name", "Porch light");
            // an empty group ahead of the device's own, which the Control tab leaves out
            CloudServer.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("groups").add(0, new JSONObject().fluentPut("gid", 9).fluentPut("gname", "Kitchen"));
        }
        pull(list);
        driver.waitUntil(() -> rows(list).get(0).contains("Porch light"));
        row(list, 0).findViewById(R.id.star).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Living room", ((DeviceGroup) ((Spinner) edit.findViewById(R.id.spinner_device_group)).getSelectedItem()).getName());
        assertTrue(App.getInstance().getDeviceGroups().stream().anyMatch(g -> g.getId() == 0));
        edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Tapping the row's surface opens the device screen, which carries the device serialized
        // under "device" with its new name.
        row(list, 0).findViewById(R.id.ll_item_surface).performClick();
        LightActivity light = driver.next(main, LightActivity.class);
        assertEquals("Porch light", ((Device) light.getIntent().getSerializableExtra("device")).getName());
    }

    @Test
    public void addsANewGroupAndDeviceEditsDeletesAndShowsVersions() throws Exception {
        driver.startCloud();
        MainActivity main = driver.signIn();
        RecyclerView list = deviceList(main);
        // Remembered so the test can later confirm that the list is back to this size after the
        // added device is deleted.
        int before = list.getAdapter().getItemCount();
        main.findViewById(R.id.img_add).performClick();
        ((ViewGroup) latestPopup().getContentView()).getChildAt(0).performClick();
        SearchDeviceActivity search = driver.next(main, SearchDeviceActivity.class);
        ListView found = search.findViewById(R.id.list);
        driver.waitUntil(() -> found.getChildCount() == 1);

        found.getChildAt(0).findViewById(R.id.ib_add).performClick();
        driver.pump();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.sp_add_device).performClick();
        // Entry 0 of the group spinner opens a dialog for naming a new group, rather than choosing
        // an existing one.
        pick(0);
        Dialog newGroup = ShadowDialog.getLatestDialog();
        ((EditText) newGroup.findViewById(R.id.et_device_group)).setText("Study");
        newGroup.findViewById(R.id.btn_sumbmit).performClick();
        driver.waitUntil(() -> App.getInstance().getDeviceGroups().stream().anyMatch(g -> "Study".equals(g.getName())));
        // The test keeps using the add dialog it got first when it taps add again.
        found.getChildAt(0).findViewById(R.id.ib_add).performClick();
        driver.pump();
        add.findViewById(R.id.sp_add_device).performClick();
        // Position 3 is the new Study group, as the row checked below shows.
        pick(3);
        ((EditText) add.findViewById(R.id.et_device_name)).setText("Curtain");
        add.findViewById(R.id.btnAddDevice).performClick();
        driver.waitUntil(() -> found.getAdapter().getCount() == 0);
        // The search screen finishes only after a short delay once the found list is empty.
        driver.advance(500);
        assertTrue(search.isFinishing());
        // The * is present because Curtain is the first and only row of the new Study group.
        shown(list, "Study    |    Curtain*").findViewById(R.id.star).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_device_name)).setText("Blind");
        ((Spinner) edit.findViewById(R.id.spinner_device_group)).setSelection(1);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(list, "Bedroom    |    Blind").findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Both checks are needed. The count alone could match before the renamed row has gone, and
        // the text alone could pass before the list has settled.
        driver.waitUntil(() -> {
            List<String> rows = rows(list);
            return rows.size() == before && !rows.toString().contains("Blind");
        });

        AboutDeviceDetailsActivity version = versions(main, list, 0);
        assertEquals("1.2", ((TextView) version.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("1.0.3", ((TextView) version.findViewById(R.id.tv_gateway_firmware)).getText().toString());
        // a device whose state gives no versions (the Dimmer, id 2, type 0x101) reports them too
        AboutDeviceDetailsActivity dimmer = versions(main, list, 1);
        assertEquals("1.0.2", ((TextView) dimmer.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("HW101", ((TextView) dimmer.findViewById(R.id.tv_hardware_version)).getText().toString());
    }

    /** Opens a row's version screen from its swipe menu and waits for the 3016 reply to fill it. */
    private AboutDeviceDetailsActivity versions(MainActivity main, RecyclerView list, int position) throws Exception {
        row(list, position).findViewById(R.id.version).performClick();
        AboutDeviceDetailsActivity version = driver.next(main, AboutDeviceDetailsActivity.class);
        driver.waitUntil(() -> ((TextView) version.findViewById(R.id.tv_app_version)).getText().length() > 0);
        return version;
    }

    private RecyclerView deviceList(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_main_control).performClick();
        RecyclerView list = main.findViewById(R.id.rv_devices);
        driver.waitUntil(() -> list.getAdapter().getItemCount() == listed().size());
        return list;
    }

    /**
     * The rows the stand-in's added devices make: its named groups in order, each device as
     * "group    |    name" in the stand-in's order, a header (*) over each group's first row.
     */
    private static List<String> listed() {
        // The header marker resets per group, so only a group's first device gets *. Devices not
        // added, and groups without devices, give no row. For groups 1 and 2 with devices a and b
        // in gid 1 and c in gid 2, the rows are "G1 | a*", "G1 | b" and "G2 | c*".
        List<String> rows = new ArrayList<>();
        synchronized (CloudServer.state()) { // the stand-in changes its state under this lock
            for (Object g : CloudServer.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("groups")) {
                String header = "*";
                for (Object d : CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices")) {
                    JSONObject device = (JSONObject) d;
                    if (device.getIntValue("added") == 1 && device.getIntValue("gid") == ((JSONObject) g).getIntValue("gid")) {
                        rows.add(((JSONObject) g).getString("gname") + "    |    " + device.getString("name") + header);
                        header = "";
                    }
                }
            }
        }
        return rows;
    }

    /** Waits until a row with this text is laid out, and returns it. */
    private View shown(RecyclerView list, String text) throws Exception {
        // A one-slot array lets the lambda hand the found row back, since a lambda cannot assign a
        // local variable.
        View[] row = new View[1];
        driver.waitUntil(() -> {
            int position = rows(list).indexOf(text);
            // The row must also be laid out, because rows() can list a text whose view has since
            // scrolled away.
            return position >= 0 && (row[0] = row(list, position)) != null;
        });
        return row[0];
    }

    /** The row at an adapter position, scrolled into view; the list lays out only visible rows. */
    private View row(RecyclerView list, int position) {
        // This returns null for a position that is not laid out. Scrolling there and pumping
        // usually lays it out, but the result can still be null.
        View row = list.getLayoutManager().findViewByPosition(position);
        if (row == null) {
            list.getLayoutManager().scrollToPosition(position);
            driver.pump();
            row = list.getLayoutManager().findViewByPosition(position);
        }
        return row;
    }

    /** Picks an entry of the spinner's drop-down list. */
    private static void pick(int position) {
        ListView entries = (ListView) latestPopup().getContentView();
        // No view is passed. The position doubles as the item id.
        entries.performItemClick(null, position, position);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Each row's name text, marked with * where a header stands above it; leaves the list at its
     * top. Stops short where the list has not laid out a new reply yet.
     */
    private List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // A null row means the list has not laid out this position yet, for example while a
            // new reply is being bound.
            if (row == null) break;
            String name = ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString();
            // Only header rows get a top decoration, so a positive height marks the first row of a
            // group.
            rows.add(list.getLayoutManager().getTopDecorationHeight(row) > 0 ? name + "*" : name);
        }
        // Scrolling back to the top restores the list for callers that look rows up right after
        // this.
        row(list, 0);
        return rows;
    }

    /**
     * Drags the list down and lets go. The spinner tells the listener when its animation ends on
     * a drawn frame, which Robolectric does not draw, so the test ends that animation.
     */
    private void pull(View list) throws Exception {
        // The list's parent is the refresh layout, which handles the drag.
        ViewGroup refresh = (ViewGroup) list.getParent();
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves in 20-pixel steps down to 600, well past a pull's trigger distance. Every event
        // shares the same timestamp.
        for (int y = 20; y <= 600; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // onAnimationEnd is protected on View, hence the reflection. The spinner is whichever
        // child of the refresh layout is not the list.
        animationEnd.invoke(refresh.getChildAt(refresh.getChildAt(0) == list ? 1 : 0));
    }
}
