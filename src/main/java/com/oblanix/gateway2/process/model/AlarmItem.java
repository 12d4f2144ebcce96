package com.oblanix.gateway2.process.model;

import android.view.View;

/**
 * One row of the alarm history; date is in seconds. It counts as selected while its delete
 * box is shown.
 */
public class AlarmItem {
    private String name;
    /**
     * Seconds. Multiply by 1000L for milliseconds, because an int product overflows past about 2.1
     * million seconds.
     */
    private int date;
    private int devtype;
    private int zonetype;
    /**
     * Starts GONE, so a new item is not selected. INVISIBLE also counts as not selected.
     */
    private int visibility = View.GONE;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getDevtype() {
        return devtype;
    }

    public void setDevtype(int devtype) {
        this.devtype = devtype;
    }

    public int getZonetype() {
        return zonetype;
    }

    public void setZonetype(int zonetype) {
        this.zonetype = zonetype;
    }

    public boolean isSelect() {
        return visibility == View.VISIBLE;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
