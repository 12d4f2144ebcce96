// Stand-in for the TUTK IOTC SDK's St_SInfo (com.tutk.IOTC, not to be had): what
// IOTCAPIs.IOTC_Session_Check tells of a session.
package com.tutk.IOTC;

public class St_SInfo {
    /** 2 for a LAN session, the only kind the stand-in camera has. */
    public byte Mode;
}
