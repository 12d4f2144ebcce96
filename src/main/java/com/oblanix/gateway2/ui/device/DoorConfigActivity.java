/*
 * Runs the door-lock settings screen, built as a two-group expandable list. It asks the gateway
 * for the lock's users, and on a child tap it filters those users and opens either the password
 * screen or the user screen with the filtered list. Group 0 lists the delete items and group 1
 * lists the modify-password items, with headers taken from groupNames. users is only filled when a
 * method 3031 response arrives, so a tap before then finds no users and shows the no-user dialog.
 */
package com.oblanix.gateway2.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.ToastHelper;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.LockDevice;
import com.oblanix.gateway2.process.model.info.DoorLockUser;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.oblanix.gateway2.ui.widget.view.CustomNavigatorBar;
import com.oblanix.gateway2.util.AppDialogs;
import com.oblanix.gateway2.util.DensityUtil;

import java.util.ArrayList;
import java.util.Random;

public class DoorConfigActivity extends BaseDeviceActivity {

    /**
     * Each inner list holds one group's child labels. The adapter keeps this same list object, so
     * rows added later in initData are the ones it shows.
     */
    private ArrayList<ArrayList<String>> groups = new ArrayList<>();
    /**
     * Cleared and refilled on each successful 3031 response, and cleared on status 2. Both filters
     * read from it.
     */
    private ArrayList<DoorLockUser> users = new ArrayList<>();

    private LockDevice lockDevice;


    /**
     * Looked up by group position in getGroupView, so it needs at least as many entries as groups
     * has, which is two.
     */
    private String[] groupNames = null;
    private String[] modifyPwdItems = null;
    private String[] deleteItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_config_layout);
        lockDevice = (LockDevice)getIntent().getSerializableExtra("device");
        this.device = lockDevice;
        // initList hands the still-empty groups list to the adapter, and initData fills that same
        // list in the next step.
        initList();
        initData();
        // Results come back asynchronously through onResponse.
        requestUsers();
    }

    private void initList() {
        setupToolbarTitle(getString(R.string.door_setting));
        ExpandableListView chooseTypeLv = (ExpandableListView) findViewById(R.id.chooseLv);
        chooseTypeLv.setGroupIndicator(null);
        ConfigAdapter adapter = new ConfigAdapter(this, groups);
        chooseTypeLv.setAdapter(adapter);

        chooseTypeLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Defaults are replaced by the switch below: usertype 1 for group 1 and mask -1
                // for group 0.
                int userType = 1;
                int mask = -1;
                // Group 1 (modify password) matches usertype exactly. Children 0, 1 and 2 map to
                // types 0, 1 and 2, and any other child maps to -1.
                if (groupPosition == 1) {
                    switch (childPosition) {
                        case 0:

                            userType = 0;
                            break;
                        case 1:

                            userType = 1;
                            break;
                        case 2:

                            userType = 2;
                            break;
                        default:

                            userType = -1;
                            break;
                    }


                    final ArrayList<DoorLockUser> users = filterByType(userType);

                    // With no matching users, a dialog is shown instead of opening the next
                    // screen.
                    if (users.size() == 0) {

                        AppDialogs.showNoUserDialog(DoorConfigActivity.this);
                    } else {
                        Intent intent = new Intent(DoorConfigActivity.this, DoorLockPasswordActivity.class);
                        intent.putExtra("device", device);
                        intent.putExtra("doorlock_user", users);
                        startActivity(intent);
                    }
                } else if (groupPosition == 0) {
                    // user type masks: 0x00, 0x10, 0x20
                    switch (childPosition) {
                        case 0:

                            mask = 0;
                            break;
                        case 1:

                            mask = 16;
                            break;
                        case 2:

                            mask = 32;
                            break;
                        // mask stays -1, which (usertype & 0xF0) can never equal, so the list is
                        // empty and the no-user dialog is shown.
                        default:
                            break;
                    }

                    final ArrayList<DoorLockUser> users = filterByMask(mask);

                    if (users.size() == 0) {

                        AppDialogs.showNoUserDialog(DoorConfigActivity.this);
                    } else {
                        Intent intent = new Intent(DoorConfigActivity.this, DoorLockUserActivity.class);
                        intent.putExtra("device", device);
                        intent.putExtra("doorlock_user", users);
                        startActivity(intent);
                    }
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    // 初始化数据
    private void initData() {

        groupNames = getResources().getStringArray(R.array.doorlock_config);
        modifyPwdItems = getResources().getStringArray(R.array.doorlock_config_modify_pwd);
        deleteItems = getResources().getStringArray(R.array.doorlock_config_doorlock_delete);

        ArrayList<String> headList = new ArrayList<String>();
        for (String head:
             modifyPwdItems) {
            headList.add(head);
        }


        ArrayList<String> footList = new ArrayList<String>();

        for (String foot:
                deleteItems) {
            footList.add(foot);
        }

        // Delete items are added first so they become group 0, and modify-password items become
        // group 1, which matches the branches in onChildClick.
        groups.add(footList);
        groups.add(headList);


        lockDevice = (LockDevice) getIntent().getSerializableExtra("device");
    }

    private void requestUsers() {
        GatewayClient.getInstance(this).requestDoorLockUsers(lockDevice.getId(),lockDevice.getGatewayId());
    }

    @Override
    protected void onResponse(String response)
    {
        super.onResponse(response);

        // A response that cannot be parsed into a container is ignored after the base class has
        // handled it.
        EntityContainer container = GatewayParser.parseGateway(response);
        if (container != null) {
            // Status 0 means success. Status 2 empties the user list, and any other status is
            // shown as an error toast.
            if (container.getHead().getStatus() == 0) {
                // The body is parsed again from the raw string, because the container is only used
                // for its head.
                JSONObject body = JSON.parseObject(response).getJSONObject("body");
                switch (container.getHead().getMethod()) {
                    case "3031":
                        users.clear();
                        // If the users array is missing, the list stays empty after the clear
                        // above.
                        if (body.getJSONArray("users")!=null) {
                            for (Object user : body.getJSONArray("users")) {
                                DoorLockUser lockUser = new DoorLockUser();
                                lockUser.setUserid(((JSONObject) user).getIntValue("userid"));
                                lockUser.setUsertype(((JSONObject) user).getIntValue("usertype"));
                                lockUser.setUserpwd(((JSONObject) user).getString("userpwd"));
                                lockUser.setUsername(((JSONObject) user).getString("username"));
                                users.add(lockUser);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (container.getHead().getStatus() == 2) {
                users.clear();
            }  else {
                ToastHelper.showError(this, container.getHead().getStatus());
            }

        }
    }

    /**
     * Returns a new list holding the users whose usertype equals type exactly. The list is empty
     * when none match.
     */
    private ArrayList<DoorLockUser> filterByType(int type) {
        ArrayList<DoorLockUser> filterUser = new ArrayList<>();
        for (DoorLockUser user : users) {
            if (user.getUsertype() == type)
                filterUser.add(user);
        }
        return filterUser;
    }

    /**
     * Compares only bits 4–7 of usertype against mask, so the result can be 0, 16 or 32 and so on
     * up to 240.
     */
    private ArrayList<DoorLockUser> filterByMask(int mask) {
        ArrayList<DoorLockUser> filterUser = new ArrayList<>();
        for (DoorLockUser user : users) {
            if ((user.getUsertype() & 0xF0)==mask)
                filterUser.add(user);
        }
        return filterUser;
    }


    /**
     * Supplies two levels of rows. Group rows show groupNames entries with an expand/collapse
     * icon, and child rows show the strings from data inside a CustomNavigatorBar.
     */
    public class ConfigAdapter extends BaseExpandableListAdapter {

        private int[] icons = new int[]{R.mipmap.icon_homepage_dingdonggateway_blue,
                R.mipmap.icon_homepage_dingdonggateway_red,
                R.mipmap.icon_homepage_dingdonggateway_green};
        private LayoutInflater inflater;
        private ArrayList<ArrayList<String>> data;

        private ConfigAdapter(Context context, ArrayList<ArrayList<String>> data) {
            this.data = data;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return data.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return data.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false to match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // The first inflation stores a holder in the view's tag, so a recycled view reuses the
            // lookups already done.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.door_item_layout, null);
                holder = new GroupHolder();
                holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
                holder.groupCount = (TextView) convertView.findViewById(R.id.group_count);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // The count text is hidden on every group row.
            holder.groupCount.setVisibility(View.INVISIBLE);
            if (isExpanded) {
                holder.indicator.setBackgroundResource(R.mipmap.expand_on);
            } else {
                holder.indicator.setBackgroundResource(R.mipmap.expand_off);
            }
            holder.groupName.setText("" + groupNames[groupPosition]);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // A fresh holder is created on each call but replaced by the tagged one when the view
            // is recycled.
            ChildHolder holder = new ChildHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.door_type_list, null);
                holder.navigatorBar = (CustomNavigatorBar) convertView.findViewById(R.id.tv_scene_type_name);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            ImageView imageView = holder.navigatorBar.getLeftImageView();
            // A random icon is chosen on each bind, so a row's icon can change whenever it is
            // redrawn.
            imageView.setImageResource(icons[new Random().nextInt(3)]);

            // New layout params are built on each bind so the text sits to the right of the icon,
            // and it is then given 20dp of left padding.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, imageView.getId());

            TextView textView = holder.navigatorBar.getMidText();
            textView.setLayoutParams(params);
            textView.setPadding(DensityUtil.dpToPx(
                    DoorConfigActivity.this, 20.0F), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
            holder.navigatorBar.setMidText("" + data.get(groupPosition).get(childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class GroupHolder {
            ImageView indicator;
            TextView groupName;
            TextView groupCount;
        }

        private class ChildHolder {
            CustomNavigatorBar navigatorBar;
        }
    }

}
