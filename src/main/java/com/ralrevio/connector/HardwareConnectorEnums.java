/*
 * Declares the state enums the connector reports. HardwareConnectorState carries byte codes and
 * finds a state by a linear scan of its values. SensorConnectionError is a plain list of failure
 * reasons. SensorConnectionState builds a code-to-constant SparseArray once, in its static
 * initializer, and checks for duplicate codes while doing so. Both fromCode methods return null
 * for a code they do not know.
 */
package com.ralrevio.connector;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;

public class HardwareConnectorEnums {

    public static enum HardwareConnectorState {
        HARDWARE_READY(0x0),
        HARDWARE_NOT_SUPPORTED(0x1),
        HARDWARE_NOT_ENABLED(0x2);

        /**
         * values() returns a new array on every call, so the array is cached once and reused by
         * fromCode.
         */
        public static final HardwareConnectorState[] VALUES = HardwareConnectorState.values();

        private final byte code;

        HardwareConnectorState(int code) {
            // The int argument is narrowed to a byte. All three codes (0 to 2) fit without change.
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * @return true if ready to find/connect sensors
         */
        public boolean ready() {
            return this == HARDWARE_READY;
        }

        /**
         * @return true if hardware is supported
         */
        public boolean isSupported() {
            // This is true for HARDWARE_NOT_ENABLED as well, so hardware that is present but
            // switched off still counts as supported.
            return this != HARDWARE_NOT_SUPPORTED;
        }

        public static HardwareConnectorState fromCode(int code) {
            for (HardwareConnectorState state : VALUES) {
                // The byte field is widened to int before the comparison. For example, fromCode(2)
                // matches HARDWARE_NOT_ENABLED, while fromCode(7) matches nothing and falls
                // through to null.
                if (state.code == code) return state;
            }
            return null;
        }
    }

    public static enum SensorConnectionError {
        BTLE_CONFIGURE_CHARACTERISTICS_ERROR,
        BTLE_READ_CHARACTERISTICS_ERROR,
        BTLE_WRITE_DESCRIPTOR_ERROR,
        BTLE_DISCOVER_SERVICES_FAILURE,
        BTLE_CONNECT_GATT_TIMEOUT,
        BTLE_DISCOVER_SERVICES_TIMEOUT,
        BTLE_CONNECTION_LOST,
        BTLE_CONNECT_GATT_FAILURE,
        BTLE_CONNECT_GATT_EXCEPTION,
        BTLE_UNEXPECTED_DISCONNECT,
        BTLE_CONNECT_GATT_ENCRYPTED_NO_MITM,
        BTLE_CONNECT_GATT_UNKNOWN_ERROR,
        BTLE_DISABLED,
        BTLE_DESCRIPTOR_SET_VALUE_ERROR,
        BTLE_SET_CHARACTERISTIC_NOTIFICATION_ERROR,
        BTLE_CHARACTERISTIC_SET_VALUE_ERROR,
        BTLE_INTERUPTED,
        BTLE_UNEXPECTED_DFU_DEVICE,
        BTLE_WRITE_CHARACTERISTICS_ERROR,
        BTLE_REQUEST_MTU_TIMEOUT,
        TNP_CONNECTION_REFUSED
    }

    public static enum SensorConnectionState {
        DISCONNECTED(0),
        CONNECTING(1),
        CONNECTED(2),
        DISCONNECTING(3);

        public static final SensorConnectionState[] VALUES = SensorConnectionState.values();

        /**
         * This field is declared after VALUES and before the static block. That order guarantees
         * both are set before the loop below fills the lookup.
         */
        private static SparseArray<SensorConnectionState> CODE_LOOKUP = new SparseArray<>();

        static {
            for (SensorConnectionState value : VALUES) {
                if (CODE_LOOKUP.indexOfKey(value.code) >= 0) {
                    // A duplicate code is reported here rather than thrown. If execution goes on,
                    // the put below makes the later constant replace the earlier one.
                    Log.assert_("Non unique code " + value.code);
                }
                CODE_LOOKUP.put(value.code, value);
            }
        }

        private final int code;

        SensorConnectionState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static SensorConnectionState fromCode(int code) {
            // SparseArray.get returns null for a key it does not hold, so an unknown code gives
            // null, not a default state.
            return CODE_LOOKUP.get(code);
        }

        public boolean isConnected() {
            return this == CONNECTED;
        }

        public boolean isDisconnected() {
            return this == DISCONNECTED;
        }

        public boolean isDisconnecting() {
            return this == DISCONNECTING;
        }

        public boolean isConnecting() {
            return this == CONNECTING;
        }
    }

}
