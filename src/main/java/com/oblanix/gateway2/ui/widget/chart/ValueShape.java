package com.oblanix.gateway2.ui.widget.chart;

/** How LineChartView draws the points of a series. */
public enum ValueShape {
    /**
     * CIRCLE is the default point shape of a LineSeries.
     */
    CIRCLE, SQUARE
}
