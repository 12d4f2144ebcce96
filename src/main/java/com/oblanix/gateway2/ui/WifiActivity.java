/*
 * Guides the user through configuring WiFi. The submit button hides the scan panel, shows the list
 * panel and asks GatewayScanner for nearby networks. Results are copied into wifiItems on the UI
 * thread, and a message to uiHandler refreshes the adapter and the notice text. Tapping a network
 * opens SetWifiActivity with that WifiNetwork as the wifiinfo extra. A RESULT_OK reply shows the
 * success panel and calls onNavigateBack five seconds later. The activity is registered with
 * EventBus from onCreate to onDestroy, and gateway responses with a non-zero status show an error
 * toast.
 */
package com.oblanix.gateway2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.model.WifiNetwork;
import com.oblanix.gateway2.ui.adapter.WifiListAdapter;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.GatewayScanner;
import com.dialog.log.AnalyticsHandler;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WifiActivity extends BaseActivity {

    /**
     * Created in initViews over wifiItems. uiHandler uses it, so onCreate must have run before
     * message 1 arrives.
     */
    private WifiListAdapter adapter = null;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing the same list.
     */
    private ArrayList<WifiNetwork> wifiItems = new ArrayList<>();

    private LinearLayout successLayout;
    private LinearLayout scanLayout;
    private LinearLayout listLayout;
    private ListView gatewayList;
    private Button submitButton;
    private TextView noticeText;


    /**
     * Message 1 is sent by scanWifi after wifiItems is refilled. Other codes are ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    noticeText.setText(getResources().getString(R.string.wifi_notice_choose_network));
                    break;
            }
        }
    };
    /**
     * Posted by onActivityResult to a new HandlerThread after a successful WiFi setup.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            onNavigateBack();
        }
    };

    //-------------------------------------------------------------------------
    //                  Activity Event
    //-------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_main);

        setupToolbarTitle(getResources().getString(R.string.wifi_config));

        // This finds the views and wires the list adapter; it has to run before
        // bindSubmitButton, which uses submitButton.
        initViews();
        bindSubmitButton();
        //注册eventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    //-------------------------------------------------------------------------
    //                      UI event binding
    //-------------------------------------------------------------------------
    /**
     * 初始化控件和列表
     */
    private void initViews() {
        // listview
        gatewayList = findViewById(R.id.lv_gateway);
        scanLayout = findViewById(R.id.wifi_scan);
        listLayout = findViewById(R.id.wifi_list);
        successLayout = findViewById(R.id.wifi_success);
        submitButton = findViewById(R.id.btn_sumbmit);
        noticeText = findViewById(R.id.tv_notice);
        // The adapter holds wifiItems itself, so later changes to the list need
        // notifyDataSetChanged before they show.
        adapter = new WifiListAdapter(this, wifiItems);
        gatewayList.setAdapter(adapter);
        gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // currentActivity comes from BaseActivity. Position i indexes wifiItems directly,
                // matching the adapter's list. Request code 0 brings the result back to
                // onActivityResult.
                Intent intent = new Intent(currentActivity, SetWifiActivity.class);
                // The cast requires the WifiNetwork object to be Serializable so it can travel as
                // the extra.
                intent.putExtra("wifiinfo", (Serializable) wifiItems.get(i));
                currentActivity.startActivityForResult(intent, 0);
            }
        });

    }

    /**
     * 绑定提交按钮
     */
    private void bindSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanLayout.setVisibility(View.INVISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                // Starts a WiFi scan; each submit tap starts a new one.
                scanWifi();
            }
        });

    }
    //-------------------------------------------------------------------------
    //                      Business Handle
    //-------------------------------------------------------------------------

    @Override
    protected void onResponse(String response) {
        // A null container is ignored. A non-zero head status is passed to ToastHelper.showError.
        EntityContainer container = GatewayParser.parseGateway(response);
        if (container != null) {
            if (container.getHead().getStatus() != 0) {
                ToastHelper.showError(this, container.getHead().getStatus());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // wifi信息
            case 0:
                // Only a successful reply switches to the success panel; any other result keeps
                // the list showing.
                if (resultCode == Activity.RESULT_OK) {
                    scanLayout.setVisibility(View.INVISIBLE);
                    listLayout.setVisibility(View.INVISIBLE);
                    successLayout.setVisibility(View.VISIBLE);
                    // 延迟5s执行
                    HandlerThread doTask = new HandlerThread("doTask");
                    doTask.start();
                    Handler exeTask = new Handler(doTask.getLooper());
                    exeTask.postDelayed(refreshTask, 5000);
                }
                break;
        }
    }

    /**
     * 使用eventbus处理跨线程访问ui
     */
    @Subscribe
    public void onEventMainThread(TextPair param) {
        switch (param.getFirst()) {
            case "refresh_wifilist":
                break;
        }
    }
    //-------------------------------------------------------------------------
    //                      Command/Message
    //-------------------------------------------------------------------------

    /**
     * 扫描wifi列表
     */
    protected void scanWifi() {
        GatewayScanner.getInstance(currentActivity).scanWifi(new GatewayScanner.WifiListCallback() {
            @Override
            public void onWifiList(final ArrayList<WifiNetwork> list) {
                // The adapter's list may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means a null list leaves the list empty rather than still
                        // showing the previous scan.
                        wifiItems.clear();
                        if (list != null) {
                            for (WifiNetwork wifi : list) {
                                wifiItems.add(wifi);
                            }
                        }

                        // Logs the new list contents as text.
                        AnalyticsHandler.log((Object) ArrayUtils.toString(wifiItems));
                        // Message 1 makes uiHandler notify the adapter and switch the notice text
                        // to the choose-network prompt.
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        });
    }
}
