/*
 * Lists the switch bindings from a 3060 reply in sorted order and lets the user turn each one on
 * or off, rename it, edit it in SwitchRelationManagerActivity, delete it, or start a new one.
 * onCreate calls startPairing on GatewayCommandSender. The same call is repeated after a delete,
 * on any 3064 reply, on a successful 3066 reply and when the editor returns RESULT_OK. Each
 * successful 3060 reply replaces the whole binds list that backs the adapter, and row actions use
 * the row position to pick their BindsBean from it. Status and name changes are made on that bean
 * in place and sent to the gateway straight from the row handlers.
 */
package com.oblanix.gateway2.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.bean.M3060;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.dialog.CustomDialog;
import com.oblanix.gateway2.util.AppDialogs;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 情景绑定设备列表
 */
public class SwitchRelationShipActivity extends BaseActivity {

    private ImageView exitButton;
    private ImageView addButton;
    private ListView listView;
    private ImageView emptyView;
    private CommonAdapter<M3060.BindsBean> adapter;
    /**
     * Backs the adapter; it is cleared and refilled on each successful 3060 reply, so positions
     * captured by row handlers refer to its contents at the time the row was bound.
     */
    private List<M3060.BindsBean> binds = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switchrelation_layout);

        // The screen repeats this same call after each change; see deleteBind, onResponse and
        // onActivityResult.
        GatewayCommandSender.getInstance(this).startPairing();

        initViews();
        setupListeners();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.switch_relation_listview);
        addButton = (ImageView) findViewById(R.id.img_switch_relationlist_add);
        exitButton = (ImageView) findViewById(R.id.iv_switch_relationlist_exit);
        emptyView = (ImageView) findViewById(R.id.img_empty);
        listView.setEmptyView(emptyView);
    }

    private void setupListeners() {
        // Tapping the empty-list image goes through AppDialogs.showAddSwitchDialog, a different
        // path from the add button, which opens the editor directly.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogs.showAddSwitchDialog(currentActivity);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without extras the editor opens in add mode; request code 2001 is shared with
                // openEditor and checked in onActivityResult.
                Intent intent = new Intent(currentActivity, SwitchRelationManagerActivity.class);
                currentActivity.startActivityForResult(intent, 2001);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchRelationShipActivity.this.onNavigateBack();
            }
        });

        listView.setCacheColorHint(0);
        adapter = new CommonAdapter<M3060.BindsBean>(currentActivity, R.layout.switch_relation_list_item, binds) {
            @Override
            public void onUpdate(final BaseAdapterHelper holder, final M3060.BindsBean bind, final int i) {
                holder.setText(R.id.tv_switch_relation_name, bind.name);
                RelativeLayout switchRelation = (RelativeLayout) holder.getView(R.id.rl_switch_relation);
                final ImageView stateView = (ImageView) holder.getView(R.id.img_switch_relation_run_state);
                final ImageView imageView = (ImageView) holder.getView(R.id.img_switch_relation);

                // Status 1 draws the row as on, and every other value draws it as off.
                if (bind.status == 1) {
                    stateView.setSelected(true);
                    imageView.setImageResource(R.mipmap.switch_relation_item_on);
                } else {
                    stateView.setSelected(false);
                    imageView.setImageResource(R.mipmap.switch_relation_item_off);
                }

                switchRelation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model flips 0 to 1 and any other value to 0, while the icon flips
                        // from the view's selected state; the two stay in step because onUpdate
                        // drew the row from the same status. Example: a row with status 1 is shown
                        // on, and a click sets status 0, shows it off and sends 0.
                        if (bind.status == 0) {
                            bind.status = 1;
                        } else {
                            bind.status = 0;
                        }
                        // Both branches send bind.status as it stands after the flip above.
                        if (stateView.isSelected()) {
                            stateView.setSelected(false);
                            imageView.setImageResource(R.mipmap.switch_relation_item_off);
                            GatewayCommandSender.getInstance(SwitchRelationShipActivity.this).setDeviceStatus(bind.id, bind.status);
                        } else {
                            stateView.setSelected(true);
                            imageView.setImageResource(R.mipmap.switch_relation_item_on);
                            GatewayCommandSender.getInstance(SwitchRelationShipActivity.this).setDeviceStatus(bind.id, bind.status);
                        }
                    }
                });
                // i is the adapter position when the row was bound and indexes binds when the
                // button is pressed; the item's root view must be a SwipeMenuLayout for the cast
                // that closes the menu.
                holder.setOnClickListener(R.id.btn_switch_relation_rename, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRenameDialog(i);
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getItemView();
                        swipeMenuLayout.smoothClose();
                    }
                });

                holder.setOnClickListener(R.id.btn_switch_relation_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditor(i);
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getItemView();
                        swipeMenuLayout.smoothClose();
                    }
                });

                holder.setOnClickListener(R.id.btn_switch_relation_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBind(i);
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getItemView();
                        swipeMenuLayout.smoothClose();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void deleteBind(int i) {
        // The delete is sent for the row's id, and startPairing follows at once without waiting
        // for any reply.
        GatewayCommandSender.getInstance(currentActivity).deleteBindGroup(binds.get(i).id);
        GatewayCommandSender.getInstance(currentActivity).startPairing();
    }

    private void openEditor(int i) {
        Intent intent = new Intent(currentActivity, SwitchRelationManagerActivity.class);
        intent.putExtra("bindsId", binds.get(i).id);
        intent.putExtra("bindsName", binds.get(i).name);
        // The cast needs the devices list to be Serializable at runtime; the editor treats a
        // non-null "devices" extra as edit mode and pre-selects those devices.
        intent.putExtra("devices", (Serializable) binds.get(i).devices);
        currentActivity.startActivityForResult(intent, 2001);
    }

    @Override
    protected void onResponse(String bodyString) {
        EntityContainer entityContainer = GatewayParser.parseGateway(bodyString);
        if (entityContainer != null) {
            switch (entityContainer.getHead().getMethod()) {
                case "3060":
                    //请求网关获取所有绑定成功后创建列表
                    if (entityContainer.getHead().getStatus() == 0) {
                        // binds is emptied before the body is checked, so a null body leaves it
                        // empty without a call to replaceAll.
                        binds.clear();
                        JSONObject jsonObject = GatewayParser.parseBody(bodyString);
                        if (GatewayParser.parseBody(bodyString) != null) {
                            M3060 reply = new Gson().fromJson(jsonObject.toString(), M3060.class);
                            binds.addAll(reply.binds);
                            // The order comes from BindsBean's own compareTo.
                            Collections.sort(binds);
                            adapter.replaceAll(binds);
                        }
                    } else {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                    }
                    break;
                // Any 3064 reply, success or not, repeats startPairing and shows no error.
                case "3064":
                    GatewayCommandSender.getInstance(SwitchRelationShipActivity.this).startPairing();
                    break;
                case "3066":
                    if (entityContainer.getHead().getStatus() == 0) {
                        GatewayCommandSender.getInstance(SwitchRelationShipActivity.this).startPairing();
                    } else {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                    }
                    break;
            }
        }
    }

    /**
     * 弹出修改名称框
     */
    private CustomDialog showRenameDialog(final int i) {
        // Reuses the add-group dialog layout with a rename title, prefilled with the row's current
        // name.
        int width = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
        final CustomDialog dialog = new CustomDialog(currentActivity, width, WindowManager.LayoutParams.WRAP_CONTENT, R.layout.dialog_add_group, R.style.dialog);
        TextView switch_group_title = (TextView) dialog.findViewById(R.id.tv_device_group);
        final EditText switch_group_name = (EditText) dialog.findViewById(R.id.et_device_group);
        switch_group_name.setText(binds.get(i).name);
        switch_group_title.setText(getResources().getString(R.string.switch_modifiy_groupname));
        switch_group_name.setHint(getResources().getString(R.string.switch_input_groupname));
        View cancelButton = dialog.findViewById(R.id.btn_backup_cancel);
        View submitButton = dialog.findViewById(R.id.btn_sumbmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is refused; whitespace passes.
                if (switch_group_name.getText().toString().length() == 0) {
                    showToast(getString(R.string.error_device_group_required));
                } else {
                    // The BindsBean held in binds is renamed in place before the request is sent,
                    // and the whole bean goes to updateBindGroup along with its id.
                    binds.get(i).name = switch_group_name.getText().toString();
                    GatewayCommandSender.getInstance(SwitchRelationShipActivity.this).updateBindGroup(binds.get(i).id, binds.get(i));
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, which the editor sets on a status 0 or 516 reply; an editor
        // closed any other way triggers nothing here.
        if (requestCode == 2001 && resultCode == -1) {
            GatewayCommandSender.getInstance(this).startPairing();
        }
    }
}
