// Stand-in for the TUTK IOTC SDK's st_LanSearchInfo (com.tutk.IOTC, not to be had): one camera that
// Camera.SearchLAN found, its UID and IP as NUL-padded ASCII.
package com.tutk.IOTC;

public class st_LanSearchInfo {
    public byte[] UID = new byte[21];
    public byte[] IP = new byte[16];
    public int port;
}
