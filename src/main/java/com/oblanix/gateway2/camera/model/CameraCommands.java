package com.oblanix.gateway2.camera.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Payloads of the IO control requests sent to a camera, in the camera's little-endian layout. Each
 * class is named after the request it builds; the number is the IO control type it is sent with.
 */
public class CameraCommands {

    /**
     * Every payload starts zero-filled and little-endian, so fields that are not written and the
     * padding go out as zero.
     */
    private static ByteBuffer payload(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** 800: channel, then the stream quality at byte 4. */
    public static class StreamControlRequest {
        public static byte[] build(int channel, byte quality) {
            // Eight bytes: channel in bytes 0 to 3, quality at byte 4, bytes 5 to 7 zero.
            return payload(8).putInt(channel).put(quality).array();
        }
    }

    /** 808 */
    public static class SupportStreamRequest {
        public static byte[] build() {
            return new byte[4];
        }
    }

    /** 810 */
    public static class AudioFormatRequest {
        public static byte[] build() {
            return new byte[8];
        }
    }

    /** 816: the device information. */
    public static class ConfigRequest {
        public static byte[] build() {
            return new byte[4];
        }
    }

    /** 866 */
    public static class EnvironmentRequest {
        public static byte[] build(int channel) {
            return payload(8).putInt(channel).array();
        }
    }

    /** 880: channel, then the flip mode at byte 4. */
    public static class VideoModeRequest {
        public static byte[] build(int channel, byte mode) {
            return payload(8).putInt(channel).put(mode).array();
        }
    }

    /** 928: size, then room for the time zone the camera fills in. */
    public static class TimeZoneRequest {
        public static byte[] build() {
            // The first int is the payload's own length, 268, sent as 0C 01 00 00. The remaining
            // 264 bytes stay zero for the camera to fill.
            return payload(268).putInt(268).array();
        }
    }

    /** 832: the Wi-Fi networks the camera sees. */
    public static class WifiListRequest {
        public static byte[] build() {
            return new byte[4];
        }
    }

    /** 834: ssid[32], password[32], mode, enctype, reserved[10]. */
    public static class WifiPasswordRequest {
        public static byte[] build(byte[] ssid, byte[] password, byte mode, byte enctype) {
            byte[] data = new byte[76];
            // An ssid or password longer than 32 bytes is cut at 32. A shorter one leaves the rest
            // of its field zero.
            System.arraycopy(ssid, 0, data, 0, Math.min(ssid.length, 32));
            System.arraycopy(password, 0, data, 32, Math.min(password.length, 32));
            // mode and enctype sit at 64 and 65. Bytes 66 to 75 are the ten reserved bytes and
            // stay zero.
            data[64] = mode;
            data[65] = enctype;
            return data;
        }
    }

    /** One network of the 833 reply: ssid[32], mode, enctype, signal, status. */
    public static class WifiNetwork {
        public byte[] ssid;
        public byte security;
        public byte channel;

        public WifiNetwork(byte[] ssid, byte security, byte channel, byte signal, byte status) {
            this.ssid = ssid;
            this.security = security;
            this.channel = channel;
        }

        /**
         * 32-byte ssid plus four single bytes gives 36, the size of one entry in the 833 reply.
         */
        public static int getTotalSize() {
            return 36;
        }
    }
}
