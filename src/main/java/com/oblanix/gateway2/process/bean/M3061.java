/*
 * Device list whose entries carry gateway, group name, type, id, name, zone type and cluster ids
 * as one string. It is like M3060's device entry without netype and is not Serializable.
 */
package com.oblanix.gateway2.process.bean;

import java.util.List;

public class M3061 {

    public List<DevicesBean> devices;

    public static class DevicesBean {
        /**
         * gname : 卧室
         * type : 256
         * id : 2
         * name : 卧室开关
         * zonetype : 0
         * clusterid : 000006
         */

        public String gateway;
        public String gatewayname;
        public String gname;
        public int type;
        public int id;
        public String name;
        public int zonetype;
        public String clusterid;
    }
}
