/*
 * Declares the two settings the GATT connection reads: a delay before service discovery, and when
 * to refresh the attribute cache. The refresh mode carries an int code, so it can be turned into a
 * plain number and back. When a number matches no mode, fromCode returns null, or a given default
 * in its two-argument form.
 */
package com.ralrevio.connector.conn.devices.btle;

/**
 * Settings of the BTLE GATT connection, read by the GATT state machine on each connection.
 */
public interface BTLEGattCfg {

    /**
     * When the GATT attribute cache of a device is refreshed before its services are discovered.
     */
    enum BTLEGattCfgGattRefreshMode {
        /** Never refresh. */
        REFRESH_NEVER(0),
        /** Refresh only when a firmware upgrade announced that the characteristics will change. */
        REFRESH_ON_DFU_IMMINENT_CONNECT(1),
        /** Refresh on every connection. */
        REFRESH_EVERY_CONNECT(2);

        private final int code;

        BTLEGattCfgGattRefreshMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * @return the mode of the code, or null for an unknown code
         */
        public static BTLEGattCfgGattRefreshMode fromCode(int code) {
            // Searches the three modes one by one: fromCode(2) gives REFRESH_EVERY_CONNECT and
            // fromCode(5) gives null, while fromCode(5, REFRESH_NEVER) falls back to
            // REFRESH_NEVER.
            for (BTLEGattCfgGattRefreshMode mode : values()) {
                if (mode.code == code) {
                    return mode;
                }
            }
            return null;
        }

        /**
         * @return the mode of the code, or dflt for an unknown code
         */
        public static BTLEGattCfgGattRefreshMode fromCode(int code, BTLEGattCfgGattRefreshMode dflt) {
            final BTLEGattCfgGattRefreshMode mode = fromCode(code);
            return (mode != null) ? mode : dflt;
        }
    }

    /**
     * @return the delay between the GATT connection event and the service discovery
     */
    int getBtleConnectionEventDelayMs();

    BTLEGattCfgGattRefreshMode getBtleGattRefreshMode();
}
