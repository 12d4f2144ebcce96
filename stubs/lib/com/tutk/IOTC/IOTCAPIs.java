// Stand-in for the TUTK IOTC SDK's IOTCAPIs (com.tutk.IOTC, not to be had): the session check over
// the sessions of the stand-in Camera.
package com.tutk.IOTC;

public final class IOTCAPIs {

    /** The session id is not one of an open session. */
    public static final int IOTC_ER_INVALID_SID = -14;

    private IOTCAPIs() {
    }

    /** Fills info for the open session sid and returns 0, or IOTC_ER_INVALID_SID. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        Camera camera = Camera.session(sid);
        if (camera == null) {
            return IOTC_ER_INVALID_SID;
        }
        // Only Mode is set in this stub, whereas the SDK's check also fills the session's other
        // details, such as the remote address.
        info.Mode = (byte) camera.getSessionMode();
        return 0;
    }
}
