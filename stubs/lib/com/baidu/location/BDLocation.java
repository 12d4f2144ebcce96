// Stand-in for Baidu's BDLocation (com.baidu.location, a location service that can't be had): the
// city that LocationClient found for the device's position, or null with no position or address.
package com.baidu.location;

public class BDLocation {

    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
