package com.oblanix.gateway2.ui.widget.chart;

/** The directions in which LineChartView zooms and scrolls its current viewport. */
public enum ZoomType {
    /**
     * HORIZONTAL_AND_VERTICAL acts on both axes at once.
     */
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
