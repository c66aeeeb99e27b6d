package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * This interface does not extend Capability, although its Data extends Capability.Data.
 */
public interface CrankRevs {

    /**
     * Default auto-zero time.
     *
     * @see #setCrankRevsAutoZeroTime(TimePeriod)
     */
    TimePeriod AUTO_ZERO = TimePeriod.fromSeconds(3.0);

    /**
     * Receives each new CrankRevs.Data as it arrives from the sensor.
     */
    public interface Listener {
        void onCrankRevsData(Data data);
    }

    /**
     * getAccumulationPeriod and getAccumCrankRevsPeriod may return null when unknown, so callers
     * must check before use.
     */
    public interface Data extends Capability.Data {
        /**
         * Get the device time for when the data was generated. Units as provided by the wireless device.
         *
         * @return The time in ms.
         */
        long getDeviceTimeMs();

        /**
         * Get the number of crank revolutions as reported by the wireless device.
         *
         * @return Crank rev in integer as reported by the device
         * @see #getAccumulatedCrankRevs()
         */
        long getAccumCrankRevs();

        /**
         * Get the number of crank revolutions as reported by the wireless device.
         *
         * @return Crank revs as a double.
         * @see #getAccumCrankRevs()
         */
        double getAccumulatedCrankRevs();

        /**
         * The accumulation period (the delta accumulated values) for this packet.
         *
         * <p>If this is unknown, then the value will be null
         *
         * @return the last accumulation period calculated for the CrankRevs packet
         */
        TimePeriod getAccumulationPeriod();

        long getAccumulationPeriodMs();

        /**
         * Returns the AccumulatedCrankRevPeriod from the wireless device.
         *
         * <p>If this is unknown, then the value will be null
         *
         * @return the last AccumulatedCrankRevPeriod reported by the wireless device
         */
        TimePeriod getAccumCrankRevsPeriod();

        /**
         * The crank speed.
         *
         * @return crank speed.
         */
        AngularSpeed getCrankSpeed();

        double getCrankRevs();
    }

    /**
     * Add a {@link CrankRevs.Listener} to a cadence crank.
     *
     * @param listener the {@link CrankRevs.Listener} to add.
     */
    void addListener(Listener listener);

    /**
     * The latest data received form the wireless device.
     *
     * @return Latest data received.
     * @see Data
     */
    Data getCrankRevsData();

    /**
     * Remove a {@link CrankRevs.Listener} from a cadence crank.
     *
     * @param listener the {@link CrankRevs.Listener} to remove.
     */
    void removeListener(Listener listener);

    /**
     * Sets the time interval after which the crank revs are zeroed.
     *
     * @param autoZeroTime {@link #AUTO_ZERO}.
     */
    void setCrankRevsAutoZeroTime(TimePeriod autoZeroTime);
}
