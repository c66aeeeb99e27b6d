/*
 * Asks for one value of a recorded workout and reads the answer. encodeReq writes the op code, the
 * workout, the data type, the average type and the lap, with 0xFFFF standing for the whole
 * workout. decodeRsp reads the same four fields plus eight value bytes, maps the type codes
 * through CruxDataType and CruxAvgType, and turns the 0xFFFF lap marker and a NaN value into null.
 */
package com.ralrevio.connector.packets.bolt.workout;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

/**
 * One value of a recorded workout (op code WORKOUT_DATA_V1). Request: the workout number as
 * uint16, the data type code as uint16, the average type code as uint8 and the lap index as uint16
 * (0xFFFF for the whole workout). The answer repeats those four fields and adds the value as a
 * 64-bit IEEE double; NaN means the workout has no such value.
 */
public class BWorkoutDataV1Codec {

    private static final String TAG = "BWorkoutDataV1Codec";

    /**
     * The same marker is used when encoding and decoding, so lap 65535 itself can never be asked
     * for or reported.
     */
    private static final int NO_LAP = 0xFFFF;

    public static class Rsp extends BWorkoutPacket {

        private final int workoutNum;
        private final CruxDataType cruxDataType;
        private final CruxAvgType cruxAvgType;
        /**
         * Null stands for the whole workout, as the constructor receives it from decodeRsp.
         */
        private final Integer lapIndex;
        /**
         * Null when the device sent NaN.
         */
        private final Double value;

        Rsp(int workoutNum, CruxDataType cruxDataType, CruxAvgType cruxAvgType, Integer lapIndex, Double value) {
            super(159);
            this.workoutNum = workoutNum;
            this.cruxDataType = cruxDataType;
            this.cruxAvgType = cruxAvgType;
            this.lapIndex = lapIndex;
            this.value = value;
        }

        public int getWorkoutNum() {
            return workoutNum;
        }

        public CruxDataType getCruxDataType() {
            return cruxDataType;
        }

        public CruxAvgType getCruxAvgType() {
            return cruxAvgType;
        }

        /** @return the lap, or null for the whole workout */
        public Integer getLapIndex() {
            return lapIndex;
        }

        /** @return the value, or null when there is none */
        public Double getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "BWorkoutDataV1Codec.Rsp [workout=" + workoutNum + " " + cruxDataType + " " + cruxAvgType + " lap="
                    + lapIndex + " value=" + value + "]";
        }
    }

    /**
     * @param lapIndex the lap, or null for the whole workout
     */
    public static byte[] encodeReq(int workoutNum, CruxDataType cruxDataType, CruxAvgType cruxAvgType, Integer lapIndex) {
        Encoder encoder = new Encoder();
        encoder.uint8(BWorkoutPacket.OpCode.WORKOUT_DATA_V1);
        encoder.uint16(workoutNum);
        encoder.uint16(cruxDataType.getCode());
        encoder.uint8(cruxAvgType.getCode());
        // A null lap is sent as 0xFFFF, so null and NO_LAP ask for the same thing.
        encoder.uint16(lapIndex != null ? lapIndex : NO_LAP);
        return encoder.toByteArray();
    }

    /**
     * The decoder must be past the op code. Returns null when the answer does not decode or names
     * an unknown data or average type.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            int workoutNum = decoder.uint16();
            int dataTypeCode = decoder.uint16();
            int avgTypeCode = decoder.uint8();
            int lap = decoder.uint16();
            // The eight bytes are raw IEEE bits reinterpreted as a double, not a converted
            // integer.
            double raw = Double.longBitsToDouble(decoder.uint64());

            // Every field is read before the codes are checked, so an unknown type is only found
            // after the whole answer has been consumed.
            CruxDataType cruxDataType = CruxDataType.fromCode(dataTypeCode);
            CruxAvgType cruxAvgType = CruxAvgType.fromCode(avgTypeCode);
            if (cruxDataType == null || cruxAvgType == null) {
                Log.e(TAG, "decodeRsp unknown type", dataTypeCode, avgTypeCode);
                return null;
            }
            // A lap of 0xFFFF becomes null and any other lap is kept, so 3 stays 3. Every NaN bit
            // pattern becomes null, so getValue only returns real numbers.
            return new Rsp(workoutNum, cruxDataType, cruxAvgType, lap == NO_LAP ? null : lap,
                    Double.isNaN(raw) ? null : raw);
        } catch (Exception e) {
            // Any exception while reading or mapping the fields gives null.
            Log.e(TAG, "decodeRsp Exception", e);
            return null;
        }
    }
}
