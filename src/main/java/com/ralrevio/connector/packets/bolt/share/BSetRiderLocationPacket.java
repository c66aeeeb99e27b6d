/*
 * Builds and reads the packet that places a followed rider. encodeReqRsp writes the op code and
 * body, and decodeReqRsp reads the same body from a decoder that BSharePacket.create has already
 * moved past the op code. The time travels in whole seconds, so any part of a second is dropped by
 * the round trip.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Places a followed rider (op code SET_RIDER_LOCATION). Request and answer are the same: the rider
 * id as uint16, the time of the fix as uint32 seconds, then latitude and longitude in degrees as
 * float4.
 */
public class BSetRiderLocationPacket extends BSharePacket {

    private static final String TAG = "BSetRiderLocationPacket";

    private final int mId;
    private final long mLocationTimeMs;
    private final float mLat;
    private final float mLon;

    BSetRiderLocationPacket(int id, long locationTimeMs, float lat, float lon) {
        super(189);
        mId = id;
        mLocationTimeMs = locationTimeMs;
        mLat = lat;
        mLon = lon;
    }

    public int getId() {
        return mId;
    }

    /** @return the time of the fix, whole seconds, in ms */
    public long getLocationTimeMs() {
        return mLocationTimeMs;
    }

    public float getLat() {
        return mLat;
    }

    public float getLon() {
        return mLon;
    }

    public static byte[] encodeReqRsp(int id, long timeMs, float lat, float lon) {
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.SET_RIDER_LOCATION);
        encoder.uint16(id);
        // Integer division drops the part of a second, so 12345 ms goes out as 12 s and decodes
        // back as 12000 ms.
        encoder.uint32(timeMs / 1000);
        encoder.float4(lat);
        encoder.float4(lon);
        return encoder.toByteArray();
    }

    /**
     * @return the packet, or null when it does not decode
     */
    static BSetRiderLocationPacket decodeReqRsp(Decoder decoder) {
        try {
            int id = decoder.uint16();
            // Turns seconds back into ms, so 12 becomes 12000, which is why getLocationTimeMs
            // always holds a whole number of seconds.
            long timeMs = decoder.uint32() * 1000;
            float lat = decoder.float4();
            float lon = decoder.float4();
            return new BSetRiderLocationPacket(id, timeMs, lat, lon);
        } catch (Exception e) {
            Log.e(TAG, "decodeReqRsp Exception", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "BSetRiderLocationPacket [id=" + mId + " t=" + mLocationTimeMs + " " + mLat + "," + mLon + "]";
    }
}
