/*
 * Encodes and decodes the sensor manager status exchange. The request is a single opcode byte. The
 * response carries discovery flags, the BTLE and ANT connector state codes, and an optional
 * battery byte. decodeRsp expects the opcode to be consumed already, as BSensorPacket.create does,
 * and builds an Rsp that wraps the battery values in a timestamped BSensorBatteryData. encodeRsp
 * writes, after the opcode, the same layout that decodeRsp reads.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BSensorBatteryData;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BSensorManagerStatus;

public abstract class BSensorManagerStatusPacket extends BSensorPacket {

    private static final String TAG = "BSensorManagerStatusPacket";

    protected BSensorManagerStatusPacket() {
        // Passes 172 up the constructor chain to Packet; the byte written on the wire is
        // OpCode.SENSOR_MANAGER_STATUS, not this value.
        super(172);
    }

    /**
     * Immutable battery reading whose CapabilityData timestamp is taken from TimeInstant.nowMs()
     * at construction, so it marks when the Rsp was built or decoded.
     */
    private static class BSensorBatteryDataImplem extends CapabilityData implements BSensorBatteryData {

        /**
         * Percent as given; after decoding, -1 stands for an unknown level.
         */
        final int mBatteryPercent;

        final boolean mIsBatteryCharging;

        BSensorBatteryDataImplem(int batteryPercent, boolean isBatteryCharging) {
            super(TimeInstant.nowMs());
            mBatteryPercent = batteryPercent;
            mIsBatteryCharging = isBatteryCharging;
        }

        @Override
        public int getBatteryPercent() {
            return mBatteryPercent;
        }

        @Override
        public boolean isBatteryCharging() {
            return mIsBatteryCharging;
        }

        @Override
        public String toString() {
            return "BSensorBatteryDataImplem [" + mBatteryPercent + "% " + (mIsBatteryCharging ? "charging" : "not_charging") + "]";
        }
    }

    public static class Rsp extends BSensorManagerStatusPacket implements BSensorManagerStatus {

        private final HardwareConnectorState btleState;

        private final HardwareConnectorState antState;

        private final BSensorBatteryData batteryData;

        private boolean isAntDiscovering;

        private boolean isBtleDiscovering;

        public Rsp(HardwareConnectorState btleState,
                   boolean isBtleDiscovering,
                   HardwareConnectorState antState,
                   boolean isAntDiscovering,
                   int batteryPercent,
                   boolean isBatteryCharging) {
            this.btleState = btleState;
            this.isBtleDiscovering = isBtleDiscovering;
            this.antState = antState;
            this.isAntDiscovering = isAntDiscovering;
            // Each Rsp creates its own battery object, so the battery timestamp is the moment this
            // constructor runs.
            batteryData = new BSensorBatteryDataImplem(batteryPercent, isBatteryCharging);
        }

        @Override
        public HardwareConnectorState getAntState() {
            return antState;
        }

        @Override
        public BSensorBatteryData getBatteryData() {
            return batteryData;
        }

        @Override
        public HardwareConnectorState getBtleState() {
            return btleState;
        }

        @Override
        public boolean isAntDiscovering() {
            return isAntDiscovering;
        }

        @Override
        public boolean isBtleDiscovering() {
            return isBtleDiscovering;
        }

        @Override
        public String toString() {
            return "BSensorManagerStatusPacket.Rsp [btleState=" + btleState + ", isBtleDiscovering=" + isBtleDiscovering
                    + ", antState=" + antState + ", isAntDiscovering=" + isAntDiscovering + ", batteryPercent=" + batteryData.getBatteryPercent()
                    + ", isBatteryCharging=" + batteryData.isBatteryCharging() + "]";
        }
    }

    /**
     * The request has no payload, only the opcode byte.
     */
    public static byte[] encodeReq() {
        return new byte[] { (byte) OpCode.SENSOR_MANAGER_STATUS };
    }

    public static byte[] encodeRsp(HardwareConnectorState btleState,
                                   boolean isBtleDiscovering,
                                   HardwareConnectorState antState,
                                   boolean isAntDiscovering,
                                   int batteryPercent,
                                   boolean isBatteryCharging) {
        // Bit 0 marks BTLE discovery and bit 1 ANT discovery; decodeRsp tests the same two bits.
        int flags = 0;
        if (isBtleDiscovering) {
            flags |= (1 << 0);
        }
        if (isAntDiscovering) {
            flags |= (1 << 1);
        }

        // Wire layout: opcode, flags, BTLE state code, ANT state code, then one battery byte.
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.SENSOR_MANAGER_STATUS);
        encoder.uint8(flags);
        encoder.uint8(btleState.getCode());
        encoder.uint8(antState.getCode());

        // 127 means unknown
        if (batteryPercent < 0)
            batteryPercent = 0x7F;

        // The top bit carries the charging flag and the low seven bits the percent; e.g. 80%
        // charging gives 80 | 0x80 = 0xD0, and unknown while charging gives 0x7F | 0x80 = 0xFF.
        if (isBatteryCharging) {
            batteryPercent |= 0x80;
        }
        encoder.uint8(batteryPercent);

        return encoder.toByteArray();
    }

    /**
     * Reads the body after the opcode; returns null, with a log entry, when either state code is
     * not a known HardwareConnectorState or when any step throws.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            int flags = decoder.uint8();

            // Both state bytes are read before the flags are interpreted, matching the order
            // encodeRsp writes them.
            int btleStateCode = decoder.uint8();
            int antStateCode = decoder.uint8();
            boolean isBtleDiscovering = (flags & (1 << 0)) > 0;
            boolean isAntDiscovering = (flags & (1 << 1)) > 0;

            HardwareConnectorState btleState = HardwareConnectorState.fromCode(btleStateCode);
            if (btleState == null) {
                Log.e(TAG, "decodeRsp invalid btleStateCode", btleStateCode);
                return null;
            }

            HardwareConnectorState antState = HardwareConnectorState.fromCode(antStateCode);
            if (antState == null) {
                Log.e(TAG, "decodeRsp invalid antStateCode", antStateCode);
                return null;
            }

            // The battery byte is optional: if the body ends after the two state codes, the level
            // stays -1 and charging stays false.
            int batteryPercent = -1;
            boolean isBatteryCharging = false;
            if (decoder.remaining() > 0) {
                int batteryPercentAndChargingFlag = decoder.uint8();
                // Masks off the charging bit; e.g. 0xD0 gives 80% and charging, while 0xFF gives
                // 127, which becomes -1 with charging true.
                batteryPercent = (batteryPercentAndChargingFlag & 0x7F);
                boolean unknown = (batteryPercent == 127);
                if (unknown)
                    batteryPercent = -1; // Replace unknown with -1
                isBatteryCharging = (batteryPercentAndChargingFlag & 0x80) == 0x80;
            }

            Rsp result = new Rsp(btleState, isBtleDiscovering, antState, isAntDiscovering, batteryPercent, isBatteryCharging);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            return null;
        }
    }

}
