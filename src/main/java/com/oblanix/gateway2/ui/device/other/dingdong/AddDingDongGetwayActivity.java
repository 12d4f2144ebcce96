/*
 * Lets the user pick one known gateway before adding a dingdong device, then passes that gateway's
 * id to AddDingdongActivity under "gatewayId". It reuses the camera gateway layout and swaps only
 * the header image. initViews builds a single-choice list over the shared gateways list and starts
 * LoadGatewaysThread, whose searchGateways clears the list and asks GatewayScanner for results.
 * Each reply is applied on the UI thread, adding gateways App already knows, checking the first
 * row and enabling Next. A tapped row is stored in selectedGateway, and Next falls back to the
 * first gateway if nothing was tapped.
 */
package com.oblanix.gateway2.ui.device.other.dingdong;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.GatewayScanner;
import com.dialog.log.AnalyticsHandler;

import java.util.ArrayList;
import java.util.List;

public class AddDingDongGetwayActivity extends BaseActivity {
    private ListView gatewayList;
    private ImageView deviceImage;
    private ArrayAdapter<Gateway> gatewayAdapter;
    LoadGatewaysThread loadThread;
    /**
     * Set when a scan thread starts and cleared when searchGateways returns; while it is true,
     * startGatewayScan refuses to start another thread.
     */
    private boolean loading = false;
    /**
     * Shared with gatewayAdapter as its backing list, so changes show once notifyDataSetChanged
     * runs.
     */
    private List<Gateway> gateways = new ArrayList<>();
    Button nextButton;
    private Gateway selectedGateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera gateway layout is reused, so its view ids carry the addcamera names.
        setContentView(R.layout.activity_device_other_addcameragetway);
        setupToolbarTitle(getString(R.string.choose_getway));
        initViews();
        bindListeners();
    }

    private void initViews() {
        nextButton = (Button) findViewById(R.id.btn_addcamera_next);
        deviceImage = (ImageView) findViewById(R.id.img_other_device);
        // Only the header image differs from the camera version of this screen.
        deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_head_dingdong));
        gatewayList = (ListView) findViewById(R.id.lv_addcamera_getway);
        gatewayAdapter =
                new ArrayAdapter<Gateway>(this, android.R.layout.simple_list_item_single_choice, gateways) {

                    private CheckedTextView textView;

                    @NonNull
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The row root of the platform single-choice layout is itself the
                        // CheckedTextView with id text1, so a recycled convertView can be cast
                        // straight to it.
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(
                                    android.R.layout.simple_list_item_single_choice, parent, false);
                            textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                            convertView.setTag(textView);
                        } else {
                            textView = (CheckedTextView) convertView;
                        }
                        // Rows read the activity's gateways list by position, the same list object
                        // the adapter was built over.
                        Gateway gw = gateways.get(position);
                        textView.setText(gw.getName());
                        return convertView;
                    }
                };
        gatewayList.setAdapter(gatewayAdapter);
        // Single-choice mode lets the scan callback mark row 0 as checked; that mark alone does
        // not set selectedGateway.
        gatewayList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        startGatewayScan();
    }


    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedGateway == null) {
                    // If no row was tapped, the first gateway is used, matching the row checked
                    // when the list was filled.
                    selectedGateway = gateways.get(0);
                }
                String gw = selectedGateway.getGateway();
                Intent mIntent = new Intent(AddDingDongGetwayActivity.this, AddDingdongActivity.class);
                // The id goes under "gatewayId", the key AddDingdongActivity reads in onCreate and
                // uses to log in and to bind.
                mIntent.putExtra("gatewayId", gw);
                startActivityForResult(mIntent, 1);
            }
        });
        gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into gateways because the adapter lists it in order.
                Gateway gw = gateways.get(i);
                selectedGateway = gw;
            }
        });
    }

    private void startGatewayScan() {
        // A call while a scan is running shows a wait message instead of starting another thread.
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
                // The list is cleared on the UI thread first, since this method runs on
                // LoadGatewaysThread.
                gateways.clear();
                gatewayAdapter.notifyDataSetChanged();
            }
        });
        GatewayScanner.getInstance(currentActivity).searchGateways("6001",
                new GatewayScanner.GatewayListCallback() {
                    @Override
                    public void onGatewayList(final List<Gateway> list) {
                        // List and UI updates are posted to the main thread because this
                        // callback's thread is not assumed to be it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (list != null) {
                                    for (Gateway gateway : list) {
                                        // Results are limited to gateways already registered in App by id.
                                        // Each reply hands over every gateway found so far, so those
                                        // already listed are skipped.
                                        if (App.getInstance().getGateway(gateway.getGateway()) != null && !gateways.contains(gateway)) {
                                            gateways.add(gateway);
                                            gatewayAdapter.notifyDataSetChanged();
                                            // Every added gateway re-checks row 0 and enables
                                            // Next, so Next is enabled here as soon as one gateway
                                            // is listed.
                                            if (gateways != null && gateways.size() > 0) {
                                                gatewayList.setItemChecked(0, true);
                                                nextButton.setEnabled(true);
                                            }
                                        }
                                    }
                                }
                                // The current list is logged after every reply, also when the
                                // reply list is null.
                                AnalyticsHandler.log(gateways);
                            }
                        });
                    }
                });
    }

    /**
     * Thread that runs searchGateways and then clears loading, so the flag drops as soon as that
     * call returns.
     */
    public class LoadGatewaysThread extends Thread {

        @Override
        public void run() {
            searchGateways();
            loading = false;
        }
    }
}
