/*
 * Device list whose entries carry gateway, group, ids, zone type, in and out cluster lists and a
 * list of status readings.
 */
package com.oblanix.gateway2.process.bean;

import java.util.List;

public class WeatherDevice {
    /**
     * type : 247
     * gname : 默认分区
     * id : 41
     * clusterid : {"in_clusterid":[3],"out_clusterid":[]}
     */

    public List<DevicesBean> devices;

    public static class DevicesBean {
        public int type;
        public String gateway;
        public String gname;
        public int id;
        public ClusteridBean clusterid;
        /**
         * One reading per cluster, with a double value, e.g. clusterid 3 with 4358382.0.
         */
        public List<StatusBean> status;
        public String name;
        /**
         * Named gwname here, while the other device beans use gatewayname.
         */
        public String gwname;
        public int gid;

        public int zonetype;

        public static class ClusteridBean {

            public List<Integer> out_clusterid;
            public List<Integer> in_clusterid;
        }



        public static class StatusBean {
            /**
             * clusterid : 3
             * value : 4358382.0
             */

            public int clusterid;
            public double value;
        }
    }
}
