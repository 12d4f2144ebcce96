/*
 * Shows the cameras that the gateway given by the "gatewayId" extra reports, opens one IOTC
 * session for each, and shows each session's state in the list rows. A successful "3004"
 * device-list reply rebuilds the rows and drops the sessions of cameras no longer listed. Each
 * "3051" credential reply adds a session object, and all sessions are started only once every
 * listed row has one. Session, channel and IOCtrl callbacks are turned into Messages for
 * messageHandler, which updates the matching CameraDeviceInfo, may start the single
 * CameraReconnectThread, and then refreshes the rows' online flags.
 */
package com.oblanix.gateway2.camera.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.camera.model.CameraCommands;
import com.oblanix.gateway2.camera.model.CameraDevice;
import com.oblanix.gateway2.camera.model.CameraDeviceInfo;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.model.Entity;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.device.model.ZoneDevice;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.device.other.camera.AddCameraGetwayActivity;
import com.oblanix.gateway2.ui.widget.view.CustomNavigatorBar;
import com.oblanix.gateway2.util.AppDialogs;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the gateway's cameras, opens one IOTC session per camera and tracks each session's state
 * for the list rows. cameras and cameraDeviceInfos are filled together, in the order the credential
 * replies come, so a row finds its session by the camera's UID.
 */
public class CameraListActivity extends BaseActivity implements IRegisterIOTCListener {
    /**
     * Static, so it is shared by every instance. It is cleared once the status-836 handler has run
     * connectCameraWifi.
     */
    private static boolean wifiConfigPending = false;
    private CommonAdapter<ZoneDevice> cameraAdapter;
    /**
     * Rows of the list and the adapter's backing data. Cleared and refilled only by a "3004" reply
     * with status 0, and shortened by deleteCamera.
     */
    private List<ZoneDevice> cameraInfos = new ArrayList<>();
    /**
     * Filled only from "3051" responses, one entry per listed camera. A "3004" reply keeps the
     * entries of the cameras it still lists and drops the others.
     */
    public List<CameraDevice> cameras = new ArrayList<>();
    // 设备信息列表
    public List<CameraDeviceInfo> cameraDeviceInfos = Collections.synchronizedList(new ArrayList<CameraDeviceInfo>());
    // 上次连接时间
    public long lastConnectTime = 0;
    /**
     * 自动连接thread
     */
    private CameraReconnectThread reconnectThread = null;

    /**
     * 是否开启重连功能
     */
    public static boolean reconnectEnabled = true;

    private String wifiSsid = "";
    private String wifiPassword = "";

    private WifiConfiguration wifiConfig = new WifiConfiguration();
    /**
     * Read from the launching Intent. Only devices whose gateway id equals this value become rows,
     * and it is also passed to bindDevice.
     */
    private String gatewayId;
    private WifiManager wifiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);

        CustomNavigatorBar nav_bar = (CustomNavigatorBar) findViewById(R.id.nav);
        nav_bar.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraListActivity.this, AddCameraGetwayActivity.class);
                CameraListActivity.this.startActivityForResult(intent, 1001);
            }
        });
        nav_bar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nav_bar.setMidText(getString(R.string.camera));

        // The reply comes back through onResponse as method "3004" and fills cameraInfos.
        GatewayCommandSender.getInstance(this).requestDeviceList();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        gatewayId = getIntent().getStringExtra("gatewayId");
        // UI 初始化
        final ListView lv_camera = (ListView) findViewById(R.id.lv_camera);
        // The adapter draws its rows from cameraInfos, so every change to that list is followed by
        // replaceAll to redraw.
        cameraAdapter = new CommonAdapter<ZoneDevice>(this, R.layout.item_cameras, cameraInfos) {
            @Override
            public void onUpdate(final BaseAdapterHelper holder, ZoneDevice item, final int position) {
                // isOnline is set by refreshCameraOnlineStatus from the session's Status text, so
                // the icon and the "online"/"connecting" label follow the IOTC session state.
                holder.setImageResource(R.id.img_devices_icon, item.isOnline() ? R.mipmap.icon_network_camera_on : R.mipmap.icon_network_camera_off);
                holder.setText(R.id.tv_device_name, item.getName());
                holder.setText(R.id.tv_devices_gateway, item.getGatewayName());
                holder.setText(R.id.tv_devices_state, item.isOnline() ? currentActivity.getString(R.string.online) : currentActivity.getString(R.string.connecting));
                // The listeners capture the position the row was drawn at, and each handler reads
                // cameraInfos.get(position) when it is clicked.
                holder.setOnClickListener(R.id.btn_camera_wifi_settting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAdvancedSetting(position);
                        ((SwipeMenuLayout) holder.getView()).quickClose();
                    }
                });
                holder.setOnClickListener(R.id.btn_delete_camera, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCamera(position);
                        ((SwipeMenuLayout) holder.getView()).quickClose();
                    }
                });
                holder.setOnClickListener(R.id.ll_item_surface, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCameraView(position);
                    }
                });
            }
        };

        ImageView img_empty = (ImageView) findViewById(R.id.img_empty);
        // With no rows the empty image shows instead of the list, and tapping it opens the
        // add-camera dialog.
        lv_camera.setEmptyView(img_empty);
        img_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogs.showAddCameraDialog(CameraListActivity.this);
            }
        });
        lv_camera.setAdapter(cameraAdapter);
    }

    /**
     * This only removes the row from cameraInfos. The matching entries in cameras and
     * cameraDeviceInfos stay; rows find theirs by UID.
     */
    private void deleteCamera(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.Delete_sure).setCancelable(false);

        builder.setPositiveButton(currentActivity.getString(R.string.submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only after the user confirms. It sends addSensor with the device's mac,
                // gateway id and type plus the Camera zone value, then drops the row locally
                // without waiting for a reply.
                ZoneDevice device = cameraInfos.get(position);
                GatewayCommandSender.getInstance(CameraListActivity.this).addSensor(device.getMac(),
                        device.getGatewayId(), device.getType(),
                        AlarmZoneType.Camera.getValue());
                cameraInfos.remove(position);
                cameraAdapter.replaceAll(cameraInfos);
            }
        }).setNegativeButton(currentActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * 打开设置
     */
    private void openAdvancedSetting(int position) {
        // A row whose credential reply has not arrived yet only shows the "connecting" toast.
        int index = sessionIndex(cameraInfos.get(position).getMac());
        if (index < 0) {
            ToastHelper.getInstance().showToast(this, currentActivity.getString(R.string.connecting));
            return;
        }
        CameraDevice camera = cameras.get(index);
        Bundle bundle = new Bundle();
        bundle.putSerializable("camera", camera);
        Intent intent = new Intent(this, AdvancedSettingActivity.class);
        intent.putExtras(bundle);
        // The list's own session to this camera is stopped and unregistered before the settings
        // screen gets it. A reconnect thread aimed at this same object is stopped as well.
        disconnectCamera(camera);
        // A RESULT_OK from this request makes onActivityResult run onNavigateBack.
        startActivityForResult(intent, 1002);
    }

    /**
     * 打开摄像头播放界面
     */
    private void openCameraView(int position) {
        // Only an online row opens the player. It passes the CameraDevice and CameraDeviceInfo
        // found at the same index, which works because both lists are appended and removed
        // together.
        boolean online = cameraInfos.get(position).isOnline();
        if (online) {
            int index = sessionIndex(cameraInfos.get(position).getMac());
            CameraDevice camera = cameras.get(index);
            CameraDeviceInfo info = cameraDeviceInfos.get(index);

            Bundle bundle = new Bundle();
            bundle.putSerializable("camera", camera);
            bundle.putSerializable("deviceInfo", info);

            Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtras(bundle);

            disconnectCamera(camera);
            startActivity(intent);
        } else {
            ToastHelper.getInstance().showToast(this, currentActivity.getString(R.string.connecting));
        }
    }

    /**
     * The index in cameras and cameraDeviceInfos of the camera's session, or -1 if it has none yet.
     */
    private int sessionIndex(String uid) {
        // Linear scan by UID, and the first match wins. The index is valid for cameraDeviceInfos
        // too, because 3051 adds to both lists and 3004 removes the same index from both.
        for (int i = 0; i < cameras.size(); i++) {
            if (cameras.get(i).getUID().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 添加摄像头或设置页面返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the add-camera request (1001) and the settings request (1002) take the same path on
        // RESULT_OK. The reconnect thread is stopped and every session is closed before the base
        // class handles navigation.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            onNavigateBack();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            onNavigateBack();
        }
    }

    @Override
    protected void onResponse(String json) {
        // Only replies that parse to a container are switched on. super.onResponse still gets
        // every reply afterwards.
        EntityContainer container = GatewayParser.parseGateway(json);
        if (container != null) {
            switch (container.getHead().getMethod()) {
                case "3004": {
                    int status = container.getHead().getStatus();
                    // Only status 0 rebuilds the rows. Any other status shows an error and leaves
                    // cameraInfos as it was.
                    if (status == 0) {
                        cameraInfos.clear();
                        // The application-wide device group list is replaced with the DeviceGroup
                        // items of this reply, so other screens reading it see the same data.
                        App.getInstance().getDeviceGroups().clear();
                        for (Entity item : container.getItems()) {
                            if (item instanceof DeviceGroup) {
                                App.getInstance().getDeviceGroups().add((DeviceGroup) item);
                            }
                        }

                        for (DeviceGroup item : App.getInstance().getDeviceGroups()) {
                            if (item != null) {
                                if (item.getDevices() != null) {
                                    for (Device device : item.getDevices()) {
                                        // Every ZoneDevice of this activity's gateway becomes a
                                        // row. The device's mac is the value later compared with a
                                        // session's UID.
                                        if (device instanceof ZoneDevice && gatewayId.equals(device.getGatewayId())) {
                                            ZoneDevice camera = (ZoneDevice) device;
                                            cameraInfos.add(camera);
                                            // bindDevice is sent once per matching device on every
                                            // successful 3004, including devices that already have
                                            // a session.
                                            GatewayCommandSender.getInstance(this).bindDevice(gatewayId, camera.getMac());
                                        }
                                    }
                                }
                            }
                        }
                        // The adapter is redrawn on the UI thread after the list is rebuilt.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cameraAdapter.replaceAll(cameraInfos);
                                // The rows of cameras that kept their sessions show those sessions' state.
                                refreshCameraOnlineStatus();
                            }
                        });
                    } else {
                        ToastHelper.showError(this, status);
                    }
                    // A camera keeps its session while it stays listed; one no longer listed loses it.
                    for (int i = cameras.size() - 1; i >= 0; i--) {
                        boolean listed = false;
                        for (ZoneDevice item : cameraInfos) {
                            listed |= item.getMac().equals(cameras.get(i).getUID());
                        }
                        // The scan runs from the end, so removing index i never shifts an entry
                        // still to be checked. With status not 0, cameraInfos was not cleared, so
                        // the previous rows decide what stays.
                        if (!listed) {
                            // The session is closed first, and the same index is then removed from
                            // cameraDeviceInfos so the two lists stay aligned.
                            disconnectCamera(cameras.remove(i));
                            cameraDeviceInfos.remove(i);
                        }
                    }
                }
                break;
                // "3051" carries one camera's account, password and mac. It creates an IOTC
                // session object for a listed camera that has none yet.
                case "3051": {
                    int status = container.getHead().getStatus();
                    if (status == 0) {
                        // The head was already parsed by GatewayParser, and the raw JSON is parsed
                        // again here to read the body fields.
                        JSONObject bodyObject = JSON.parseObject(json).getJSONObject("body");
                        if (bodyObject != null) {
                            String account = bodyObject.getString("account");
                            String passwd = bodyObject.getString("passwd");
                            String mac = bodyObject.getString("mac");
                            for (ZoneDevice item : cameraInfos) {
                                // A reply for a mac that has no row, or whose row already has a
                                // session, creates nothing. A duplicate reply therefore leaves a
                                // single session.
                                if (item.getMac().equals(mac) && sessionIndex(mac) < 0) {
                                    item.setAccount(account);
                                    item.setPasswd(passwd);
                                    // 注册到摄像头设备
                                    CameraDevice camera = new CameraDevice("", item.getMac(), item.getAccount(), item.getPasswd());
                                    // The activity receives this camera's session, channel and
                                    // IOCtrl callbacks, which are routed through messageHandler.
                                    camera.registerIOTCListener(this);
                                    camera.LastAudioMode = 1;
                                    // cameras and cameraDeviceInfos get their entries in the same
                                    // step, so they share one index.
                                    cameras.add(camera);
                                    CameraDeviceInfo cameraDeviceInfo = new CameraDeviceInfo(0, camera.getUUID(),
                                            "dev_nickname", item.getMac(), item.getAccount(), item.getPasswd(), "", 0, 0,
                                            null);
                                    cameraDeviceInfos.add(cameraDeviceInfo);
                                }
                            }
                            // Sessions start only when every row has one. With 3 rows, the first
                            // two replies only build objects, and the third brings both sizes to 3
                            // and starts all three. Later replies skip any session already
                            // connected.
                            if (cameras.size() == cameraInfos.size()) {
                                for (final CameraDevice camera : cameras) {
                                    if (camera != null && !camera.isSessionConnected()) {
                                        // connect opens the session by UID, and start then opens
                                        // channel 0 with the account and password from the reply.
                                        camera.connect(camera.getUID());
                                        Log.d(CameraListActivity.class.getSimpleName(), "camera.connect(camera.getUID());[" + camera.getUID() + "]");
                                        camera.start(0, camera.getAcc(), camera.getPassword());
                                        // Asks for the supported streams, device info, audio format,
                                        // time zone and stream quality on channel 0 right after start.
                                        camera.sendIOCtrl(0, 808,
                                                CameraCommands.SupportStreamRequest.build());
                                        camera.sendIOCtrl(0, 816,
                                                CameraCommands.ConfigRequest.build());
                                        camera.sendIOCtrl(0, 810,
                                                CameraCommands.AudioFormatRequest.build());
                                        camera.sendIOCtrl(0, 928,
                                                CameraCommands.TimeZoneRequest.build());
                                        camera.sendIOCtrl(0, 800,
                                                CameraCommands.StreamControlRequest.build(0, (byte) 5));
                                    }
                                }
                            }
                        }
                    } else {
                        ToastHelper.showError(this, status);
                    }
                }
                break;
            }
        }
        super.onResponse(json);
    }

    /**
     * 根据连接状态刷新设备在线状态
     */
    private void refreshCameraOnlineStatus() {
        // Matches each session to its row by UID against mac. The row counts as online only when
        // Status equals the localized "connected" text set by messageHandler, and any other text
        // marks it offline.
        for (CameraDeviceInfo cameraDeviceInfo : cameraDeviceInfos) {
            for (ZoneDevice item : cameraInfos) {
                if (TextUtils.equals(item.getMac(), cameraDeviceInfo.UID)) {
                    item.setOnline(cameraDeviceInfo.Status.equals(getText(R.string.connstus_connected).toString()));
                    // The redraw runs once per matched row.
                    cameraAdapter.replaceAll(cameraInfos);
                }
            }
        }
    }

    /**
     * 解除注册接收消息
     */
    private void disconnectAllCameras() {
        // Stops channel 0 and closes every session without removing them from the lists, so the
        // objects stay in cameras. It does not touch the reconnect thread, and onNavigateBack
        // stops that thread first.
        for (CameraDevice camera : cameras) {
            if (camera != null) {
                camera.stop(0);
                camera.disconnect();
                camera.unregisterIOTCListener(this);
            }
        }
    }

    /**
     * 停止连接
     */
    private void disconnectCamera(CameraDevice camera) {
        // The reconnect thread is compared by object identity, so only a thread working on this
        // very CameraDevice is stopped.
        if (reconnectThread != null && reconnectThread.camera == camera) {
            stopReconnectThread();
        }
        if (camera != null) {
            camera.stop(0);
            camera.disconnect();
            camera.unregisterIOTCListener(this);
        }
    }

    private void stopReconnectThread() {
        if (reconnectThread != null) {
            // stopped is what ends the thread's loop. Clearing the field lets handleMessage start
            // a new thread on the next disconnect.
            reconnectThread.stopped = true;
            reconnectThread.interrupt();
            reconnectThread = null;
        }
    }

    @Override
    protected void onNavigateBack() {
        // The reconnect thread is stopped before the sessions are closed, so it cannot reconnect a
        // camera after it has been disconnected.
        stopReconnectThread();
        disconnectAllCameras();
        super.onNavigateBack();
    }

    @Override
    public void onBackPressed() {
        // Sessions are closed through onNavigateBack before the default back handling runs.
        onNavigateBack();
        super.onBackPressed();
    }

    private void connectCameraWifi() {
        // TODO 连接设备wifi

        wifiConfig.SSID = "\"" + wifiSsid + "\"";
        // SSID and key are wrapped in double quotes, as WifiConfiguration expects for plain-text
        // values. The settings set the WEP40 group cipher with no key management.
        wifiConfig.wepKeys[0] = "\"" + wifiPassword + "\"";
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        // Stored SSIDs are compared without their quotes against wifiSsid.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration network : configuredNetworks) {
            String ssid = network.SSID.replaceAll("\"", "");
            if (ssid.equals(wifiSsid)) {
                break;
            }
        }
        // Only switches Wi-Fi on.
        wifiManager.setWifiEnabled(true);
    }


    /**
     * Frame callbacks from the IOTC listener are ignored, because this screen shows no video.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // Session results reach messageHandler with msg.what set to the result code and the
        // camera's UUID under "requestDevice".
        Log.d(CameraListActivity.class.getSimpleName(), "receiveSessionInfo() called with: camera = [" + camera + "]," +
                " resultCode = [" + resultCode + "]");
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((CameraDevice) camera).getUUID());
        Message msg = messageHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        Log.d(CameraListActivity.class.getSimpleName(), "receiveChannelInfo() called with: camera = [" + camera +
                "], sessionChannel = [" + avChannel + "], resultCode = [" + resultCode + "]");
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((CameraDevice) camera).getUUID());
        // Channel results use the same what/UUID scheme as session results, plus the channel
        // number.
        bundle.putInt("sessionChannel", avChannel);
        Message msg = messageHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Log.d(CameraListActivity.class.getSimpleName(), "receiveIOCtrlData() called with: " +
                "camera = [" + camera + "], sessionChannel = [" + avChannel + "], avIOCtrlMsgType = [" + avIOCtrlMsgType + "], data = [" + data + "]");
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((CameraDevice) camera).getUUID());
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data", data);
        Message msg = messageHandler.obtainMessage();
        // Here msg.what is the IOCtrl message type, not a result code. It goes through the same
        // switch in handleMessage as the connection result codes.
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * 自动重连Thread
     */
    class CameraReconnectThread extends Thread {
        /**
         * The constructor sets this to false, so a new thread runs until it is stopped. It is
         * volatile because other threads write it while run() reads it.
         */
        volatile boolean stopped = true;
        /**
         * 要连接的摄像头
         */
        Camera camera = null;
        CameraDeviceInfo deviceInfo = null;

        public CameraReconnectThread(Camera camera, CameraDeviceInfo deviceInfo) {
            this.stopped = false;
            this.camera = camera;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void run() {
            // The loop spins without sleeping and checks only stopped, so interrupt alone does not
            // end it.
            while (!stopped) {
                long current = System.currentTimeMillis();
                // lastConnectTime is set just before the thread starts. If that is time T, the
                // loop waits until the clock passes T + 30000 ms and then makes exactly one
                // attempt.
                if (current - lastConnectTime > 30 * 1000) {
                    // The old session is dropped, and then the UID, account and password stored in
                    // the CameraDeviceInfo are used to reconnect.
                    this.camera.disconnect();
                    this.camera.connect(deviceInfo.UID);
                    this.camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                    this.camera.sendIOCtrl(0, 816, CameraCommands.ConfigRequest.build());

                    this.camera.sendIOCtrl(0, 808, CameraCommands.SupportStreamRequest.build());

                    this.camera.sendIOCtrl(0, 810, CameraCommands.AudioFormatRequest.build());
                    this.camera.sendIOCtrl(0, 928, CameraCommands.TimeZoneRequest.build());
                    // After one attempt the thread ends itself, and the next disconnect result may
                    // start another one.
                    this.stopped = true;
                }
            }
        }
    }

    /**
     * Created with no Looper, so it uses the looper of the thread that constructs the activity.
     * Camera callbacks posted here change the lists and the adapter from that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String devUUID = bundle.getString("requestDevice");
            byte[] data = bundle.getByteArray("data");
            CameraDeviceInfo currentDeviceInfo = null;
            CameraDevice currentDevice = null;
            // The session and its info are looked up separately by case-insensitive UUID. Either
            // one may be null if the camera was removed in the meantime.
            for (int i = 0; i < cameraDeviceInfos.size(); i++) {
                if (cameraDeviceInfos.get(i).UUID.equalsIgnoreCase(devUUID)) {
                    currentDeviceInfo = cameraDeviceInfos.get(i);
                    break;
                }
            }
            for (int i = 0; i < cameras.size(); i++) {
                if (cameras.get(i).getUUID().equalsIgnoreCase(devUUID)) {
                    currentDevice = cameras.get(i);
                    break;
                }
            }
            // The result codes are matched by value, and each case records its effect in the
            // info's Status text and Online flag.
            switch (msg.what) {
                case 1: {
                    if (currentDevice != null) {
                        // A "connecting" status is recorded only while the session or channel 0 is
                        // not up yet.
                        if (!currentDevice.isSessionConnected() || !currentDevice.isChannelConnected(0)) {
                            if (currentDeviceInfo != null) {
                                currentDeviceInfo.Status = getText(R.string.connstus_connecting).toString();
                                currentDeviceInfo.Online = false;
                            }
                        }
                    }
                }
                break;
                case 2: {
                    if (currentDevice != null) {
                        // A session counts as connected only when both the session and channel 0
                        // are up. The retry count is then reset to 0.
                        if (currentDevice.isSessionConnected() && currentDevice.isChannelConnected(0)) {
                            if (currentDeviceInfo != null) {
                                currentDeviceInfo.Status = getText(R.string.connstus_connected).toString();
                                currentDeviceInfo.Online = true;
                                currentDeviceInfo.connect_count = 0;
                                if (reconnectThread != null) {
                                    reconnectThread.stopped = true;
                                    reconnectThread.interrupt();
                                    reconnectThread = null;
                                    // If a reconnect thread existed, it is stopped and the count
                                    // ends at 1 rather than 0.
                                    currentDeviceInfo.connect_count++;
                                }
                                if (currentDeviceInfo.ChangePassword)
                                    currentDeviceInfo.ChangePassword = false;
                            }
                        }
                    }
                }
                break;
                case 3: {
                    if (currentDeviceInfo != null) {
                        currentDeviceInfo.Status = getText(R.string.connstus_disconnect).toString();
                        currentDeviceInfo.Online = false;
                        // A retry is made only while fewer than 3 have been counted and
                        // reconnectEnabled is set. For example, counts 0, 1 and 2 each start a
                        // thread and step up to 3, after which no more threads start until a
                        // connect resets the count.
                        if (currentDeviceInfo.connect_count < 3 && reconnectEnabled) {
                            // There is only one reconnect thread for all cameras. A disconnect
                            // that arrives while it is alive starts no retry and does not raise
                            // the count.
                            if (reconnectThread == null || !reconnectThread.isAlive()) {
                                lastConnectTime = System.currentTimeMillis();
                                reconnectThread = new CameraReconnectThread(currentDevice, currentDeviceInfo);
                                reconnectThread.start();
                                currentDeviceInfo.connect_count++;
                            }
                        }
                    }
                    if (currentDevice != null) {
                        // The session is closed here as well, and a thread started just above
                        // calls disconnect again before reconnecting.
                        currentDevice.disconnect();
                    }
                }
                break;
                case 6: {
                    if (currentDeviceInfo != null) {
                        currentDeviceInfo.Status = getText(R.string.connstus_disconnect).toString();
                        currentDeviceInfo.Online = false;
                        if (currentDeviceInfo.connect_count < 3 && reconnectEnabled) {
                            if (reconnectThread == null || !reconnectThread.isAlive()) {
                                lastConnectTime = System.currentTimeMillis();
                                reconnectThread = new CameraReconnectThread(currentDevice, currentDeviceInfo);
                                reconnectThread.start();
                                currentDeviceInfo.connect_count++;
                            }
                        } else if (currentDeviceInfo.connect_count >= 3) {
                            currentDevice.disconnect();
                        }
                    }
                }
                break;
                case 4: {
                    if (currentDeviceInfo != null) {
                        // Records the "unknown device" text, and the session is left open.
                        currentDeviceInfo.Status = getText(R.string.connstus_unknown_device).toString();
                        currentDeviceInfo.Online = false;
                    }
                }
                break;
                case 5: {
                    if (currentDeviceInfo != null) {
                        currentDeviceInfo.Status = getText(R.string.connstus_wrong_password).toString();
                        currentDeviceInfo.Online = false;
                    }
                    if (currentDevice != null) {
                        // A wrong password closes the session and starts no retry.
                        currentDevice.disconnect();
                    }
                }
                break;
                case 8:
                    if (currentDeviceInfo != null) {
                        // Records "connection failed" without closing the session or retrying.
                        currentDeviceInfo.Status = getText(R.string.connstus_connection_failed).toString();
                        currentDeviceInfo.Online = false;
                    }
                    break;
                case 835:
                    // Connects to the camera Wi-Fi only when wifiConfigPending is set, and clears
                    // the flag afterwards.
                    if (wifiConfigPending) {
                        CameraListActivity.this.connectCameraWifi();
                        wifiConfigPending = false;
                    }
                    break;
            }
            if (currentDeviceInfo != null && currentDevice != null) {
                // The session mode is copied into the info after every message, whatever its code.
                currentDeviceInfo.Mode = currentDevice.getSessionMode();
            }
            // Runs for every message, including IOCtrl types that no case handles.
            CameraListActivity.this.refreshCameraOnlineStatus();

            super.handleMessage(msg);
        }
    };
}
