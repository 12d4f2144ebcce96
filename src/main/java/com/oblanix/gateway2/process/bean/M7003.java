/*
 * Device list with gateway, group and gateway names, ids, MAC, offline and added flags, stamp and
 * zone type. Cluster ids are kept as separate in and out integer lists.
 */
package com.oblanix.gateway2.process.bean;

import java.util.List;

public class M7003 {

    public List<DevicesBean> devices;

    public static class DevicesBean {

        public String gateway;
        public int type;
        public StatusBean status;
        public int id;
        public String gname;
        public String name;
        public int zonetype;
        public String gatewayname;
        public int gid;
        public String mac;
        public int added;
        public int offline;
        public int stamp;
        public ClusteridBean clusterid;

        /**
         * Declares no fields, so a device's status carries no values here.
         */
        public static class StatusBean {
        }

        public static class ClusteridBean {
            public List<Integer> in_clusterid;
            public List<Integer> out_clusterid;
        }
    }
}
