/*
 * Feeds a ListView from the PowerReport list the fragment owns, with one row per report. Each row
 * shows the report's address, the sum of all its months, last month's figure and this month's
 * figure. These are worked out the same way as the fragment's totals, but for every report and not
 * only address 0. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.oblanix.gateway2.ui.device.distribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.device.distribution.model.PowerReport;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class PowerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference. The fragment changes this list and then calls notifyDataSetChanged.
     */
    private List<PowerReport> items;
    DecimalFormat format = new DecimalFormat("#.#");

    public PowerAdapter(Context context, List<PowerReport> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's views and the label text each view had in the layout. That label text is put
     * in front of the numbers.
     */
    private static class ViewHolder {
        private TextView lineNumber;
        private TextView currentPower;
        private TextView lastPower;
        private TextView yearPower;
        private CharSequence lineNumberPrefix;
        private CharSequence lastPowerPrefix;
        private CharSequence yearPowerPrefix;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // 判断convertView的状态，来优化ListView
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the layout's root layout parameters are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_distribution_power_item, null);

            holder.currentPower = convertView.findViewById(R.id.tv_current_power);
            holder.lastPower = convertView.findViewById(R.id.tv_last_power);
            holder.yearPower = convertView.findViewById(R.id.tv_year_power);

            holder.lineNumber = convertView.findViewById(R.id.tv_line_number);

            // The labels are read only on first inflation. A recycled view's text already holds
            // the previous row's numbers.
            holder.lineNumberPrefix = holder.lineNumber.getText();
            holder.lastPowerPrefix = holder.lastPower.getText();
            holder.yearPowerPrefix = holder.yearPower.getText();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

            PowerReport item = items.get(position);

            // year holds the current month, 1 to 12, and January makes lastMonth 12.
            int year = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int lastMonth;
            if (year - 1 == 0) {
                //跨年
                lastMonth = 12;
            } else {
                lastMonth = year - 1;
            }
            double current = 0;
            double last = 0;
            double total = 0;

            // Months with no entry leave current or last at 0.
            for (PowerReport.MonthlyPower month : item.months) {
                total += month.total;
                if (month.month == year) {
                    current = month.total;
                }
                if (month.month == lastMonth) {
                    last = month.total;
                }
            }

           // The text each view had from the layout is kept in front. Each figure gets a degree
           // sign.
           holder.yearPower.setText(holder.yearPowerPrefix + format.format(total) + "°");
            holder.lastPower.setText(holder.lastPowerPrefix + format.format(last) + "°");
            // The current figure gets no label, unlike the other two.
            holder.currentPower.setText(format.format(current) + "°");

            holder.lineNumber.setText(holder.lineNumberPrefix + (item.addr+ ""));


        return convertView;

    }


}
