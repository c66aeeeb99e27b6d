/*
 * Encodes and decodes get/set workout status messages. A get response carries a 16-bit workout
 * number, a state code and, optionally, lap and session indices, where 0xFF means absent.
 * decodeGetRsp builds an immutable BWorkoutStatusImplem and wraps it in GetRsp, and encodeGetRsp
 * writes the same layout, so the two must change together. A set request carries only the workout
 * number and state; a set response carries one success/fail byte. The decode methods run after
 * BWorkoutPacket.create has read the opcode byte, while each encode method writes its opcode
 * itself.
 */
package com.ralrevio.connector.packets.bolt.workout;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltWorkout;

public abstract class BWorkoutStatusCodec {

    private static final String TAG = "BWorkoutStatusCodec";

    /** Get Workout Status Rsp */
    public static class GetRsp extends BWorkoutPacket implements BoltWorkout.BWorkoutStatus {

        /**
         * GetRsp forwards every BWorkoutStatus getter to this wrapped instance, so it can be used
         * anywhere a status is expected.
         */
        private final BoltWorkout.BWorkoutStatus workoutStatus;

        public GetRsp(BoltWorkout.BWorkoutStatus workoutStatus) {
            super(157);
            this.workoutStatus = workoutStatus;
        }

        @Override
        public Integer getCurrentLapIndex() {
            return workoutStatus.getCurrentLapIndex();
        }

        @Override
        public Integer getCurrentSessionIndex() {
            return workoutStatus.getCurrentSessionIndex();
        }

        @Override
        public int getLatestWorkoutNum() {
            return workoutStatus.getLatestWorkoutNum();
        }

        @Override
        public BoltWorkout.BWorkoutState getWorkoutState() {
            return workoutStatus.getWorkoutState();
        }

        @Override
        public String toString() {
            return "BWorkoutStatusCodec.GetRsp [" + workoutStatus + "]";
        }
    }

    /** Set Workout Status Rsp */
    public static class SetRsp extends BWorkoutPacket {

        private final BoltWorkout.BSetWorkoutStatusResult rspCode;

        /**
         * Private, so SetRsp objects are created only by decodeSetRsp.
         */
        private SetRsp(BoltWorkout.BSetWorkoutStatusResult result) {
            super(158);
            this.rspCode = result;
        }

        public BoltWorkout.BSetWorkoutStatusResult getResult() {
            return rspCode;
        }

        @Override
        public String toString() {
            return "BWorkoutStatusCodec.SetRsp [" + rspCode + "]";
        }
    }

    /**
     * Decode GetRsp
     *
     * @param decoder
     * @return GetRsp else null
     */
    public static GetRsp decodeGetRsp(Decoder decoder) {
        try {
            // Layout after the opcode: uint16 workout number, uint8 state, then an optional lap
            // low byte, session byte and lap high byte. An unknown state code ends the whole
            // decode with null.
            int latestWorkoutNum = decoder.uint16();
            int stateCode = decoder.uint8();
            BoltWorkout.BWorkoutState workoutState = BoltWorkout.BWorkoutState.fromCode(stateCode);

            if (workoutState == null) {
                Log.e(TAG, "decodeRsp unrecognized stateCode", stateCode);
                return null;
            }

            Integer sessionNum;
            Integer lapNum;

            // When bytes remain, the lap low byte and the session byte are read as a pair. A
            // message that ends after the state leaves both indices null.
            if (decoder.remaining() > 0) {
                lapNum = (int) decoder.uint8();
                sessionNum = (int) decoder.uint8();

                // A session byte of 0xFF marks the session as absent.
                if (sessionNum == 0xFF) {
                    sessionNum = null;
                }
            } else {
                lapNum = null;
                sessionNum = null;
            }

            // The 16-bit lap index is split around the session byte. For example, low byte 0x34
            // and high byte 0x12 give 0x1234 = 4660. If either half is 0xFF, the lap becomes null.
            if ((lapNum != null) && (decoder.remaining() > 0)) {
                int high = (int) decoder.uint8();

                if ((high == 0xFF) || (lapNum == 0xFF)) {
                    lapNum = null;
                } else {
                    int full = lapNum | (high << 8);
                    lapNum = full;
                }
            } else if ((lapNum != null) && (lapNum == 0xFF)) {
                lapNum = null;
            }

            BoltWorkout.BWorkoutStatus workoutStatus = new BWorkoutStatusImplem(latestWorkoutNum, workoutState,
                                                                                sessionNum, lapNum);

            return new GetRsp(workoutStatus);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode SetRsp
     *
     * @param decoder
     * @return SetRsp else null
     */
    public static SetRsp decodeSetRsp(Decoder decoder) {
        try {
            int resultCode = decoder.uint8();
            BoltWorkout.BSetWorkoutStatusResult result = null;

            // Only codes 0 and 1 are accepted; any other byte leaves result null, and the method
            // returns null.
            switch (resultCode) {
            case 0:
                result = BoltWorkout.BSetWorkoutStatusResult.SUCCESS;
                break;
            case 1:
                result = BoltWorkout.BSetWorkoutStatusResult.FAIL;
                break;
            }

            if (result == null) {
                Log.e(TAG, "decodeSetRsp invalid resultCode", resultCode);
                return null;
            }

            return new SetRsp(result);
        } catch (Exception e) {
            Log.e(TAG, "decodeSetRsp Exception", e);
        }

        return null;
    }

    /**
     * Encode GetReq
     *
     * @return value
     */
    public static byte[] encodeGetReq() {
        Encoder encoder = new Encoder();
        encoder.uint8(BWorkoutPacket.OpCode.GET_WORKOUT_STATUS); // opCode
        return encoder.toByteArray();
    }

    /**
     * Encode GetRsp
     *
     * @param workoutStatus
     * @return value
     */
    public static byte[] encodeGetRsp(BoltWorkout.BWorkoutStatus workoutStatus) {
        // Follows decodeGetRsp's layout. A non-null lap is split into low and high bytes; for
        // example, 300 is written as 0x2C, then the session byte, then 0x01. A null lap writes
        // 0xFF in both lap positions, and a null session writes 0xFF.
        Encoder encoder = new Encoder();

        encoder.uint8(BWorkoutPacket.OpCode.GET_WORKOUT_STATUS); // opCode
        encoder.uint16(workoutStatus.getLatestWorkoutNum());
        encoder.uint8(workoutStatus.getWorkoutState().getCode());

        Integer lapNum = workoutStatus.getCurrentLapIndex();
        encoder.uint8((lapNum != null) ? (0xFF & lapNum) : 0xFF);

        Integer sessionNum = workoutStatus.getCurrentSessionIndex();
        encoder.uint8((sessionNum != null) ? sessionNum : 0xFF);

        encoder.uint8((lapNum != null) ? (0xFF & (lapNum >> 8)) : 0xFF);

        return encoder.toByteArray();
    }

    /**
     * Encode SetReq
     *
     * @param workoutStatus
     * @return value
     */
    public static byte[] encodeSetReq(BoltWorkout.BWorkoutStatus workoutStatus) {
        // Out-of-range numbers are logged and clamped to the uint16 range rather than failing; for
        // example, -3 becomes 0 and 70000 becomes 65535.
        int workoutNum = workoutStatus.getLatestWorkoutNum();

        if (workoutNum < 0) {
            Log.e(TAG, "encodeSetReq invalid workoutNum", workoutNum, "in", workoutStatus);
            workoutNum = 0; // Clip
        } else if (workoutNum > 0xFFFF) {
            Log.e(TAG, "encodeSetReq invalid workoutNum", workoutNum, "in", workoutStatus);
            workoutNum = 0xFFFF; // Clip
        }

        Encoder encoder = new Encoder();
        // Only the workout number and state are sent; any lap or session index in the status is
        // not written.
        encoder.uint8(BWorkoutPacket.OpCode.SET_WORKOUT_STATUS); // opCode
        encoder.uint16(workoutNum);
        encoder.uint8(workoutStatus.getWorkoutState().getCode());

        return encoder.toByteArray();
    }

    /** Workout Status Impl */
    public static class BWorkoutStatusImplem implements BoltWorkout.BWorkoutStatus {

        private final int mLatestWorkoutNum;

        private final BoltWorkout.BWorkoutState mWorkoutState;

        private final Integer mCurrentLapIndex;

        private final Integer mCurrentSessionIndex;

        /**
         * The constructor takes session before lap, the reverse of the field order, and
         * decodeGetRsp passes them in that order.
         */
        public BWorkoutStatusImplem(int latestWorkoutNum, BoltWorkout.BWorkoutState workoutState,
                                    Integer currentSessionIndex, Integer currentLapIndex) {
            mLatestWorkoutNum = latestWorkoutNum;
            mWorkoutState = workoutState;
            mCurrentLapIndex = currentLapIndex;
            mCurrentSessionIndex = currentSessionIndex;
        }

        @Override
        public Integer getCurrentLapIndex() {
            return mCurrentLapIndex;
        }

        @Override
        public Integer getCurrentSessionIndex() {
            return mCurrentSessionIndex;
        }

        @Override
        public int getLatestWorkoutNum() {
            return mLatestWorkoutNum;
        }

        @Override
        public BoltWorkout.BWorkoutState getWorkoutState() {
            return mWorkoutState;
        }

        @Override
        public String toString() {
            return "BWorkoutStatusImplem [workoutNum=" + mLatestWorkoutNum + " " + mWorkoutState + " session="
                   + mCurrentSessionIndex + " lap=" + mCurrentLapIndex + "]";
        }
    }

}
