// Stand-in for the TUTK IOTC SDK's IRegisterIOTCListener (com.tutk.IOTC, a camera SDK with native
// code that can't be had): what a Camera reports to each listener. Calls come from the camera's
// own thread.
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
    void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
                                       byte[] pFrmInfoBuf, boolean isIframe, int codecId);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                          int frameCount, int incompleteFrameCount);

    /** resultCode: 1 connecting, 2 connected, 3 disconnected, 4 unknown device, 6 timeout, 8 failed. */
    void receiveSessionInfo(Camera camera, int resultCode);

    /** resultCode: 2 connected, 5 wrong account or password. */
    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    /** A reply to sendIOCtrl; its type is the request's type plus one. */
    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
