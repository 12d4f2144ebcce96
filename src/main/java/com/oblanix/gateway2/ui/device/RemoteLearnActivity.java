/*
 * Lists the infrared keys learned on a remote sub-device and lets the user learn, rename, delete
 * and fire them. onCreate loads the device, wires the list and buttons, then queues requestKeys
 * through postOnUi; the "3014" reply in onResponse rebuilds keyList and the adapter. Learning a
 * key runs through showDeviceTypeDialog, then showLearnDialog with position -1, then rfStudyBegin.
 * Renaming and deleting go through sendLearnRequest with "3015" and "3009". A successful "3008",
 * "3015" or "3009" reply calls requestKeys again, so keyList is only ever filled from "3014"
 * replies. Tapping a row sends the key's devtype and keyid through sendKeyCommand.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.MessageBuilder;
import com.oblanix.gateway2.process.model.MessageHead;
import com.oblanix.gateway2.process.model.ThresholdConfig;
import com.oblanix.gateway2.process.model2.RemoteDevice;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.oblanix.gateway2.ui.widget.view.dialog.CustomDialog;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.dialog.log.AnalyticsHandler;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class RemoteLearnActivity extends BaseDeviceActivity {
    ImageView backButton, learnButton;
    RemoteDevice remoteDevice;
    private ListView listView;
    private CommonAdapter<ThresholdConfig> adapter;
    /**
     * Backing list of the adapter, refilled only by the "3014" reply. Each ThresholdConfig reuses
     * its fields: mode holds devtype, interval holds keyid, label holds name and threshold holds
     * the body id.
     */
    private ArrayList<ThresholdConfig> keyList = new ArrayList<>();
    private List<View> itemViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeinfo_activity_device_remote_learn);
        remoteDevice = (RemoteDevice) this.getIntent().getSerializableExtra("device");
        device = remoteDevice;
        initViews();
        bindListeners();
        postOnUi(new Runnable() {
            @Override
            public void run() {
                requestKeys();
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_learn_exit);
        learnButton = (ImageView) findViewById(R.id.btn_learn);
        listView = (ListView) findViewById(R.id.lv_learn);
        adapter = new CommonAdapter<ThresholdConfig>(this, R.layout.umeinfo_button_list_item, keyList) {
            @Override
            public void onUpdate(final BaseAdapterHelper holder, final ThresholdConfig item, final int position) {


                // The row text is the key name followed by its type label; for example, a key
                // named Power with devtype 2 shows "Power   [电视]".
                holder.setText(R.id.tv_button_name, keyList.get(position).getLabel() + "   [" + keyTypeName(keyList.get(position).getMode()) + "]");
                holder.setOnClickListener(R.id.btn_edit_remoteLearn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the row's position, which showLearnDialog treats as a rename
                        // rather than a new key.
                        showLearnDialog(position, item.getMode());
                        ((SwipeMenuLayout) holder.getItemView()).quickClose();
                    }
                });
                holder.setOnClickListener(R.id.btn_delete_remoteLearn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingAutoDismiss(getString(R.string.wait), true);
                        // Deleting sends the row's current label. The list changes only when the
                        // following "3009" success triggers a fresh query.
                        sendLearnRequest("3009", position, keyList.get(position).getLabel());
                        ((SwipeMenuLayout) holder.getItemView()).quickClose();
                    }
                });
                holder.setOnClickListener(R.id.ll_item_surface, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row surface fires the key at once, using interval as keyid
                        // and mode as devtype.
                        sendKeyCommand(item.getInterval(), item.getMode());
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateBack();
            }
        });
        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceTypeDialog();
            }
        });

        // Uses the same firing path as the row-surface click, for clicks that the list itself
        // dispatches.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThresholdConfig key = adapter.getItem(position);
                sendKeyCommand(key.getInterval(), key.getMode());
            }
        });
    }

    /**
     * Codes 1 to 5 are the same ones showDeviceTypeDialog assigns; any other code gives an empty
     * label.
     */
    private String keyTypeName(int type) {
        String s = "";
        switch (type) {
            case 1:
                s = "空调";
                break;
            case 2:
                s = "电视";
                break;
            case 3:
                s = "机顶盒";
                break;
            case 4:
                s = "DAD";
                break;
            case 5:
                s = "其他";
                break;
        }
        return s;
    }


    @Override
    protected void onNavigateBack() {
        super.onNavigateBack();
    }

    /**
     * Full-screen-width dialog used both to name a new key and to rename an existing one. Position
     * -1 selects the new-key path, and type is only used on that path. The entered name is trimmed
     * before it is sent.
     */
    private CustomDialog showLearnDialog(final int position, final int type) {
        int width = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
        final CustomDialog dialog = new CustomDialog(currentActivity, width, WindowManager.LayoutParams.WRAP_CONTENT,
                R.layout.umeinfo_dialog_input_int, R.style.dialog);
        final EditText nameInput = (EditText) dialog.findViewById(R.id.tv_alarm_name);
        dialog.findViewById(R.id.btn_sumbmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交触发所要的操作
                showLoadingAutoDismiss(getString(R.string.wait), true);
                // A real row index means a rename with "3015", which sends that row's devtype and
                // keyid along with the new name.
                if (position != -1) {
                    sendLearnRequest("3015", position, nameInput.getText().toString().trim());
                } else {
                    MessageHead head = new MessageHead(App.getInstance().getSession(),
                            "3008");
                    MessageBuilder builder = new MessageBuilder().setHead(head);
                    // For a new key, rfStudyBegin gets the device id, chosen type, name and
                    // gateway id; the list is refreshed when a successful "3008" reply reaches
                    // onResponse.
                    GatewayClient.getInstance(currentActivity).rfStudyBegin(remoteDevice.getId(), type, nameInput.getText().toString().trim(), remoteDevice.getGatewayId());
                    AnalyticsHandler.log();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    private CustomDialog showDeviceTypeDialog() {
        int width = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
        final CustomDialog dialog = new CustomDialog(currentActivity, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.umeinfo_dialog_remote_learn_select_device_type, R.style.dialog);

        dialog.findViewById(R.id.btn_sumbmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交触发所要的操作
                RadioGroup rg_device_type = (RadioGroup) dialog.findViewById(R.id.rg_device_type);
                int rbId = rg_device_type.getCheckedRadioButtonId();
                // The default of 5 covers the case where no radio button is checked, when
                // getCheckedRadioButtonId returns -1, so the key is learned as "other".
                int type = 5;
                if (rbId == R.id.rb_air_conditioner) {
                    type = 1;//空调
                } else if (rbId == R.id.rb_tv) {
                    type = 2;//电视
                } else if (rbId == R.id.rb_tv_box) {
                    type = 3;//机顶盒
                } else if (rbId == R.id.rb_dvd) {
                    type = 4;//DVD
                } else if (rbId == R.id.rb_other) {
                    type = 5;//其他设备
                }
                // Passing -1 tells showLearnDialog to start learning a new key of this type.
                showLearnDialog(-1, type);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Reads devtype and keyid from keyList when called, so position must still be in range of the
     * current list. If the list is refilled between binding and the click, the index refers to the
     * new list.
     */
    private void sendLearnRequest(String method, int position, String label) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), method);
        MessageBuilder builder = new MessageBuilder().setHead(head);
        GatewayClient.getInstance(currentActivity).sendRfStudy(method, remoteDevice.getId(), keyList.get(position).getMode(), keyList.get(position).getInterval(), label, remoteDevice.getGatewayId());
    }

    @Override
    public void onResponse(final String message) {
        // The base class handles the message first; this method then reacts only to messages that
        // parse.
        super.onResponse(message);
        EntityContainer entityContainer = GatewayParser.parseGateway(message);
        if (entityContainer != null) {
            if (entityContainer.getHead().getStatus() == 0) {
                // Any successful reply closes the loading dialog, whatever its method.
                dismissLoadingDialog();
                // The three write methods all end in requestKeys, so the screen shows the
                // gateway's list instead of patching keyList locally.
                switch (entityContainer.getHead().getMethod()) {//根据method分类
                    case "3008":
                        requestKeys();
                        break;
                    case "3014"://查询遥控指令信息
                        final String codes = JSON.parseObject(message).getJSONObject("body").getString("codes");
                        // body.codes is itself a JSON string and is parsed separately below, while
                        // body.id is copied into the threshold of every key.
                        final int type = JSON.parseObject(message).getJSONObject("body").getIntValue("id");
                        if (codes != null) {
                            // The new keys are collected first; keyList, the adapter's own list, is
                            // refilled in the same UI task that tells the adapter. A null codes
                            // field keeps the old list.
                            final ArrayList<ThresholdConfig> newKeys = new ArrayList<>();
                            JSONArray jsonArray = JSONArray.parseArray(codes);
                            for (int i = 0; i < jsonArray.size(); i++) {
                                ThresholdConfig key = new ThresholdConfig();
                                // A missing devtype or keyid becomes 0 through getIntValue.
                                key.setMode(jsonArray.getJSONObject(i).getIntValue("devtype"));
                                key.setThreshold(type);
                                key.setInterval(jsonArray.getJSONObject(i).getIntValue("keyid"));
                                key.setLabel(jsonArray.getJSONObject(i).getString("name"));
                                newKeys.add(key);
                            }
                            postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    keyList.clear();
                                    keyList.addAll(newKeys);
                                    adapter.replaceAll(keyList);
                                }
                            });
                        }
                        break;
                    case "3015":
                        requestKeys();
                        break;
                    case "3009":
                        requestKeys();
                        break;
                }
            } else {//status!=0
                // A non-zero status shows an error toast; the loading dialog is not dismissed on
                // this path.
                ToastHelper.showError(currentActivity, entityContainer.getHead().getStatus());
            }
        }
    }

    /**
     * Asks the gateway for the device's learned keys via rfStudyQuery; the list is filled when the
     * "3014" reply reaches onResponse.
     */
    private void requestKeys() {
        MessageHead head = new MessageHead(App.getInstance().getSession(),
                "3014");
        MessageBuilder builder = new MessageBuilder().setHead(head);
        GatewayClient.getInstance(currentActivity).rfStudyQuery(remoteDevice.getId(), remoteDevice.getGatewayId());
    }

    /**
     * Builds {"device":{"id":…,"gateway":…,"command":{"devtype":type,"keyid":key}}}; for example,
     * key 7 of a TV type gives the command {"devtype":2,"keyid":7}.
     */
    private void sendKeyCommand(int key, int type) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3003");
        JSONObject command = new JSONObject();
        command.put("devtype", type);
        command.put("keyid", key);
        JSONObject device = new JSONObject();
        device.put("id", remoteDevice.getId());
        device.put("gateway", remoteDevice.getGatewayId());
        device.put("command", command);
        JSONObject body = new JSONObject();
        body.put("device", device);
        // The body is passed to handleDeviceReport together with the gateway id; nothing here
        // waits for a reply.
        GatewayClient.getInstance(currentActivity).handleDeviceReport(body, remoteDevice.getGatewayId());
        AnalyticsHandler.log();
    }
}
