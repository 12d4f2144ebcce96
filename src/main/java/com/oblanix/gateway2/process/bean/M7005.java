/*
 * List of alarm groups, each with a name, id, status and full device entries. Each device carries
 * gateway, type, MAC, offline and added flags, stamp and in and out cluster id lists, in the same
 * shape as M7003's device entry.
 */
package com.oblanix.gateway2.process.bean;

import java.io.Serializable;
import java.util.List;

public class M7005 implements Serializable {

    public List<AlarmGroups> alarm_groups;

    /**
     * Every nested class implements Serializable so that a whole M7005 graph can be serialized.
     * None of them fixes serialVersionUID, so field changes alter their serial identity.
     */
    public static class AlarmGroups implements Serializable{
        /**
         * alarm_group_name : 默认布防
         * devices : []
         * alarm_group_id : 5
         * alarm_group_status : 0
         */

        public String alarm_group_name;
        public int alarm_group_id;
        public int alarm_group_status;
        public List<DevicesBean> devices;

        public static class DevicesBean implements Serializable{

            public int zonetype;
            public String gateway;
            public String mac;
            public String gname;
            public int type;
            public String gatewayname;

            public int gid;
            public int id;
            public int stamp;
            public int offline;
            public String name;
            public StatusBean status;
            public int added;

            public ClusteridBean clusterid;

            /**
             * Declares no fields, so device status holds no values in this bean.
             */
            public static class StatusBean implements Serializable{
            }

            public static class ClusteridBean implements Serializable{
                public List<Integer> in_clusterid;
                public List<Integer> out_clusterid;
            }
        }
    }
}
