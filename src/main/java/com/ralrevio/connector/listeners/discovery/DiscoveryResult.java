package com.ralrevio.connector.listeners.discovery;

import androidx.annotation.Nullable;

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
        SUCCESS(0),
        FAILED(1),
        HARDWARE_NOT_SUPPORTED(2),
        HARDWARE_NOT_ENABLED(3),
        INSUFFICIENT_PERMISSIONS(4),
        LOCATION_SERVICES_DISABLED(5),
        DISCOVERY_ALREADY_IN_PROGRESS(6);

        public static final DiscoveryResultCode[] VALUES = values();

        private final int code;

        DiscoveryResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * @return true if discovery is running: it started, or it was running already.
         */
        public boolean success() {
            return this == SUCCESS || this == DISCOVERY_ALREADY_IN_PROGRESS;
        }

        /**
         * @return the code with that value, or null if none has it.
         */
        @Nullable
        public static DiscoveryResultCode fromCode(int code) {
            for (DiscoveryResultCode value : VALUES) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }

    private final Map<NetworkType, DiscoveryResultCode> mResults;

    /**
     * @param results the code of each network type asked for; copied.
     */
    public DiscoveryResult(Map<NetworkType, DiscoveryResultCode> results) {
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
