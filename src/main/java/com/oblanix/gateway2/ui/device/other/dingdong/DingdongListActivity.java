/*
 * Lists the devices of one gateway and lets the user open, rename, delete or add one, working
 * through the SDK user instance. onCreate takes the gateway id from the intent, or from the static
 * defaults when the intent has none, and logs in. Replies arrive as TextPair events on the main
 * thread, and handleJsonMessage dispatches them by their "method" field: a successful login
 * requests the list, and the "bdylist" reply rebuilds the devices list that backs the adapter.
 * Rename and delete store the row in pendingIndex before sending, and the "setnick" or
 * "rmbdy_result" reply updates that row. Going back logs the SDK out, and returning from the add
 * screen logs in again, which reloads the list.
 */
package com.oblanix.gateway2.ui.device.other.dingdong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.DingdongListener;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.device.DeviceType;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.device.model.DeviceMember;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.CustomNavigatorBar;
import com.oblanix.gateway2.ui.widget.view.menu.MenuItem;
import com.oblanix.gateway2.ui.widget.view.menu.TopRightMenu;
import com.oblanix.gateway2.util.DensityUtil;
import com.oblanix.gateway2.util.KeyboardUtil;
import com.oblanix.gateway2.command.ToastHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The devices list is the only data the adapter reads, so each reply that changes it is followed
 * by replaceAll or notifyDataSetChanged. The event bus subscription lasts from onCreate to
 * onDestroy.
 */
public class DingdongListActivity extends BaseActivity {

    /** The session and caller of the last ring push, written by the push receiver. */
    public static String callSession, callFrom;

    String intentUid;
    String logTag = DingdongListActivity.class.getSimpleName();
    ICVSSUserInstance userInstance;
    private ImageView emptyView;
    /**
     * Shared with the adapter and rebuilt in place by the bdylist reply. It is cleared and
     * refilled, never swapped for a new list.
     */
    private List<DeviceMember> devices = new ArrayList<>();
    private ListView listView;
    private CommonAdapter<DeviceMember> adapter;
    /**
     * Makes the gateway device list request go out at most once per activity, and only when the
     * intent carried no gatewayId.
     */
    private boolean firstLoad = true;
    /**
     * Compared with each device's name in onUpdate to pick the highlighted icon. It is set only
     * when onCreate falls back to the static defaults, and stays empty otherwise.
     */
    private String selectedDeviceName = "";
    /**
     * Static fallbacks read by onCreate when the intent has no gatewayId extra. Whatever set them
     * last decides which gateway is used and which device is highlighted.
     */
    public static String defaultDeviceName = "";
    public static String defaultGatewayId = "";
    private String gatewayId;
    private TopRightMenu topRightMenu;
    /**
     * Rename and delete share pendingIndex. A reply is applied to whatever row the most recent
     * request stored, and -1 means no request has been made yet.
     */
    private String pendingNick;
    int pendingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingdonglist);
        // Registered before the login call, so the subscriber is already listening when the
        // "login" reply comes back to handleJsonMessage.
        EventBus.getDefault().register(this);
        initNavigationBar();
        initListView();
        userInstance = DingdongListener.getInstance(currentActivity).getUserInstance();
        // An explicit gatewayId extra takes priority. In that case selectedDeviceName stays empty
        // and no row gets the highlighted icon.
        if (getIntent().getStringExtra("gatewayId") != null) {
            gatewayId = getIntent().getStringExtra("gatewayId");
        } else {
            gatewayId = defaultGatewayId;
            selectedDeviceName = defaultDeviceName;
        }
        //登录一次 操作的gatewayId
        DingdongListener.getInstance(this).login(gatewayId);

    }

    @Override
    public void onResume() {
        intentUid = getIntent().getStringExtra("uid");

        super.onResume();
    }

    private void initNavigationBar() {
        CustomNavigatorBar nav = (CustomNavigatorBar) findViewById(R.id.nav);
        nav.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigateBack();
            }
        });
        nav.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });
    }

    private void showPopupMenu(View view) {
        // A new menu is built on each tap. Its single item sits at position 0, which is the only
        // case the click switch handles.
        topRightMenu = new TopRightMenu(currentActivity);
        topRightMenu
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.PopupAnim)
                .addMenuItem(new MenuItem(R.mipmap.ic_brivaro_product, "移康产品"))
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0:
                                openAddDevice();
                                break;
                        }
                    }
                })
        .showAsDropDown(view, 0, 40);
    }

    private void loadDeviceList() {
        // Only sends the request. The result comes back later as a "bdylist" event and is handled
        // in handleJsonMessage.
        userInstance.brivaroGetDeviceList();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.settings_listview);
        emptyView = (ImageView) findViewById(R.id.img_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDingdongDialog();
            }
        });
        // The adapter wraps the same devices list, and setEmptyView shows the add image whenever
        // that list is empty.
        adapter = new CommonAdapter<DeviceMember>(currentActivity, R.layout.dingdong_button_list_item, devices) {
            private ImageView deviceImage;

            @Override
            public void onUpdate(final BaseAdapterHelper holder, DeviceMember item, final int position) {
                // The nick is shown when it is set, otherwise the raw name; for example nick ""
                // and name "abc" displays "abc".
                String nick = devices.get(position).getNick();
                if (TextUtils.isEmpty(nick)) {
                    holder.setText(R.id.tv_button_name, devices.get(position).getName());
                } else {
                    holder.setText(R.id.tv_button_name, nick);
                }

                deviceImage = (ImageView) holder.getView(R.id.img_devices_icon);
                // The name match is checked first, so the selected device always gets the push
                // icon whatever its status. Only status 1 shows the on icon; every other value
                // shows off.
                if (devices.get(position).getName().equals(selectedDeviceName)) { //选中门铃
                    deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_electronic_peep_hole_push));
                } else {

                    if (devices.get(position).getStatus() == 1) {
                        deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_electronic_peep_hole_on));
                    } else { //如果是 3 4 5 和 离线都默认为关闭状态
                        deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_electronic_peep_hole_off));
                    }
                }


                //编辑
                holder.setOnClickListener(R.id.btn_rename_dingdong, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        View customView = LayoutInflater.from(DingdongListActivity.this).inflate(R.layout.custom_dialog_edittext, null);
                        final AlertDialog alertDialog1 = new AlertDialog.Builder(
                                DingdongListActivity.this).setView(customView).show();
                        WindowManager.LayoutParams params = alertDialog1.getWindow().getAttributes();
                        // The 290 dp width is converted to pixels for the screen density. The
                        // empty ColorDrawable replaces the default dialog background so the custom
                        // layout's own background shows.
                        params.width = DensityUtil.dpToPx(DingdongListActivity.this, 290.0F);
                        alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable());

                        alertDialog1.getWindow().setAttributes(params);
                        TextView tv_title = (TextView) customView.findViewById(R.id.tv_title);
                        final EditText input = (EditText) customView.findViewById(R.id.et_content);
                        Button btn_cancel = (Button) customView.findViewById(R.id.cancel_button);
                        Button btn_confirm = (Button) customView.findViewById(R.id.confirm_button);
                        tv_title.setText(getString(R.string.gateway_rename));
                        input.setHint(getString(R.string.et_save_device_hint));
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                KeyboardUtil.hideKeyboard(input);
                                alertDialog1.cancel();
                            }
                        });
                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text is trimmed before the check, so input of only spaces
                                // counts as empty.
                                pendingNick = input.getText().toString().trim();
                                KeyboardUtil.hideKeyboard(input);

                                // The dialog closes before validation, so empty input also
                                // dismisses it; only a toast is shown and no request is sent.
                                alertDialog1.cancel();
                                if (TextUtils.isEmpty(pendingNick)) {
                                    ToastHelper.getInstance().show(DingdongListActivity.this, getString(R.string.nikename_not_null));
                                    return;
                                }
                                setDeviceNick(position, pendingNick);

                            }
                        });
                        // The keyboard is opened for the dialog's input, and quickClose slides the
                        // swiped row back so the item returns to its resting state.
                        KeyboardUtil.showKeyboard(DingdongListActivity.this);
                        ((SwipeMenuLayout) holder.getView()).quickClose();
                    }
                });
                //删除
                holder.setOnClickListener(R.id.btn_delete_dingdong, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is closed right away, even though the actual removal waits for
                        // the confirm dialog and the server reply.
                        confirmDeleteDevice(position);
                        ((SwipeMenuLayout) holder.getView()).quickClose();


                    }
                });
                //点击
                holder.setOnClickListener(R.id.ll_item_surface, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDeviceClicked(position);
                        ((SwipeMenuLayout) holder.getView()).quickClose();
                    }
                });
            }
        };
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    private void setDeviceNick(int position, String nick) {
        // The local nick is not changed here. It is written only when the "setnick" reply reports
        // code 4000, and pendingIndex picks the row then.
        pendingIndex = position;
        userInstance.brivaroSetDeviceNick(devices.get(position).getUniqueId(), nick);

    }

    private void onDeviceClicked(int position) {
        // Only status 1 opens the call screen. Statuses 0 and 2 to 5 show the matching toast, and
        // any other value does nothing.
        switch (devices.get(position).getStatus()) {
            case 5:
                showToast(getString(R.string.dingdonglist_update));
                break;
            case 4:
                showToast(getString(R.string.dingdonglist_updating));
                break;
            case 0:
                showToast(getString(R.string.device_is_offline));
                break;
            case 1:
                //进门铃页面
                Intent it = new Intent(currentActivity, VideoCallActivity.class);
                // The uid is set only when the device's bid matched an entry in the onlines array
                // of the last list reply.
                it.putExtra("uid", devices.get(position).getUid());
                startActivity(it);
                break;
            case 2:
                showToast(getString(R.string.device_is_incall));
                break;
            case 3:
                showToast(getString(R.string.device_is_inmonitoring));
                break;
        }
    }


    private void confirmDeleteDevice(final int position) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(R.string.Delete_sure)
                .setCancelable(false)
                .setPositiveButton(currentActivity.getString(R.string.submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is not removed locally yet. pendingIndex records it, and the
                        // "rmbdy_result" reply with code 4000 does the removal.
                        userInstance.brivaroDelDevice(devices.get(position).getUniqueId());
                        pendingIndex = position;
                        // After the cloud delete, the device is also removed from the gateway
                        // (addSensor sends 3052), by the same uniqueId and the current gatewayId.
                        GatewayCommandSender.getInstance(currentActivity).addSensor(devices.get(position).getUniqueId(), gatewayId, DeviceType.Private.getValue(), AlarmZoneType.DingDong.getValue());
                    }
                })
                .setNegativeButton(currentActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    protected void onNavigateBack() {
        // The SDK user is logged out before the screen closes, so the next entry into this screen
        // must log in again through onCreate.
        userInstance.brivaroUserLogOut();
        super.onNavigateBack();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so no events are delivered to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread. Only the "bus_dingdong_device" tag is
     * handled, and a null payload is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextPair textPair) {
        String tid = textPair.getFirst();
        switch (tid) {
            case "bus_dingdong_device":
                String json = textPair.getSecond();
                if (json != null) {
                    handleJsonMessage(json);
                }
                break;
        }
    }

    /**
     * Message 4000 pushes the current devices list into the adapter. Because it goes through the
     * message queue, the redraw runs on a later pass of the main loop.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4000:
                    adapter.replaceAll(devices);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    protected void handleJsonMessage(String json) {

        JSONObject jsonObject = JSONObject.parseObject(json);
        // The "method" field selects the branch. A login reply with code 4000 starts the list
        // request, and any other code shows the initialization failure toast.
        if (StringUtils.isNotEmpty(jsonObject.getString("method"))&&jsonObject.getString("method").equals("login")) {

            if (jsonObject.getInteger("code").intValue() == 4000) {
                loadDeviceList();
            } else {
                showToast(getString(R.string.initialization_failed));
            }

        } else if (jsonObject.getString("method").equals("bdylist")) {
            // The list is cleared before parsing, so each reply fully replaces the previous
            // contents instead of adding to them.
            devices.clear();
            JSONArray onLineJsonArray = jsonObject.getJSONArray("onlines");
            JSONArray jsonArray = jsonObject.getJSONArray("bdylist");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String deviceId = object.getString("name");
                String nick = object.getString("nick");
                // getInteger returns an Integer that is unboxed here into role, so each bdylist
                // entry is expected to carry a role value.
                int role = object.getInteger("role");
                String bid = object.getString("bid");
                DeviceMember member = new DeviceMember(deviceId, role, bid, nick);
                devices.add(member);
            }
            // Status, uid and call info are set only for members whose bid appears in the onlines
            // array. Members with no match keep whatever status DeviceMember starts with, and a
            // click on them follows that status.
            for (DeviceMember member : devices) {
                for (int m = 0; m < onLineJsonArray.size(); m++) {

                    JSONObject object = onLineJsonArray.getJSONObject(m);
                    // Every onlines entry is checked for each member. With onlines
                    // [{bid:"b1",status:1,uid:"u1"}], the member whose uniqueId is "b1" gets
                    // status 1 and uid "u1", and a member "b2" is left unchanged.
                    if (member.getUniqueId().equals(object.getString("bid"))) {
                        member.setStatus(object.getIntValue("status"));
                        String bid = object.getString("bid");
                        String uid = object.getString("uid");
                        member.setUid(uid);
                        member.setDev(new CallInfo(bid, uid));
                    }

                }
            }

            // The adapter is refreshed through handler4 rather than directly, after both loops
            // have finished updating the members.
            Message msg = new Message();
            msg.what = 4000;
            handler4.sendMessage(msg);
            if (firstLoad) {
                // When the intent carried a gatewayId, this check fails every time and firstLoad
                // stays true, so the gateway list request is never sent.
                if (getIntent().getStringExtra("gatewayId") == null) {
                    GatewayCommandSender.getInstance(DingdongListActivity.this).requestDeviceList();
                    firstLoad = false;
                }
            }


        } else if (jsonObject.getString("method").equals("rmbdy_result")) {
            // Code 4000 removes the stored row and 4005 shows the delete failure toast. Any other
            // code changes nothing.
            switch (jsonObject.getIntValue("code")) {
                case 4000:

                    // With pendingIndex -1 no delete has been requested, so nothing is removed.
                    // pendingIndex is not reset afterwards.
                    if (pendingIndex!=-1){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                devices.remove(pendingIndex);
                                adapter.replaceAll(devices);
                            }
                        });
                    }

            break;
            case 4005:

                    showToast(getString(R.string.delete_fail));

            break;
        }
    }else if (jsonObject.getString("method").equals("setnick")){
        // The boxed code is compared with 4000 through equals. On success the toast is shown and
        // pendingNick is copied onto the row at pendingIndex, then the list is redrawn.
        if (jsonObject.getInteger("code").equals(4000)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.getInstance().show(DingdongListActivity.this, getString(R.string.messagereceiver_set_success));
                    devices.get(pendingIndex).setNick(pendingNick);
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Runs for any request and result code. Logging in again leads to a fresh "login" reply, which
    // reloads the device list.
    DingdongListener.getInstance(this).login(gatewayId);
}

    public void showAddDingdongDialog() {
        // Offered when the empty image is tapped. Cancel only closes the dialog, while confirm
        // closes it and opens the add screen.
        new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(currentActivity.getString(R.string.commonutil_add_dingdong))
                .setContentText(currentActivity.getString(R.string.commonutil_no_dingdong))
                .setConfirmText(currentActivity.getString(R.string.addirm))
                .setCancelText(currentActivity.getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The dialog is cancelled first so it is no longer showing when the add
                        // screen starts.
                        sweetAlertDialog.cancel();
                        openAddDevice();
                    }
                }).show();
    }

    /**
     * Opened for a result with request code 1001. The add wizard logs the SDK out when it closes,
     * so onActivityResult logs in again.
     */
    private void openAddDevice() {
        Intent intent = new Intent(DingdongListActivity.this, AddDingDongGetwayActivity.class);
        startActivityForResult(intent, 1001);
    }
}
