/*
 * Declares the left/right balance capability of a power meter, delivered to listeners or polled
 * for the latest reading. Its Data extends BikePower.Data rather than Capability.Data. A balance
 * reading can therefore be used wherever a BikePower.Data is expected, and it also exposes power,
 * work and accumulation period.
 */
package com.ralrevio.connector.capabilities;

/**
 * Left/right balance of a bike power meter.
 */
public interface BikePedalPowerBalance extends Capability {

    public interface Listener {

        public void onBikePedalPowerBalanceData(BikePedalPowerBalance.Data data);
    }

    /**
     * The power reading the balance belongs to, with the balance.
     */
    public interface Data extends BikePower.Data {

        /**
         * @return the share of the power from the left pedal, 0 to 100 percent.
         */
        public float getPedalPowerBalancePercent();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public BikePedalPowerBalance.Data getBikePedalPowerBalanceData();
}
