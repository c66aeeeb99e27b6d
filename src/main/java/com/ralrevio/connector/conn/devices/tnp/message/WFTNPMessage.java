/*
 * Common base of the TNP message kinds. Each subclass gives its header identifier and packs or
 * unpacks its own payload, while the error state and the hex and UUID text helpers live here.
 * parseMessage is the receiving entry point: it picks the subclass by identifier and stores a
 * non-zero response code as the error without decoding. Otherwise it copies the payload out of the
 * network message and lets the subclass decode it. A non-null getErrorCode therefore means either
 * a device error or a payload the subclass rejected.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;

import java.nio.ByteBuffer;

/**
 * Base of the TNP messages. On the network a message is a 6 byte header (version, identifier,
 * sequence number, response code, big-endian payload length) and its payload. The identifier
 * tells the message kind: 1 discover services, 2 discover characteristics, 3 read
 * characteristic, 4 write characteristic, 5 enable characteristic notifications, 6 a value the
 * device pushes unasked. A response code other than 0 is the device's error code.
 */
public abstract class WFTNPMessage {

    private static final String TAG = "WFTNPMessage";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Null while the message is valid.
     */
    private Integer mErrorCode = null;

    /**
     * @return the identifier written in the header of this kind of message
     */
    public abstract byte getIdentifier();

    /**
     * @return the payload to send, or null for a message that is only received
     */
    public abstract byte[] packToNetworkData();

    /**
     * Reads the payload of a received message. Decoding errors set error code 8.
     */
    public abstract void unpackFromNetworkData(byte[] data);

    /**
     * @return the device's response code or a decoding error, or null when the message is valid
     */
    public Integer getErrorCode() {
        return mErrorCode;
    }

    /**
     * Subclasses call this with 8 when a payload does not decode, and parseMessage calls it with
     * the device's response code.
     */
    protected void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getIdentifierString() {
        // Uses the same numbering as the parseMessage switch and gives the log name of the kind.
        switch (getIdentifier()) {
            case 1:
                return "DISCOVER_SERVICES";
            case 2:
                return "DISCOVER_CHARACTERISTICS";
            case 3:
                return "READ_CHARACTERISTIC";
            case 4:
                return "WRITE_CHARACTERISTIC";
            case 5:
                return "ENABLE_CHARACTERISTIC_NOTIFICATIONS";
            case 6:
                return "UNSOLICITED_CHARACTERISTIC_NOTIFICATION";
            default:
                return "UNKNOWN_" + getIdentifier();
        }
    }

    /**
     * Builds the typed message of a received network message and decodes its payload. A message
     * with a non-zero response code keeps that code as its error and is not decoded.
     *
     * @return the message, or null for an unknown identifier
     */
    public static WFTNPMessage parseMessage(WFTNPNetworkMessage networkMessage) {
        final WFTNPMessage message;
        switch (networkMessage.mIdentifier) {
            case 1:
                message = new WFTNPMessageDiscoverServicesResponse();
                break;
            case 2:
                message = new WFTNPMessageDiscoverCharacteristicsResponse();
                break;
            case 3:
                message = new WFTNPMessageReadCharacteristicResponse();
                break;
            case 4:
                message = new WFTNPMessageWriteCharacteristicResponse();
                break;
            case 5:
                message = new WFTNPMessageEnableCharacteristicResponse();
                break;
            case 6:
                message = new WFTNPMessageUnsolicitedResponse();
                break;
            default:
                Log.e(TAG, "parseMessage unknown identifier", networkMessage);
                return null;
        }

        // The mask makes a code such as 0x80 stored as 128 rather than −128, and the payload is
        // then left undecoded.
        if (networkMessage.mResponseCode != 0) {
            message.setErrorCode(networkMessage.mResponseCode & 0xFF);
            return message;
        }

        final ByteBuffer data = networkMessage.mData;
        // Copies by absolute index from 0 up to the limit, so the buffer's position is neither
        // used nor moved.
        final byte[] payload = new byte[data.limit()];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = data.get(i);
        }
        message.unpackFromNetworkData(payload);
        return message;
    }

    /**
     * @param spaced true to put a space between the bytes, e.g. "0A 1B", else "0A1B"
     */
    public static String encodedHexStringFromByteArray(byte[] data, boolean spaced) {
        if (data == null) {
            return "";
        }
        // Three characters per byte is enough for the spaced form: two digits plus a separator.
        final StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (spaced && i > 0) {
                sb.append(' ');
            }
            // The mask undoes sign extension: byte 0xAB is −85, −85 >> 4 is −6, and −6 & 0x0F is
            // 10, so the digits are "A" then "B".
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Puts the dashes of the text form of a UUID in 32 hex digits: 8-4-4-4-12. Any other length
     * is returned unchanged.
     */
    protected static String formatUuid(String hex) {
        // A 32-digit string becomes 36 characters with dashes after digits 8, 12, 16 and 20, and
        // null is returned as null.
        if (hex == null || hex.length() != 32) {
            return hex;
        }
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }
}
