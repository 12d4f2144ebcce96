/*
 * Shows the user's gateways in a swipeable list and lets them rename a gateway, unbind it, or open
 * its network, sending each request through GatewayCommandSender and reacting to the replies in
 * onResponse. The list behind the adapter starts empty and is filled only when the "1017" reply
 * rebuilds the app-wide gateway list in App and copies it over. Dialogs store the chosen row in
 * selectedPosition, and a new name in editedName, before a request goes out. The matching reply
 * branch then reads those fields to decide which gateway to update or remove, so each reply acts
 * on the last row the user touched. For gateways with authority 0, deleting takes two steps: a
 * status request goes out first, and its reply decides whether to ask the user again before
 * unbinding.
 */
package com.oblanix.gateway2.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.dialog.CustomDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayActivity extends BaseActivity {
    private com.classic.adapter.CommonAdapter<Gateway> gatewayAdapter;
    private ListView gatewayListView;
    /**
     * Row index of the gateway last chosen for rename or delete, set just before a request is sent
     * and read later by the reply branches in onResponse.
     */
    int selectedPosition;
    /**
     * Name typed into the edit dialog; the "100E" reply applies it to the gateway at
     * selectedPosition only when the reply status is 0.
     */
    String editedName = "";

    /**
     * Backs the adapter. It is refilled only in the "1017" branch, with the same Gateway
     * references as App's list, so a row index means the same gateway in both lists.
     */
    private List<Gateway> gateways = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway);
        // The request goes out before the list view is built; its reply is handled in onResponse,
        // not here.
        requestReset();
        initViews();
    }

    private void requestReset() {
        GatewayCommandSender.getInstance(this).requestReset();
    }

    protected void initViews() {
        setupToolbarTitle(getString(R.string.gateway_list));
        gatewayListView = (ListView) findViewById(R.id.lv_gateway);
        // onUpdate runs for each visible row and binds one Gateway from the local list, plus the
        // three swipe-menu buttons wired to that row's position.
        gatewayAdapter = new com.classic.adapter.CommonAdapter<Gateway>(currentActivity, R.layout.item_gateway, gateways) {
            @Override
            public void onUpdate(final com.classic.adapter.BaseAdapterHelper holder, Gateway device, final int position) {
                RelativeLayout view = (RelativeLayout) holder.getView(R.id.rl_gateway);
                TextView name = (TextView) holder.getView(R.id.tv_gateway_name);
                TextView mac = (TextView) holder.getView(R.id.tv_gateway_id);
                ImageView status = (ImageView) holder.getView(R.id.img_gateway);
                name.setText(device.getName());
                mac.setText(device.getGateway());
                // The status icon is shown as selected only when the gateway's status is 0.
                status.setSelected((device.getStatus() == 0) ? true : false);
                // Only gateways with authority 0 may open the network
                if (App.getInstance().getGateways().get(position).getAuthority() != 0) {
                    // Authority is read from App's shared list at the same position rather than
                    // from device, so this relies on both lists having the same order.
                    holder.setVisible(R.id.btn_open_network, View.GONE);
                } else {
                    holder.setVisible(R.id.btn_open_network, View.VISIBLE);
                }

                // Each menu button closes the swipe menu after acting, so the row slides back
                // while the dialog or request goes ahead.
                holder.setOnClickListener(R.id.btn_edit_gateway, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditDialog(position);
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getItemView();
                        swipeMenuLayout.smoothClose();
                    }
                });
                holder.setOnClickListener(R.id.btn_delete_gateway, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(position);
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getItemView();
                        swipeMenuLayout.smoothClose();
                    }
                });

                holder.setOnClickListener(R.id.btn_open_network, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the network sends a version request for this row's gateway id;
                        // on success the "1010" reply branch shows the network-open toast.
                        GatewayCommandSender.getInstance(currentActivity).requestGatewayVersion(App.getInstance().getGateways().get(position).getGateway());
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getItemView();
                        swipeMenuLayout.smoothClose();
                    }
                });

            }
        };
        gatewayListView.setAdapter(gatewayAdapter);
    }


    /**
     * Asks for confirmation before deleting. Cancelling only closes the dialog; confirming starts
     * the unbind flow for the row at position.
     */
    private void showDeleteDialog(final int position) {
        new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(currentActivity.getString(R.string.are_you_sure))
                .setContentText(currentActivity.getString(R.string.won_not_be_able_to_recover))
                .setConfirmText(getString(R.string.gateway_delete_bing))
                .setCancelText(currentActivity.getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        // Stored here because the reply to either request below finds its gateway
                        // only through selectedPosition.
                        selectedPosition = position;
                        // For authority 0, the status request comes first and its "1014" reply
                        // checks only_admin before unbinding; any other authority unbinds at once,
                        // and the "100F" reply removes the row.
                        if (App.getInstance().getGateways().get(position).getAuthority() == 0) {
                            GatewayCommandSender.getInstance(currentActivity).requestGatewayStatus(App.getInstance().getGateways().get(position).getGateway());
                        } else {
                            GatewayCommandSender.getInstance(currentActivity).unbindGateway(App.getInstance().getGateways().get(position).getGateway());
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onNavigateBack() {
        // Three refresh events are posted on the default EventBus, for the device, scene and
        // setting views, before the base class handles navigation.
        TextPair textPair = new TextPair("update_device_view", "");
        org.greenrobot.eventbus.EventBus.getDefault().post(textPair);

        TextPair textPair1 = new TextPair("update_scene_view", "");
        org.greenrobot.eventbus.EventBus.getDefault().post(textPair1);

        TextPair textPair2 = new TextPair("update_setting_view", "");
        org.greenrobot.eventbus.EventBus.getDefault().post(textPair2);

        super.onNavigateBack();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key posts the same refresh events as the toolbar back action, then
        // goes on with the normal back handling.
        onNavigateBack();
        super.onBackPressed();
    }

    /**
     * Reuses the add-group dialog layout with gateway texts to edit the name of the gateway at
     * position, prefilled with its current name.
     */
    private CustomDialog showEditDialog(final int position) {
        int width = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
        // The dialog spans the full display width, and its height wraps its content.
        final CustomDialog dialog = new CustomDialog(currentActivity, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_add_group, R.style.dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_device_group);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_device_group);
        textView.setText(R.string.modification_gateway);
        editText.setHint(R.string.hint_gateway_name);
        editText.setText(App.getInstance().getGateways().get(position).getName());
        dialog.findViewById(R.id.btn_sumbmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Names must have 1 to 10 characters: "" and "LivingRoom1" (11 characters) are
                // rejected with a toast, and the dialog stays open.
                if (editText.getText().toString().length() == 0) {
                    showToast(getString(R.string.error_gateway_required));
                    return;
                }
                if (editText.getText().toString().length() > 10) {
                    showToast(getString(R.string.error_device_name_invalid));
                    return;
                }
                // Both fields are set before the pattern check, so a rejected name still
                // overwrites editedName; only a later successful "100E" reply reads it.
                selectedPosition = position;
                editedName = editText.getText().toString();

                // Only CJK characters, letters, digits and underscores are allowed
                Pattern p = Pattern.compile("[\u4e00-\u9fa5\\w]+");
                // \w covers ASCII letters, digits and underscore here, so "Hall_2" matches, while
                // "Hall 2" fails on the space and shows the no_specific_symbol toast.
                Matcher m = p.matcher(editedName);
                if (m.matches()) {
                    // The rename request carries the gateway id and the new text; the local name
                    // changes only when the reply succeeds.
                    GatewayCommandSender.getInstance(currentActivity).renameGateway(App.getInstance().getGateways().get(position).getGateway(), editText.getText().toString());
                    dialog.dismiss();
                } else {
                    Toast.makeText(GatewayActivity.this, R.string.no_specific_symbol, Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.findViewById(R.id.btn_backup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    protected void onResponse(final String response) {
        // A null parse result skips the switch, but the response still reaches the base class at
        // the end.
        EntityContainer container = GatewayParser.parseGateway(response);
        if (container != null) {
            // Dispatches on the reply's method code; codes not listed here are handled only by the
            // base class.
            switch (container.getHead().getMethod()) {
                case "100E":
                    // Status 0 means success in every branch; any other status is passed to
                    // ToastHelper.showError.
                    if (container.getHead().getStatus() == 0) {
                        // List and dialog changes are posted with runOnUiThread so that views and
                        // the adapter are changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The row shows the new name because the local list holds the same
                                // Gateway objects that the "1017" branch copied from App's list.
                                App.getInstance().getGateways().get(selectedPosition).setName(editedName);
                                gatewayAdapter.replaceAll(gateways);
                            }
                        });
                    } else {
                        ToastHelper.showError(currentActivity, container.getHead().getStatus());
                    }
                    break;
                case "100F":
                    if (container.getHead().getStatus() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new SweetAlertDialog(currentActivity, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getString(R.string.delete_gateway_bing_succeed))
                                        .setContentText(getString(R.string.confirm)).show();
                                // After the success dialog, user info is requested again so that
                                // data elsewhere reflects the removed gateway.
                                GatewayCommandSender.getInstance(GatewayActivity.this).requestUserInfo();

                                // Remove the deleted gateway from the shared list and the local list
                                Gateway device = gateways.get(selectedPosition);
                                List<Gateway> gatewayList = App.getInstance().getGateways();
                                for (int indexP = 0; indexP < gatewayList.size(); indexP++) {
                                    // Entries in the shared list are matched by gateway id, not by
                                    // position.
                                    if (gatewayList.get(indexP).getGateway().equals(device.getGateway()))
                                        gatewayList.remove(indexP);
                                }
                                // The local list is trimmed by position, since it is in the same
                                // order as the row that was chosen.
                                gateways.remove(selectedPosition);
                                gatewayAdapter.replaceAll(gateways);
                            }
                        });

                    } else {
                        ToastHelper.showError(currentActivity, container.getHead().getStatus());
                    }
                    break;
                case "1010":
                    if (container.getHead().getStatus() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(currentActivity, R.string.network_open_sixty, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        ToastHelper.showError(currentActivity, container.getHead().getStatus());
                    }
                    break;
                case "1014":
                    if (container.getHead().getStatus() == 0) {
                        // only_admin is read from the raw response body, because the parsed
                        // container is used here only for its head.
                        int status = JSON.parseObject(response).getJSONObject("body").getInteger("only_admin");
                        // The user is the only admin: ask again before unbinding
                        if (status == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText(currentActivity.getString(R.string.are_you_sure))
                                            .setContentText(getString(R.string.gateway_admin_resetting))
                                            .setConfirmText(getString(R.string.gateway_delete_bing))
                                            .setCancelText(currentActivity.getString(R.string.cancel))
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                    // The gateway is looked up through selectedPosition
                                                    // when the user confirms, not when the dialog is
                                                    // built.
                                                    GatewayCommandSender.getInstance(currentActivity).unbindGateway(App.getInstance().getGateways().get(selectedPosition).getGateway());
                                                }
                                            }).show();
                                }
                            });
                        } else {
                            // When the user is not the only admin, the unbind request is sent
                            // without a second prompt.
                            GatewayCommandSender.getInstance(currentActivity).unbindGateway(App.getInstance().getGateways().get(selectedPosition).getGateway());
                        }
                    } else {
                        ToastHelper.showError(currentActivity, container.getHead().getStatus());
                    }
                    break;
                case "1017":
                    if (container.getHead().getStatus() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A missing body leaves App's list unchanged, but the local list
                                // below is still refilled from it.
                                JSONObject data = JSON.parseObject(response).getJSONObject("body");
                                if (data != null) {
                                    // The shared list is cleared first, so it ends up holding
                                    // exactly the gateways in this reply.
                                    App.getInstance().getGateways().clear();
                                    JSONArray array = data.getJSONArray("gateways");
                                    for (int index = 0; index < array.size(); index++) {
                                        JSONObject object = array.getJSONObject(index);
                                        String gatewayMac = object.getString("gateway");
                                        String gatewayName = object.getString("name");
                                        String firmwire = object.getString("firmwire");
                                        String software = object.getString("software");
                                        // Each entry must carry devnum, scenenum, authority and
                                        // status as integers, which are unboxed into the Gateway
                                        // constructor.
                                        int devNum = object.getInteger("devnum");
                                        int sceneNum = object.getInteger("scenenum");
                                        int authority = object.getInteger("authority");
                                        int status = object.getInteger("status");
                                        App.getInstance().addGateway(new Gateway(gatewayMac, gatewayName, authority, firmwire, software, devNum, sceneNum, status));
                                    }
                                }
                                // The local list that backs the adapter is refilled from the
                                // rebuilt shared list.
                                gateways.clear();
                                // addAll copies references, so later changes to a Gateway through
                                // App's list show up in the adapter's rows.
                                gateways.addAll(App.getInstance().getGateways());
                                gatewayAdapter.replaceAll(gateways);
                            }
                        });
                    } else {
                        ToastHelper.showError(currentActivity, container.getHead().getStatus());
                    }
                    break;
            }
        }
        // Every response, whether it was parsed, matched or neither, is also passed to the base
        // class after the switch.
        super.onResponse(response);
    }

}
