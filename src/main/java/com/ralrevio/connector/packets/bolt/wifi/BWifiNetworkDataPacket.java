/*
 * Encodes and decodes one Wi-Fi network entry. After the WIFI_NETWORK_DATA opcode it carries a
 * flag byte, an id byte, a six-byte BSSID and a level byte. Rsp holds the values and writes them
 * with encodeRsp. The static decodeRsp reads the same layout with the opcode already consumed and
 * rebuilds the security type from two flag bits.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.bolt.BoltWifi.BSecurityType;

import java.util.Arrays;

public abstract class BWifiNetworkDataPacket extends BWifiPacket {

    private static final Logger L = new Logger("BWifiNetworkDataPacket");

    /**
     * Flag bits shared by encodeRsp and decodeRsp; decodeRsp reads the WEP bit only when
     * FLAG_SECURE is set.
     */
    private static final byte FLAG_CONNECTED = (1 << 0);

    private static final byte FLAG_SAVED = (1 << 1);

    private static final byte FLAG_AVAILABLE = (1 << 2);

    private static final byte FLAG_AUTH_ERROR = (1 << 3);

    private static final byte FLAG_SECURE = (1 << 4);

    private static final byte FLAG_SECURE_TYPE_WEP = (1 << 5);

    private BWifiNetworkDataPacket() {
        // 147 goes to the base class as an identifier; the wire opcode is WIFI_NETWORK_DATA.
        super(147);
    }

    public static class Rsp extends BWifiNetworkDataPacket {

        private final int id; // uint8

        private final byte[] bssid;

        private final boolean isConnected;

        private final boolean isSaved;

        private final boolean isAvailable;

        private final boolean hasAuthError;

        private final BSecurityType securityType;

        /**
         * Written with uint8, so only values 0..255 go out unchanged.
         */
        private final int level;

        public Rsp(int id, boolean isConnected, boolean isSaved, boolean isAvailable, boolean hasAuthError, BSecurityType securityType, byte[] bssid, int level) {
            // A BSSID that is not exactly six bytes throws AssertionError here instead of being
            // logged.
            if (bssid.length != 6)
                throw new AssertionError("bssid must be length 6");

            // Out-of-range ids are logged and replaced by 0xFF, so e.g. 300 is stored and sent as
            // 255; decoded ids always pass because they come from one uint8.
            if ((id >= 0) && (id <= 0xFF)) {
                this.id = id;
            } else {
                L.e("BWifiNetworkDataPacket.Rsp id must be between 0 & 0xFF", id);
                this.id = 0xFF;
            }

            this.isConnected = isConnected;
            this.isSaved = isSaved;
            this.isAvailable = isAvailable;
            this.securityType = securityType;
            // The array is stored as given, and getBssid returns that same array.
            this.bssid = bssid;
            this.level = level;
            this.hasAuthError = hasAuthError;
        }

        public byte[] encodeRsp() {
            int flags = 0;
            if (isConnected) {
                flags |= FLAG_CONNECTED;
            }
            if (isSaved) {
                flags |= FLAG_SAVED;
            }
            if (isAvailable) {
                flags |= FLAG_AVAILABLE;
            }
            // A non-open type sets FLAG_SECURE and a WEP type also sets FLAG_SECURE_TYPE_WEP; e.g.
            // connected, saved, available and secure but not WEP gives 0x01|0x02|0x04|0x10 = 0x17.
            if (!securityType.isOpen()) {
                flags |= FLAG_SECURE;
            }
            if (securityType.isWep()) {
                flags |= FLAG_SECURE_TYPE_WEP;
            }
            if (hasAuthError) {
                flags |= FLAG_AUTH_ERROR;
            }

            // Layout: opcode, flags, id, six BSSID bytes, level, ten bytes in all.
            Encoder encoder = new Encoder();
            encoder.uint8(OpCode.WIFI_NETWORK_DATA.getCode());
            encoder.uint8(flags);
            encoder.uint8(id);
            encoder.bytes(bssid);
            encoder.uint8(level);
            return encoder.toByteArray();
        }

        public byte[] getBssid() {
            return bssid;
        }

        public int getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public BSecurityType getSecurityType() {
            return securityType;
        }

        public boolean isAvailable() {
            return isAvailable;
        }

        public boolean isConnected() {
            return isConnected;
        }

        public boolean isSaved() {
            return isSaved;
        }

        @Override
        public String toString() {
            return "BWifiNetworkDataPacket.Rsp [id=" + id + ", bssid=" + Arrays.toString(bssid) + ", isConnected=" + isConnected + ", isSaved=" + isSaved
                    + ", isAvailable=" + isAvailable + ", hasAuthError=" + hasAuthError + ", securityType=" + securityType + ", level=" + level + "]";
        }

        public boolean hasAuthError() {
            return hasAuthError;
        }
    }

    /**
     * Expects the opcode to be consumed already by BWifiPacket.create; returns null on a wrong
     * BSSID length or any exception.
     */
    public static BWifiNetworkDataPacket decodeRsp(Decoder decoder) {
        try {
            int flags = decoder.uint8();
            int id = decoder.uint8();
            byte[] bssid = decoder.bytes(6);
            int level = decoder.uint8();

            boolean isConnected = (flags & FLAG_CONNECTED) > 0;
            boolean isSaved = (flags & FLAG_SAVED) > 0;
            boolean isAvailable = (flags & FLAG_AVAILABLE) > 0;
            boolean hasAuthError = (flags & FLAG_AUTH_ERROR) > 0;

            BSecurityType securityType;
            boolean isSecure = (flags & FLAG_SECURE) > 0;
            // Secure without the WEP bit decodes as WPA; the WEP bit without FLAG_SECURE is
            // ignored and gives OPEN.
            if (isSecure) {
                boolean isWep = (flags & FLAG_SECURE_TYPE_WEP) > 0;
                if (isWep) {
                    securityType = BSecurityType.WEP;
                } else {
                    securityType = BSecurityType.WPA;
                }
            } else {
                securityType = BSecurityType.OPEN;
            }

            // The constructor throws AssertionError on a wrong length, and the catch below handles
            // only Exception; checking here returns null instead.
            if (bssid.length != 6) {
                L.e("decodeRsp bssid must be length 6");
                return null;
            }

            BWifiNetworkDataPacket.Rsp rsp = new BWifiNetworkDataPacket.Rsp(id, isConnected, isSaved, isAvailable, hasAuthError, securityType, bssid, level);
            return rsp;
        } catch (Exception e) {
            L.e("decodeRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }
}
