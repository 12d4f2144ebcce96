/*
 * Lists the gateway's alarm groups, with each row showing an armed or disarmed state and swipe
 * buttons for editing and deleting. Data arrives through onResponse: a 7005 reply replaces the
 * shared alarmGroups list that the adapter renders, and a successful 700A reply triggers a fresh
 * list request. Tapping a row flips alarm_group_status locally and sends the new value at once.
 * Edit and add both open SecuritySceneActivity with request code 2001, and a RESULT_OK coming back
 * from it reloads the list.
 */
package com.oblanix.gateway2.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.bean.M7005;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.AppDialogs;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SecurityListActivity extends BaseActivity {

    private ListView listView;
    private ImageView addButton;
    private ImageView exitButton;
    private ImageView emptyView;
    private CommonAdapter<M7005.AlarmGroups> adapter;
    /**
     * Backing list shared with the adapter; onResponse clears and refills it, and row positions
     * index into it for edit and delete.
     */
    private List<M7005.AlarmGroups> alarmGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.securitylist);

        // The list request goes out before the adapter exists; onResponse then calls
        // adapter.replaceAll, so the reply has to arrive after setupListeners has run.
        GatewayCommandSender.getInstance(this).requestAlarmList();

        initViews();
        setupListeners();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.security_listview);
        addButton = (ImageView) findViewById(R.id.img_securitylist_add);
        exitButton = (ImageView) findViewById(R.id.iv_securitylist_exit);
        emptyView = (ImageView) findViewById(R.id.img_empty);
        // When there are no groups, the list hides and emptyView shows instead; emptyView also
        // acts as a tap target for adding a group.
        listView.setEmptyView(emptyView);

    }

    private void setupListeners() {
        //未添加安全组
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogs.showAddSecurityDialog(SecurityListActivity.this);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currentActivity, SecuritySceneActivity.class);
                // Opens the scene screen with no extras, so it starts in create mode;
                // onActivityResult matches request code 2001.
                currentActivity.startActivityForResult(intent, 2001);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateBack();
            }
        });
        // A transparent cache colour hint keeps the list from painting a solid colour behind rows
        // while scrolling.
        listView.setCacheColorHint(0);
        // The adapter renders alarmGroups directly. onUpdate runs for each bound row and sets
        // fresh listeners on the recycled views, replacing those left from the row's previous
        // binding.
        adapter = new CommonAdapter<M7005.AlarmGroups>(currentActivity, R.layout.security_button_list_item, alarmGroups) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, final M7005.AlarmGroups alarmGroup, final int position) {
                holder.setText(R.id.tv_security_name, alarmGroup.alarm_group_name);
                final RelativeLayout layout = holder.getView(R.id.rl_security);
                final TextView disarmDefence = holder.getView(R.id.tv_security_disarm);
                final TextView antithief = holder.getView(R.id.tv_security_antithief);
                final ImageView runState = holder.getView(R.id.img_security_run_state);
                final ImageView imageHead = holder.getView(R.id.img_security);

                // Status 1 is drawn as armed (runState selected, green on the antithief label);
                // any other value is drawn as disarmed.
                if (alarmGroup.alarm_group_status == 1) {
                    runState.setSelected(true);
                    disarmDefence.setTextColor(currentActivity.getResources().getColor(R.color.black));
                    antithief.setTextColor(currentActivity.getResources().getColor(R.color.green));
                    imageHead.setImageResource(R.mipmap.ic_item_gateway_deploy_defence);
                } else {
                    runState.setSelected(false);
                    disarmDefence.setTextColor(currentActivity.getResources().getColor(R.color.green));
                    antithief.setTextColor(currentActivity.getResources().getColor(R.color.black));
                    imageHead.setImageResource(R.mipmap.ic_item_gateway_disarm_defence);
                }

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model value is flipped first so the command carries the new status:
                        // a group at 0 becomes 1 and is sent as 1, and any other value becomes 0.
                        if (alarmGroup.alarm_group_status == 0) {
                            alarmGroup.alarm_group_status = 1;
                        } else {
                            alarmGroup.alarm_group_status = 0;
                        }
                        // The redraw follows runState's selected flag rather than the status; both
                        // branches send the same updated status, and the two stay in step because
                        // binding set the flag from the status.
                        if (runState.isSelected()) {
                            runState.setSelected(false);
                            imageHead.setImageResource(R.mipmap.ic_item_gateway_disarm_defence);
                            disarmDefence.setTextColor(currentActivity.getResources().getColor(R.color.green));
                            antithief.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            GatewayCommandSender.getInstance(SecurityListActivity.this).setAlarmGroupStatus(alarmGroup.alarm_group_id, alarmGroup.alarm_group_status);
                        } else {
                            runState.setSelected(true);
                            imageHead.setImageResource(R.mipmap.ic_item_gateway_deploy_defence);
                            disarmDefence.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            antithief.setTextColor(currentActivity.getResources().getColor(R.color.green));
                            GatewayCommandSender.getInstance(SecurityListActivity.this).setAlarmGroupStatus(alarmGroup.alarm_group_id, alarmGroup.alarm_group_status);
                        }
                    }
                });

                // position is the adapter position captured when the row was bound and is used to
                // look up the group in alarmGroups; the swipe menu closes after the action starts.
                holder.setOnClickListener(R.id.btn_edit_security, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editGroup(position);
                        ((SwipeMenuLayout) holder.getItemView()).smoothClose();
                    }
                });
                holder.setOnClickListener(R.id.btn_delete_security, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteGroup(position);
                        ((SwipeMenuLayout) holder.getItemView()).smoothClose();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /***
     * 删除安全组
     * @param position
     */
    private void deleteGroup(int position) {
        // The delete and the reload are sent back to back without waiting for a reply; the list on
        // screen only changes when a 7005 reply reaches onResponse.
        GatewayCommandSender.getInstance(currentActivity).deleteAlarmGroup(alarmGroups.get(position).alarm_group_id);
        GatewayCommandSender.getInstance(currentActivity).requestAlarmList();
    }

    /***
     * 修改安全组
     * @param position
     */
    private void editGroup(int position) {
        Intent intent = new Intent(currentActivity, SecuritySceneActivity.class);
        // These three extras are what SecuritySceneActivity reads to enter edit mode; devices is
        // cast to Serializable so the Intent can carry it.
        intent.putExtra("alarm_group_id", alarmGroups.get(position).alarm_group_id);
        intent.putExtra("alarm_group_name", alarmGroups.get(position).alarm_group_name);
        intent.putExtra("alarm_group_device", (Serializable) alarmGroups.get(position).devices);
        currentActivity.startActivityForResult(intent, 2001);
    }

    @Override
    protected void onResponse(String response) {
        EntityContainer container = GatewayParser.parseGateway(response);
        if (null != container) {
            // Only 7005 and 700A replies are handled here; other method codes are ignored.
            switch (container.getHead().getMethod()) {
                case "7005":
                    if (container.getHead().getStatus() == 0) {
                        // The shown list is cleared before the body is parsed, so it stays empty
                        // if the body turns out to be null.
                        alarmGroups.clear();
                        adapter.notifyDataSetChanged();
                        JSONObject body = GatewayParser.parseBody(response);
                        if (GatewayParser.parseBody(response) != null) {
                            // The body is mapped to M7005 and its alarm_groups appended;
                            // replaceAll then refreshes the adapter, and each successful load is
                            // followed by a scene list request.
                            M7005 alarmList = (new Gson()).fromJson(body.toString(), M7005.class);
                            alarmGroups.addAll(alarmList.alarm_groups);
                            adapter.replaceAll(alarmGroups);
                            GatewayCommandSender.getInstance(this).requestSceneList();
                        }
                    } else {
                        ToastHelper.showError(this, container.getHead().getStatus());
                    }
                    break;
                case "700A":
                    if (container.getHead().getStatus() == 0) {
                        // A successful 700A reply is followed by a fresh alarm list request, which
                        // comes back as a 7005 reply.
                        GatewayCommandSender.getInstance(this).requestAlarmList();
                    } else {
                        ToastHelper.showError(this, container.getHead().getStatus());
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only returns from the scene screen (2001) that ended with RESULT_OK reload the list; a
        // return with any other result code leaves it as it is.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            GatewayCommandSender.getInstance(this).requestAlarmList();
        }
    }

}
