/*
 * Plain bean for one door lock user's id, type, name and password. The fixed serialVersionUID
 * keeps serialized copies readable as long as the fields stay the same.
 */
package com.oblanix.gateway2.process.model.info;

import java.io.Serializable;

/**
 * A user of a door lock as the 3031 reply lists it.
 */
public class DoorLockUser implements Serializable {
    private static final long serialVersionUID = 3141592653589793238L;
    private int userid;
    private int usertype;
    private String username;
    /**
     * Set through setUserpwd; this class has no getter for it.
     */
    private String userpwd;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }
}
