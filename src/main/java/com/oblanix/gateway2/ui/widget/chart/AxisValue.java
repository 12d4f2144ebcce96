/*
 * Pairs an x position with optional label text; when no label is set, LineChartView prints the
 * number itself.
 */
package com.oblanix.gateway2.ui.widget.chart;

/** A labelled position on an Axis. */
public class AxisValue {
    private float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns this, so creating and labelling a value fit in one expression.
     */
    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
