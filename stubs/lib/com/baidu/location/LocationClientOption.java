// Stand-in for Baidu's LocationClientOption (com.baidu.location, a location service that can't be
// had): the settings LocationClient reads. The others are Baidu service features with no
// counterpart on the platform's LocationManager, and change nothing.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network positions both. */
        Hight_Accuracy
    }

    int scanSpan;
    boolean needAddress;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    /** Positions come from the platform in WGS84 whatever is asked for. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between updates. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether the city is looked up for each position. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Whether the GPS provider is used beside the network one. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean needDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
