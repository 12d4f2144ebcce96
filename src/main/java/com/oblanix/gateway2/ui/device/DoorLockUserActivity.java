/*
 * Lists the lock's users and lets each row be renamed or deleted through its swipe menu buttons,
 * sending the change to the gateway. Both actions update the local list at once, without waiting
 * for a reply. When the gateway answers method "3032" or "3034" with success, the screen asks for
 * the lock's user list again. initData must run before initViews, because the adapter wraps the
 * list taken from the intent.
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

public class DoorLockUserActivity extends BaseActivity {
    /**
     * Lock whose users are managed; its id and gateway id go into every rename, delete and refresh
     * request.
     */
    private LockDevice device;
    private ListView listView;
    private CommonAdapter<DoorLockUser> adapter;
    private ArrayList<DoorLockUser> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_user);
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        device = (LockDevice) intent.getSerializableExtra("device");
        // Cast from a Serializable extra; a different type under this key fails here with a
        // ClassCastException.
        users = (ArrayList<DoorLockUser>) intent.getSerializableExtra("doorlock_user");

    }

    @Override
    protected void onResponse(String json) {
        super.onResponse(json);
        EntityContainer container = GatewayParser.parseGateway(json);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                switch (container.getHead().getMethod()) {
                    case "3032":
                        // Both success methods send the same refresh request for this lock's users
                        // to its gateway.
                        GatewayClient.getInstance(currentActivity).requestDoorLockUsers(device.getId(), device.getGatewayId());
                        break;
                    case "3034":
                        GatewayClient.getInstance(currentActivity).requestDoorLockUsers(device.getId(), device.getGatewayId());
                        break;
                }
            } else {
                // Any nonzero status becomes an error toast regardless of method.
                ToastHelper.showError(this, container.getHead().getStatus());
            }
        }
    }


    private void initViews() {
        setupToolbarTitle(getString(R.string.door_setting));
        listView = (ListView) findViewById(R.id.lv_door_lock_user);
        // Each row gets two handlers, rename and delete. Both capture the row's user t and its
        // position at bind time.
        adapter = new CommonAdapter<DoorLockUser>(this, R.layout.item_list_doorlock_user, users) {
            @Override
            public void onUpdate(final BaseAdapterHelper holder, final DoorLockUser t, final int position) {
                holder.setText(R.id.tv_doorlock_user_name, t.getUsername());
                holder.setOnClickListener(R.id.btn_door_lock_user_remarks, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //note 用户更名
                        View dialogView = LayoutInflater.from(DoorLockUserActivity.this).inflate(R.layout.custom_dialog_edittext, null);
                        // Shown before its window is resized to 290 dp and given an empty
                        // ColorDrawable background, the same sizing the password dialog uses.
                        final AlertDialog dialog = new AlertDialog.Builder(DoorLockUserActivity.this)
                                .setView(dialogView)
                                .show();
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.width = DensityUtil.dpToPx(DoorLockUserActivity.this, 290f);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                        dialog.getWindow().setAttributes(layoutParams);
                        final TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
                        final EditText nameEt = (EditText) dialogView.findViewById(R.id.et_content);
                        final Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);

                        final Button confirmButton = (Button) dialogView.findViewById(R.id.confirm_button);
                        tv_title.setText(getString(R.string.enter_user_name));
                        nameEt.setHint(getString(R.string.enter_user_name));
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                KeyboardUtil.hideKeyboard(nameEt);
                                dialog.cancel();
                            }
                        });
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //note 确认更改用户名
                                String name = nameEt.getText().toString().trim();
                                KeyboardUtil.hideKeyboard(nameEt);
                                // The dialog is closed before the name is checked. An empty name
                                // only shows a toast, and the dialog must be opened again to
                                // retry.
                                dialog.cancel();
                                if (TextUtils.isEmpty(name)) {
                                    ToastHelper.getInstance().showToast(DoorLockUserActivity.this, getString(R.string.username_no_can_be_empty));

                                } else {
                                    // The rename goes out first, then the new name is written into
                                    // the row's user and the adapter at the captured position,
                                    // whatever the gateway later replies.
                                    GatewayClient.getInstance(DoorLockUserActivity.this).updateUsername(
                                            device.getId(), t.getUserid(), t.getUsertype(), name, device.getGatewayId());
                                    t.setUsername(name);
                                    adapter.set(position, t);

                                }
                            }
                        });
                        KeyboardUtil.showKeyboard(DoorLockUserActivity.this);
                        ((SwipeMenuLayout) holder.getView()).quickClose();
                    }
                });
                holder.setOnClickListener(R.id.btn_door_lock_user_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete is sent and the row at the captured position removed straight
                        // away. A success reply then triggers a refresh through onResponse.
                        GatewayClient.getInstance(DoorLockUserActivity.this).deleteUser(
                                device.getId(), t.getUserid(), t.getUsertype(), device.getGatewayId());
                        adapter.remove(position);
                        ((SwipeMenuLayout) holder.getView()).quickClose();
                    }
                });
            }
        };
        listView.setAdapter(adapter);

    }
}
