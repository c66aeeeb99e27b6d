/*
 * Reads a workout command event sent by the bike computer. decodeEvent takes one type byte from a
 * decoder already past the op code and wraps it in the packet.
 */
package com.ralrevio.connector.packets.bolt.workout;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

/**
 * A workout command given on the bike computer (op code REMOTE_WORKOUT_CMD_EVENT): the event type
 * as uint8.
 */
public class BRemoteWorkoutCmdEventPacket extends BWorkoutPacket {

    private static final String TAG = "BRemoteWorkoutCmdEventPacket";

    private final int eventType;

    BRemoteWorkoutCmdEventPacket(int eventType) {
        super(232);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * The decoder must be past the op code. Returns null when the event type is missing.
     */
    public static BRemoteWorkoutCmdEventPacket decodeEvent(Decoder decoder) {
        // Checks that the one type byte is present before it is read.
        if (decoder.remaining() < 1) {
            Log.e(TAG, "decodeEvent too short");
            return null;
        }
        return new BRemoteWorkoutCmdEventPacket(decoder.uint8());
    }

    @Override
    public String toString() {
        return "BRemoteWorkoutCmdEventPacket [eventType=" + eventType + "]";
    }
}
