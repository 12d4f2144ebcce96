package com.oblanix.gateway2.ui.widget.chart;

import android.graphics.Color;

import java.util.List;

/** What a LineChartView draws: its series, the bottom axis, and the value a filled area reaches down to. */
public class LineChartData {
    /**
     * Must not be null; LineChartView walks it without checking.
     */
    private List<LineSeries> lines;
    /**
     * Null draws no bottom labels, but the axis line is still drawn.
     */
    private Axis axisXBottom;
    private int axisColor = Color.GRAY;
    /**
     * By default fills reach down to 0, or to the viewport bottom if that is higher.
     */
    private float baseValue = 0;

    public LineChartData(List<LineSeries> lines) {
        this.lines = lines;
    }

    public List<LineSeries> getLines() {
        return lines;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisXBottom(Axis axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public int getAxisColor() {
        return axisColor;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    public float getBaseValue() {
        return baseValue;
    }

    /** The y a filled series is filled down to; NEGATIVE_INFINITY fills to the bottom of the view. */
    public void setBaseValue(float baseValue) {
        this.baseValue = baseValue;
    }
}
