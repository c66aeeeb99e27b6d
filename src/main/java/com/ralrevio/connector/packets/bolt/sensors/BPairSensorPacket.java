/*
 * Codec for the request that asks the device to pair or unpair a sensor, and for its response. On
 * the wire this is a leading byte 4, a 16-bit sensor id and a pair flag, with a result code added
 * for responses. The decoders start after the leading byte. Req keeps the raw id, while Rsp wraps
 * it in a CruxBoltSensorId each time it is read. All subclasses pass 171 to BSensorPacket through
 * the protected constructor.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;

/**
 * To request BOLT do an ANT pairing request.
 */
public abstract class BPairSensorPacket extends BSensorPacket {

    private final static Logger L = new Logger("BPairSensorPacket");

    protected BPairSensorPacket() {
        super(171);
    }

    //**********************************************************************************************



    /**
     * Decode the request
     */
    public static Req decodeReq(Decoder decoder) {
        try {
            // Read as uint16, so the id lies in the range 0 to 65535.
            int sensorId = decoder.uint16();
            boolean pair = decoder.bool();
            return new Req(sensorId, pair);
        } catch (Exception e) {
            L.e("decodeRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode the response
     */
    public static BPairSensorPacket.Rsp decodeRsp(Decoder decoder) {
        try {
            int sensorId = decoder.uint16();

            boolean pair = decoder.bool();

            int resultCode = decoder.uint8();

            // A result code with no BPairResult mapping makes the response decode to null.
            BoltSensor.BPairResult result = BoltSensor.BPairResult.fromCode(resultCode);
            if (result == null) {
                L.e("decodeRsp invalid resultCode", resultCode);
                return null;
            }

            return new BPairSensorPacket.Rsp(sensorId, pair, result);
        } catch (Exception e) {
            L.e("decodeRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encode the request
     */
    public static byte[] encodeReq(int sensorId, boolean pair) {
        Encoder encoder = new Encoder();
        encoder.uint8(4);
        // The mask keeps the low 16 bits. For example, 0x12345 is written as 0x2345 and decodes
        // back as 0x2345, so ids above 65535 do not come back unchanged.
        encoder.uint16(sensorId & 0xFFFF);
        encoder.bool(pair);
        return encoder.toByteArray();
    }

    /**
     * Encode the response
     */
    public static byte[] encodeRsp(int sensorId, boolean pair, BoltSensor.BPairResult result) {
        Encoder encoder = new Encoder();
        encoder.uint8(4);
        encoder.uint16(sensorId & 0xFFFF);
        encoder.bool(pair);
        // result must be non-null, because getCode is called on it.
        encoder.uint8(result.getCode());
        return encoder.toByteArray();
    }

    ///////////////////////////////////////////////////////////////////

    public static class Req extends BPairSensorPacket {

        /**
         * The implicit super() call runs the protected constructor, which passes 171 like Rsp
         * does.
         */
        public Req(int sensorId, boolean pair) {
            this.sensorId = sensorId;
            this.pair = pair;
        }

        public int getSensorId() {
            return sensorId;
        }

        public boolean isPair() {
            return pair;
        }

        @Override
        public String toString() {
            return "BPairSensorPacket.Req [sensorId=" + sensorId + ", pair=" + pair +"]";
        }

        private final int sensorId;
        private final boolean pair;


    }

    ///////////////////////////////////////////////////////////////////

    public static class Rsp extends BPairSensorPacket {

        public Rsp(int sensorId, boolean pair, BoltSensor.BPairResult result) {
            super();
            this.sensorId = sensorId;
            this.pair = pair;
            this.result = result;
        }

        public BoltSensor.BPairResult getResult() {
            return result;
        }

        /**
         * Builds a new CruxBoltSensorId on every call from the stored 16-bit id.
         */
        public CruxBoltSensorId getSensorId() {
            return new CruxBoltSensorId(sensorId);
        }

        public boolean isPair() {
            return pair;
        }

        @Override
        public String toString() {
            return "BPairSensorPacket.Rsp [sensorId=" + sensorId + ", pair=" + pair + ", result=" + result + "]";
        }

        private final int sensorId;
        private final boolean pair;
        private final BoltSensor.BPairResult result;
    }

}
