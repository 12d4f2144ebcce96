/*
 * A serializable circuit with index, address and name. It carries a nested record of integer
 * alarm, type, zone and stamp fields.
 */
package com.oblanix.gateway2.ui.device.distribution.model;

import java.io.Serializable;

public class Circuit implements Serializable {
    public int index;
    public int addr;
    public String name;
    public CircuitRecord record;
    public class CircuitRecord implements Serializable{
        public int addr;
        public int alarm;
        public int devtype;
        public int stamp;
        public int type;
        public int zonetype;
    }
}
