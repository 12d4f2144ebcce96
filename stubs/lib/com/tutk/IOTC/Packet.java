// Stand-in for the TUTK IOTC SDK's Packet (com.tutk.IOTC, not to be had): byte-order helpers for
// IO control payloads, which are little-endian.
package com.tutk.IOTC;

public final class Packet {

    private Packet() {
    }

    public static int byteArrayToInt_Little(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }
}
