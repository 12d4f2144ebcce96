/*
 * Alarm group, identified by name, with an editable device list. Each device is identified by
 * gateway, id and zone type, and the list starts empty.
 */
package com.oblanix.gateway2.process.bean;

import java.util.ArrayList;
import java.util.List;

public class M7004 {

    public String alarm_group_name;
    public List<DevicesBean> devices = new ArrayList<>();

    public static class DevicesBean {

        public String gateway;
        public int id;
        public int zonetype;

        /**
         * All three fields must match. The same gateway and id with a different zone type is a
         * separate entry in a list or set.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DevicesBean that = (DevicesBean) o;

            if (id != that.id) return false;
            if (zonetype != that.zonetype) return false;
            return gateway != null ? gateway.equals(that.gateway) : that.gateway == null;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields as equals. For example, a null gateway, id 5 and zone
            // type 2 give (31*0+5)*31+2 = 157.
            int result = gateway != null ? gateway.hashCode() : 0;
            result = 31 * result + id;
            result = 31 * result + zonetype;
            return result;
        }

        public DevicesBean(String gateway, int id, int zonetype) {
            this.gateway = gateway;
            this.id = id;
            this.zonetype = zonetype;


        }
    }
}
