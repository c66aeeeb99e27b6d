package com.ralrevio.connector.capabilities;

/**
 * Values are strings keyed by Type. getDeviceInfo returns null until a value is known, and
 * sendReadDeviceInfo delivers the result later through Listener.onDeviceInfo.
 */
public interface DeviceInfo extends Capability {

    /**
     * The DeviceInfo capability specific listener.
     *
     * Used by the capability to receive sensor callbacks when new information is ready from
     * the wireless sensor. Depending on the information requested from the sensor, it may be
     * returned or available on connection. The developer needs to check if the information is
     * immediately available.  If the information is not available, the {@link #sendReadDeviceInfo(Type)}
     * must be sent to receive the current value.  This will be asynchronous so make sure to add listeners
     * if the data is needed.
     *
     * @see Type
     */
    public interface Listener {
        /**
         * Receive new device info from the sensor. Unless the info is already available from onConnected,
         * the developer must call {@link #sendReadDeviceInfo(Type)} to receive the data.
         *
         * @param type the {@link DeviceInfo.Type} returned from the requested data.
         * @param value the value returned from the sensor.
         * @see #getDeviceInfo(Type)
         */
        void onDeviceInfo(Type type, String value);
    }

    /**
     * Add a {@link DeviceInfo.Listener}.
     *
     * @param listener the {@link DeviceInfo.Listener} to add.
     */
    void addListener(Listener listener);

    /**
     * Remove a {@link DeviceInfo.Listener}.
     *
     * @param listener the {@link DeviceInfo.Listener} to remove.
     */
    void removeListener(Listener listener);

    /**
     * Get the available device information for the supplied device info type.
     *
     * If the information is not available, the value returned will be null.
     *
     * @param type the {@link Type} type to get the current value for.
     * @return the current device info for the {@link Type} or null if not available.
     *
     * @see Type
     */
    String getDeviceInfo(Type type);

    /**
     * Send request to the sensor for information on the specific type.
     *
     * The information requested may or may not be available from the sensor. If available the
     * call should immediately return true and the request will return asynchronously. If not available,
     * it will return false to signal the request will fail.
     *
     * @param type the type of the requested information.
     * @return true if the sensor should be able to respond to the request, or false if not.
     *
     * @see Type
     */
    boolean sendReadDeviceInfo(Type type);

    /**
     * Enum to declare the different types of device info that can be requested.
     */
    enum Type {
        FIRMWARE_REVISION,
        HARDWARE_REVISION,
        MANUFACTURER_NAME,
        MODEL_NUMBER,
        SOFTWARE_REVISION,
        SYSTEM_ID,
        DEVICE_NAME,
        SERIAL_NUMBER;

        /**
         * values() copies the array on each call, so this shared array is kept for reuse. Callers
         * must not modify it.
         */
        public static final Type[] VALUES = Type.values();

        /**
         * Every current constant has a case. A constant added without one falls through to "?".
         */
        @SuppressWarnings("incomplete-switch")
        public String getShortString() {
            switch (this) {
                case FIRMWARE_REVISION:
                    return "FW";
                case HARDWARE_REVISION:
                    return "HW";
                case MANUFACTURER_NAME:
                    return "MAN";
                case MODEL_NUMBER:
                    return "MOD";
                case SOFTWARE_REVISION:
                    return "SW";
                case SYSTEM_ID:
                    return "ID";
                case DEVICE_NAME:
                    return "NAME";
                case SERIAL_NUMBER:
                    return "SN";
            }
            return "?";
        }
    }
}
