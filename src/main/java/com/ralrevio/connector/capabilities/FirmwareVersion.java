/*
 * Declares the firmware version capability. The sensor's report is handed to listeners and kept
 * for the getters, either as one string or per SensorComponent for sensors with several parts.
 * When the reported version is older than the recommended one, listeners also get
 * onFirmwareUpgradeRequired with both strings. isFirmwareUpgradeRequired answers the same question
 * on demand. Before any report, the getters give null or an empty map.
 */
package com.ralrevio.connector.capabilities;

import java.util.Map;

/**
 * The firmware version a sensor runs, per component where the sensor has several, and the
 * version recommended for it.
 */
public interface FirmwareVersion extends Capability {

    public interface Listener {

        /**
         * The sensor reported its firmware version.
         */
        public void onFirmwareVersion(String firmwareVersion);

        /**
         * The sensor runs a firmware older than the one recommended for it.
         */
        public void onFirmwareUpgradeRequired(String current, String recommended);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the version the sensor reported, or null if none reported yet.
     */
    public String getFirmwareVersion();

    /**
     * @return the version reported by each component of the sensor; empty if none reported yet.
     */
    public Map<SensorComponent, String> getFirmwareVersions();

    /**
     * @return the version recommended for this sensor, or null if not known.
     */
    public String getRecommendedFirmwareVersion();

    /**
     * @return true if the sensor runs a version older than the recommended one.
     */
    public boolean isFirmwareUpgradeRequired();
}
