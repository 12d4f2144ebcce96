// Stand-in for the TUTK IOTC SDK's MediaCodecListener (com.tutk.IOTC, not to be had).
package com.tutk.IOTC;

public interface MediaCodecListener {
    void zoomSurface(float distance);
}
