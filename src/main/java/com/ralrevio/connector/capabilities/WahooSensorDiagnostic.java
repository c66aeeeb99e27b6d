/*
 * Declares the sensor diagnostic stream. The app chooses which CLM message types flow, either
 * adding types with sendEnableClmTypes or replacing the whole set with sendSetEnabledClmTypes.
 * Each message then arrives as raw bytes through onClmMessage.
 */
package com.ralrevio.connector.capabilities;

import java.util.List;

/**
 * Diagnostic messages (CLM messages) streamed by a sensor for the CLM types the app enables.
 */
public interface WahooSensorDiagnostic extends Capability {

    public interface Listener {

        /**
         * @param clmMessage one encoded CLM message.
         */
        public void onClmMessage(byte[] clmMessage);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * Enables the CLM types in the list.
     *
     * @return true if every request was sent.
     */
    public boolean sendEnableClmTypes(List<Integer> clmTypes);

    /**
     * Makes the CLM types in the list the enabled ones; an empty list enables none.
     *
     * @return true if every request was sent.
     */
    public boolean sendSetEnabledClmTypes(List<Integer> clmTypes);
}
