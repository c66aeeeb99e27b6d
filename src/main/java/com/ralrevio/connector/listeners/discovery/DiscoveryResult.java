/*
 * Collects, for each network type, why discovery did or did not start, and offers helpers for the
 * codes. success() treats an already running discovery as started, and fromHardwareState maps a
 * hardware state to the code to report.
 */
package com.ralrevio.connector.listeners.discovery;

import androidx.annotation.Nullable;

import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The outcome of a request to start discovery: one {@link DiscoveryResultCode} per network type
 * asked for. Immutable.
 */
public class DiscoveryResult {

    /**
     * Why discovery on a network type did or did not start.
     */
    public enum DiscoveryResultCode {
        SUCCESS,
        FAILED,
        HARDWARE_NOT_SUPPORTED,
        HARDWARE_NOT_ENABLED,
        INSUFFICIENT_PERMISSIONS,
        LOCATION_SERVICES_DISABLED,
        DISCOVERY_ALREADY_IN_PROGRESS;

        /**
         * @return true if discovery is running: it started, or it was running already.
         */
        public boolean success() {
            return this == SUCCESS || this == DISCOVERY_ALREADY_IN_PROGRESS;
        }

        /**
         * @return the code of a network whose hardware is in that state: SUCCESS when ready,
         *         HARDWARE_NOT_ENABLED when switched off, HARDWARE_NOT_SUPPORTED otherwise.
         */
        public static DiscoveryResultCode fromHardwareState(HardwareConnectorState state) {
            switch (state) {
                case HARDWARE_READY:
                    return SUCCESS;
                case HARDWARE_NOT_ENABLED:
                    return HARDWARE_NOT_ENABLED;
                case HARDWARE_NOT_SUPPORTED:
                // Any state not listed, besides HARDWARE_NOT_SUPPORTED itself, also maps to
                // HARDWARE_NOT_SUPPORTED; a null state makes the switch throw
                // NullPointerException.
                default:
                    return HARDWARE_NOT_SUPPORTED;
            }
        }
    }

    private final Map<NetworkType, DiscoveryResultCode> mResults;

    /**
     * @param results the code of each network type asked for; copied.
     */
    public DiscoveryResult(Map<NetworkType, DiscoveryResultCode> results) {
        // The EnumMap copy keeps the result fixed if the caller's map changes later, and lists
        // network types in enum order in toString; a null map throws.
        mResults = new EnumMap<>(NetworkType.class);
        mResults.putAll(results);
    }

    /**
     * @return the code for that network type, or null if discovery was not asked for on it.
     */
    @Nullable
    public DiscoveryResultCode getResult(NetworkType networkType) {
        return mResults.get(networkType);
    }

    @Override
    public String toString() {
        return "DiscoveryResult " + mResults;
    }
}
