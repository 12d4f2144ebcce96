// Stand-in for the TUTK IOTC SDK's Monitor (com.tutk.IOTC, not to be had): a SurfaceView that shows
// the frames of the camera channel it is attached to, scaled to fit. It draws through its
// SurfaceHolder only, so frames may arrive on the camera's thread.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Monitor extends SurfaceView implements SurfaceHolder.Callback, IRegisterIOTCListener {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Camera camera;
    private int channel;
    private volatile Bitmap frame;
    private volatile boolean surfaceReady;

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void enableDither(boolean dither) {
        paint.setDither(dither);
    }

    public void attachCamera(Camera camera, int avChannel) {
        this.camera = camera;
        this.channel = avChannel;
        camera.registerIOTCListener(this);
    }

    public void deattachCamera() {
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera = null;
        }
    }

    /** Forgets the frame on screen, so a surface that is made again stays black until the next one. */
    public void cleanFrameQueue() {
        frame = null;
    }

    /** Frames are always drawn to fit; there is no zoom. */
    public void setMaxZoom(float maxZoom) {
    }

    /** This monitor decodes no MediaCodec stream, so the listener is never called. */
    public void setMediaCodecListener(MediaCodecListener listener) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        if (avChannel == channel) {
            frame = bmp;
            draw();
        }
    }

    private synchronized void draw() {
        Bitmap bitmap = frame;
        Canvas canvas = surfaceReady ? getHolder().lockCanvas() : null;
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        if (bitmap != null) {
            float scale = Math.min(canvas.getWidth() / (float) bitmap.getWidth(), canvas.getHeight() / (float) bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            float left = (canvas.getWidth() - width) / 2;
            float top = (canvas.getHeight() - height) / 2;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), paint);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        draw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
                                              byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }
}
