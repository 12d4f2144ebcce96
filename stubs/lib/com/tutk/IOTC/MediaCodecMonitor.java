// Stand-in for the TUTK IOTC SDK's MediaCodecMonitor (com.tutk.IOTC, not to be had): the stand-in
// camera sends only decoded frames, so this is the plain Monitor.
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;

public class MediaCodecMonitor extends Monitor {

    public MediaCodecMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
