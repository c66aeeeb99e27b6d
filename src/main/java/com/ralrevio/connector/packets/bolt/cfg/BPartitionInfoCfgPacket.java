package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;

/**
 * Describes one storage partition: its type and, in a response, its free and total space in bytes.
 * The request form carries only the type, so a decoded request has both sizes set to 0. The
 * response adds the two sizes as uint64 values. Both encoders start with byte 10, which the
 * decoders do not read, and a failed decode is logged and returns null.
 */
public class BPartitionInfoCfgPacket extends BCfgPacket {

    private static final Logger L = new Logger("BStorageInfoCfgPacket");

    private final int mPartitionType;

    private final long mFreeSpaceBytes;

    private final long mTotalSpaceBytes;

    /**
     * Request form. Both sizes are 0, so they look the same as a partition that really reports 0
     * bytes.
     */
    private BPartitionInfoCfgPacket(int partitionType) {
        this(partitionType, 0, 0);
    }

    private BPartitionInfoCfgPacket(int partitionType, long freeSpaceBytes, long totalSpaceBytes) {
        super(211);
        mPartitionType = partitionType;
        mFreeSpaceBytes = freeSpaceBytes;
        mTotalSpaceBytes = totalSpaceBytes;
    }

    /**
     * @return the freeSpaceBytes
     */
    public long getFreeSpaceBytes() {
        return mFreeSpaceBytes;
    }

    /**
     * @return the partitionType
     */
    public int getPartitionType() {
        return mPartitionType;
    }

    /**
     * @return the totalSpaceBytes
     */
    public long getTotalSpaceBytes() {
        return mTotalSpaceBytes;
    }

    @Override
    public String toString() {
        // Shows sizes in decimal megabytes, truncated, so 2,500,000 bytes shows as 2.
        return "BPartitionInfoCfgPacket [" + mPartitionType + " totalMb=" + (mTotalSpaceBytes / 1000000) + "freeMb=" + (mFreeSpaceBytes / 1000000)
                + "]";
    }

    // ///////////////////////////////////////////////////////////////
    // Packet type specific codecs
    // ///////////////////////////////////////////////////////////////

    public static BPartitionInfoCfgPacket decodeReq(Decoder decoder) {
        try {
            int partitionType = decoder.uint8();
            return new BPartitionInfoCfgPacket(partitionType);

        } catch (Exception e) {
            L.e("decodeReqRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the type, then the free space, then the total space, the same order in which encodeRsp
     * writes them.
     */
    public static BPartitionInfoCfgPacket decodeRsp(Decoder decoder) {
        try {
            int partitionType = decoder.uint8();
            long freeSpaceBytes = decoder.uint64();
            long totalSpaceBytes = decoder.uint64();

            return new BPartitionInfoCfgPacket(partitionType, freeSpaceBytes, totalSpaceBytes);

        } catch (Exception e) {
            L.e("decodeReqRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encodeReq(int partitionType) {
        Encoder encoder = new Encoder();
        encoder.uint8(10);
        encoder.uint8(partitionType);
        return encoder.toByteArray();
    }

    public static byte[] encodeRsp(int partitionType, long freeSpaceBytes, long totalSpaceBytes) {
        Encoder encoder = new Encoder();
        encoder.uint8(10);
        encoder.uint8(partitionType);
        encoder.uint64(freeSpaceBytes);
        encoder.uint64(totalSpaceBytes);
        return encoder.toByteArray();
    }

}
