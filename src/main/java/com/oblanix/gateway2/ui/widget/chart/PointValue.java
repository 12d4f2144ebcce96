/*
 * Holds a point's coordinates and colour, fixed at construction, plus a label that can be set
 * later through a chained setter.
 */
package com.oblanix.gateway2.ui.widget.chart;

/** One point of a LineSeries, with an optional label drawn above it. */
public class PointValue {
    private float x;
    private float y;
    private int color;
    private String label;

    public PointValue(float x, float y, int color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getColor() {
        return color;
    }

    /**
     * Null until setLabel is called.
     */
    public String getLabel() {
        return label;
    }

    public PointValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
