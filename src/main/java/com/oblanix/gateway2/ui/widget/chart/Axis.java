/*
 * Holds the values for the bottom axis and a label flag; LineChartView draws a value's label only
 * while hasLabels is true and the value lies in the shown range.
 */
package com.oblanix.gateway2.ui.widget.chart;

import java.util.ArrayList;
import java.util.List;

/** The labels LineChartView draws under its content. */
public class Axis {
    private List<AxisValue> values = new ArrayList<>();
    private boolean hasLabels = true;

    public Axis() {
    }

    /**
     * Keeps the given list itself, so later changes to it show on the next draw.
     */
    public Axis(List<AxisValue> values) {
        this.values = values;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public Axis setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }
}
