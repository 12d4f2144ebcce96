/*
 * Lists a door lock's access records, which arrive from the gateway in pages. loadRecords asks for
 * records from offset, a "3074" reply's body.records are appended to the shared list, and offset
 * grows by the page size so the load-more listener asks for the next page. The toolbar's right
 * text opens a popup offering delete-all or delete-selected. Each option is confirmed in an
 * AlertDialog, sends the chosen records' index values to the gateway, and removes them locally
 * without waiting for a reply. Back closes the popup before leaving.
 */
package com.oblanix.gateway2.ui.device.doorlock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.bean.DeviceRecord;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.DoorLockDevice;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.dialog.log.AnalyticsHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.widget.loadmore.LoadMoreHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The view click handler serves the toolbar text and both popup buttons. The dialog click handler
 * only dismisses and is the cancel button of the delete-selected dialog.
 */
public class DoorLockRecord extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
    DoorLockDevice device;
    TextView emptyText;

    private ListView listView;
    TextView titleText;
    private DoorlockRecordAdapter adapter;
    private PopupWindow popupWindow;     	 //删除菜单弹窗
    private View popupView;
    private Button deleteAllButton;
    private Button selectCheckboxButton;
    TextView noPicText;
    private AlertDialog.Builder dialogBuilder;
    /**
     * The adapter is built on this same list, so changes here appear after notifyDataSetChanged.
     */
    List<DeviceRecord> records = new ArrayList<DeviceRecord>();
    /**
     * This is the start index of the next request, advanced by each reply's record count; e.g.
     * pages of 20 then 20 move it from 0 to 20 to 40.
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_record);
        // This binds the views; it must run before listView is used below.
        initViews();
        setupToolbarAction(getString(R.string.kr_doorlock_access_record), getString(R.string.kr_doorlock_record_delete));

        adapter = new DoorlockRecordAdapter(this, records);
        // With multiple choice, the delete-selected handler reads checked rows from the adapter's
        // checked-state map.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); ///多选
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setClickable(true);

        // The device must be read before loadRecords at 457 uses its id and gateway id.
        device = (DoorLockDevice) getIntent().getSerializableExtra("device");

        // tv_right is the toolbar text labelled by setupToolbarAction, and it matches the
        // R.id.tv_right case in onClick.
        TextView deleteText = (TextView) toolbar.findViewById(R.id.tv_right);
        deleteText.setOnClickListener(this);

        // The first page starts at offset 0.
        loadRecords(offset);

        LoadMoreHelper.setOnLoadMoreListener(listView, new LoadMoreHelper.OnLoadMoreListener() { // 滑动时从当前偏移继续加载记录
            @Override
            public void onLoadMore(AbsListView absListView) {
                loadRecords(offset);
            }
        });
    }

    /**
     * Inflates the delete popup; it runs on each toolbar tap, so every tap
     * builds a new popup.
     */
    private void initDeletePopup() {
        // The popup's buttons send their clicks to this activity's onClick, where the delete_all
        // and select_checkbox cases handle them.
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_del, null);
        deleteAllButton = (Button) popupView.findViewById(R.id.delete_all);
        selectCheckboxButton = (Button) popupView.findViewById(R.id.select_checkbox);
        deleteAllButton.setOnClickListener(this);
        selectCheckboxButton.setOnClickListener(this);
        //创建PopupWindow
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void loadRecords(int start)
    {
        // The reply comes back through onResponse as method "3074".
        GatewayClient.getInstance(currentActivity).requestRecords(device.getId(), device.getGatewayId(), start);
    }

    private void deleteRecords(List<Integer> list) {
        // The list holds DeviceRecord.index values, not list positions.
        GatewayClient.getInstance(currentActivity).removeRecords(list, device.getId(), device.getGatewayId());
    }



    /**
     * Binds views; noPicText and emptyText are the same view.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.localpic_listview);  	//绑定控件
        noPicText = (TextView) findViewById(R.id.localpic_tv_nopic);
        titleText = (TextView) findViewById(R.id.tv_title); ///标题名
        // This uses the same view id as noPicText.
        emptyText = (TextView) findViewById(R.id.localpic_tv_nopic);
    }

    @Override
    protected void onResponse(String json) {
        super.onResponse(json);
        AnalyticsHandler.log(json);
        EntityContainer container = GatewayParser.parseGateway(json);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                if (container.getHead().getMethod().equals("3074")) {
                    // fastjson pulls body.records out of the raw reply as a string, and Gson then
                    // turns it into a typed list.
                    String val = JSON.parseObject(json).getJSONObject("body").getString("records");
                    List<DeviceRecord> newRecords = new Gson().fromJson(val,
                            new TypeToken<List<DeviceRecord>>() {
                            }.getType());
                    // Records are appended, not replaced. A reply with an empty list leaves offset
                    // unchanged but still refreshes the views.
                    records.addAll(newRecords);
                    offset += newRecords.size();

                    // View changes are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (records.size() != 0) {
                                emptyText.setVisibility(View.GONE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                ToastHelper.showError(currentActivity, container.getHead().getStatus());
            }
        }
    }

    /**
     * Row clicks do nothing here; checked marks are left to the list and adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_all:
                // The popup is dismissed before the confirmation dialog is built.
                popupWindow.dismiss();
                dialogBuilder = new AlertDialog.Builder(this);

                dialogBuilder.setTitle(R.string.kr_doorlock_delete_all_record_title);
                dialogBuilder.setMessage(R.string.kr_doorlock_delete_all_record_message);
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                dialogBuilder.setNegativeButton(R.string.kr_doorlock_delete_all_record_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setPositiveButton(R.string.kr_doorlock_delete_all_record_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records loaded so far are collected, using each one's index.
                        List<Integer> indexList = new ArrayList<Integer>();
                        for (DeviceRecord record : records) {
                            indexList.add(record.index);
                        }
                        deleteRecords(indexList);
                        // The local list is cleared right after the request is sent, without
                        // waiting for a reply.
                        records.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
                dialogBuilder.show();
                break;
            case R.id.select_checkbox:
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.kr_doorlock_delete_record_title);
                dialogBuilder.setMessage(R.string.kr_doorlock_delete_record_message);
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                popupWindow.dismiss();
                dialogBuilder.setNegativeButton(R.string.kr_doorlock_delete_record_cancel, this);
                dialogBuilder.setPositiveButton(R.string.kr_doorlock_delete_record_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<Integer, Boolean> checkedStates = adapter.getCheckedStates();
                        List<Integer> indexList = new ArrayList<Integer>();
                        // The starting count is taken once, before any removal.
                        int count = adapter.getCount();
                        for (int position = 0; position < count; position++) {
                            // 已删除的条目会让后面的下标前移
                            int i = position - (count - adapter.getCount());
                            // checkedStates is keyed by the original position. For example, with 5
                            // rows and positions 1 and 3 checked, position 1 removes i 1; if
                            // getCount() then returns 4, position 3 maps to i = 3 - 1 = 2, the
                            // record that was at 3.
                            if (checkedStates.get(position) != null && checkedStates.get(position)) {
                                // The key is dropped so the removed row's mark is not left in the
                                // map.
                                checkedStates.remove(position);
                                indexList.add(records.get(i).index);
                                records.remove(i);
                            }
                        }
                        deleteRecords(indexList);
                        adapter.notifyDataSetChanged();
                    }
                });
                dialogBuilder.show();
                break;
            case R.id.tv_right:
                initDeletePopup();
                // The popup is shown at the centre of the screen, over the whole window.
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0); ///居中显示
                break;
        }
    }

    @Override
    protected void onNavigateBack() {       ///返回方法，弹窗显示时先关闭弹窗
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Only when no popup is showing does back leave the screen.
            super.onNavigateBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
