package com.oblanix.gateway2.camera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.scoket.mqtt.MqttServiceDelegate;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.ui.device.other.GatewayListActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The way to the camera screens, shared by the camera tests. */
public final class CameraScreens {
    private CameraScreens() {
    }

    /**
     * Signs in as sign-in does (the cloud stand-in's session, its gateway, the session topic as
     * MainActivity subscribes it), then follows the Home camera tile: the gateway list with the
     * camera type, a tap on the gateway, the camera list of that gateway.
     */
    public static CameraListActivity openList(AppDriver driver) throws Exception {
        driver.startCloud();
        driver.storeSignIn();
        App app = App.getInstance();
        Intent tile = new Intent(app, GatewayListActivity.class).putExtra("devices_type", AlarmZoneType.Camera.getValue());
        GatewayListActivity gateways = Robolectric.buildActivity(GatewayListActivity.class, tile).setup().get();
        // MainActivity is skipped, so its subscription is made here; the wait below holds until
        // App reports the link.
        MqttServiceDelegate.subscribeTopic(gateways, app.getSession());
        driver.waitUntil(() -> app.getLinked());
        return openList(driver, gateways);
    }

    /** Taps the stand-in's gateway in the camera gateway list: the camera list of that gateway. */
    public static CameraListActivity openList(AppDriver driver, GatewayListActivity gateways) {
        ListView list = (ListView) gateways.findViewById(R.id.lv_homepage_dingdonggateway);
        int position = 0;
        // The gateway is found by its id, not by its position.
        while (!"GW00000001".equals(((Gateway) list.getAdapter().getItem(position)).getGateway())) {
            position++; // App may hold gateways cached by an earlier run
        }
        // A drawn row is passed with the click because item clicks hand the view to the listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return driver.next(gateways, CameraListActivity.class);
    }

    /** Taps row position once it shows online; the player, once the camera's first frame has ended its loading. */
    public static VideoPlayActivity play(AppDriver driver, CameraListActivity screen, int position) throws Exception {
        waitOnline(driver, screen, position);
        row(screen, position).findViewById(R.id.ll_item_surface).performClick();
        VideoPlayActivity play = driver.next(screen, VideoPlayActivity.class);
        // Taken right after the player starts, so it is the player's loading dialog; nothing may
        // open another dialog in between.
        Dialog loading = ShadowDialog.getLatestDialog();
        driver.waitUntil(() -> !loading.isShowing());
        return play;
    }

    /** Row position of the camera list, drawn as the list draws it. */
    public static View row(CameraListActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.lv_camera);
        // A null convertView builds a fresh row from the adapter's current item on each call, so
        // it shows the latest data rather than what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the camera list shows its first row online. */
    public static void waitOnline(AppDriver driver, CameraListActivity screen) throws Exception {
        waitOnline(driver, screen, 0);
    }

    /** Waits until the camera list shows row position online. */
    public static void waitOnline(AppDriver driver, CameraListActivity screen, int position) throws Exception {
        String online = screen.getString(R.string.online);
        // The list view may not exist yet and may hold fewer rows than position; both are checked
        // first because getView would fail otherwise.
        driver.waitUntil(() -> screen.findViewById(R.id.lv_camera) != null
                && ((ListView) screen.findViewById(R.id.lv_camera)).getAdapter().getCount() > position
                && online.equals(text(row(screen, position), R.id.tv_devices_state)));
    }
}
