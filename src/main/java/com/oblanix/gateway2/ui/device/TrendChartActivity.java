/*
 * Charts a meter's energy totals per hour, day and month. onCreate asks GatewayCommandSender for
 * the device status; onResponse takes a successful reply whose method is "3041", reads the hours,
 * days and months arrays from its body into key-to-total string maps while summing each set, and
 * on the UI thread hands each map to its render method, scrolls that chart to the latest entries
 * and shows its sum. A parsed reply with a nonzero status shows an error toast instead. The three
 * render methods differ in which key they expect at each x position and in the label suffix.
 */
package com.oblanix.gateway2.ui.device;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model2.MeterDevice;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.oblanix.gateway2.ui.widget.chart.Axis;
import com.oblanix.gateway2.ui.widget.chart.AxisValue;
import com.oblanix.gateway2.ui.widget.chart.LineChartData;
import com.oblanix.gateway2.ui.widget.chart.LineChartView;
import com.oblanix.gateway2.ui.widget.chart.LineSeries;
import com.oblanix.gateway2.ui.widget.chart.PointValue;
import com.oblanix.gateway2.ui.widget.chart.ValueShape;
import com.oblanix.gateway2.ui.widget.chart.Viewport;
import com.oblanix.gateway2.ui.widget.chart.ZoomType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrendChartActivity extends BaseDeviceActivity {

    MeterDevice meterDevice;
    private LineChartView hourChart;
    private LineChartView dayChart;
    private LineChartView monthChart;
    TextView hourTotalView;
    TextView dayTotalView;
    TextView monthTotalView;
    /**
     * The sums of the last 3041 response; each response starts them from 0.
     */
    float hourTotal ;
    float dayTotal  ;
    float monthTotal  ;

    /**
     * Totals show at most four decimals and no trailing zeros, e.g. 3.14159 shows as "3.1416" and
     * 12.5 as "12.5".
     */
    DecimalFormat decimalFormat=new DecimalFormat("#.####");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend_chart);

        // The intent extra "device" must hold a MeterDevice; it is also assigned to the inherited
        // device field, so both refer to one instance.
        meterDevice = (MeterDevice) getIntent().getSerializableExtra("device");
        device = meterDevice;
        setupToolbarTitle(meterDevice.getName()+ getString(R.string.power_statis));

        initViews();
        // The charts stay empty until a "3041" reply reaches onResponse.
        GatewayCommandSender.getInstance(currentActivity).requestDeviceStatus(meterDevice.getId(), meterDevice.getGatewayId());
    }
    /**
     * 初始化页面
     */
    private void initViews() {
        //查找图表和合计文本控件
        hourChart = (LineChartView) findViewById(R.id.electricity_chart_hour);
        dayChart = (LineChartView) findViewById(R.id.electricity_chart_days);
        monthChart = (LineChartView) findViewById(R.id.electricity_chart_month);

        hourTotalView= (TextView) findViewById(R.id.tv_total_hour);
        dayTotalView= (TextView) findViewById(R.id.tv_total_day);
        monthTotalView= (TextView) findViewById(R.id.tv_total_month);
    }

    @Override
    protected void onResponse(String response) {
        super.onResponse(response);

        // GatewayParser supplies the head used for status and method; a null result is ignored
        // apart from the superclass call above.
        EntityContainer entity = GatewayParser.parseGateway(response);
        if (entity != null) {
            int status = entity.getHead().getStatus();
            if (status == 0) {
                if (entity.getHead().getMethod().equals("3041")) {

                    final Map<String, String> hourMap = new HashMap<>();
                    final Map<String, String> dayMap = new HashMap<>();
                    final Map<String, String> monthMap = new HashMap<>();

                    // The raw response is parsed again with fastjson to reach the body arrays; the
                    // parsed entity is used only for its head.
                    JSONArray arrayHour = JSON.parseObject(response).getJSONObject("body").getJSONArray("hours");
                    JSONArray arrayDay = JSON.parseObject(response).getJSONObject("body").getJSONArray("days");
                    JSONArray arrayMonth = JSON.parseObject(response).getJSONObject("body").getJSONArray("months");

                    // All three arrays must be present; if any is missing, no total is reset and
                    // no chart or text changes.
                    if (arrayHour != null && arrayDay != null && arrayMonth != null) {
                        hourTotal = dayTotal = monthTotal = 0;
                        //小时
                        for (int i=0; i < arrayHour.size(); i++) {
                            JSONObject obj = arrayHour.getJSONObject(i);
                            String hour = obj.getString("hour");
                            String total = obj.getString("total");
                            hourMap.put(hour, total);
                            // Each total is read as a numeric string, so a missing or non-numeric
                            // one makes Float.parseFloat throw. A repeated key keeps only its last
                            // value in the map, while the sum adds every entry, including keys the
                            // render methods never plot.
                            hourTotal = Float.parseFloat(total) + hourTotal;
                        }
                        //天
                        for (int i=0; i < arrayDay.size(); i++) {
                            JSONObject obj = arrayDay.getJSONObject(i);
                            String hour = obj.getString("day");
                            String total = obj.getString("total");
                            dayMap.put(hour, total);
                            dayTotal = Float.parseFloat(total) + dayTotal;
                        }
                        //月
                        for (int i=0; i < arrayMonth.size(); i++) {
                            JSONObject obj = arrayMonth.getJSONObject(i);
                            String hour = obj.getString("month");
                            String total = obj.getString("total");
                            monthMap.put(hour, total);
                            monthTotal = Float.parseFloat(total) + monthTotal;
                        }
                        // Charts and text views are changed only on the UI thread, via
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hourChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                hourChart.setZoomEnabled(true);
                                hourChart.setZoomType(ZoomType.HORIZONTAL);
                                renderHourChart(hourMap);
                                // Data is set before viewport calculation is turned off and before
                                // scrollToLatest, which copies getMaximumViewport and so needs the
                                // new data in place.
                                hourChart.setViewportCalculationEnabled(false);
                                scrollToLatest(hourMap, hourChart);
                                hourTotalView.setText(decimalFormat.format(hourTotal));

                                dayChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                dayChart.setZoomEnabled(true);
                                dayChart.setZoomType(ZoomType.HORIZONTAL);
                                renderDayChart(dayMap);
                                dayChart.setViewportCalculationEnabled(false);
                                scrollToLatest(dayMap, dayChart);
                                dayTotalView.setText(decimalFormat.format(dayTotal));

                                monthChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                monthChart.setZoomEnabled(true);
                                monthChart.setZoomType(ZoomType.HORIZONTAL);
                                renderMonthChart(monthMap);
                                monthChart.setViewportCalculationEnabled(false);
                                scrollToLatest(monthMap, monthChart);
                                monthTotalView.setText(decimalFormat.format(monthTotal));
                            }
                        });
                    }
                }
            } else {
                ToastHelper.showError(currentActivity, entity.getHead().getStatus());
            }
        }
    }

    //视图定位到最后5个数据
    private void scrollToLatest(Map<String, String> chartMap, LineChartView chartView) {
        // Starts from the chart's full extent and keeps its top and right edges, setting the
        // bottom to 0 and the left so the last five x positions show; e.g. 24 entries give left =
        // 19, while 5 or fewer give left = 0.
        Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;
        if (chartMap.size() > 5) {
            v.left = chartMap.size() - 5;
        } else {
            v.left = 0;
        }
        chartView.setCurrentViewport(v);
    }


    /**
     * Plots the value for key "i" at x = i for i from 0 to size − 1, so hour keys are expected to
     * run "0", "1", …; a key outside that range, such as "24" in a 24-entry map, is not plotted.
     * Each point is labelled with its value in decimalFormat plus the degrees string.
     */
    private void renderHourChart(Map<String, String> hourMap) {
        List<AxisValue> axisValuesXHour = new ArrayList<>();
        List<LineSeries> lineSeriesHour = new ArrayList<>();
        List<PointValue> pointValuesHour = new ArrayList<>();

        for (int i = 0; i  < hourMap.size(); i++) {
            if (hourMap.containsKey(i + "")) {
                PointValue pointValueHour = new PointValue(i, Float.parseFloat(hourMap.get(i + "")), R.color.TextColorYellow);
                pointValueHour.setLabel(decimalFormat.format(Float.parseFloat(hourMap.get(i + ""))) + getString(R.string.degrees));
                pointValuesHour.add(pointValueHour);
            }
        }

        int[] empty = {0};

        List<PointValue> pointsEmpty = new ArrayList<>();


        for (int i = 0; i < empty.length; i++) {
            PointValue pointValue = new PointValue(i, 2, 0);
            pointsEmpty.add(pointValue);
        }
        // The data series draws its points and value labels without connecting lines, filled, with
        // red points.
        LineSeries yearSeries = new LineSeries(pointValuesHour);
        yearSeries.setColor(Color.parseColor("#00A0E8")).setPointShape(ValueShape.CIRCLE).setPointRadius(3).setHasPoints(true);
        yearSeries.setStrokeWidth(1);
        yearSeries.setHasLines(false);
        yearSeries.setHasLabels(true);
        yearSeries.setFilled(true);
        yearSeries.setPointColor(Color.RED);
        lineSeriesHour.add(yearSeries);

        // 辅助数据线，只含点 (0, 2)
        LineSeries yearSeriesEmpty = new LineSeries(pointsEmpty);
        yearSeriesEmpty.setColor(Color.parseColor("#002963")).setStrokeWidth(1).setHasPoints(true).setPointColor(Color.WHITE).setPointRadius(3);
        lineSeriesHour.add(yearSeriesEmpty);

        // The data series comes first in the list and the helper series second.
        LineChartData data = new LineChartData(lineSeriesHour);
        data.setAxisColor(R.color.orangecolor);

        // One x-axis label is made per plotted point, at x = 0, 1, …, each the index followed by
        // the trendchart_point string; labels line up with the points when the keys run
        // contiguously from "0".
        for (int i = 0; i < pointValuesHour.size(); i++) {
            axisValuesXHour.add(new AxisValue(i).setLabel("" + i + getString(R.string.trendchart_point)));
        }
        Axis lineAxisXYear = new Axis(axisValuesXHour).setHasLabels(true);
        Axis lineAxisYYear = new Axis().setHasLabels(false);

        data.setAxisXBottom(lineAxisXYear);
        data.setBaseValue(Float.NEGATIVE_INFINITY);

        hourChart.setLineChartData(data);
    }


    /**
     * Works like renderHourChart except that key "i+1" is plotted at x = i, so day keys run from
     * "1": day "1" sits at x = 0 and day "31" of a 31-entry map at x = 30, and a "0" key is never
     * plotted.
     */
    private void renderDayChart(Map<String, String> hourMap) {
        List<AxisValue> axisValuesXYear = new ArrayList<>();
        List<LineSeries> lineSeriesYear = new ArrayList<>();
        List<PointValue> pointValuesYear = new ArrayList<>();

        for (int i = 0; i  < hourMap.size(); i++) {
            if (hourMap.containsKey((i + 1) + "")) {
                PointValue pointValueYear = new PointValue(i, Float.parseFloat(hourMap.get((i + 1) + "")), R.color.TextColorYellow);
                pointValueYear.setLabel(decimalFormat.format(Float.parseFloat(hourMap.get((i + 1) + ""))) + getString(R.string.degrees));
                pointValuesYear.add(pointValueYear);
            }
        }

        int[] empty = {0};

        List<PointValue> pointsEmpty = new ArrayList<>();


        for (int i = 0; i < empty.length; i++) {
            PointValue pointValue = new PointValue(i, 2, 0);
            pointsEmpty.add(pointValue);
        }

        LineSeries yearSeries = new LineSeries(pointValuesYear);
        yearSeries.setColor(Color.parseColor("#00A0E8")).setPointShape(ValueShape.CIRCLE).setPointRadius(3).setHasPoints(true);
        yearSeries.setStrokeWidth(1);
        yearSeries.setHasLines(false);
        yearSeries.setHasLabels(true);
        yearSeries.setFilled(true);
        yearSeries.setPointColor(Color.RED);
        lineSeriesYear.add(yearSeries);

        // 辅助数据线，只含点 (0, 2)
        LineSeries yearSeriesEmpty = new LineSeries(pointsEmpty);
        yearSeriesEmpty.setColor(Color.parseColor("#002963")).setStrokeWidth(1).setHasPoints(true).setPointColor(Color.WHITE).setPointRadius(3);
        lineSeriesYear.add(yearSeriesEmpty);

        LineChartData data = new LineChartData(lineSeriesYear);
        data.setAxisColor(R.color.orangecolor);

        for (int i = 0; i < pointValuesYear.size(); i++) {
            // Labels read i + 1 followed by the day string, so x = 0 is labelled as day 1.
            axisValuesXYear.add(new AxisValue(i).setLabel("" + (i + 1) + getString(R.string.day)));
        }
        Axis lineAxisXYear = new Axis(axisValuesXYear).setHasLabels(true);
        Axis lineAxisYYear = new Axis().setHasLabels(false);

        data.setAxisXBottom(lineAxisXYear);
        data.setBaseValue(Float.NEGATIVE_INFINITY);

        dayChart.setLineChartData(data);
    }

    /**
     * Works like renderDayChart for month keys from "1" upward, e.g. month "12" of a 12-entry map
     * lands at x = 11.
     */
    private void renderMonthChart(Map<String, String> hourMap) {
        List<AxisValue> axisValuesXYear = new ArrayList<>();
        List<LineSeries> lineSeriesYear = new ArrayList<>();
        List<PointValue> pointValuesYear = new ArrayList<>();

        for (int i = 0; i  < hourMap.size(); i++) {
            if (hourMap.containsKey((i + 1) + "")) {
                PointValue pointValueYear = new PointValue(i, Float.parseFloat(hourMap.get((i + 1) + "")), R.color.TextColorYellow);
                pointValueYear.setLabel(decimalFormat.format(Float.parseFloat(hourMap.get((i + 1) + ""))) + getString(R.string.degrees));
                pointValuesYear.add(pointValueYear);
            }
        }

        int[] empty = {0};

        List<PointValue> pointsEmpty = new ArrayList<>();


        for (int i = 0; i < empty.length; i++) {
            PointValue pointValue = new PointValue(i, 2, 0);
            pointsEmpty.add(pointValue);
        }
        LineSeries yearSeries = new LineSeries(pointValuesYear);
        yearSeries.setColor(Color.parseColor("#00A0E8")).setPointShape(ValueShape.CIRCLE).setPointRadius(3).setHasPoints(true);
        yearSeries.setStrokeWidth(1);
        yearSeries.setHasLines(false);
        yearSeries.setHasLabels(true);
        yearSeries.setFilled(true);
        yearSeries.setPointColor(Color.RED);
        lineSeriesYear.add(yearSeries);

        // 辅助数据线，只含点 (0, 2)
        LineSeries yearSeriesEmpty = new LineSeries(pointsEmpty);
        yearSeriesEmpty.setColor(Color.parseColor("#002963")).setStrokeWidth(1).setHasPoints(true).setPointColor(Color.WHITE).setPointRadius(3);
        lineSeriesYear.add(yearSeriesEmpty);

        LineChartData data = new LineChartData(lineSeriesYear);
        data.setAxisColor(R.color.orangecolor);

        for (int i = 0; i < pointValuesYear.size(); i++) {
            // Labels read i + 1 followed by the month string, so x = 0 is labelled as month 1.
            axisValuesXYear.add(new AxisValue(i).setLabel("" + (i + 1) + getString(R.string.month)));
        }
        Axis lineAxisXYear = new Axis(axisValuesXYear).setHasLabels(true);
        Axis lineAxisYYear = new Axis().setHasLabels(false);

        data.setAxisXBottom(lineAxisXYear);
        data.setBaseValue(Float.NEGATIVE_INFINITY);

        monthChart.setLineChartData(data);
    }
}
