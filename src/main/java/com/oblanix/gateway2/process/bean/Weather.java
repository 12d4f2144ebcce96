/*
 * Weather reply holding a list of entries, each with a status text, current conditions and city
 * air quality. Every reading is a String, e.g. hum "75" and tmp "31", so numeric use needs parsing
 * first.
 */
package com.oblanix.gateway2.process.bean;

import java.util.List;

public class Weather {
    public List<HeWeather5Bean> HeWeather5;

    public static class HeWeather5Bean {
        /**
         * now : {"cond":{"txt":"霾","code":"502"},"hum":"75","tmp":"31"}
         * status : ok
         * aqi : {"city":{"aqi":"43","pm25":"21","co":"1","qlty":"优","no2":"38","pm10":"44","o3":"90","so2":"6"}}
         */

        public NowBean now;
        public String status;
        public AqiBean aqi;

        public static class NowBean {
            /**
             * cond : {"txt":"霾","code":"502"}
             * hum : 75
             * tmp : 31
             */

            public CondBean cond;
            public String hum; //湿度
            public String tmp; //温度

            /**
             * code is a String too, e.g. "502", so comparisons must be made as text.
             */
            public static class CondBean {
                public String txt;
                public String code;
            }
        }

        public static class AqiBean {
            /**
             * city : {"aqi":"43","pm25":"21","co":"1","qlty":"优","no2":"38","pm10":"44","o3":"90","so2":"6"}
             */

            public CityBean city;

            /**
             * Only pm25, qlty and pm10 are kept. The sample's other keys, such as aqi, co, no2, o3
             * and so2, have no field here.
             */
            public static class CityBean {
                /**
                 * pm25 : 21
                 * qlty : 优
                 * pm10 : 44
                 */

                public String pm25;
                public String qlty;
                public String pm10;
            }
        }
    }
}
