// Stand-in for the TUTK IOTC SDK's Camera (com.tutk.IOTC, a camera SDK with native code that can't
// be had). It is a simulated camera inside this process, with no network: connect(uid) opens a
// session with any non-empty UID, start() opens a channel for a non-empty account and password
// (the first password a camera is opened with becomes its own; another one is then refused),
// each IO control request is answered with its reply type (request + 1) from the camera's state,
// startShow() streams drawn test frames at 10 per second, the first one interval after the start
// (as a camera sends its first frame after the request), and setSnapshot() writes one as JPEG.
// Listeners are called on the camera's own thread, one per session.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Camera {

    /** The camera that SearchLAN finds. */
    static final String LAN_UID = "SIMCAMLOOPBACK000001";
    /** A network the camera always sees besides the one it joined. */
    private static final String NEARBY_SSID = "SimCam-AP";
    private static final int CONNECTING = 1, CONNECTED = 2, UNKNOWN_DEVICE = 4, WRONG_PASSWORD = 5;

    private static final Map<Integer, Camera> SESSIONS = new ConcurrentHashMap<>();
    /** The Wi-Fi each camera (by UID) was told to join with IO control 834. */
    private static final Map<String, String> JOINED_SSID = new ConcurrentHashMap<>();
    /** Each camera's (by UID) password: the first one it was opened with. */
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_SID = new AtomicInteger();

    public boolean mEnableDither = true;

    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Integer> channels = new CopyOnWriteArraySet<>();
    private final Map<Integer, ScheduledFuture<?>> shows = new ConcurrentHashMap<>();
    private volatile CameraListener cameraListener;
    private volatile ScheduledExecutorService worker;
    private volatile String uid;
    private volatile int sessionState;
    private volatile int sid = -1;
    /** Stream quality from IO control 800 (1 and 2 are high) and flip mode from 880. */
    private volatile byte quality, videoMode;
    private int frameCount;

    public Camera() {
    }

    /**
     * Empty in this stub, while the SDK's init starts its native IOTC and AV modules.
     */
    public static void init() {
    }

    static Camera session(int sid) {
        return SESSIONS.get(sid);
    }

    /** Blocks for a second, as a LAN search does, and returns the simulated camera. */
    public static st_LanSearchInfo[] SearchLAN() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        st_LanSearchInfo info = new st_LanSearchInfo();
        System.arraycopy(LAN_UID.getBytes(StandardCharsets.US_ASCII), 0, info.UID, 0, LAN_UID.length());
        System.arraycopy("127.0.0.1".getBytes(StandardCharsets.US_ASCII), 0, info.IP, 0, 9);
        return new st_LanSearchInfo[]{info};
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    public void SetCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    /** Ignored while a session is being opened or is open. */
    public synchronized void connect(final String uid) {
        if (sessionState == CONNECTING || sessionState == CONNECTED) {
            return;
        }
        if (worker != null) {
            worker.shutdownNow(); // the thread of a session that failed to open
        }
        this.uid = uid;
        sessionState = CONNECTING;
        worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "IOTC " + uid);
                thread.setDaemon(true);
                return thread;
            }
        });
        submit(new Runnable() {
            @Override
            public void run() {
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveSessionInfo(Camera.this, CONNECTING);
                }
                if (uid == null || uid.trim().isEmpty()) {
                    sessionState = UNKNOWN_DEVICE;
                } else {
                    sid = NEXT_SID.incrementAndGet();
                    SESSIONS.put(sid, Camera.this);
                    sessionState = CONNECTED;
                }
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveSessionInfo(Camera.this, sessionState);
                }
            }
        });
    }

    /** Opens channel avChannel of the open session; an empty account or a wrong password is refused. */
    public void start(final int avChannel, final String account, final String password) {
        submit(new Runnable() {
            @Override
            public void run() {
                if (sessionState != CONNECTED) {
                    return;
                }
                boolean accepted = account != null && !account.isEmpty() && password != null && !password.isEmpty()
                        && password.equals(PASSWORDS.computeIfAbsent(uid, key -> password));
                if (accepted) {
                    channels.add(avChannel);
                }
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveChannelInfo(Camera.this, avChannel, accepted ? CONNECTED : WRONG_PASSWORD);
                }
            }
        });
    }

    public void stop(int avChannel) {
        stopShow(avChannel);
        channels.remove(avChannel);
    }

    /** Closes the session without telling the listeners; connect may be called again. */
    public synchronized void disconnect() {
        for (Integer channel : channels) {
            stop(channel);
        }
        SESSIONS.remove(sid);
        sid = -1;
        sessionState = 0;
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    public boolean isSessionConnected() {
        return sessionState == CONNECTED;
    }

    public boolean isChannelConnected(int avChannel) {
        return isSessionConnected() && channels.contains(avChannel);
    }

    /** 2 (LAN) for an open session, else -1. */
    public int getSessionMode() {
        return isSessionConnected() ? 2 : -1;
    }

    public int getMSID() {
        return sid;
    }

    /**
     * Answers the request on an open channel with its reply type; requests it has no reply for get
     * none. On a channel that is already open the camera takes the request at once, as the SDK
     * sends it, so a disconnect right after it does not lose it; the reply comes on the camera's thread.
     */
    public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
        final byte[] taken = channels.contains(avChannel) ? reply(avChannel, type, data) : null;
        submit(new Runnable() {
            @Override
            public void run() {
                byte[] reply = taken != null ? taken : channels.contains(avChannel) ? reply(avChannel, type, data) : null;
                if (reply != null) {
                    for (IRegisterIOTCListener listener : listeners) {
                        listener.receiveIOCtrlData(Camera.this, avChannel, type + 1, reply);
                    }
                }
            }
        });
    }

    private byte[] reply(int avChannel, int type, byte[] data) {
        ByteBuffer out;
        switch (type) {
            case 800: // set stream quality
                quality = data[4];
                return result(avChannel, 0);
            case 808: // supported streams: one stream on this channel
                return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(1)
                        .putShort((short) 0).putShort((short) avChannel).array();
            case 810: // audio format: the camera has no audio
                return result(avChannel, 0);
            case 816: // device info: model[16], vendor[16], version, channels, total and free MB
                out = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
                out.put(ascii("SimCamera", 16)).put(ascii("stubs/lib", 16));
                return out.putInt(1).putInt(1).putInt(0).putInt(0).array();
            case 832: // Wi-Fi list: count, then ssid[32], mode, enctype, signal, status per network
                List<String> ssids = new ArrayList<>();
                String joined = JOINED_SSID.get(uid);
                if (joined != null) {
                    ssids.add(joined);
                }
                if (!NEARBY_SSID.equals(joined)) {
                    ssids.add(NEARBY_SSID);
                }
                out = ByteBuffer.allocate(4 + 36 * ssids.size()).order(ByteOrder.LITTLE_ENDIAN).putInt(ssids.size());
                for (String ssid : ssids) {
                    out.put(ascii(ssid, 32)).put((byte) 1).put((byte) 4).put((byte) 80)
                            .put((byte) (ssid.equals(joined) ? 1 : 0));
                }
                return out.array();
            case 834: // join Wi-Fi: ssid[32], password[32], mode, enctype
                int length = 0;
                while (length < 32 && data[length] != 0) {
                    length++;
                }
                JOINED_SSID.put(uid, new String(data, 0, length, StandardCharsets.US_ASCII));
                return result(0, 0);
            case 866: // stream quality of the channel, at byte 4
                return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(avChannel).put(quality).array();
            case 880: // flip mode: 0 none, 1 vertical, 2 horizontal, 3 both
                videoMode = data[4];
                return result(avChannel, 0);
            case 928: // time zone: size, supported, minutes from GMT, name[256]
                TimeZone zone = TimeZone.getDefault();
                out = ByteBuffer.allocate(268).order(ByteOrder.LITTLE_ENDIAN).putInt(268).putInt(1)
                        .putInt(zone.getRawOffset() / 60000);
                return out.put(ascii(zone.getID(), 256)).array();
            default:
                return null;
        }
    }

    private static byte[] result(int first, int second) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(first).putInt(second).array();
    }

    private static byte[] ascii(String text, int size) {
        byte[] field = new byte[size];
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, size - 1));
        return field;
    }

    /** Streams frames of an open channel to every listener, 10 a second, with frame info once a second. */
    public void startShow(final int avChannel, boolean decode, boolean runSoftwareDecode, boolean isDropFrame) {
        submit(new Runnable() {
            @Override
            public void run() {
                ScheduledExecutorService current = worker;
                if (!channels.contains(avChannel) || current == null) {
                    return;
                }
                stopShow(avChannel);
                shows.put(avChannel, current.scheduleAtFixedRate(reporting(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap frame = drawFrame();
                        for (IRegisterIOTCListener listener : listeners) {
                            listener.receiveFrameData(Camera.this, avChannel, frame);
                        }
                        if (++frameCount % 10 == 0) {
                            long bitRate = frame.getByteCount() * 10L * 8;
                            for (IRegisterIOTCListener listener : listeners) {
                                listener.receiveFrameInfo(Camera.this, avChannel, bitRate, 10, 1, frameCount, 0);
                            }
                        }
                    }
                }), 100, 100, TimeUnit.MILLISECONDS));
            }
        });
    }

    public void stopShow(int avChannel) {
        ScheduledFuture<?> show = shows.remove(avChannel);
        if (show != null) {
            show.cancel(false);
        }
    }

    /** Writes the next frame to path as JPEG, then tells the CameraListener. */
    public void setSnapshot(Context context, final String path) {
        submit(new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = new FileOutputStream(path)) {
                    drawFrame().compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    return;
                }
                CameraListener listener = cameraListener;
                if (listener != null) {
                    listener.OnSnapshotComplete();
                }
            }
        });
    }

    /** The camera has no microphone or speaker: listening and talking do nothing. */
    public void startListening(int avChannel, boolean recording) {
    }

    public void stopListening(int avChannel) {
    }

    public void startSpeaking(int avChannel) {
    }

    public void stopSpeaking(int avChannel) {
    }

    /** A test picture: a colour that moves on each frame, the UID and the time, flipped as 880 set. */
    private Bitmap drawFrame() {
        boolean high = quality == 1 || quality == 2;
        int width = high ? 640 : 320;
        int height = high ? 360 : 180;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.HSVToColor(new float[]{(frameCount * 6) % 360, 0.5f, 0.6f}));
        canvas.scale(videoMode >= 2 ? -1 : 1, videoMode % 2 == 1 ? -1 : 1, width / 2f, height / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 10f);
        canvas.drawText(String.valueOf(uid), width / 20f, height / 5f, paint);
        canvas.drawText(new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date()), width / 20f, height / 2.5f, paint);
        return bitmap;
    }

    /** Runs task on the session's thread; nothing happens with no session. */
    private void submit(Runnable task) {
        ScheduledExecutorService current = worker;
        try {
            if (current != null) {
                current.execute(reporting(task));
            }
        } catch (RejectedExecutionException e) {
            // disconnect() closed the session meanwhile.
        }
    }

    /** A listener's exception goes to the thread's uncaught-exception handler, as it would from the SDK's own thread. */
    private static Runnable reporting(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Thread thread = Thread.currentThread();
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
                }
            }
        };
    }
}
