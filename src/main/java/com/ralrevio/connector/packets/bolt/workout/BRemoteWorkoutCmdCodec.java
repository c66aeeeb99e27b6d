/*
 * Builds the request for a remote workout command and parses the two-byte reply. encodeReq writes
 * the REMOTE_WORKOUT_CMD_REQ opcode and then the command id. decodeRsp is reached from
 * BWorkoutPacket.create after that method has already read the opcode byte, so it reads only the
 * event type and the status.
 */
package com.ralrevio.connector.packets.bolt.workout;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

public class BRemoteWorkoutCmdCodec {
    private static final String TAG = "BRemoteWorkoutCmdCodec";

    public static class Rsp extends BWorkoutPacket {
        int eventType;
        int status;

        public Rsp(int eventType, int status) {
            super(329);
            this.eventType = eventType;
            this.status = status;
        }

        public int getEventType() {
            return eventType;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "BRemoteWorkoutCmdCodec.Rsp [" + " eventType=" + eventType + " status" + status + "]";
        }
    }

    /**
     * The output is two bytes: opcode 23, then commandId written as one unsigned byte. For
     * example, commandId 5 gives {23, 5}.
     */
    public static byte[] encodeReq(int commandId) {
        Encoder encoder = new Encoder();
        encoder.uint8(BWorkoutPacket.OpCode.REMOTE_WORKOUT_CMD_REQ); // opCode
        encoder.uint8(commandId);
        return encoder.toByteArray();
    }

    public static Rsp decodeRsp(Decoder decoder) {
        // Any exception thrown while reading either byte is logged and becomes a null result
        // instead of propagating.
        try {
            int eventType = decoder.uint8();
            int status = decoder.uint8();
            return new Rsp(eventType, status);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            return null;
        }
    }

}
