/*
 * Adds a camera to a gateway: the user enters or picks a camera UID, an account (prefilled) and a
 * password, then names the device. Tapping add starts a camera session through the IOTC SDK and
 * opens the name dialog at the same time. receiveChannelInfo stores the session's result code, and
 * onStatusChanged uses it to send the bind request over MQTT (result 2), report a wrong password
 * (result 5), or keep the name in pendingDevice and pendingName until the next result. The
 * gateway's "3050" reply closes the progress dialog and, on success, reloads the device list and
 * opens the camera list, while a 30 s timer reports a timeout if the progress dialog is still up.
 */
package com.oblanix.gateway2.ui.device.other.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.camera.model.CameraDevice;
import com.oblanix.gateway2.camera.activity.UIDListActivity;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.GatewayMqttSender;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.device.DeviceType;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.device.model.ZoneDevice;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.device.other.GatewayListActivity;
import com.oblanix.gateway2.ui.widget.view.XEdittext;
import com.oblanix.gateway2.util.DensityUtil;
import com.oblanix.gateway2.util.KeyboardUtil;
import com.dialog.log.AnalyticsHandler;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class AddCameraActivity extends BaseActivity implements IRegisterIOTCListener {

    private XEdittext uidEdit;
    private EditText accountEdit;
    private EditText passwordEdit;
    private FrameLayout uidContainer;
    private Button addButton;
    /**
     * cameraUid, account and password are read from the inputs at each add tap, gatewayId comes
     * from the starting intent, and uniqueId from the device in onStatusChanged; all of them feed
     * the bind request.
     */
    private String cameraUid, gatewayId, account, password, uniqueId;
    /**
     * Session for the current add attempt; null until the first add tap.
     */
    private CameraDevice camera;
    /**
     * Latest channel result from receiveChannelInfo, reset to 0 on each add tap; onStatusChanged
     * switches on it.
     */
    private int resultCode;
    /** The device and name confirmed before the channel result came, which that result goes on with. */
    private ZoneDevice pendingDevice;
    private String pendingName;
    /**
     * Created once in initViews and shown while a bind is pending; the timer, the 3050 reply and
     * onStatusChanged close it.
     */
    private ProgressDialog progressDialog;

    /**
     * Lasts 30 s and is started by each onStatusChanged call; the ticks do nothing.
     */
    private CountDownTimer timeoutTimer = new CountDownTimer(30 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // A timeout is reported only if nothing has closed the dialog yet, so a bind that
            // already dismissed it shows no message.
            if (progressDialog.isShowing()) {
                ToastHelper.getInstance().show(AddCameraActivity.this, getString(R.string.request_timeout));
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_other_addcamera);
        // The gateway the camera is bound to; it is read before any bind can be sent.
        gatewayId = getIntent().getStringExtra("current_gateway");
        setupToolbarTitle(getString(R.string.camera));
        initViews();
        initListeners();
    }

    @Override
    protected void onResponse(String payload) {
        // A reply the parser can't read gives null and is only passed on to the base class.
        EntityContainer entityContainer = GatewayParser.parseGateway(payload);
        if (entityContainer != null) {
            switch (entityContainer.getHead().getMethod()) {
                // Only the "3050" reply is acted on here; status 0 means success, and any other
                // status is shown through ToastHelper.showError.
                case "3050":
                    if (entityContainer.getHead().getStatus() == 0) {
                        // Asks the gateway for a fresh device list so the new camera appears, then
                        // opens the list filtered to the camera zone type.
                        GatewayCommandSender.getInstance(this).requestDeviceList();
                        Toast.makeText(currentActivity, R.string.add_success, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        startActivity(new Intent(this, GatewayListActivity.class)
                                .putExtra("devices_type", AlarmZoneType.Camera.getValue()));
                    } else {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
        // Every reply, whether handled here or not, goes on to BaseActivity.
        super.onResponse(payload);
    }

    private void initViews() {
        addButton = (Button) findViewById(R.id.btn_addcamera_next);
        accountEdit = (EditText) findViewById(R.id.edt_cameraaccounts);
        passwordEdit = (EditText) findViewById(R.id.edt_camerapassword);
        uidContainer = (FrameLayout) findViewById(R.id.fr_camera_uid);
        accountEdit.setText(R.string.default_camera_account);
        uidEdit = (XEdittext) findViewById(R.id.edt_camerauid);
        // Both the field's right icon and its container open the UID list with request code 9001,
        // and its result fills the field.
        uidEdit.setDrawableRightListener(new XEdittext.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                Intent intent = new Intent(AddCameraActivity.this, UIDListActivity.class);
                startActivityForResult(intent, 9001);
            }
        });
        uidContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCameraActivity.this, UIDListActivity.class);
                startActivityForResult(intent, 9001);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.prompt));
        progressDialog.setMessage(getString(R.string.addcamera_adding_wait));
    }

    private void initListeners() {
        // Enables the add button only while the UID field has text; a UID set from the picker
        // fires this watcher too.
        uidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraUid = uidEdit.getText().toString().trim();
                account = accountEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                // Built from the trimmed UID with the Private device type and the Camera zone
                // type; the confirm listener and, later, pendingDevice carry it.
                final ZoneDevice zoneDevice = new ZoneDevice(cameraUid, DeviceType.Private.getValue(), AlarmZoneType.Camera.getValue());
                // This camera's own result decides, not one left from an earlier try.
                resultCode = 0;
                pendingName = null;
                // The session starts before the name is asked for, so its channel result can
                // arrive while the user types.
                camera = new CameraDevice("", cameraUid, account, password);
                camera.registerIOTCListener(AddCameraActivity.this);
                camera.connect(cameraUid);
                // Starts channel 0 with the entered account and password; the SDK reports the
                // result through receiveChannelInfo.
                camera.start(0, account, password);
                //输入设备名称
                View dialogView = LayoutInflater.from(AddCameraActivity.this).inflate(R.layout.custom_dialog_edittext, null);
                final AlertDialog dialog = new AlertDialog.Builder(AddCameraActivity.this)
                        .setView(dialogView)
                        .show();

                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                // The dialog is 290 dp wide, converted to pixels for this screen; the empty
                // ColorDrawable makes the window background transparent.
                layoutParams.width = DensityUtil.dpToPx(AddCameraActivity.this, 290.0F);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                dialog.getWindow().setAttributes(layoutParams);

                final TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                final EditText contentEdit = (EditText) dialogView.findViewById(R.id.et_content);
                final Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
                final Button confirmButton = (Button) dialogView.findViewById(R.id.confirm_button);


                title.setText(getString(R.string.add_camera));
                contentEdit.setHint(getString(R.string.et_save_device_hint));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtil.hideKeyboard(contentEdit);
                        dialog.cancel();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String deviceName = contentEdit.getText().toString().trim();
                        KeyboardUtil.hideKeyboard(contentEdit);
                        dialog.cancel();
                        // The name dialog is already closed, so an empty or too long name means
                        // tapping add again, which starts a new session.
                        if (TextUtils.isEmpty(deviceName)) {
                            ToastHelper.getInstance().show(AddCameraActivity.this, getString(R.string.device_not_empty));
                        } else {
                            // Names longer than 10 characters are refused: "Front door" (10)
                            // passes, "Front door1" (11) doesn't.
                            if (deviceName.length() > 10)
                                Toast.makeText(currentActivity, R.string.error_device_name_invalid, Toast.LENGTH_SHORT).show();
                            else onStatusChanged(zoneDevice, deviceName);
                        }
                    }
                });
                KeyboardUtil.showKeyboard(AddCameraActivity.this);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Stops the session before leaving so the SDK stops calling back into this activity.
        disconnectCamera();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from UIDListActivity is used; setting the text also runs the
        // watcher that enables add.
        if (requestCode == 9001 && resultCode == RESULT_OK) {
            cameraUid = data.getStringExtra("selected_camera_uid");
            uidEdit.setText(cameraUid);
        }
    }

    /**
     * Frame callbacks are only logged; this screen shows no video.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        AnalyticsHandler.log("AddCameraActivity", "receiveFrameData() called with: camera = [" + camera + "], avChannel = [" + avChannel + "], bmp = [" + bmp + "]");
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
        AnalyticsHandler.log("AddCameraActivity", "receiveFrameDataForMediaCodec() called with: camera = [" + camera + "], avChannel = [" + avChannel + "], buf = [" + buf + "], length = [" + length + "], pFrmNo = [" + pFrmNo + "], pFrmInfoBuf = [" + pFrmInfoBuf + "], isIframe = [" + isIframe + "], codecId = [" + codecId + "]");
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        AnalyticsHandler.log("AddCameraActivity", "receiveFrameInfo() called with: camera = [" + camera + "], avChannel = [" + avChannel + "], bitRate = [" + bitRate + "], frameRate = [" + frameRate + "], onlineNm = [" + onlineNm + "], frameCount = [" + frameCount + "], incompleteFrameCount = [" + incompleteFrameCount + "]");
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Log.d("AddCameraActivity", "receiveSessionInfo() called with: camera = [" + camera + "], resultCode = [" + resultCode + "]");
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, final int resultCode) {
        Log.d("AddCameraActivity", "receiveChannelInfo() called with: camera = [" + camera + "], sessionChannel = [" + sessionChannel + "], resultCode = [" + resultCode + "]");
        // The result is applied through runOnUiThread, so resultCode and the pending fields are
        // changed on the main thread, where the click handlers read them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Saved so onStatusChanged can act on the latest channel result; a name already
                // confirmed is acted on now, unless the screen has been left.
                AddCameraActivity.this.resultCode = resultCode;
                if (pendingName != null && !isFinishing()) {
                    String deviceName = pendingName;
                    pendingName = null;
                    onStatusChanged(pendingDevice, deviceName);
                }
            }
        });
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Log.d("AddCameraActivity", "receiveIOCtrlData() called with: camera = [" + camera + "], avChannel = [" + avChannel + "], avIOCtrlMsgType = [" + avIOCtrlMsgType + "], data = [" + data + "]");
    }

    /**
     * Acts on the latest channel result for a device and a confirmed name; it is called from the
     * confirm button and called again by receiveChannelInfo.
     */
    private void onStatusChanged(ZoneDevice zoneDevice, String deviceName) {
        int subType = zoneDevice.getSubType();
        uniqueId = zoneDevice.getUniqueId();
        // The progress dialog and timeout start before the switch, so a waiting case is covered by
        // the 30 s timer.
        progressDialog.show();
        timeoutTimer.start();
        // Only results 2 and 5 are handled. For any other value the dialog stays open until the
        // next channel result, a "3050" reply or the 30 s timeout.
        switch (resultCode) {
            case 2:
                //主机/设备链接成功
                GatewayMqttSender.getInstance(currentActivity).sendBindGateway(gatewayId, uniqueId, zoneDevice.getType(), subType, 0, deviceName, account, password);
                // The dialog closes as soon as the request is sent, so the running timer later
                // finds it hidden and shows no timeout.
                progressDialog.dismiss();
                disconnectCamera();
                break;
            case 5:
                //密码是无效的
                Toast.makeText(this, getString(R.string.error_incorrect_password), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                disconnectCamera();
                break;
            default:
                // Kept for receiveChannelInfo, which calls this method again with them once a new
                // result arrives.
                pendingDevice = zoneDevice;
                pendingName = deviceName;
                break;
        }
    }

    /**
     * Stops channel 0, ends the session and removes this listener; it does nothing before the
     * first add tap, when camera is still null.
     */
    private void disconnectCamera() {
        if (camera != null) {
            camera.stop(0);
            camera.disconnect();
            camera.unregisterIOTCListener(this);
        }
    }
}
