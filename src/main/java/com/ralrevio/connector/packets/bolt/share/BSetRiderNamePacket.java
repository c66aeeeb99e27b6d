/*
 * Builds and reads the packet that names a followed rider. encodeReqRsp writes the op code, the
 * id, the count and the name, and decodeReqRsp reads the same fields back, without the op code,
 * which BSharePacket.create consumes first.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Names a followed rider (op code SET_RIDER_NAME). Request and answer are the same: the rider id
 * as uint16, the count as uint8 and the name, UTF-8 and NUL terminated. Id 0xFFFF clears every
 * rider and a count of 0 clears the one rider.
 */
public class BSetRiderNamePacket extends BSharePacket {

    private static final String TAG = "BSetRiderNamePacket";

    private final int mId;
    private final String mName;
    private final int mCount;

    BSetRiderNamePacket(int id, String name, int count) {
        super(190);
        mId = id;
        mName = name;
        mCount = count;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mCount;
    }

    public static byte[] encodeReqRsp(int id, String name, int count) {
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.SET_RIDER_NAME);
        encoder.uint16(id);
        // The count goes before the name, and decodeReqRsp reads it in that order, so the two
        // writes cannot be swapped.
        encoder.uint8(count);
        encoder.stringWithNull(name);
        return encoder.toByteArray();
    }

    /**
     * @return the packet, or null when it does not decode
     */
    static BSetRiderNamePacket decodeReqRsp(Decoder decoder) {
        try {
            int id = decoder.uint16();
            int count = decoder.uint8();
            String name = decoder.stringWithNull();
            // The constructor takes the name before the count, unlike the order on the wire.
            return new BSetRiderNamePacket(id, name, count);
        } catch (Exception e) {
            Log.e(TAG, "decodeReqRsp Exception", e);
            // Any exception while reading, in the id, the count or the name, gives null instead of
            // throwing.
            return null;
        }
    }

    @Override
    public String toString() {
        return "BSetRiderNamePacket [id=" + mId + " " + mName + " count=" + mCount + "]";
    }
}
