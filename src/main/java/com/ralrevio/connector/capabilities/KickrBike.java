/*
 * Declares the smart-bike capability. It reads and writes the brake location, the shifting
 * configuration type and the front and rear gear configurations, and it runs a health check of the
 * shifter ports. The send methods return nothing, so results arrive only through Listener;
 * onBikeConfigResponse delivers the whole configuration in one call. The methods that change
 * shifting or gears also take the current brake location, so a caller needs that value, for
 * example from getBrakeLocation, before changing them.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.crux.data_types.CruxBikeGearCfg;

/**
 * A smart bike: brake location, shifting configuration, the gears it simulates and the health of
 * its shifter ports.
 */
public interface KickrBike extends Capability {

    /**
     * Result of a health check: the shifter variant plugged in each port.
     */
    public interface HealthData {

        /**
         * @param port 1 to 3
         * @return the variant of the shifter in that port, 0xFE if there is no such port.
         */
        public int getShifterVariant(int port);
    }

    public interface Listener {

        /**
         * Delivers a health check result. Read each port with HealthData.getShifterVariant, using
         * port 1 to 3.
         */
        public void onGetHealthData(int eventType, HealthData healthData);

        /**
         * @param gearCfgFront null if the bike has no front gears configured.
         * @param gearCfgRear null if the bike has no rear gears configured.
         */
        public void onBikeConfigResponse(int eventType, int brakeLocation, int shiftingCfgType,
                                         CruxBikeGearCfg gearCfgFront, CruxBikeGearCfg gearCfgRear);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public int getBrakeLocation();

    public int getShiftingCfgType();

    /**
     * @return the front gears, or null if none configured.
     */
    public CruxBikeGearCfg getGearCfgFront();

    /**
     * @return the rear gears, or null if none configured.
     */
    public CruxBikeGearCfg getGearCfgRear();

    /**
     * @return the last health check result, or null if none.
     */
    public HealthData getHealthData();

    /**
     * The request methods return void and give no success flag, so the only sign of an answer is a
     * Listener callback.
     */
    public void sendGetHealthData();

    public void sendGetShiftingCfgType();

    public void sendGetGearCfgFront();

    public void sendGetGearCfgRear();

    public void sendGetBrakeLocation();

    public void sendSetBrakeLocation(int brakeLocation);

    /**
     * Pass the brake location the bike has now, not a new one. To change the brake location
     * itself, use sendSetBrakeLocation.
     */
    public void sendSetShiftingCfgType(int shiftingCfgType, int currentBrakeLocation);

    public void sendSetGearCfgFront(CruxBikeGearCfg cruxBikeGearCfg, int currentBrakeLocation);

    public void sendSetGearCfgRear(CruxBikeGearCfg cruxBikeGearCfg, int currentBrakeLocation);

    /**
     * Sets the front gears and the shifting configuration at once.
     */
    public void sendSetFrontProfileData(CruxBikeGearCfg cruxBikeGearCfg, int currentShiftConfig, int currentBrakeLocation);
}
