/*
 * Scans for gateways that are not yet added, lists them, and lets the user name one and add it.
 * startSearch clears the list, starts SearchThread and a five-second timer. The thread calls
 * GatewayScanner, and the scan callback keeps only the gateways the app does not know yet and
 * shows them. Tapping a row's add button sends a login with the stored credentials and records the
 * row. A successful "1003" reply then registers that gateway with the app and removes its row. The
 * searching flag stops a new scan from starting while the timer is still running.
 */
package com.oblanix.gateway2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.GatewayScanner;
import com.dialog.log.AnalyticsHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SearchGatewayActivity extends BaseActivity {
    //search button
    private Button searchButton;

    //ListView
    private ListView gatewayList;
    /**
     * The adapter uses the same gateways list, and replaceAll refreshes it from that list.
     */
    private com.classic.adapter.CommonAdapter<Gateway> gatewayAdapter;
    /**
     * Row whose login is waiting for its "1003" reply, or -1 when no login is pending.
     */
    private int selectedIndex = -1;

    private ImageView cloudIcon;
    private ImageView okIcon;
    private SearchThread searchThread;
    /**
     * Set when a scan starts and cleared only when the timer finishes, so it blocks new scans for
     * five seconds.
     */
    private boolean searching = false;
    private List<Gateway> gateways = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_gateway);

        initViews();
    }
    private void initViews() {
        setupToolbarTitle(getString(R.string.more_search_gateway));
        cloudIcon = (ImageView) findViewById(R.id.img_cloud);
        okIcon = (ImageView) findViewById(R.id.img_ok);
        searchButton = (Button) findViewById(R.id.btn_search_gateway);
        gatewayList = (ListView) findViewById(R.id.lv_gateways);

        gatewayAdapter = new com.classic.adapter.CommonAdapter<Gateway>(this, R.layout.search_item_layout, gateways) {
            @Override
            public void onUpdate(final com.classic.adapter.BaseAdapterHelper holder, final Gateway item, final int position) {
                final EditText nameEdit = (EditText) holder.getView(R.id.item_name);
                nameEdit.setText(item.getName() != null ? item.getName() : "");
                holder.setOnClickListener(R.id.ib_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameEdit.getText().toString();
                        // An empty name is replaced by the "unknown" string. The name is written
                        // into the Gateway item itself before the login is sent.
                        item.setName(TextUtils.isEmpty(name) ? getResources().getString(R.string.unknown) : name);
                        GatewayCommandSender.getInstance(currentActivity).login(App.getUsername(), App.getPassword(), item);
                        // The row index is saved so the 1003 login reply knows which gateway to
                        // add and remove. Starting a new search before the reply clears the
                        // saved index.
                        selectedIndex = position;
                    }
                });
            }
        };

        gatewayList.setAdapter(gatewayAdapter);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        startSearch();
    }
    @Override
    protected void onResponse(String jsonString) {
        EntityContainer container = GatewayParser.parseGateway(jsonString);
        if(container != null) {
            // Any reply with a non-zero status shows an error, whatever its method code.
            if(container.getHead().getStatus() == 0) {
                switch (container.getHead().getMethod()) {
                    case "1003":
                        // The reset request is sent on every successful "1003" reply, even when no
                        // row is pending.
                        GatewayCommandSender.getInstance(this).requestReset();
                        // The bounds check skips the add when no login is pending (index -1) or
                        // when the list has shrunk below the saved index.
                        if (selectedIndex >= 0 && selectedIndex < gateways.size()) {
                            ToastHelper.showError(currentActivity, container.getHead().getStatus());
                            App.getInstance().addGateway(gateways.get(selectedIndex));
                            gateways.remove(selectedIndex);
                            selectedIndex = -1;
                            refreshGatewayList();
                        }
                        break;
                }
            } else {
                ToastHelper.showError(currentActivity, container.getHead().getStatus());
            }
        }
        super.onResponse(jsonString);
    }
    private void refreshGatewayList() {
        gatewayAdapter.replaceAll(gateways);
    }

    private void showSearchResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gatewayAdapter.replaceAll(gateways);
                titleView.setText(getString(R.string.search_result) + gateways.size() + getString(R.string.search_gateway_number));
                AnalyticsHandler.log((Object) ArrayUtils.toString(gateways));
            }
        });
    }
    private void startSearch() {
        // The list and the pending index are cleared even when a scan is already running. In that
        // case the user only gets a "please wait" toast.
        gateways.clear();
        selectedIndex = -1;
        AnalyticsHandler.log("mGateways.clear()");
        refreshGatewayList();
        if (!searching) {
            okIcon.startAnimation(AnimationUtils.loadAnimation(currentActivity, R.anim.fade_out));
            okIcon.setVisibility(View.INVISIBLE);

            Animation animation = AnimationUtils.loadAnimation(currentActivity, R.anim.search_animation);
            cloudIcon.startAnimation(animation);
            searching = true;
            searchThread = new SearchThread();
            searchThread.start();
            // The timer and the scan run independently, so scan results can still fill the list
            // after the icons have switched.
            timeoutTimer.start();
        } else {
            showToast((Object)getString(R.string.please_wait));
        }
    }

    // ends the search animation after five seconds
    private CountDownTimer timeoutTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            cloudIcon.startAnimation(AnimationUtils.loadAnimation(currentActivity, R.anim.fade_out));
            cloudIcon.setVisibility(View.INVISIBLE);
            okIcon.startAnimation(AnimationUtils.loadAnimation(currentActivity, R.anim.fade_in));
            okIcon.setVisibility(View.VISIBLE);
            searching = false;
        }
    };
    private void requestGateways() {
        // The callback result is handled through runOnUiThread because the list and the adapter
        // must be changed on the UI thread.
        GatewayScanner.getInstance(currentActivity).searchGateways("6002", new GatewayScanner.GatewayListCallback() {
            @Override
            public void onGatewayList(final List<Gateway> devices) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gateways.clear();
                        AnalyticsHandler.log("mGateways.clear()");
                        if (devices != null) {
                            // keep only gateways that are not added yet
                            for (Gateway item : devices){
                                // getGateway returns null for a gateway the app has not
                                // registered, so only new gateways are kept.
                                if(App.getInstance().getGateway(item.getGateway()) == null)
                                    gateways.add(item);
                            }

                        }
                        AnalyticsHandler.log((Object) ArrayUtils.toString(gateways));
                        // Posts once more to the UI thread to refresh the adapter and set the
                        // title to the count of new gateways.
                        showSearchResult();
                    }
                });
            }
        });
    }

    @Override
    protected void onNavigateBack() {
        // Leaving requests fresh user info and the alarm list, and tells subscribers to refresh
        // their device and scene views.
        setResult(Activity.RESULT_OK);
        GatewayCommandSender.getInstance(this).requestUserInfo();
        GatewayCommandSender.getInstance(this).requestAlarmList();
        org.greenrobot.eventbus.EventBus.getDefault().post(new TextPair("update_device_view", ""));
        org.greenrobot.eventbus.EventBus.getDefault().post(new TextPair("update_scene_view", ""));
        super.onNavigateBack();
    }
    @Override
    public void onBackPressed() {
        onNavigateBack();
        super.onBackPressed();
    }
    /**
     * Runs requestGateways off the UI thread, and the callback returns the results to the UI
     * thread.
     */
    public class SearchThread extends Thread {
        @Override
        public void run() {
            requestGateways();
        }
    }
}
