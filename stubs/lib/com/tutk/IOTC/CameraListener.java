// Stand-in for the TUTK IOTC SDK's CameraListener (com.tutk.IOTC, not to be had).
package com.tutk.IOTC;

public interface CameraListener {
    /** The picture asked for with Camera.setSnapshot is written. */
    void OnSnapshotComplete();

    /** The video decoder can't be used. */
    void Unavailable();
}
