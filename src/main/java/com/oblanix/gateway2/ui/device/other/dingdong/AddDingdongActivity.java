/*
 * Guides the user through pairing a device with the chosen gateway as a numbered sequence of
 * screens. step holds the current screen, and showStep swaps layouts: it fills in the Wi-Fi name,
 * draws a QR code from the Wi-Fi details and gateway id, and at step 3 starts a 30-second wait.
 * Device messages arrive as TextPair events and go to handleDeviceMessage, which acknowledges add
 * requests and, once an add succeeds, asks the gateway through GatewayMqttSender to bind the
 * device. A "3050" reply in onResponse marks the device bound and jumps to the success screen; if
 * that reply does not come in time, stepAdvancer shows the failure screen.
 */
package com.oblanix.gateway2.ui.device.other.dingdong;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.DingdongListener;
import com.oblanix.gateway2.command.GatewayMqttSender;
import com.alibaba.fastjson.JSONObject;
import com.dialog.log.AnalyticsHandler;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.device.model.DeviceMember;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.device.other.GatewayListActivity;
import com.oblanix.gateway2.util.AppDialogs;
import com.brivaro.icvss.api.ICVSSUserInstance;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddDingdongActivity extends BaseActivity {
    EditText accountInput;
    EditText passwordInput;
    ImageView qrcodeImage;
    Button nextButton;
    RelativeLayout layoutStep1;
    RelativeLayout layoutStep2;
    RelativeLayout layoutStep3;
    RelativeLayout layoutStep4;
    RelativeLayout layoutStep5;
    RelativeLayout layoutStep6;
    RelativeLayout layoutStep6Fail;

    DeviceMember device;
    ICVSSUserInstance userInstance;
    String tag2 = "BrivaroAddDevice";
    ImageView progressImage;
    ImageView bindAnimation;
    /**
     * True until the failure screen has shown; only while it is true can a "3050" reply in
     * onResponse move to the success screen.
     */
    private boolean rebindAllowed = true;
    private String bdyName;
    /**
     * Started at step 7, this timer leaves the success screen after 5000 ms; ticks every 1000 ms
     * do nothing. onDestroy cancels it so onFinish cannot navigate after the screen is gone.
     */
    CountDownTimer timeoutTimer = new CountDownTimer(5000, 1000) {

        @Override
        public void onTick(long arg0) {
        }

        @Override
        public void onFinish() {
            onNavigateBack();
        }
    };

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_other_adddingdong);
        device = (DeviceMember) getIntent().getSerializableExtra("device");
        // Registration comes before login, so any TextPair event posted from here on reaches
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The DingdongListener singleton supplies the user instance used for the QR code, add
        // acknowledgements and logout.
        userInstance = DingdongListener.getInstance(currentActivity).getUserInstance();

        initViews();
        bindListeners();
        setupToolbarTitle(getString(R.string.device_dingdong));
        // This replaces the field default with the id that the gateway picker put under
        // "gatewayId"; login is then called with that id.
        gatewayId = getIntent().getStringExtra("gatewayId");
        gatewayIdCopy = gatewayId;
        DingdongListener.getInstance(this).login(gatewayIdCopy);
    }

    private void initViews() {
        layoutStep1 = ((RelativeLayout) findViewById(R.id.layout_1));
        layoutStep2 = ((RelativeLayout) findViewById(R.id.layout_2));
        layoutStep3 = ((RelativeLayout) findViewById(R.id.layout_3));
        layoutStep4 = ((RelativeLayout) findViewById(R.id.layout_4));
        layoutStep5 = ((RelativeLayout) findViewById(R.id.layout_5));
        layoutStep6 = ((RelativeLayout) findViewById(R.id.layout_6));
        layoutStep6Fail = ((RelativeLayout) findViewById(R.id.layout_6_fail));

        nextButton = ((Button) findViewById(R.id.btn_addcamera_next));
        progressImage = (ImageView) findViewById(R.id.img_dingdong_progress1);

        accountInput = ((EditText) findViewById(R.id.edt_dingdongaccounts));
        passwordInput = ((EditText) findViewById(R.id.edt_dingdongpassword));
        qrcodeImage = ((ImageView) findViewById(R.id.img_adddingdong_qrcode));
        bindAnimation = (ImageView) findViewById(R.id.bindanimation);
        // The SSID is read once at setup to fill the account field, where the user may correct it.
        wifiSsid = getCurrentSsid((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE));

    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next only moves forward one step and showStep gives the number its meaning; any
                // number above 7 falls to the final else and leaves the screen.
                step++;
                showStep(step);
            }
        });
    }

    private void showStep(int step) {
        // Step 1 shows the Wi-Fi form and prefills the account field with the SSID; a null SSID
        // leaves the field empty, as TextView shows null text as empty.
        if (step == 1) {
            layoutStep1.setVisibility(View.GONE);
            layoutStep2.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.adddingdong_start_connect);
            progressImage.setImageResource(R.mipmap.icon_other_adddingdong_progress2);
            accountInput.setText(wifiSsid);
        } else if (step == 2) {
            layoutStep2.setVisibility(View.GONE);
            layoutStep3.setVisibility(View.VISIBLE);
            // Step 2 builds the QR code from both fields exactly as they are at the moment Next is
            // pressed.
            String pwd = passwordInput.getText().toString();
            // The QR code carries the Wi-Fi name and password as typed and the user that login
            // signed in as: the gateway id, cut to 30 characters as login cuts it.
            Bitmap qrCodeImage = userInstance.brivaroCreateQrcode(accountInput.getText().toString(), pwd,
                    "YOUR_BRIVARO_APP_KEY", gatewayId.length() > 32 ? gatewayId.substring(0, 30) : gatewayId, 5, 230);
            qrcodeImage.setImageBitmap(qrCodeImage);
            nextButton.setText(R.string.camera_next);
            progressImage.setImageResource(R.mipmap.icon_other_adddingdong_progress3);

        } else if (step == 3) {
            // Step 3 hides Next and runs the bind animation; startStepTimeout posts stepAdvancer
            // 30 s ahead, and it shows the failure screen unless bound has been set by then.
            layoutStep3.setVisibility(View.GONE);
            layoutStep4.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            bindAnimation.setBackgroundResource(R.drawable.bind_device_brivaro);
            AnimationDrawable mbindAnimation = (AnimationDrawable) bindAnimation.getBackground();
            mbindAnimation.start();
            progressImage.setImageResource(R.mipmap.icon_other_adddingdong_progress3);
            startStepTimeout();
            nextButton.setText(R.string.camera_next);

        } else if (step == 4) {
            // Step 4, the failure screen, is reached from stepAdvancer on the "doTask" thread, so
            // the view changes are posted to the UI thread. Clearing rebindAllowed makes
            // onResponse ignore any later "3050" reply, and Next, now labelled rebind, leads to
            // step 5.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressImage.setImageResource(R.mipmap.icon_other_adddingdong_progress4_fail);
                    nextButton.setVisibility(View.VISIBLE);
                    layoutStep4.setVisibility(View.GONE);
                    layoutStep6Fail.setVisibility(View.VISIBLE);
                    rebindAllowed = false;
                    nextButton.setText(R.string.adddingdong_rebind);
                }

            });
        } else if (step == 5) {
            // Step 5 leaves the screen after step 4; bound is still false here, so onNavigateBack
            // does not open the gateway list.
            AnalyticsHandler.log();
            onNavigateBack();
        } else if (step == 6) {
            // Step 6 shows layout 5 with Next visible and labelled next.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    layoutStep4.setVisibility(View.GONE);
                    layoutStep5.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    progressImage.setImageResource(R.mipmap.icon_other_adddingdong_progress3);
                    nextButton.setText(R.string.camera_next);
                }
            });
        } else if (step == 7) {
            // Step 7 is the success screen, reached when onResponse sets step to 7; the 5-second
            // timeoutTimer then calls onNavigateBack, which opens GatewayListActivity because
            // bound is true.
            AnalyticsHandler.log();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressImage.setImageResource(R.mipmap.icon_other_adddingdong_progress4);
                    nextButton.setVisibility(View.GONE);
                    layoutStep4.setVisibility(View.GONE);
                    layoutStep5.setVisibility(View.GONE);
                    layoutStep6.setVisibility(View.VISIBLE);
                    timeoutTimer.start();
                }
            });
        } else {
            onNavigateBack();
        }
    }

    private void startStepTimeout() {
        // A new HandlerThread is started on each call and stepAdvancer runs on its looper 30000 ms
        // later, off the UI thread.
        HandlerThread mHandlerThread = new HandlerThread("doTask");
        mHandlerThread.start();
        new Handler(mHandlerThread.getLooper()).postDelayed(stepAdvancer, 30000);
    }

    /**
     * Returns the connected network's SSID with every double quote removed, so an SSID reported in
     * quotes as "HomeNet" becomes HomeNet; it returns null when there is no connection info or no
     * SSID.
     */
    public String getCurrentSsid(WifiManager wm) {
        String ssid = null;
        WifiInfo info = wm.getConnectionInfo();
        if (info != null) {
            ssid = info.getSSID();
            if (ssid != null) {
                if (ssid.indexOf("\"") != -1) {
                    ssid = ssid.replaceAll("\"", "");
                }
            }
        }
        return ssid;
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread, whatever the method
     * name says. Only "bus_dingdong_device" events with a non-null payload are handled, and any
     * other key falls through the switch.
     */
    @Subscribe
    public void onEventMainThread(TextPair mEvent) {
        switch (mEvent.getFirst()) {
            case "bus_dingdong_device":
                String message = mEvent.getSecond();
                if (message != null) {
                    handleDeviceMessage(message);
                }
                break;
        }
    }

    /**
     * Dispatches on the JSON "method" field; messages with any other method are ignored.
     */
    protected void handleDeviceMessage(String message) {
        JSONObject object = JSONObject.parseObject(message);
        if (object.getString("method").equals("on_addbdy_result")) {
            JSONObject data;
            switch (object.getIntValue("code")) {
                // Code 4000 carries the added device under "added_bdy", and its name and bid are
                // kept before the bind request is sent.
                case 4000:
                    data = object.getJSONObject("added_bdy");
                    bdyName = data.getString("name");
                    bdyId = data.getString("bid");
                    // Asks the selected gateway to bind the device by its id and name, with the
                    // fixed port, interval, mode and extra fields; success is detected only in
                    // onResponse.
                    GatewayMqttSender.getInstance(currentActivity).sendBindGateway(gatewayId, bdyId, localPort,
                            pollInterval, addMode, bdyName, bdyExtraOne, bdyExtraTwo);
                    break;
                // Codes 4002 and 4412 only show a toast, and codes not listed do nothing.
                case 4002:
                    showToast(getString(R.string.request_timeout));
                    break;
                case 4412:
                    showToast(getString(R.string.adddingdong_no_user));
                    break;
                case 4407:
                    // Code 4407 carries only the name at the top level, so the bind request reuses
                    // the bdyId last recorded from a "devst" message.
                    bdyName = object.getString("bdyname");
                    GatewayMqttSender.getInstance(currentActivity).sendBindGateway(gatewayId, bdyId, localPort,
                            pollInterval, addMode, bdyName, bdyExtraOne, bdyExtraTwo);
                    break;
            }
        } else if (object.getString("method").equals("on_addbdy_req")) {
            // An add request is acknowledged with its reqid, passing 1.
            String reqId = object.getString("reqid");
            userInstance.brivaroAckAddResponse(reqId, 1);
        } else if (object.getString("method").equals("devst")) {
            // "devst" only records the device id, which the 4407 branch may send later.
            bdyId = object.getString("bid");
        }
    }

    @Override
    protected void onResponse(String response) {
        EntityContainer mContainer = GatewayParser.parseGateway(response);
        if (null != mContainer) {
            // Only method "3050" is acted on. Status 0 and status 507 run the same success path,
            // other statuses are ignored, and super.onResponse runs in every case.
            switch (mContainer.getHead().getMethod()) {
                case "3050":
                    if (mContainer.getHead().getStatus() == 0) {
                        // Once the failure screen has shown, rebindAllowed is false, so a late
                        // reply changes nothing.
                        if (rebindAllowed) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutStep3.setVisibility(View.GONE);
                                    layoutStep4.setVisibility(View.GONE);
                                    layoutStep5.setVisibility(View.VISIBLE);
                                    layoutStep6Fail.setVisibility(View.GONE);

                                    nextButton.setVisibility(View.VISIBLE);
                                    progressImage.setImageResource(R.mipmap.icon_other_adddingdong_progress3);
                                    nextButton.setText(R.string.camera_next);
                                    // Setting bound stops a pending stepAdvancer from moving to
                                    // the failure screen and makes onNavigateBack open the gateway
                                    // list; showStep(7) then hides layout 5 again and shows the
                                    // success layout.
                                    bound = true;
                                    step = 7;
                                    showStep(step);
                                }
                            });
                        }
                    } else if (mContainer.getHead().getStatus() == 507) {
                        if (rebindAllowed) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutStep3.setVisibility(View.GONE);
                                    layoutStep4.setVisibility(View.GONE);
                                    layoutStep5.setVisibility(View.VISIBLE);
                                    nextButton.setVisibility(View.VISIBLE);
                                    layoutStep6Fail.setVisibility(View.GONE);
                                    progressImage.setImageResource(R.mipmap.icon_other_adddingdong_progress3);
                                    nextButton.setText(R.string.camera_next);
                                    bound = true;
                                    step = 7;
                                    showStep(step);
                                }
                            });
                        }
                    }
            }
        }

        super.onResponse(response);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from calling onNavigateBack after destruction, and
        // unregistering matches the registration in onCreate.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (progressImage != null) {
            AppDialogs.releaseImage(progressImage);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNavigateBack() {

        // Logs the device user out, returns result code 1 to the caller and, after a successful
        // bind, also starts GatewayListActivity before finishing.
        Intent intent = new Intent();
        userInstance.brivaroUserLogOut();
        setResult(1, intent);
        if (bound == true) {
            startActivity(new Intent(this, GatewayListActivity.class));
        }
        finish();
    }

    private String wifiSsid;
    private String bdyId;
    /**
     * Current screen number: 0 is the first screen before any Next press, and showStep gives
     * meaning to 1 through 7.
     */
    int step = 0;
    /**
     * Both defaults are replaced in onCreate with the "gatewayId" extra before any read.
     */
    String gatewayId = "adb";
    String gatewayIdCopy = "abd";
    /**
     * Fixed values from here down to pollInterval, passed unchanged in each sendBindGateway call.
     */
    private int addMode = 0;
    private String bdyExtraOne = "";
    private String bdyExtraTwo = "";
    private int localPort = 34952;
    private int pollInterval = 5;
    /**
     * Set only in the "3050" handling in onResponse; read by stepAdvancer and onNavigateBack.
     */
    private boolean bound = false;
    /**
     * Posted by startStepTimeout at step 3, where Next is hidden, so when it advances it normally
     * moves from step 3 to the failure screen at step 4 on the "doTask" thread.
     */
    private Runnable stepAdvancer = new Runnable() {
        @Override
        public void run() {
            // Advance to the next step if the device has not confirmed binding yet.
            if (!bound) {
                step++;
                showStep(step);
            }
        }
    };
}
