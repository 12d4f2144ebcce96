/*
 * Named set of devices, each identified by gateway and id. The list starts empty, so entries can
 * be added without a null check.
 */
package com.oblanix.gateway2.process.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定设备的 Bean
 */
public class M3062 {

    public String name;
    public List<DevicesBean> devices = new ArrayList<>();

    public static class DevicesBean {

        public String gateway;
        public int id;

        public DevicesBean(String gateway, int id) {
            this.gateway = gateway;
            this.id = id;
        }

        /**
         * Entries match when id and gateway agree, and a null gateway matches another null
         * gateway. This lets contains and remove find an entry that was built anew.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DevicesBean that = (DevicesBean) o;

            if (id != that.id) return false;
            return gateway != null ? gateway.equals(that.gateway) : that.gateway == null;
        }

        @Override
        public int hashCode() {
            // Follows equals. For example, a null gateway with id 5 gives 31*0+5 = 5.
            int result = gateway != null ? gateway.hashCode() : 0;
            result = 31 * result + id;
            return result;
        }
    }
}
