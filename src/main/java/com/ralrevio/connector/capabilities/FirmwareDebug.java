/*
 * Declares the firmware debug capability. sendEnableDebug starts the stream, each chunk is handed
 * to listeners and kept as the latest for getFirmwareDebugData, and sendDisableDebug stops the
 * stream. A true return from either send method means only that the request went out, not that the
 * firmware obeyed it.
 */
package com.ralrevio.connector.capabilities;

/**
 * Debug output of a device's firmware, streamed while enabled.
 */
public interface FirmwareDebug extends Capability {

    public interface Listener {

        public void onFirmwareDebugData(FirmwareDebug.Data data);
    }

    /**
     * One chunk of debug output.
     */
    public interface Data extends Capability.Data {

        /**
         * @return the raw debug bytes as sent by the firmware.
         */
        public byte[] getData();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest chunk, or null if none has arrived.
     */
    public FirmwareDebug.Data getFirmwareDebugData();

    /**
     * Asks the firmware to start streaming debug output.
     *
     * @return true if the request was sent.
     */
    public boolean sendEnableDebug();

    /**
     * Asks the firmware to stop streaming debug output.
     *
     * @return true if the request was sent.
     */
    public boolean sendDisableDebug();
}
