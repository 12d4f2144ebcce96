/*
 * Exercises gateway management under Robolectric against the CloudServer state: each test signs in
 * first, acts through views and dialogs, waits for replies that arrive asynchronously, then checks
 * both App's gateways and the server's JSON record. One path scans the Wi-Fi broadcast address
 * from the Control tab's add menu and binds the gateway it finds. The other renames, opens the
 * network of and unbinds the already bound gateway from Settings.
 */
package com.oblanix.gateway2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.user.LoadingActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gateways: found on the LAN and bound from the Control tab's menu; listed and managed from Settings. */
@RunWith(RobolectricTestRunner.class)
public class GatewayActivityTest {
    private final AppDriver driver = new AppDriver();
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every test starts on MainActivity with
        // LoadingActivityTest.USER signed in; signIn works on the login screen that openLogin
        // returns.
        main = LoadingActivityTest.signIn(driver, LoadingActivityTest.openLogin(driver));
    }

    @After
    public void stop() {
        driver.stop();
    }

    private static JSONObject gateway(String id) {
        JSONObject gw = null;
        // Keeps the last record whose gateway field equals id and returns null when none does;
        // callers chain getString on the result, so a missing id fails with a
        // NullPointerException.
        for (Object o : CloudServer.state().getJSONArray("gateways")) {
            if (((JSONObject) o).getString("gateway").equals(id)) gw = (JSONObject) o;
        }
        return gw;
    }

    /** A row as the list's adapter binds it, with its buttons' listeners. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row from its current data on each
        // call, so repeated calls in a wait loop see updates and no layout pass is needed.
        return list.getAdapter().getView(position, null, list);
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void theControlTabsMenuFindsTheNewGatewayOnTheWifiAndBindsIt() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds the address little-endian, so the low byte 0x7f is the first octet.
        dhcp.gateway = 0x0100007f; // 127.0.0.1, so the scan goes to 127.0.0.255
        shadowOf(wifi).setDhcpInfo(dhcp);

        main.findViewById(R.id.tv_main_control).performClick();
        main.controlPage.getContentView().findViewById(R.id.img_add).performClick();
        // The second entry of the add popup, child 1, is the one that starts SearchGatewayActivity
        // for driver.next to capture.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.view.ViewGroup) menu).getChildAt(1).performClick();
        SearchGatewayActivity search = driver.next(main, SearchGatewayActivity.class);
        ListView found = search.findViewById(R.id.lv_gateways);
        // The scan answers asynchronously, so the count is polled until exactly one unbound
        // gateway is listed.
        driver.waitUntil(() -> found.getAdapter().getCount() == 1);

        View newGateway = row(found, 0);
        ((EditText) newGateway.findViewById(R.id.item_name)).setText("Garage");
        newGateway.findViewById(R.id.ib_add).performClick();
        // Once App knows GW00000002, the server record names the signed-in user as owner and keeps
        // the typed name, and the row has left the found list.
        driver.waitUntil(() -> App.getInstance().getGateway("GW00000002") != null);
        assertEquals(LoadingActivityTest.USER, gateway("GW00000002").getString("owner"));
        assertEquals("Garage", gateway("GW00000002").getString("name"));
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void settingsListTheGatewaysWhichAreRenamedOpenedAndUnbound() throws Exception {
        main.findViewById(R.id.badgetv_main_setting).performClick();
        driver.pump();
        main.findViewById(R.id.layout_gateway).performClick();
        GatewayActivity gateways = driver.next(main, GatewayActivity.class);
        ListView list = gateways.findViewById(R.id.lv_gateway);
        driver.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Home", ((TextView) row(list, 0).findViewById(R.id.tv_gateway_name)).getText().toString());

        row(list, 0).findViewById(R.id.btn_edit_gateway).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_device_group)).setText("");
        // An empty name is refused with a toast and the dialog stays usable, so the same dialog is
        // refilled and submitted again below.
        rename.findViewById(R.id.btn_sumbmit).performClick();
        driver.pump();
        assertEquals(gateways.getString(R.string.error_gateway_required), ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.et_device_group)).setText("Hall");
        rename.findViewById(R.id.btn_sumbmit).performClick();
        // The row is rebuilt on every poll, so the wait ends as soon as the adapter holds the new
        // name.
        driver.waitUntil(() -> "Hall".equals(((TextView) row(list, 0).findViewById(R.id.tv_gateway_name)).getText().toString()));
        assertEquals("Hall", gateway("GW00000001").getString("name"));

        row(list, 0).findViewById(R.id.btn_open_network).performClick();
        driver.waitUntil(() -> gateways.getString(R.string.network_open_sixty).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(gateway("GW00000001").get("open_until"));

        row(list, 0).findViewById(R.id.btn_delete_gateway).performClick();
        // Unbinding takes two confirmations: the first accepts the deletion, then a second dialog
        // shows the gateway_admin_resetting text and is confirmed too.
        confirm();
        driver.waitUntil(() -> gateways.getString(R.string.gateway_admin_resetting).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString()));
        confirm();
        driver.waitUntil(() -> list.getAdapter().getCount() == 0);
        // After unbinding the server record has no owner, so getString yields null.
        assertNull(gateway("GW00000001").getString("owner"));
        assertTrue(App.getInstance().getGateways().isEmpty());
    }
}
