/*
 * Groups of bound devices. Each BindsBean carries an id, name, status and its own device list, and
 * a list of binds sorts by id through compareTo. Each device names its gateway and keeps its
 * cluster ids as one string, e.g. 00000c,000006.
 */
package com.oblanix.gateway2.process.bean;

import java.io.Serializable;
import java.util.List;

public class M3060 implements Serializable {

    /**
     * Only M3060 fixes its serial id. The nested classes use the computed default, so changing
     * their fields changes their serial identity.
     */
    private static final long serialVersionUID = 977145843776338196L;

    public List<BindsBean> binds;


    public static class BindsBean implements Serializable ,Comparable<BindsBean>{
        /**
         * status : 0
         * name : 布防模式
         * id : 0
         */

        public int status;
        public String name;
        public int id;
        public List<DevicesBean> devices;

        /**
         * Sorts by ascending id without the overflow risk of subtracting ids. equals is not
         * overridden, so a TreeSet or TreeMap keeps just one bind per id.
         */
        @Override
        public int compareTo(BindsBean o) {
            return Integer.valueOf(this.id).compareTo(o.id);
        }

        public static class DevicesBean implements Serializable {
            /**
             * netype : 0
             * gname : 卧室开关
             * type : 268
             * id : 16
             * name : 插座
             * zonetype : 0
             * clusterid : 00000c,000006
             */

            public String gateway;
            public String gatewayname;
            public int netype;
            public String gname;
            public int type;
            public int id;
            public String name;
            public int zonetype;
            public String clusterid;
        }
    }
}
