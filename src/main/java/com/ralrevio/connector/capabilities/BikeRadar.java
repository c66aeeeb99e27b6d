/*
 * Declares a bike radar capability whose listener carries no data. Each callback only signals that
 * the device, error or target state changed, and the listener then reads the current values
 * through the getters. Clients keep the radar awake by tag with registerWakeLock and release it
 * with deregisterWakeLock. requestShutdown asks the radar to turn off.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.util.Array;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;

/**
 * Bike radar: reports the vehicles approaching from behind.
 */
public interface BikeRadar extends Capability {

    public interface Listener {

        public void onDeviceStateChanged();

        /**
         * Read {@link BikeRadar#getErrorCode()} and {@link BikeRadar#getErrorLevel()} for the new
         * state.
         */
        public void onErrorStateChanged();

        /**
         * Read {@link BikeRadar#getBikeRadarTargets()} for the new targets.
         */
        public void onTargetStateChanged();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the targets the radar currently tracks.
     */
    public Array<CruxBikeRadarTarget> getBikeRadarTargets();

    public int getDeviceState();

    /**
     * @return the device's error code, 0 for no error.
     */
    public int getErrorCode();

    public int getErrorLevel();

    /**
     * Keeps the radar awake while at least one client (by tag) holds a wake lock.
     */
    public void registerWakeLock(String tag);

    /**
     * Release with the same tag that was passed to registerWakeLock.
     */
    public void deregisterWakeLock(String tag);

    public void requestShutdown();
}
