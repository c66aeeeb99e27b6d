/*
 * Carries a map tile pack status, made of a timestamp, map id, state, error code and optional
 * error data, and converts it to and from bytes. The wire order is the timestamp as uint32, then
 * the map id, error and state as one uint8 each, then the optional error data. The constructor
 * takes state before error, so its argument order differs from the wire order. A failed decode is
 * logged and returns null.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;

public class BMapStatusCfgPacket extends BCfgPacket {

    private static final Logger L = new Logger("BMapStatusCfgPacket");

    private final BoltCfg.BMapTilePackStatus mStatus;

    protected BMapStatusCfgPacket(long timestamp, int mapId, int state, byte error, Long errorData) {
        super(213);
        mStatus = new BoltCfg.BMapTilePackStatus(timestamp, mapId, state, error, errorData);
    }

    public BoltCfg.BMapTilePackStatus getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return "BMapStatusCfgPacket [" + mStatus + "]";
    }

    // ///////////////////////////////////////////////////////////////
    // Packet type specific codecs
    // ///////////////////////////////////////////////////////////////

    public static BMapStatusCfgPacket decodeRsp(Decoder decoder) {
        try {
            long timestamp = decoder.uint32();
            int mapId = (int) decoder.uint8();
            byte error = (byte) decoder.uint8();
            int state = (int) decoder.uint8();
            Long errorData = null;
            // The size of the error data is chosen by the bytes left: exactly 4 reads a uint32,
            // exactly 8 reads a uint64, and any other count, including 0, leaves it null.
            if (decoder.remaining() == 4) {
                errorData = decoder.uint32();
            } else if (decoder.remaining() == 8) {
                errorData = decoder.uint64();
            }

            return new BMapStatusCfgPacket(timestamp, mapId, state, error, errorData);

        } catch (Exception e) {
            L.e("decodeRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    // timestamp,mapId,error,state,errorData

    public static byte[] encodeRsp(long timestamp, int mapId, int state, byte error, Long errorData) {
        Encoder encoder = new Encoder();

        // The leading byte 12 comes before the fields; decodeRsp starts at the timestamp and does
        // not read it.
        encoder.uint8(12);
        encoder.uint32(timestamp);
        encoder.uint8(mapId);
        encoder.uint8(error);
        encoder.uint8(state);

        // Error data is always written as 8 bytes, so decodeRsp reads it back through its uint64
        // branch.
        if (errorData != null) {
            encoder.uint64(errorData);
        }

        return encoder.toByteArray();
    }

}
