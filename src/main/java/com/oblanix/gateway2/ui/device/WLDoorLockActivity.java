/*
 * Shows a door lock zone's battery level and lets the user submit a six-digit lock password. The
 * zone arrives as the serializable intent extra "device". onCreate builds the views, sets the lock
 * icon and asks the gateway for the zone's status. Tapping the lock opens a numeric password
 * dialog; a confirmed value is stored on the zone and sent through GatewayClient. Replies arrive
 * in onResponse, where a successful "3006" reply whose body id and gateway match this zone updates
 * the battery label on the UI thread.
 */
package com.oblanix.gateway2.ui.device;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.WLDoorLockZone;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.DensityUtil;
import com.oblanix.gateway2.util.KeyboardUtil;

public class WLDoorLockActivity extends BaseActivity {

    /**
     * Lock button; clicking it opens the password dialog, and updateLockIcon swaps its background.
     * Its checked state is not read anywhere here.
     */
    CheckBox lockSwitch;

    /**
     * Label that updateBattery fills from the "power" value of a status reply.
     */
    TextView batteryText;

    /**
     * Zone read from the intent. Its id and gateway id decide which status replies apply, and it
     * carries the key that is submitted.
     */
    WLDoorLockZone device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wldoor_lock);

        initViews();
    }

    private void initViews() {

        setupToolbarTitle(getResources().getString(R.string.wl_doorlock_title));

        // The extra must be present, because device is dereferenced below for the status request
        // and again in later callbacks.
        device = (WLDoorLockZone) getIntent().getSerializableExtra("device");
        lockSwitch = (CheckBox) findViewById(R.id.cb_doorlock);
        batteryText = (TextView) findViewById(R.id.tv_lock_battery);

        // Sets the initial background before any status reply has arrived.
        updateLockIcon(false);

        lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        });

        // Asks for this zone's status; the answer comes back through onResponse and is matched by
        // id and gateway.
        GatewayCommandSender.getInstance(currentActivity).requestStatus(device.getId(), device.getGatewayId());
    }

    /**
     * true selects doorlock_close_icon and false selects doorlock_open_icon.
     */
    private void updateLockIcon(boolean isopen) {

        if (isopen) {
            lockSwitch.setBackgroundResource(R.mipmap.doorlock_close_icon);
        } else {
            lockSwitch.setBackgroundResource(R.mipmap.doorlock_open_icon);
        }
    }

    private void showPasswordDialog() {

        LayoutInflater factory = LayoutInflater.from(this);
        View layout = factory.inflate(R.layout.custom_dialog_edittext, null);
        /* 对话框 */
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).show();
        // The dialog is already shown. Its window then gets a width of 290 dp converted to pixels,
        // and an empty ColorDrawable replaces its default background.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DensityUtil.dpToPx(this, 290.0F);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.getWindow().setAttributes(lp);

        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        final EditText et_content = (EditText) layout.findViewById(R.id.et_content);
        Button cancel_button = (Button) layout.findViewById(R.id.cancel_button);
        Button confirm_button = (Button) layout.findViewById(R.id.confirm_button);

        tv_title.setText("请输入门锁密码");
        et_content.setHint("请输入门锁密码");
        // The number input type brings up a numeric keyboard for the password.
        et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(et_content);
                dialog.cancel();
            }
        });

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = et_content.getText().toString().trim();
                // The trimmed text must be exactly six characters. For example, " 123456 " passes
                // after trimming, while "12345" only shows a toast and leaves the dialog open.
                if (key.length() != 6) {
                    ToastHelper.getInstance().show(getApplicationContext(), "请输入6位密码！");
                } else {
                    KeyboardUtil.hideKeyboard(et_content);
                    dialog.cancel();
                    // The key must be set before toSubmitJson builds the payload so that the
                    // submitted JSON carries it.
                    device.setKey(key);
                    GatewayClient.getInstance(currentActivity).handleDeviceReport(device.toSubmitJson(), device.getGatewayId());
                }
            }
        });

        KeyboardUtil.hideSoftKeyboard(this);
    }

    @Override
    protected void onResponse(final String response) {
        // A reply that does not parse skips all handling here, but every reply still reaches
        // super.onResponse at the end.
        final EntityContainer container = GatewayParser.parseGateway(response);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                if (container.getHead().getMethod().equals("3006")) {
                    final JSONObject status = JSON.parseObject(response).getJSONObject("body").getJSONObject("status");

                    // The body id and gateway are compared with this zone, so status replies for
                    // other devices leave the label untouched.
                    int id = JSON.parseObject(response).getJSONObject("body").getInteger("id");
                    String gateway2 = JSON.parseObject(response).getJSONObject("body").getString("gateway");
                    if (device.getId() == id && device.getGatewayId().equals(gateway2)) {
                        // runOnUiThread makes sure the label is changed only on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateBattery(status);
                            }
                        });
                    }

                } else if (container.getHead().getMethod().equals("3003")) {
                    ToastHelper.showError(currentActivity, container.getHead().getStatus());
                }
            } else {
                // Any nonzero head status is reported as an error toast, whatever the method.
                ToastHelper.showError(currentActivity, container.getHead().getStatus());
            }
        }
        super.onResponse(response);
    }

    /**
     * Maps the "power" code to a label: 1 sufficient, 2 75%, 3 50%, 4 low shown in pink. Other
     * codes leave the text as it was. A null status, or one without "power", shows the sufficient
     * text.
     */
    protected void updateBattery(JSONObject status) {
        if (status != null && status.containsKey("power")) {
            int power = status.getIntValue("power");

            switch (power) {
                case 1:
                    batteryText.setText("电量充足");
                    break;
                case 2:
                    batteryText.setText("75%电量");
                    break;
                case 3:
                    batteryText.setText("50% 电量");
                    break;
                case 4:
                    SpannableString spannableStr_battery = new SpannableString("电量不足");
                    spannableStr_battery.setSpan(new ForegroundColorSpan(Color.parseColor("#ff53c0")), 0, spannableStr_battery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    batteryText.setText(spannableStr_battery);
                    break;
                default:
                    break;
            }
        } else {
            batteryText.setText("电量充足");
        }
    }
}
