/*
 * Mutable settings holder for a mode, an interval, a threshold value and a text label, all filled
 * through setters after construction.
 */
package com.oblanix.gateway2.process.model;

public class ThresholdConfig {

    private int mode;
    private int interval;
    private int threshold;
    private String label;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * The parameter named up is what gets stored as the threshold.
     */
    public void setThreshold(int up) {
        this.threshold = up;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
