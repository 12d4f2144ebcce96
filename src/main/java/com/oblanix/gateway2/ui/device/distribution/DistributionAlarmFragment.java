/*
 * Lists a distribution device's alarm records in collapsible sections, one per calendar day. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy; onCreateView sets up
 * the list and asks GatewayClient for the device status. DistributionActivity relays the reply as
 * a "bus_update_alarm" TextPair. The handler parses the body's records into Circuit objects, sorts
 * them newest first, groups them by date and weekday, and adds one AlarmSection per group.
 * Deleting a record after confirmation sends its index to the gateway and drops it from its
 * section.
 */
package com.oblanix.gateway2.ui.device.distribution;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.model2.DeviceInfo;
import com.oblanix.gateway2.ui.device.distribution.model.Circuit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dialog.log.AnalyticsHandler;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DistributionAlarmFragment extends Fragment {

    /**
     * Adapter shared by every AlarmSection. Sections redraw the whole list through it when a
     * record is deleted or a header is toggled.
     */
    private SectionedRecyclerViewAdapter adapter;
    /**
     * Device from the "device" argument that DistributionActivity puts in each tab's bundle.
     */
    DeviceInfo device;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so bus events reach this fragment between
        // those two calls.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_distribution_alarm, container, false);
        adapter = new SectionedRecyclerViewAdapter();
        // The arguments must carry "device", because loadAlarms below reads its id and gateway id.
        device = (DeviceInfo) getArguments().getSerializable("device");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(adapter);

        // The records arrive later through onEventMainThread, not as a result of this call.
        loadAlarms();
        return view;
    }

    public void loadAlarms() {
        GatewayClient.getInstance(getContext()).queryDeviceStatus(device.getId(), device.getGatewayId());
    }

    /**
     * Sends the record's index to the gateway client; the caller removes the row from its list.
     */
    public void deleteAlarm(int index) {
        GatewayClient.getInstance(getContext()).requestIndexInfo(index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextPair event) {
        // Only "bus_update_alarm" is handled; pairs with other keys fall through.
        switch (event.getFirst()) {
            case "bus_update_alarm":
                String response = event.getSecond();
                AnalyticsHandler.log(response);
                // The body's "records" text is taken as a JSON string and turned into a Circuit
                // list by Gson.
                String records = JSON.parseObject(response).getJSONObject("body").getString("records");
                List<Circuit> circuits = new Gson().fromJson(records, new TypeToken<List<Circuit>>() {
                }.getType());

                // Sorting first keeps each day's list newest first, because records are appended
                // to their group in sorted order. The sections themselves follow HashMap iteration
                // order, not date order.
                sortByTime(circuits);

                Map<String, List<Circuit>> map = new HashMap<>();

                for (Circuit circuit : circuits) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                        // The cast applies to stamp before the multiply, so seconds become
                        // milliseconds in long arithmetic without int overflow.
                        Date date = new Date((long) circuit.record.stamp * 1000);
                        // The key joins the yyyy年MM月dd日 date and the weekday name with " , ", uses
                        // the device's default time zone, and becomes the section title.
                        String key = format.format(date) + " , " + formatWeekday(date);
                        if (map.containsKey(key)) {
                            List<Circuit> curs = map.get(key);
                            curs.add(circuit);
                            map.put(key, curs);
                        } else {
                            List<Circuit> curs = new ArrayList<>();
                            curs.add(circuit);
                            map.put(key, curs);
                        }
                    } catch (Exception e) {
                        // A record that throws here, such as one whose record field is null, is
                        // printed and left out of every group.
                        e.printStackTrace();
                    }
                }

                // Each group becomes one section titled with its key.
                for (Map.Entry<String, List<Circuit>> entry : map.entrySet()) {
                    List<Circuit> curs = entry.getValue();
                    if (curs.size() > 0) {
                        adapter.addSection(new AlarmSection(entry.getKey(), curs));
                    }
                }

                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void sortByTime(List<Circuit> circuits) {
        // Descending by stamp. If the first stamp is 100 and the second is 200, compare returns
        // 200 - 100 = 100, so the record with 200 comes first.
        Collections.sort(circuits, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareByStamp((Circuit) o, (Circuit) o1);
            }

            public int compareByStamp(Circuit c1, Circuit c2) {
                return c2.record.stamp - c1.record.stamp;
            }
        });
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
     * that starts with Sunday. A null date uses the current day.
     */
    public static String formatWeekday(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One day's records. While expanded is false it reports no content items, so only the header
     * is drawn.
     */
    private class AlarmSection extends StatelessSection {

        String title;
        List<Circuit> records;
        boolean expanded = true;

        AlarmSection(String title, List<Circuit> records) {

            super(new SectionParameters.Builder(R.layout.distribution_alarm_item).headerResourceId(R.layout.distribution_alarm_item_header).build());

            this.title = title;
            this.records = records;
        }

        @Override
        public int getContentItemsTotal() {
            return expanded ? records.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new AlarmViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AlarmViewHolder itemHolder = (AlarmViewHolder) holder;

            final Circuit circuit = records.get(position);

            // The line label is the fixed prefix followed by the record's addr.
            itemHolder.lineName.setText("线路" + circuit.record.addr);

            int carryAlarm = circuit.record.alarm;

            // The md_alarm array needs at least 16 entries, one for each alarm bit checked below.
            final String[] alarmTexts = getResources().getStringArray(R.array.md_alarm);

            // Each set bit among the low 16 overwrites the text, so the highest one wins. For
            // example, alarm 5 (bits 0 and 2) ends up showing alarmTexts[2]. If none of these bits
            // is set, setText is not called here.
            for (int i = 0; i < 16; i++) {
                int bit = 1 << i;
                if ((bit & carryAlarm) > 0) {
                    itemHolder.alarmText.setText(alarmTexts[i]);
                }
            }

            String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date((long) circuit.record.stamp * 1000));
            itemHolder.timeText.setText(time);

            itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Asks for confirmation first; cancel only closes the dialog.
                    new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getActivity().getString(R.string.are_you_sure))
                            .setContentText(getActivity().getString(R.string.won_not_be_able_to_recover))
                            .setConfirmText(getActivity().getString(R.string.addirm))
                            .setCancelText(getActivity().getString(R.string.cancel))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Confirm sends the delete for the record's index, removes the entry
                            // at this bind position from the section's list, and redraws the whole
                            // adapter.
                            sweetAlertDialog.cancel();
                            deleteAlarm(circuit.index);
                            records.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }).show();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.titleText.setText(title);

            // Tapping the header flips expanded and redraws, so getContentItemsTotal hides or
            // restores the rows.
            headerHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Holds the row views that onBindItemViewHolder fills.
     */
    private class AlarmViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final ImageView icon;
        private final TextView lineName;
        private final TextView alarmText;
        private final TextView timeText;
        private final ImageView deleteButton;

        AlarmViewHolder(View view) {
            super(view);
            root = view;
            icon = (ImageView) view.findViewById(R.id.img_alarm_icon);
            lineName = (TextView) view.findViewById(R.id.tv_line_name);
            alarmText = (TextView) view.findViewById(R.id.tv_alarm);
            timeText = (TextView) view.findViewById(R.id.tv_alarm_time);
            deleteButton = (ImageView) view.findViewById(R.id.img_alarm_delete);
        }
    }

    /**
     * Holds the header's title view, which onBindHeaderViewHolder sets to the day key.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final TextView titleText;

        HeaderViewHolder(View view) {
            super(view);
            root = view;
            titleText = (TextView) view.findViewById(R.id.tvTitle);
        }
    }
}
