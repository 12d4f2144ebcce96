/*
 * Shows the Wi-Fi networks a camera reports and lets the user send a password for one of them.
 * onCreate connects the camera session if needed, sends a config request and a network-list
 * request, and shows a progress dialog. Replies arrive on the IOTC listener callbacks, which wrap
 * them in Messages for messageHandler, so parsing and view updates run on the main thread. A list
 * reply fills the shared wifiNetworks list and the parallel ssidNames array behind the ListView,
 * and tapping a row opens a password dialog that sends a request built from the network at the
 * same position. Status replies set wifiInfoReceived and stopRequested, which ConnectionWatchdog
 * polls together with lastRequestTime to decide whether to ask for the list again.
 */
package com.oblanix.gateway2.camera.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.camera.model.CameraCommands;
import com.oblanix.gateway2.camera.model.CameraDevice;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.DensityUtil;
import com.oblanix.gateway2.util.KeyboardUtil;
import com.oblanix.gateway2.command.ToastHelper;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.dialog.log.AnalyticsHandler;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvancedSettingActivity extends BaseActivity implements IRegisterIOTCListener {

    /**
     * Static, so it is shared by every instance of this activity; it holds the networks from the
     * most recent list reply in reply order, and row positions in ssidListView index into it.
     */
    private static List<CameraCommands.WifiNetwork> wifiNetworks = new ArrayList<>();

    private CameraDevice camera;
    private CheckedTextView currentSsidView;
    private ListView ssidListView;
    private CommonAdapter<String> ssidAdapter;
    private SweetAlertDialog loadingDialog2;

    /**
     * Millisecond timestamp of the last password send; ConnectionWatchdog measures its 50 and 60
     * second windows from it and resets it when a 60 second window ends.
     */
    private long lastRequestTime = 0;

    protected ConnectionWatchdog pollingThread = null;
    /**
     * Starts true; the watchdog loop returns on the first end-of-pass check that sees it true, and
     * status replies and onStop set it.
     */
    boolean stopRequested = true;
    /**
     * Set by the status bytes in list and status replies; while it stays false the watchdog keeps
     * asking for the list and sends its timeout message.
     */
    private boolean wifiInfoReceived = false;
    /**
     * Parallel to wifiNetworks: ssidNames[i] is the decoded SSID of wifiNetworks.get(i), which
     * lets a clicked row position pick the matching network.
     */
    private String[] ssidNames = new String[0];
    /**
     * Created on the main thread while the activity is constructed, so it is bound to the main
     * looper and each handleMessage call and posted Runnable runs on the UI thread, where the
     * views may be touched.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Null for messages from receiveSessionInfo, whose bundle has no "data" entry; the
            // case for 6 and the default do not read it.
            byte[] data = msg.getData().getByteArray("data");
            CameraDevice cameraDevice = camera;
            switch (msg.what) {
                case 6:
                    AnalyticsHandler.log(Integer.valueOf(6));
                    return;
                case 817:
                    AnalyticsHandler.log(Integer.valueOf(817));
                    AnalyticsHandler.log("Wifi\u8fde\u63a5\u6210\u529f");
                    // Copies the first 32 bytes of the payload into two 16-byte halves, so a
                    // payload shorter than 32 bytes throws here.
                    byte[] firstBlock = new byte[16];
                    byte[] secondBlock = new byte[16];
                    System.arraycopy(data, 0, firstBlock, 0, 16);
                    System.arraycopy(data, 16, secondBlock, 0, 16);
                    return;
                case 819:
                    // A zero first byte counts as success and shows a toast; any other value is
                    // dropped without feedback.
                    if (data[0] == (byte) 0) {
                        Toast.makeText(AdvancedSettingActivity.this, AdvancedSettingActivity.this.getText(R.string.tips_modify_security_code_ok).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                case 833:
                    AnalyticsHandler.log(Integer.valueOf(833));
                    // Payload layout: a little-endian int count at offset 0, then records of
                    // wifiLen bytes, each holding a 32-byte NUL-padded SSID followed by security,
                    // channel, signal and status bytes at record offsets 32 to 35.
                    int wifiCount = Packet.byteArrayToInt_Little(data, 0);
                    int wifiLen = CameraCommands.WifiNetwork.getTotalSize();
                    // Cleared before parsing, so a reply with a count of zero or fewer than 40
                    // bytes leaves the list empty and the ListView is emptied below.
                    wifiNetworks.clear();
                    if (wifiCount > 0 && data.length >= 40) {
                        // Stops at the declared count or at the first record whose 36 bytes would
                        // run past the payload, so a short payload yields fewer entries than the
                        // count; for example with a record size of 36, index 2 starts at offset 76
                        // and needs at least 112 bytes.
                        for (int idx = 0; idx < wifiCount && (idx * wifiLen) + 4 + 36 <= data.length; idx++) {
                            byte[] ssid = new byte[32];
                            System.arraycopy(data, (idx * wifiLen) + 4, ssid, 0, ssid.length);
                            byte security = data[(idx * wifiLen) + 4 + 32];
                            byte channel = data[(idx * wifiLen) + 4 + 33];
                            byte signal = data[(idx * wifiLen) + 4 + 34];
                            byte status = data[(idx * wifiLen) + 4 + 35];
                            wifiNetworks.add(new CameraCommands.WifiNetwork(ssid, security, channel, signal, status));
                            // Statuses 1 and 4 also show the network's SSID as the current one,
                            // while 2 and 3 only end polling; if several records carry 1 or 4, the
                            // last one's SSID is shown.
                            if (status == (byte) 1) {
                                wifiInfoReceived = true;
                                stopRequested = true;
                                pollingThread = null;
                                currentSsidView.setText(bytesToString(ssid));
                            } else if (status == (byte) 2) {
                                wifiInfoReceived = true;
                                stopRequested = true;
                                pollingThread = null;
                            } else if (status == (byte) 3) {
                                wifiInfoReceived = true;
                                stopRequested = true;
                                pollingThread = null;
                            } else if (status == (byte) 4) {
                                wifiInfoReceived = true;
                                stopRequested = true;
                                pollingThread = null;
                                currentSsidView.setText(bytesToString(ssid));
                            }
                        }
                    }
                    // Rebuilt from wifiNetworks in the same order, so adapter positions match the
                    // indices the row click handler uses.
                    ssidNames = new String[wifiNetworks.size()];
                    for (int i=0; i<wifiNetworks.size(); i++){
                        ssidNames[i] = bytesToString(wifiNetworks.get(i).ssid);
                    }


                    // Text is empty only while no record with status 1 or 4 has been seen; the
                    // placeholder then replaces it and the view stays unchecked.
                    if (TextUtils.isEmpty(currentSsidView.getText().toString())){
                        currentSsidView.setText(R.string.camera_not_wifi_set);
                        currentSsidView.setChecked(false);
                    } else {
                        currentSsidView.setChecked(true);
                    }
                    // Rows are checked by comparing with the current SSID text, so that text has
                    // to be set before the adapter data is replaced.
                    ssidAdapter.replaceAll(Arrays.asList(ssidNames));
                    // The progress dialog from showLoading is closed by the first list reply;
                    // later replies find it already hidden.
                    if (loadingDialog2.isShowing()) {
                        loadingDialog2.dismissWithAnimation();
                        return;
                    }
                    return;


                case 835:
                    AnalyticsHandler.log(Integer.valueOf(835));

                    // Ask for the wifi list again after 30 seconds
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            camera.sendIOCtrl(0, 832,
                                    CameraCommands.WifiListRequest.build());
                        }
                    }, 30000);

                    return;

                case 837:
                    AnalyticsHandler.log(Integer.valueOf(837));

                    byte[] wifiGwstring = new byte[32];
                    System.arraycopy(data, 0, wifiGwstring, 0, wifiGwstring.length);

                    // Only the first 32 bytes and the status byte at offset 67 are read, so the
                    // payload must be at least 68 bytes; status 0 marks the info received but,
                    // unlike 1 to 4, leaves stopRequested and pollingThread alone.
                    byte status1 = data[67];
                    if (status1 == (byte) 0) {
                        wifiInfoReceived = true;
                    } else if (status1 == (byte) 1) {
                        wifiInfoReceived = true;
                        stopRequested = true;
                        pollingThread = null;
                    } else if (status1 == (byte) 2) {
                        wifiInfoReceived = true;
                        stopRequested = true;
                        pollingThread = null;
                    } else if (status1 == (byte) 3) {
                        wifiInfoReceived = true;
                        stopRequested = true;
                        pollingThread = null;
                    } else if (status1 == (byte) 4) {
                        wifiInfoReceived = true;
                        stopRequested = true;
                        pollingThread = null;
                    }
                    return;
                case 839:
                    AnalyticsHandler.log(Integer.valueOf(839));
                    byte[] wifiGwstring1 = new byte[32];
                    System.arraycopy(data, 0, wifiGwstring1, 0, wifiGwstring1.length);

                    // Same handling as the 837 reply, but the status byte sits at offset 99, so at
                    // least 100 bytes are needed.
                    byte status2 = data[99];
                    if (status2 == (byte) 0) {
                        wifiInfoReceived = true;
                    } else if (status2 == (byte) 1) {
                        wifiInfoReceived = true;
                        stopRequested = true;
                        pollingThread = null;
                    } else if (status2 == (byte) 2) {
                        wifiInfoReceived = true;
                        stopRequested = true;
                        pollingThread = null;
                    } else if (status2 == (byte) 3) {
                        wifiInfoReceived = true;
                        stopRequested = true;
                        pollingThread = null;
                    } else if (status2 == (byte) 4) {
                        wifiInfoReceived = true;
                        stopRequested = true;
                        pollingThread = null;
                    }
                    return;

                case 897:
                    // The result flag is the byte at offset 4; zero reports a successful SD card
                    // format, any other value a failure.
                    if (data[4] == (byte) 0) {
                        Toast.makeText(AdvancedSettingActivity.this, AdvancedSettingActivity.this.getText(R.string.tips_format_sdcard_success).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(AdvancedSettingActivity.this, AdvancedSettingActivity.this.getText(R.string.tips_format_sdcard_failed).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                default:
                    break;
            }
            // Reached only through the default branch, so unhandled message types, including
            // session result codes other than 6, go to the base Handler.
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_settings);

        // The caller must pass a serializable CameraDevice under the "camera" extra; the listener
        // is registered before any request goes out so no reply is missed.
        Bundle data = getIntent().getExtras();
        camera = (CameraDevice) data.getSerializable("camera");
        camera.registerIOTCListener(this);

        // Views and the adapter are built before the requests because the handler writes to
        // currentSsidView and ssidAdapter when replies arrive.
        initViews();
        connectAndRequestConfig();
        // Replies are handled through the main-thread handler, so none can be processed before
        // onCreate returns and loadingDialog2 exists.
        showLoading();
        if (camera != null)
            requestWifiList();

    }

    private void showLoading() {
        loadingDialog2 = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog2.setTitleText(getString(R.string.data_loding));
        loadingDialog2.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress dialog so it does not stay up once the activity is paused.
        if (loadingDialog2.isShowing()) {
            loadingDialog2.dismissWithAnimation();
        }
    }

    private void initViews() {
        setupToolbarTitle(getString(R.string.wifi_list));

        currentSsidView = (CheckedTextView) findViewById(R.id.tv_current_ssid);
        ssidListView = (ListView) findViewById(R.id.lv_ssid);
        // Starts with the empty ssidNames array; rows appear when the first list reply arrives.
        ssidAdapter = new CommonAdapter<String>(this, R.layout.item_list_wifi,
                Arrays.asList(ssidNames)) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, String s, int position) {
                CheckedTextView ssidView = (CheckedTextView) holder.getView(R.id.tv_ssid);
                ssidView.setText(s);
                // A row is checked only when its SSID equals the current SSID text exactly.
                if (s.equals(currentSsidView.getText().toString())) {
                    ssidView.setChecked(true);
                } else {
                    ssidView.setChecked(false);
                }
            }
        };
        ssidListView.setAdapter(ssidAdapter);
        ssidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View dialogView = LayoutInflater.from(AdvancedSettingActivity.this).inflate(
                        R.layout.custom_dialog_edittext_camera_wifi, null);
                final AlertDialog dialog =
                        new AlertDialog.Builder(AdvancedSettingActivity.this).setView(dialogView).show();

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // Fixes the dialog width at 290 dp converted to pixels for this screen, and the
                // empty ColorDrawable replaces the default window background.
                params.width = DensityUtil.dpToPx(AdvancedSettingActivity.this, 290.0F);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                dialog.getWindow().setAttributes(params);

                TextView title = dialogView.findViewById(R.id.tv_title);
                final EditText contentEt = dialogView.findViewById(R.id.et_content);
                Button cancelBtn = dialogView.findViewById(R.id.cancel_button);
                Button enterBtn = dialogView.findViewById(R.id.confirm_button);

                // The title shows the current SSID text, not the name of the tapped network.
                title.setText(getString(R.string.camera_current_ssid) + currentSsidView.getText().toString());
                contentEt.setHint(getString(R.string.prompt_password));

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtil.hideKeyboard(contentEt);
                        dialog.cancel();
                    }
                });

                enterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed, so a password of only spaces counts as empty; the dialog closes
                        // before validation either way.
                        String content = contentEt.getText().toString().trim();
                        KeyboardUtil.hideKeyboard(contentEt);
                        dialog.cancel();

                        if (TextUtils.isEmpty(content)) {
                            ToastHelper.getInstance().showToast(AdvancedSettingActivity.this, getString(R.string.passworld_not_empty));
                        } else {

                            // position indexes the shared wifiNetworks list, which lines up with
                            // the rows because ssidNames was built from it in the same order.
                            CameraCommands.WifiNetwork wifiNetwork = wifiNetworks.get(position);
                            if (camera != null && wifiNetwork != null) {
                                // The password is encoded with String.getBytes(), that is the
                                // platform default charset, and sent with the chosen network's raw
                                // SSID bytes, security and channel.
                                camera.sendIOCtrl(0,
                                        834,
                                        CameraCommands.WifiPasswordRequest.build(wifiNetwork.ssid,
                                                content.getBytes(), wifiNetwork.security,
                                                wifiNetwork.channel));
                                // Recording the send time restarts the watchdog's 50 and 60 second
                                // windows; the activity then finishes through onBackPressed, which
                                // also disconnects the camera.
                                lastRequestTime = System.currentTimeMillis();
                                setResult(RESULT_OK);
                                onBackPressed();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        // Makes a running ConnectionWatchdog return at the end of its current pass.
        this.stopRequested = true;
        super.onStop();
    }

    /**
     * Sends a network-list request on channel 0; without a camera nothing is sent.
     */
    private void requestWifiList() {
        if (camera != null) {
            camera.sendIOCtrl(0, 832,
                    CameraCommands.WifiListRequest.build());
        }
    }

    /**
     * Connects by UID and starts channel 0 with the stored account and password only when no
     * session is up, then sends the config request in both cases, so an open session is reused.
     */
    private void connectAndRequestConfig() {
        if (camera != null) {
            if (!camera.isSessionConnected()) {
                camera.connect(camera.getUID());
                Log.d("AdvancedSettingActivity",
                        "camera.connect(camera.getUID());[" + camera.getUID() + "]");
                camera.start(0, camera.getAcc(), camera.getPassword());
            }
            camera.sendIOCtrl(0, 816,
                    CameraCommands.ConfigRequest.build());
        }
    }

    /**
     * Decodes bytes up to the first zero byte as UTF-8, for NUL-padded fixed-width fields; for
     * example bytes 'a','b',0,'c' give "ab", and an array with no zero byte is decoded whole.
     */
    private static String bytesToString(byte[] data) {
        int i = 0;
        while (i < data.length && data[i] != (byte) 0) {
            i++;
        }
        return new String(data, 0, i, Charset.forName("UTF-8"));
    }

    /**
     * Frame and channel callbacks are only logged; this screen shows no video.
     */
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
        AnalyticsHandler.log("AdvancedSettingActivity",
                "receiveFrameData() called with: camera = [" + camera + "], sessionChannel = [" + sessionChannel + "], bmp = [" + bmp + "]");
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        AnalyticsHandler.log("AdvancedSettingActivity",
                "receiveFrameInfo() called with: camera = [" + camera + "], sessionChannel = [" + sessionChannel + "], bitRate = [" + bitRate + "], frameRate = [" + frameRate + "], onlineNm = [" + onlineNm + "], frameCount = [" + frameCount + "], incompleteFrameCount = [" + incompleteFrameCount + "]");

    }

    /**
     * Forwards the session result code as the message type; the handler acts only on 6, and the
     * cast requires the callback's camera to be a CameraDevice.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        AnalyticsHandler.log("AdvancedSettingActivity",
                "receiveSessionInfo() called with: camera = [" + camera + "], resultCode = [" + resultCode + "]");
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((CameraDevice) camera).getUUID());
        Message message = messageHandler.obtainMessage();
        message.what = resultCode;
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        AnalyticsHandler.log("AdvancedSettingActivity",
                "receiveChannelInfo() called with: camera = [" + camera + "], sessionChannel = [" + sessionChannel + "], resultCode = [" + resultCode + "]");

    }

    /**
     * The reference comparison keeps replies from any other camera out; payload and channel are
     * wrapped in a Message so parsing in messageHandler runs on the main thread.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        AnalyticsHandler.log("AdvancedSettingActivity",
                "receiveIOCtrlData() called with: camera = [" + camera + "], sessionChannel = [" + sessionChannel + "], avIOCtrlMsgType = [" + avIOCtrlMsgType + "], data = [" + data + "]");
        if (this.camera == camera) {
            Bundle b = new Bundle();
            b.putInt("sessionChannel", sessionChannel);
            b.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(b);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
        AnalyticsHandler.log("AdvancedSettingActivity",
                "receiveFrameDataForMediaCodec() called with: camera = [" + camera + "], avChannel = [" + avChannel + "], buf = [" + buf + "], length = [" + length + "], pFrmNo = [" + pFrmNo + "], pFrmInfoBuf = [" + pFrmInfoBuf + "], isIframe = [" + isIframe + "], codecId = [" + codecId + "]");

    }

    /**
     * Toolbar back and a successful password send both route through here, so the camera session
     * is closed before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        disconnectCamera();

        super.onBackPressed();
    }

    @Override
    protected void onNavigateBack() {
        onBackPressed();
        super.onNavigateBack();
    }

    /**
     * Stops channel 0, closes the session and unregisters the listener so no further callbacks
     * reach this activity.
     */
    private void disconnectCamera() {
        if (camera != null) {
            camera.stop(0);
            camera.disconnect();
            camera.unregisterIOTCListener(this);
        }
    }


    /**
     * Polls without pausing between passes: 50 seconds after lastRequestTime with no info it posts
     * a list request 100 ms later on the handler, and after 60 seconds it sends message 1 if still
     * no info, sets stopRequested and restarts the window.
     */
    class ConnectionWatchdog extends Thread {
        @Override
        public void run() {
            while (true) {
                long now = System.currentTimeMillis();
                if (now - lastRequestTime > 50 * 1000 && !wifiInfoReceived) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            camera.sendIOCtrl(0, 832,
                                    CameraCommands.WifiListRequest.build());
                        }
                    }, 100);
                }
                if (now - lastRequestTime > 60 * 1000) {
                    if (!wifiInfoReceived) {
                        Message message = new Message();
                        // Message type 1 has no case in handleMessage and falls to the default
                        // branch.
                        message.what = 1;
                        messageHandler.sendMessage(message);
                        wifiInfoReceived = false;
                        stopRequested = true;
                    }
                    lastRequestTime = System.currentTimeMillis();
                }
                // Checked at the end of each pass, so at least one pass runs; because
                // stopRequested starts true, the loop ends after that pass unless it was cleared
                // first.
                if (stopRequested) {
                    return;
                }
            }
        }
    }


}
