/*
 * Lists the door lock's users passed in by the launching screen and lets a new password be set for
 * each one through a dialog. readExtras must run before initViews, because the adapter is built
 * over the users list taken from the intent. Each row's button opens a two-field dialog. On
 * confirm the input is checked and sent with GatewayClient.setPassword, addressed by lock id, user
 * id, user type and gateway id. Gateway replies reach onResponse, which shows a success toast for
 * method "3030" and an error toast for any nonzero status.
 */
package com.oblanix.gateway2.ui.device;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model2.LockDevice;
import com.oblanix.gateway2.process.model.info.DoorLockUser;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.DensityUtil;
import com.oblanix.gateway2.util.KeyboardUtil;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;

public class DoorLockPasswordActivity extends BaseActivity {
    /**
     * Lock whose users are listed; its id and gateway id address every password request sent from
     * this screen.
     */
    private LockDevice device;
    private ListView listView;
    private CommonAdapter<DoorLockUser> adapter;
    /**
     * Backing list for the adapter, used as it comes from the intent.
     */
    private ArrayList<DoorLockUser> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_password);
        readExtras();
        initViews();
    }


    private void readExtras() {
        Intent intent = getIntent();
        // Both extras are read as Serializable and cast, so a different type stored under the same
        // key fails here with a ClassCastException.
        device = (LockDevice) intent.getSerializableExtra("device");
        users = (ArrayList<DoorLockUser>) intent.getSerializableExtra("doorlock_user");

    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_door_lock_password);

        setupToolbarTitle(getString(R.string.modify_password));

        // onUpdate binds one row at a time. It captures that row's user t, so the dialog opened
        // from the row sends that user's id and type.
        adapter = new CommonAdapter<DoorLockUser>(this, R.layout.item_list_doorlock_password, users) {
            @Override
            public void onUpdate(final BaseAdapterHelper holder, final DoorLockUser t, final int position) {

                holder.setText(R.id.tv_doorlock_user_name, t.getUsername());

                holder.setOnClickListener(R.id.btn_door_lock_user_remarks, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //note 密码更改
                        View dialogView = LayoutInflater.from(DoorLockPasswordActivity.this).inflate(R.layout.custom_dialog_pwd, null);
                        // The dialog is shown first and its window adjusted afterwards: 290 dp
                        // wide, with an empty ColorDrawable background so only the custom layout's
                        // own background is drawn.
                        final AlertDialog dialog = new AlertDialog.Builder(DoorLockPasswordActivity.this)
                                .setView(dialogView)
                                .show();
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.width = DensityUtil.dpToPx(DoorLockPasswordActivity.this, 290f);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                        dialog.getWindow().setAttributes(layoutParams);
                        final TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
                        final EditText pwdEt = (EditText) dialogView.findViewById(R.id.et_pwd);
                        final EditText repeat_pwdEt = (EditText) dialogView.findViewById(R.id.et_pwd_repeat);
                        final Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);

                        final Button confirmButton = (Button) dialogView.findViewById(R.id.confirm_button);
                        tv_title.setText(getString(R.string.modify_password));
                        pwdEt.setHint(getString(R.string.prompt_new_password));
                        repeat_pwdEt.setHint(getString(R.string.again_prompt_password));
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                KeyboardUtil.hideKeyboard(pwdEt);
                                dialog.cancel();
                            }
                        });
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //note 确认密码
                                String password1 = pwdEt.getText().toString().trim();
                                String password = repeat_pwdEt.getText().toString().trim();
                                KeyboardUtil.hideKeyboard(pwdEt);

                                // Checks run in order: both filled, both equal, then length. Each
                                // failure shows its own toast and returns while the dialog stays
                                // open.
                                if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password)) {
                                    ToastHelper.getInstance().showToast(DoorLockPasswordActivity.this, getString(R.string.passworld_not_empty));
                                    return;
                                }
                                if (!password1.equals(password)) {
                                    ToastHelper.getInstance().showToast(DoorLockPasswordActivity.this, getString(R.string.tips_new_passwords_do_not_match));
                                    return;
                                } else {
                                    // Length uses the trimmed value and allows 6 to 10 characters
                                    // inclusive. "12345" (5) and "12345678901" (11) are rejected,
                                    // while "123456" is sent.
                                    if (password1.length() < 6 || password1.length() > 10) {
                                        ToastHelper.getInstance().showToast(DoorLockPasswordActivity.this, getString(R.string.doorlock_pwd));

                                        return;
                                    }

                                    // The dialog closes only after a request has gone out; nothing
                                    // is written to the local user list here.
                                    GatewayClient.getInstance(DoorLockPasswordActivity.this)
                                            .setPassword(device.getId(), t.getUserid(), t.getUsertype(), password1, device.getGatewayId());
                                    dialog.cancel();
                                }


                            }
                        });

                        // The cast assumes each row's root view is a SwipeMenuLayout; closing it
                        // keeps the swiped menu from staying open behind the dialog.
                        KeyboardUtil.showKeyboard(DoorLockPasswordActivity.this);
                        ((SwipeMenuLayout) holder.getView()).quickClose();

                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }


    @Override
    protected void onResponse(String json) {
        super.onResponse(json);
        // A reply that does not parse is ignored. Among successful replies only method "3030"
        // produces feedback; other methods pass silently.
        EntityContainer container = GatewayParser.parseGateway(json);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                switch (container.getHead().getMethod()) {

                    case "3030":
                        ToastHelper.getInstance().showToast(DoorLockPasswordActivity.this, getString(R.string.messagereceiver_set_success));
                        break;
                }
            } else {
                // Any nonzero status is turned into an error toast, whatever the method.
                ToastHelper.showError(this, container.getHead().getStatus());
            }
        }
    }
}
