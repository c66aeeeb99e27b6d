/*
 * Serves both directions for the crash sensor status list. encodeReqParts serializes up to 255
 * statuses into one payload, which BlobUtils cuts into ANGI_STATUS_LIST packets ending with
 * ANGI_STATUS_LIST_LAST under requestId. decodeReqPart wraps a single received packet, with its
 * last flag, as an IBlobPacket. It does not parse any statuses, so a wrapper holds raw blob data
 * for one packet only. getBlobPacket exposes that part through IBlobPacketWrapper.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BAngiStatus;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacketWrapper;

/**
 * The crash sensors' statuses the app reports to the bike computer, as a blob (ANGI_STATUS_LIST
 * packets ended by ANGI_STATUS_LIST_LAST). Payload: the count as uint8, then each status: the
 * sensor id as uint16, the battery percent as uint8, the connection state code as uint8, the rssi
 * as sint16 and the display name (NUL terminated).
 */
public class BAngiStatusListPacket extends BSensorPacket implements IBlobPacketWrapper {

    private static final String TAG = "BAngiStatusListPacket";

    private final IBlobPacket blobPacket;

    BAngiStatusListPacket(IBlobPacket blobPacket) {
        super(313);
        this.blobPacket = blobPacket;
    }

    @Override
    public IBlobPacket getBlobPacket() {
        return blobPacket;
    }

    @Override
    public String toString() {
        return "BAngiStatusListPacket [" + blobPacket + "]";
    }

    /**
     * @return one packet of the list, or null when it cannot be decoded
     */
    public static BAngiStatusListPacket decodeReqPart(Decoder decoder, boolean last) {
        // BlobUtils returns null for a packet it cannot decode, and that null is passed through
        // rather than wrapped.
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, last, TAG, "decodeReqPart");
        return blobPacket != null ? new BAngiStatusListPacket(blobPacket) : null;
    }

    /**
     * @param angiStatuses at most 255 are sent
     */
    public static Array<byte[]> encodeReqParts(int requestId, Array<BAngiStatus> angiStatuses, int maxPacketSize) {
        // Capped so the count fits its single byte and matches the entries written. For example,
        // 260 statuses send 255 entries.
        int count = Math.min(angiStatuses.size(), 0xFF);
        Encoder encoder = new Encoder();
        encoder.uint8(count);
        for (int i = 0; i < count; i++) {
            BAngiStatus status = angiStatuses.get(i);
            encoder.uint16(status.getSensorId());
            encoder.uint8(status.getBatteryPercent());
            // A missing connection state goes out as code 0 instead of failing.
            encoder.uint8(status.getConnectionState() != null ? status.getConnectionState().getCode() : 0);
            // Signed, so negative rssi values such as -70 go out as written.
            encoder.sint16(status.getRssi());
            encoder.stringWithNull(status.getDisplayName());
        }
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), requestId, 0, OpCode.ANGI_STATUS_LIST,
                OpCode.ANGI_STATUS_LIST_LAST, maxPacketSize);
    }
}
