/*
 * Holds one chart line's points and drawing settings, with setters that return the same series so
 * several settings can be chained in one expression. The point colour follows the line colour
 * until setPointColor is called, which sets a separate flag, so any int, zero included, can be set
 * as an explicit point colour.
 */
package com.oblanix.gateway2.ui.widget.chart;

import android.graphics.Color;

import java.util.List;

/** One line of a LineChartData: its points and how they are drawn (sizes in dp). */
public class LineSeries {
    private List<PointValue> values;
    private int color = Color.DKGRAY;
    /**
     * Zero here is only a placeholder, because getPointColor ignores this field while
     * pointColorSet is false.
     */
    private int pointColor = 0;
    /**
     * Set by setPointColor and never cleared, so after that call the point colour no longer
     * follows later setColor calls.
     */
    private boolean pointColorSet;
    private ValueShape pointShape = ValueShape.CIRCLE;
    private int pointRadius = 6;
    private int strokeWidth = 3;
    private boolean hasPoints = true;
    private boolean hasLines = true;
    private boolean hasLabels;
    private boolean filled;

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show in the
     * series.
     */
    public LineSeries(List<PointValue> values) {
        this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public LineSeries setColor(int color) {
        this.color = color;
        return this;
    }

    public int getPointColor() {
        // Example: after setColor(RED) alone this returns RED; after setPointColor(BLUE) it
        // returns BLUE, whatever setColor is given later.
        return pointColorSet ? pointColor : color;
    }

    public LineSeries setPointColor(int pointColor) {
        this.pointColor = pointColor;
        this.pointColorSet = true;
        return this;
    }

    public ValueShape getPointShape() {
        return pointShape;
    }

    public LineSeries setPointShape(ValueShape pointShape) {
        this.pointShape = pointShape;
        return this;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public LineSeries setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public LineSeries setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public LineSeries setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public LineSeries setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public LineSeries setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public boolean isFilled() {
        return filled;
    }

    public LineSeries setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }
}
