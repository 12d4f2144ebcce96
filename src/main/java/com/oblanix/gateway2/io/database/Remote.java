/*
 * Defines a LitePal entity that saves a remote's settings for the database. Its state, mode, air
 * volume, wind direction and temperature are all kept as strings beside a remote number. It
 * contains no logic beyond plain accessors.
 */
package com.oblanix.gateway2.io.database;

import org.litepal.crud.DataSupport;

public class Remote extends DataSupport {

    /**
     * Row id. The field constructor leaves it at 0.
     */
    private int id;

    /**
     * Every setting is stored as text, including values such as temperature. Any conversion to
     * numbers happens in the caller.
     */
    private String remote_number;
    private String remote_state;
    private String remote_mode;
    private String remote_airvolume;
    private String remote_winddirection;
    private String remote_temperature;

    public Remote() {
    }

    /**
     * Sets every setting except id.
     */
    public Remote(String remote_number, String remote_state, String remote_mode, String remote_airvolume, String remote_winddirection, String remote_temperature) {
        this.remote_number = remote_number;
        this.remote_state = remote_state;
        this.remote_mode = remote_mode;
        this.remote_airvolume = remote_airvolume;
        this.remote_winddirection = remote_winddirection;
        this.remote_temperature = remote_temperature;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRemote_number() {
        return remote_number;
    }

    public void setRemote_number(String remote_number) {
        this.remote_number = remote_number;
    }

    public String getRemote_state() {
        return remote_state;
    }

    public void setRemote_state(String remote_state) {
        this.remote_state = remote_state;
    }

    public String getRemote_mode() {
        return remote_mode;
    }

    public void setRemote_mode(String remote_mode) {
        this.remote_mode = remote_mode;
    }

    public String getRemote_airvolume() {
        return remote_airvolume;
    }

    public void setRemote_airvolume(String remote_airvolume) {
        this.remote_airvolume = remote_airvolume;
    }

    public String getRemote_winddirection() {
        return remote_winddirection;
    }

    public void setRemote_winddirection(String remote_winddirection) {
        this.remote_winddirection = remote_winddirection;
    }

    public String getRemote_temperature() {
        return remote_temperature;
    }

    public void setRemote_temperature(String remote_temperature) {
        this.remote_temperature = remote_temperature;
    }
}
