/*
 * Builds the request bytes that send heart rate, cadence or both to the equipment; the class has
 * only static helpers and no instances. Each method writes its op code, then clamps each value
 * into its field's range instead of letting it wrap.
 */
package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Encoder;

/**
 * Sensor values the app forwards to the fitness equipment (sensor input characteristic). Each
 * request is an op code then its values: heart rate as uint8 bpm, cadence as uint16 in 0.5 /min
 * (the Fitness Machine Service cadence unit).
 */
public final class GCSensorInputCodec {

    private static final int OP_SEND_HEARTRATE = 0x01;
    private static final int OP_SEND_CADENCE = 0x02;
    private static final int OP_SEND_HEARTRATE_CADENCE = 0x03;

    private GCSensorInputCodec() {
    }

    public static byte[] encodeSendHeartrateReq(int bpm) {
        Encoder encoder = new Encoder();
        encoder.uint8(OP_SEND_HEARTRATE);
        encoder.uint8(clamp(bpm, 0xFF));
        return encoder.toByteArray();
    }

    public static byte[] encodeSendCadenceReq(int rpm) {
        Encoder encoder = new Encoder();
        encoder.uint8(OP_SEND_CADENCE);
        // Doubling gives half-per-minute units: 90 is sent as 180, while 40000 would give 80000
        // and is clamped to 65535.
        encoder.uint16(clamp(rpm * 2, 0xFFFF));
        return encoder.toByteArray();
    }

    public static byte[] encodeSendHeartrateCadenceReq(int bpm, int rpm) {
        Encoder encoder = new Encoder();
        encoder.uint8(OP_SEND_HEARTRATE_CADENCE);
        encoder.uint8(clamp(bpm, 0xFF));
        encoder.uint16(clamp(rpm * 2, 0xFFFF));
        return encoder.toByteArray();
    }

    private static int clamp(int value, int max) {
        // Example: with max 255, -5 gives 0 and 300 gives 255.
        return Math.max(0, Math.min(max, value));
    }
}
