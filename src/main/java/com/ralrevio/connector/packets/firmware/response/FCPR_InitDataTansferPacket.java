/*
 * Both sides of INIT_DATA_TRANSFER. encodeRequest builds the request from the image details and an
 * earlier device info response. The package-private constructor, called by FCPR_Packet.decode,
 * reads the optional trailing bytes. Each optional value is a nullable wrapper, so the isKnown
 * methods can tell an unreported value from zero.
 */
package com.ralrevio.connector.packets.firmware.response;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;

/**
 * Prepares the device to receive an image.
 * <p>Request: op code INIT_DATA_TRANSFER, the image base address as uint32, the image's encryption
 * byte as uint8 and the product id from READ_DEVICE_INFO as uint16 (0xFFFF when unknown).
 * <p>Response: the response code, then, from newer bootloaders, the bootloader command version as
 * uint8 and whether encrypted images are supported as uint8 (0 or 1). Older bootloaders send
 * neither, and each value absent stays unknown.
 */
public class FCPR_InitDataTansferPacket extends FCPR_Packet {

    /** Null when not reported. */
    private final Integer mBootloaderCommandVersion;

    /** Null when not reported. */
    private final Boolean mSupportsEncryption;

    FCPR_InitDataTansferPacket(FCPR_RspCode rspCode, Decoder decoder) {
        super(33, rspCode);
        // The two values are read in order, so the encryption byte is read only after a version
        // byte; a single extra byte sets only the version.
        mBootloaderCommandVersion = decoder.remaining() > 0 ? decoder.uint8() : null;
        mSupportsEncryption = decoder.remaining() > 0 ? decoder.uint8() != 0 : null;
    }

    /**
     * Produces 8 bytes: the op code, a 4-byte address, the encryption byte and a 2-byte product
     * id. A null readDeviceInfoPacket sends 0xFFFF, the same as a failed device info read.
     */
    public static byte[] encodeRequest(long baseAddress, int encryptedByte, FCPR_ReadDeviceInfoPacket readDeviceInfoPacket) {
        Encoder encoder = new Encoder();
        encoder.uint8(FCP_OpCode.INIT_DATA_TRANSFER.getCode());
        encoder.uint32(baseAddress);
        encoder.uint8(encryptedByte);
        encoder.uint16(readDeviceInfoPacket != null ? readDeviceInfoPacket.getProductId()
                : FCPR_ReadDeviceInfoPacket.PRODUCT_ID_UNKNOWN);
        return encoder.toByteArray();
    }

    public boolean isBootloaderCommandVersionKnown() {
        return mBootloaderCommandVersion != null;
    }

    public int getBootloaderCommandVersion() {
        // Unboxes the field, so it throws NullPointerException when the version was not reported;
        // check isBootloaderCommandVersionKnown first.
        return mBootloaderCommandVersion;
    }

    public boolean isSupportsEncryptionKnown() {
        return mSupportsEncryption != null;
    }

    public boolean isSupportsEncryption() {
        // Same rule: call this only after isSupportsEncryptionKnown returns true.
        return mSupportsEncryption;
    }

    @Override
    public String toString() {
        return "FCPR_InitDataTansferPacket [" + getRspCode() + " bootloaderCmd=" + mBootloaderCommandVersion
                + " encryption=" + mSupportsEncryption + "]";
    }
}
