/*
 * Lets the user pick one known gateway before adding a camera, then hands that gateway's id to
 * AddCameraActivity. initViews builds a single-choice list over the shared gateways list and
 * starts a worker thread, and searchGateways on that thread clears the list and asks
 * GatewayScanner for results. Each scanner reply is applied on the UI thread: gateways that App
 * already knows are added, the first row is checked and Next is enabled. The row-click handler and
 * the Next handler share selectedGateway, which stays null until a row is tapped.
 */
package com.oblanix.gateway2.ui.device.other.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.GatewayScanner;
import com.dialog.log.AnalyticsHandler;

import java.util.ArrayList;
import java.util.List;

public class AddCameraGetwayActivity extends BaseActivity {

    Button nextButton;
    LoadGatewaysThread loadThread;
    private ListView gatewayList;
    private Gateway selectedGateway;
    private ArrayAdapter<Gateway> gatewayAdapter;
    /**
     * Keeps startGatewayScan from starting a second scan thread; it is set before the thread
     * starts and cleared by LoadGatewaysThread as soon as searchGateways returns.
     */
    private boolean loading = false;
    /**
     * This same list object is handed to gatewayAdapter, so clearing or adding to it changes the
     * rows once notifyDataSetChanged is called.
     */
    private List<Gateway> gateways = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_other_addcameragetway);
        setupToolbarTitle(getString(R.string.choose_getway));
        // initViews must run before bindListeners, which attaches listeners to the button and list
        // looked up there; initViews also starts the scan.
        initViews();
        bindListeners();
    }

    private void initViews() {
        nextButton = (Button) findViewById(R.id.btn_addcamera_next);
        gatewayList = (ListView) findViewById(R.id.lv_addcamera_getway);
        gatewayAdapter =
                new ArrayAdapter<Gateway>(this, android.R.layout.simple_list_item_single_choice, gateways) {

                    private CheckedTextView textView;

                    @NonNull
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A new row is inflated from the platform single-choice layout, whose root
                        // is the CheckedTextView with id text1, so casting a recycled convertView
                        // yields the same kind of view that findViewById returns for a new row.
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(
                                    android.R.layout.simple_list_item_single_choice, parent, false);
                            textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                            convertView.setTag(textView);
                        } else {
                            textView = (CheckedTextView) convertView;
                        }
                        // Rows are read from the activity's gateways list by position; the adapter
                        // was built over that same list, so the two stay in step.
                        Gateway gw = gateways.get(position);
                        textView.setText(gw.getName());
                        return convertView;
                    }
                };
        gatewayList.setAdapter(gatewayAdapter);
        // Single-choice mode lets setItemChecked mark one row; checking a row this way does not
        // set selectedGateway.
        gatewayList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        startGatewayScan();
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no row tapped, the first listed gateway is used, which is the row the scan
                // callback checks.
                if (selectedGateway == null) {
                    selectedGateway = gateways.get(0);
                }
                Intent intent = new Intent(AddCameraGetwayActivity.this, AddCameraActivity.class);
                // Only the gateway's id string is passed on, under the key "current_gateway".
                intent.putExtra("current_gateway", selectedGateway.getGateway());
                startActivityForResult(intent, 1);
            }
        });
        gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes gateways directly because the adapter shows that list in
                // order.
                Gateway gw = gateways.get(i);
                selectedGateway = gw;
            }
        });
    }

    private void startGatewayScan() {
        // While loading is true, a further call only shows a wait message.
        if (!loading) {
            loading = true;
            loadThread = new LoadGatewaysThread();
            loadThread.start();
        } else {
            showToast(getString(R.string.please_wait));
        }
    }

    private void searchGateways() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The clear is posted to the UI thread because this method runs on
                // LoadGatewaysThread.
                gateways.clear();
                gatewayAdapter.notifyDataSetChanged();
            }
        });
        GatewayScanner.getInstance(currentActivity).searchGateways("6001",
                new GatewayScanner.GatewayListCallback() {
                    @Override
                    public void onGatewayList(final List<Gateway> list) {
                        // Adapter, list view and the gateways list may only be touched on the UI
                        // thread, so each reply is handled there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (list != null) {
                                    for (Gateway gateway : list) {
                                        // Only gateways the app already knows by id are listed; other scan
                                        // results are dropped. Each reply hands over every gateway found so
                                        // far, so those already listed are skipped.
                                        if (App.getInstance().getGateway(gateway.getGateway()) != null && !gateways.contains(gateway)) {
                                            gateways.add(gateway);
                                            gatewayAdapter.notifyDataSetChanged();
                                            // Each added gateway re-checks row 0 and enables Next,
                                            // so Next is enabled here once the list holds at least
                                            // one gateway.
                                            if (gateways != null && gateways.size() > 0) {
                                                gatewayList.setItemChecked(0, true);
                                                nextButton.setEnabled(true);
                                            }
                                        }
                                    }
                                }
                                // The list is logged after every reply, including a null one, with
                                // whatever it holds at that moment.
                                AnalyticsHandler.log(gateways);
                            }
                        });
                    }
                });
    }

    /**
     * Runs searchGateways off the UI thread; loading is cleared as soon as that call returns.
     */
    public class LoadGatewaysThread extends Thread {
        @Override
        public void run() {
            searchGateways();
            loading = false;
        }
    }
}
