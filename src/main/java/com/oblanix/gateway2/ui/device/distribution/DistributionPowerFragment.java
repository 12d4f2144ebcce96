/*
 * Shows power use for one device. On view creation it reads the DeviceInfo passed in as "device"
 * and asks GatewayClient for that device's status. A TextPair event keyed "bus_update_power"
 * carries the JSON reply, which is parsed into PowerReport entries. Those entries go into the list
 * shared with PowerAdapter, which draws one row per report. updateTotals then fills the summary
 * views from the report at address 0. The fragment registers on the EventBus in onCreate and
 * unregisters in onDestroy, so replies are taken for the fragment's whole life.
 */
package com.oblanix.gateway2.ui.device.distribution;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.model2.DeviceInfo;
import com.oblanix.gateway2.ui.device.distribution.model.PowerReport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DistributionPowerFragment extends Fragment {
    private ListView listView;
    private PowerAdapter adapter;
    DeviceInfo device;
    /**
     * The adapter keeps this same instance, so it must be changed in place and never reassigned,
     * or the list view would stop seeing updates.
     */
    List<PowerReport> powers = new ArrayList<>();
    /**
     * At most one decimal digit and no trailing zero, e.g. 40.5 shows as "40.5" and 10.0 as "10".
     */
    DecimalFormat format = new DecimalFormat("#.#");
    TextView allYearPower, yearPower, lastPower, currentPower;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_distribution_power, container, false);


        listView = rootView.findViewById(R.id.listView);
        currentPower = rootView.findViewById(R.id.tv_current_power);
        lastPower = rootView.findViewById(R.id.tv_last_power);
        yearPower = rootView.findViewById(R.id.tv_year_power);
        allYearPower = rootView.findViewById(R.id.tv_all_year_power);
        listView.setDividerHeight(0);

        adapter = new PowerAdapter(getActivity(), powers);
        listView.setAdapter(adapter);
        // The fragment must be created with arguments that hold a DeviceInfo under "device",
        // because loadPower reads its ids right after this.
        device = (DeviceInfo) getArguments().getSerializable("device");


        loadPower();


        return rootView;

    }

    /**
     * Sends the request only and returns nothing. The list and totals change later, when the
     * matching event reaches onEventMainThread.
     */
    public void loadPower() {
        GatewayClient.getInstance(getContext()).requestDeviceStatus(device.getId(), device.getGatewayId());

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread so it can touch views. Only the "bus_update_power" key is handled,
     * and others fall through. The second value is JSON like
     * {"body":{"powers":[{"addr":0,"months":[{"month":1,"total":10}]}]}}.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextPair event) {
        switch (event.getFirst()) {
            case "bus_update_power": {
                String response = event.getSecond();
                // fastjson pulls out the "powers" array as text, and Gson then maps that text to
                // typed PowerReport objects.
                String dataMsg = JSON.parseObject(response).getJSONObject("body").getString("powers");
                List<PowerReport> powerReports = new Gson().fromJson(dataMsg, new TypeToken<List<PowerReport>>() {
                }.getType());
                // Each reply replaces the reports held, in the same list the adapter keeps.
                powers.clear();
                powers.addAll(powerReports);
                adapter.notifyDataSetChanged();


                // 显示总电量
                updateTotals();
                break;

            }
        }

    }

    /**
     * Sums only reports with addr 0. If thisMonth is 1, lastMonth wraps to 12. Months {12: 40.5}
     * and {1: 10} then give total 50.5, last 40.5 and current 10. A month with no entry leaves its
     * figure at 0.
     */
    private void updateTotals() {

        double current = 0;
        double last = 0;
        double total = 0;
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 to match the report's "month"
        // values.
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int lastMonth;
        if (thisMonth - 1 == 0) {
            //跨年
            lastMonth = 12;
        } else {
            lastMonth = thisMonth - 1;
        }

        // If more than one report has addr 0, all of their months add to total, and current and
        // last keep the last matching value.
        for (PowerReport report : powers) {
            if (report.addr == 0) {
                // 只取总电表的电量
                for (PowerReport.MonthlyPower month : report.months) {
                    total += month.total;
                    if (month.month == thisMonth) {
                        current = month.total;
                    }
                    if (month.month == lastMonth) {
                        last = month.total;
                    }
                }
            }
        }
        yearPower.setText(format.format(total));
        lastPower.setText(format.format(last));
        currentPower.setText(format.format(current));
        // Shows the same total as yearPower, with a degree sign appended.
        allYearPower.setText(format.format(total) + "°");

    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate so the bus drops its reference once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before onCreateView sends the request, so the subscriber is already on
        // the bus when loadPower runs.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
