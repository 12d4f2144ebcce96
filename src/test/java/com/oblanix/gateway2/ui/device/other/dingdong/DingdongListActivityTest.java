/*
 * Drives the doorbell screens end to end under Robolectric: each test signs in through the real
 * login form, opens the gateway list from Home's doorbell tile, then works the doorbell list, the
 * call screen or the add-a-bell wizard. It checks them against CloudServer's shared JSON state and
 * a DoorbellCloud started on the port taken from the app's server address resource.
 * openDoorbellGateways must run first in every test because it starts both servers. openList,
 * rename, openCall and openWizard each assume the screen reached by the step before them. The
 * @After hook stops the driver and, if one was started, the DoorbellCloud.
 */
package com.oblanix.gateway2.ui.device.other.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivaro.icvss.server.Bell;
import com.brivaro.icvss.server.CloudCertificate;
import com.brivaro.icvss.server.DoorbellCloud;
import com.brivaro.icvss.utils.HttpsUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.DingdongListener;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.MainActivity;
import com.oblanix.gateway2.ui.device.other.GatewayListActivity;
import com.oblanix.gateway2.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The doorbell jobs from the Home page's doorbell tile: the list, rename, delete, adding a bell and
 * the intercom call, against the app's cloud stand-in and the doorbell cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DingdongListActivityTest {
    /**
     * Gateway id expected as the first row of the doorbell gateway list; bells are bound to it,
     * and the wizard's gatewayId extra is checked against it.
     */
    static final String GATEWAY = "GW00000001";
    final AppDriver driver = new AppDriver();
    /**
     * Assigned only in openDoorbellGateways, so it is still null if a test fails before that
     * point, which is why stop() checks it.
     */
    DoorbellCloud doorbells;

    @After
    public void stop() throws Exception {
        driver.stop();
        if (doorbells != null) {
            doorbells.stop();
        }
    }

    /** Signs in through the login form, starts the doorbell cloud and taps Home's doorbell tile. */
    GatewayListActivity openDoorbellGateways() throws Exception {
        driver.startCloud();
        HttpsUtils.setSslContext(CloudCertificate.sslContext());
        String address = RuntimeEnvironment.getApplication().getString(R.string.icvss_server_address);
        // The port is everything after the first colon of the address resource; e.g. an address
        // "host:8443" gives 8443.
        doorbells = new DoorbellCloud(Integer.parseInt(address.substring(address.indexOf(':') + 1)), 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText("abc123");
        // The sign-in button is pressed twice: after the first press the test waits for App's
        // linked flag, and only the second press, made after that, is expected to finish the login
        // screen.
        login.findViewById(R.id.email_sign_in_button).performClick();
        driver.waitUntil(() -> com.oblanix.gateway2.configs.App.getInstance().getLinked());
        login.findViewById(R.id.email_sign_in_button).performClick();
        driver.waitUntil(() -> login.isFinishing());
        // driver.next takes the activity launched from login, so MainActivity must be what the
        // finished login started.
        MainActivity main = driver.next(login, MainActivity.class);
        main.findViewById(R.id.rl_other_dingdong).performClick();
        return driver.next(main, GatewayListActivity.class);
    }

    /** Opens the doorbell list of the first gateway and waits for the SDK login and the list. */
    DingdongListActivity openList(GatewayListActivity gateways, int rows) throws Exception {
        ListView list = gateways.findViewById(R.id.lv_homepage_dingdonggateway);
        // The first row is checked to be GATEWAY before it is clicked, so a reordered gateway list
        // fails here instead of opening another gateway's bells.
        assertEquals(GATEWAY, ((com.oblanix.gateway2.process.model.Gateway) list.getItemAtPosition(0)).getGateway());
        list.performItemClick(list.getChildAt(0), 0, 0);
        DingdongListActivity dingdongs = driver.next(gateways, DingdongListActivity.class);
        ListView bells = dingdongs.findViewById(R.id.settings_listview);
        // The row count is the only sign that the SDK login and the list fetch are done, so
        // callers pass the number of bells they bound: 2 in the rename test, 1 in the call test, 0
        // in the wizard test.
        driver.waitUntil(() -> bells.getAdapter().getCount() == rows);
        return dingdongs;
    }

    @Test
    public void listShowsTheGatewaysBellsWhichAreRenamedAndDeleted() throws Exception {
        GatewayListActivity gateways = openDoorbellGateways();
        Robolectric.buildActivity(com.brivaro.icvss.demo.TestActivity.class).setup().destroy(); // the SDK demo, opened and left
        // Both bells are bound but only bell02 is put online, which the status assertions below
        // see as 0 for bell01 and 1 for bell02.
        doorbells.bind(GATEWAY, "bell01");
        doorbells.bind(GATEWAY, "bell02");
        doorbells.online("bell02");
        // bell01 is also added to the gateway's devices in CloudServer's state, which is what lets
        // the final wait see it removed after the delete.
        CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices")
                .add(new JSONObject().fluentPut("mac", "bell01").fluentPut("id", 90).fluentPut("zonetype", 5));
        DingdongListActivity dingdongs = openList(gateways, 2);
        ListView bells = dingdongs.findViewById(R.id.settings_listview);
        // Lays out the rows so getChildAt returns row views for the lookups below.
        shadowOf(bells).populateItems();
        assertEquals("bell01", ((TextView) bells.getChildAt(0).findViewById(R.id.tv_button_name)).getText().toString());
        assertEquals(0, ((com.oblanix.gateway2.process.device.model.DeviceMember) bells.getItemAtPosition(0)).getStatus());
        assertEquals(1, ((com.oblanix.gateway2.process.device.model.DeviceMember) bells.getItemAtPosition(1)).getStatus());

        // The second row (bell02) is renamed before the first is deleted, so the single remaining
        // row must show the new name.
        rename(bells, 1, "Front door");

        // Delete asks for confirmation; the positive button of the latest AlertDialog confirms it.
        bells.getChildAt(0).findViewById(R.id.btn_delete_dingdong).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.waitUntil(() -> bells.getAdapter().getCount() == 1);
        assertEquals("Front door", ((TextView) bells.getChildAt(0).findViewById(R.id.tv_button_name)).getText().toString());
        // The whole gateway object is serialized and searched, so bell01 must be gone from every
        // field, not only from the devices array.
        driver.waitUntil(() -> {
            synchronized (CloudServer.state()) { // the stand-in changes its state under this lock
                return !CloudServer.state().getJSONArray("gateways").getJSONObject(0).toJSONString().contains("bell01");
            }
        });
    }

    /** Renames the bell in the row through its dialog and waits for the row to show the name. */
    void rename(ListView bells, int row, String name) throws Exception {
        // Uses the row view as currently laid out, so the caller must have populated the list; the
        // dialog opened by the tap is the latest AlertDialog.
        bells.getChildAt(row).findViewById(R.id.btn_rename_dingdong).performClick();
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_content)).setText(name);
        rename.findViewById(R.id.confirm_button).performClick();
        // getChildAt(row) is read on every poll, so the wait also passes if the adapter rebuilds
        // the rows with the renamed bell in the same position.
        driver.waitUntil(() -> name.equals(((TextView) bells.getChildAt(row).findViewById(R.id.tv_button_name)).getText().toString()));
    }

    @Test
    public void tappingAnOnlineBellCallsItUntilEitherSideHangsUp() throws Exception {
        GatewayListActivity gateways = openDoorbellGateways();
        doorbells.bind(GATEWAY, "bell02");
        Bell bell = doorbells.online("bell02");
        DingdongListActivity dingdongs = openList(gateways, 1);
        // openCall returns only once the bell has received both a call update and a punch ok sent
        // after the tap.
        VideoCallActivity call = openCall(dingdongs, bell);
        assertEquals("p2p", bell.last("call", "update").getString("type"));
        // The channid in the call update must equal the sid of the punch result, tying the call to
        // that punch.
        assertEquals(bell.last("punch", "ok").getString("sid"), bell.last("call", "update").getString("channid"));

        call.findViewById(R.id.rl_capture).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("UmeInfo-"));
        call.findViewById(R.id.rl_mute).performClick();
        assertEquals(call.getString(R.string.dingdong_abmute), ((TextView) call.findViewById(R.id.tv_mute)).getText().toString());
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        View talk = call.findViewById(R.id.rl_soundSwitch);
        // Holding the talk button (ACTION_DOWN) must turn the speakerphone off and releasing it
        // (ACTION_UP) must turn it back on.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(audio.isSpeakerphoneOn());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(audio.isSpeakerphoneOn());

        // Hang-up from the bell's side must finish the call screen by itself.
        bell.hangUp();
        driver.waitUntil(call::isFinishing);

        // A second call from the same list checks hang-up from the app's side; this call's open
        // sid is saved first so the close is matched to it and not to the first call.
        call = openCall(dingdongs, bell);
        String sid = bell.last("call", "open").getString("sid");
        call.findViewById(R.id.rl_hangupCall).performClick();
        // The screen's finishing is asserted right after the click, while the close reaching the
        // bell is polled for.
        assertTrue(call.isFinishing());
        driver.waitUntil(() -> bell.last("call", "close") != null && sid.equals(bell.last("call", "close").getString("sid")));
    }

    /** Taps the bell's row; once the call screen's surface is there the call is opened and set up. */
    VideoCallActivity openCall(DingdongListActivity dingdongs, Bell bell) throws Exception {
        ListView bells = dingdongs.findViewById(R.id.settings_listview);
        shadowOf(bells).populateItems();
        // Messages already received are counted so the wait below accepts only a call update and a
        // punch ok sent after this tap; e.g. with 5 messages before the second call, only entries
        // at index 5 or later count.
        int updates = bell.received.size();
        bells.getChildAt(0).findViewById(R.id.ll_item_surface).performClick();
        VideoCallActivity call = driver.next(dingdongs, VideoCallActivity.class);
        SurfaceView surface = call.findViewById(R.id.surface_view);
        // The fake surface holder never creates a surface by itself, so each callback registered
        // on it is invoked by hand with the view's holder.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The app tells the bell its punch result and the call's channel in either order.
        driver.waitUntil(() -> bell.received.indexOf(bell.last("call", "update")) >= updates
                && bell.received.indexOf(bell.last("punch", "ok")) >= updates);
        return call;
    }

    @Test
    public void bellThatScansTheCodeIsBoundToTheGatewayAndNoBellInTimeFails() throws Exception {
        // No bell is bound, so the list opens with 0 rows, and its empty image is the way into
        // adding one.
        DingdongListActivity dingdongs = openList(openDoorbellGateways(), 0);
        DhcpInfo wifi = new DhcpInfo();
        // A gateway address is put into the shadowed WifiManager's DhcpInfo before the scan screen
        // is opened.
        wifi.gateway = 0x0100007f;
        shadowOf((WifiManager) dingdongs.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(wifi);
        dingdongs.findViewById(R.id.img_empty).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        AddDingDongGetwayActivity scan = driver.next(dingdongs, AddDingDongGetwayActivity.class);
        ListView found = scan.findViewById(R.id.lv_addcamera_getway);
        // The scan must list exactly one gateway before openWizard presses Next.
        driver.waitUntil(() -> found.getAdapter().getCount() == 1);

        AddDingdongActivity wizard = openWizard(scan);
        // With no bell scanning the code, advancing 30 seconds must bring up the failure layout,
        // whose Next button closes the wizard.
        driver.advance(30000);
        driver.waitUntil(() -> wizard.findViewById(R.id.layout_6_fail).getVisibility() == View.VISIBLE);
        wizard.findViewById(R.id.btn_addcamera_next).performClick();
        assertTrue(wizard.isFinishing());

        // A new wizard from the same scan screen; this time requestBind has bell03 ask to bind,
        // which must show layout_6 and add bell03 to the gateway.
        AddDingdongActivity retry = openWizard(scan);
        doorbells.requestBind(GATEWAY, "bell03");
        driver.waitUntil(() -> retry.findViewById(R.id.layout_6).getVisibility() == View.VISIBLE);
        // Searches the first gateway's devices for mac bell03; null means the bind never reached
        // CloudServer.
        assertNotNull(CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices").stream()
                .filter(d -> "bell03".equals(((com.alibaba.fastjson.JSONObject) d).getString("mac"))).findFirst().orElse(null));
        // Five more seconds let the success screen finish by itself and start GatewayListActivity.
        driver.advance(5000);
        assertTrue(retry.isFinishing());
        driver.next(retry, GatewayListActivity.class);

        scan.onBackPressed(); // back on the list, which the scan screen returns to
        // The scan's result is handed to the doorbell list by hand with the scan's own intent and
        // result code.
        shadowOf(dingdongs).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), null);
        ListView bells = dingdongs.findViewById(R.id.settings_listview);
        // The rows may be the ones from before the wizard logged out; the rename needs the new login.
        driver.waitUntil(() -> DingdongListener.getInstance(dingdongs).getUserInstance().brivaroIsLogin()
                && bells.getAdapter().getCount() == 1);
        shadowOf(bells).populateItems();
        // Row 0 is bell03, the only bell, and renaming it shows the list works under the new
        // login.
        rename(bells, 0, "Back door");
    }

    /** Next on the scan, then through the wizard's steps to the QR code and the wait for the bell. */
    AddDingdongActivity openWizard(AddDingDongGetwayActivity scan) throws Exception {
        // Next on the scan starts the wizard for the selected gateway, checked through the
        // gatewayId extra.
        scan.findViewById(R.id.btn_addcamera_next).performClick();
        AddDingdongActivity wizard = driver.next(scan, AddDingdongActivity.class);
        assertEquals(GATEWAY, wizard.getIntent().getStringExtra("gatewayId"));
        // The wizard's SDK login must be done before its first Next is pressed.
        driver.waitUntil(() -> DingdongListener.getInstance(wizard).getUserInstance().brivaroIsLogin());
        wizard.findViewById(R.id.btn_addcamera_next).performClick();
        ((EditText) wizard.findViewById(R.id.edt_dingdongaccounts)).setText("客厅 Wi-Fi"); // the user corrects the Wi-Fi name, in Chinese letters
        // The typed name has non-ASCII letters and a space, so the QR round trip below checks that
        // it is encoded unchanged.
        wizard.findViewById(R.id.btn_addcamera_next).performClick();
        // The QR image is read back from the ImageView and decoded with ZXing; its text is JSON
        // whose ssid must equal the typed name exactly.
        Bitmap qr = ((BitmapDrawable) ((ImageView) wizard.findViewById(R.id.img_adddingdong_qrcode)).getDrawable()).getBitmap();
        // Pixels are copied row by row with a stride equal to the width into one int array, the
        // layout RGBLuminanceSource takes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("客厅 Wi-Fi", JSONObject.parseObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText()).getString("ssid"));
        // The last Next starts the wait for a bell; callers then either let it time out or have a
        // bell bind.
        wizard.findViewById(R.id.btn_addcamera_next).performClick();
        return wizard;
    }
}
