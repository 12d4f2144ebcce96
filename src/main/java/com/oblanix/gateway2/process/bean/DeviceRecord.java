/*
 * Device address, name and index together with one nested Record describing a single event.
 */
package com.oblanix.gateway2.process.bean;

import java.io.Serializable;

public class DeviceRecord implements Serializable {
    /**
     * Non-static inner class, so a Record is created through a DeviceRecord instance, and
     * serializing a Record also writes that enclosing instance.
     */
    public class Record implements Serializable {
        public int type;
        public int stamp;
        public int zonetype;
        public int opentype;
        public int devtype;
        public String username;
        public int openuser;
        public int alarm;
    }

    public int addr;
    public String name;
    public int index;
    public Record record;
}
