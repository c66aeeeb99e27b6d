/*
 * Holds the device info response. The three fields come from the payload only when the response is
 * successful and complete; otherwise they take the unknown markers.
 * FCPR_InitDataTansferPacket.encodeRequest reads getProductId from it.
 */
package com.ralrevio.connector.packets.firmware.response;

import com.ralrevio.common.codecs.Decoder;

/**
 * Response to READ_DEVICE_INFO. A successful response carries the product id as uint16, the
 * hardware revision as uint8 and the bootloader version as uint8; the init transfer request sends
 * the product id back so the bootloader can refuse an image meant for another product.
 */
public class FCPR_ReadDeviceInfoPacket extends FCPR_Packet {

    /** Product id sent when no device info is known. */
    static final int PRODUCT_ID_UNKNOWN = 0xFFFF;

    private final int mProductId;
    private final int mHardwareRevision;
    private final int mBootloaderVersion;

    FCPR_ReadDeviceInfoPacket(FCPR_RspCode rspCode, Decoder decoder) {
        super(34, rspCode);
        // Needs both SUCCESS and at least 4 bytes. An error response, or a 3-byte payload, reads
        // nothing and leaves those bytes in the decoder.
        if (rspCode == FCPR_RspCode.SUCCESS && decoder.remaining() >= 4) {
            mProductId = decoder.uint16();
            mHardwareRevision = decoder.uint8();
            mBootloaderVersion = decoder.uint8();
        } else {
            // uint8 can never give -1, so -1 marks the two byte fields unknown. The product id
            // uses 0xFFFF instead because it is sent back as a uint16.
            mProductId = PRODUCT_ID_UNKNOWN;
            mHardwareRevision = -1;
            mBootloaderVersion = -1;
        }
    }

    /** @return the product id, 0xFFFF when unknown */
    public int getProductId() {
        return mProductId;
    }

    /** @return the hardware revision, -1 when unknown */
    public int getHardwareRevision() {
        return mHardwareRevision;
    }

    /** @return the bootloader version, -1 when unknown */
    public int getBootloaderVersion() {
        return mBootloaderVersion;
    }

    @Override
    public String toString() {
        return "FCPR_ReadDeviceInfoPacket [" + getRspCode() + " product=" + mProductId + " hw=" + mHardwareRevision
                + " bootloader=" + mBootloaderVersion + "]";
    }
}
