// Stand-in for Baidu's BDLocationListener (com.baidu.location, a location service that can't be had).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
