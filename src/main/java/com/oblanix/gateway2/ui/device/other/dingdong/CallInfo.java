/*
 * Pairs a device name with a device uid and holds a count that starts at zero; the no-argument
 * constructor leaves the name and uid null.
 */
package com.oblanix.gateway2.ui.device.other.dingdong;

public class CallInfo {
    private String deviceName;
    private String deviceUid;
    private int count = 0;

    public CallInfo(){
    }

    public CallInfo(String deviceName, String deviceUid){
        this.deviceName = deviceName;
        this.deviceUid = deviceUid;
    }
}
