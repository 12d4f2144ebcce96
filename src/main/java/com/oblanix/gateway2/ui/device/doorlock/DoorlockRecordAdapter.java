/*
 * Turns a list of DeviceRecord entries into rows built in code, each a text block beside a check
 * box. getView fills the text from the entry's inner record: a timestamp in seconds, the record's
 * user name or else the entry's name, and a string chosen by describe. The box is restored from
 * checkedStates, a map keyed by position and handed out by getCheckedStates. Because the keys are
 * positions, a caller using the map to delete records has to read it before the list changes order
 * or length.
 */
package com.oblanix.gateway2.ui.device.doorlock;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.bean.DeviceRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The lock's access records, one row each: time, user and what happened, with a check box. The
 * checked rows are kept by position for the delete action.
 */
public class DoorlockRecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<DeviceRecord> records;
    /**
     * Only rows the user has touched get an entry; a missing entry counts as unchecked.
     */
    private final Map<Integer, Boolean> checkedStates = new HashMap<>();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public DoorlockRecordAdapter(Context context, List<DeviceRecord> records) {
        this.context = context;
        this.records = records;
    }

    public Map<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public DeviceRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Padding of 12dp turned into pixels; at a density of 2.0 that is 24 pixels.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            // Width 0 with weight 1 lets the text take all the space the check box leaves.
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox check = new CheckBox(context);
            // A focusable check box would take clicks from the row, and the list's item click
            // would not fire.
            check.setFocusable(false);
            row.addView(check);
            convertView = row;
        }
        LinearLayout row = (LinearLayout) convertView;
        DeviceRecord item = records.get(position);
        DeviceRecord.Record record = item.record;
        StringBuilder text = new StringBuilder();
        if (record != null) {
            // stamp is in seconds and Date wants milliseconds, so a stamp of 60 becomes 60000.
            text.append(format.format(new Date(record.stamp * 1000L))).append('\n');
            // Falls back to the entry's name when the record has no user name.
            text.append(record.username != null ? record.username : item.name).append("  ");
            text.append(context.getString(describe(record)));
        } else if (item.name != null) {
            text.append(item.name);
        }
        ((TextView) row.getChildAt(0)).setText(text);
        CheckBox check = (CheckBox) row.getChildAt(1);
        // Cleared first, so setting a recycled box's state does not fire the listener left from
        // its earlier row and write that state into checkedStates.
        check.setOnCheckedChangeListener(null);
        check.setChecked(Boolean.TRUE.equals(checkedStates.get(position)));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured for this bind, so the listener records the row that is
                // currently shown.
                checkedStates.put(position, isChecked);
            }
        });
        return convertView;
    }

    /** The text DoorLockDialog shows for the same opening (type 1) or alarm. */
    private static int describe(DeviceRecord.Record record) {
        // Type 1 is an opening, told apart by opentype; any other type is read as an alarm by its
        // alarm code, and unknown codes fall back to a general string.
        if (record.type == 1) {
            switch (record.opentype) {
                case 0: return R.string.open_keypad;
                case 3: return R.string.open_rfid;
                case 4: return R.string.open_iris;
                default: return R.string.result_open_ok;
            }
        }
        switch (record.alarm) {
            case 1: return R.string.alarm_3min_lock;
            case 2: return R.string.alarm_front_break;
            case 3: return R.string.alarm_invasion;
            case 4: return R.string.alarm_low_battery;
            case 5: return R.string.alarm_fire;
            default: return R.string.result_setting_alarm_mode;
        }
    }
}
