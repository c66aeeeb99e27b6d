package com.ralrevio.connector.capabilities;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.common.util.ReadOnlyMap;

/**
 * Level lookups go through BatteryLevel codes. Unmapped codes decode to null.
 */
public interface Battery extends Capability {

    /** Listener for battery data */
    public interface Listener {
        void onBatteryData(Data data);
    }

    /** Results passed to listeners */
    public interface Data extends Capability.Data {
        int getBatteryCount();

        /** @return level of least charged battery */
        BatteryLevel getBatteryLevel();

        /**
         * @param component return level for this {@link SensorComponent}
         * @return level for a given SensorComponent
         */
        BatteryLevel getBatteryLevel(SensorComponent component);

        /**
         * @return available SensorComponent battery levels or null if not available
         * @see #getSensorComponents()
         * @see #getBatteryLevel(SensorComponent)
         */
        ReadOnlyMap<SensorComponent, BatteryLevel> getBatteryLevels();

        /**
         * @return the lowest battery level for all sensor components
         */
        BatteryLevel getLowestBatteryLevel();

        /**
         * @return the SensorComponent for which battery levels are available or null
         * @see #getBatteryLevel(SensorComponent)
         */
        ReadOnlyArray<SensorComponent> getSensorComponents();

        /**
         * @return most recent battery voltage or null if battery voltage not available
         */
        Float getLowestBatteryVoltage();
    }

    /** Battery level. The definition of battery levels will be sensor specific. */
    public enum BatteryLevel {
        /** The battery level is critical */
        CRITICAL(0x0),
        /** The battery level is low */
        LOW(0x1),
        /** The battery level is good */
        GOOD(0x2),
        /** Battery state is not known. */
        UNKNOWN(0xFF);

        public static final BatteryLevel[] VALUES = BatteryLevel.values();

        private static SparseArray<BatteryLevel> CODE_LOOKUP = new SparseArray<>();

        static {
            for (BatteryLevel value : VALUES) {
                if (CODE_LOOKUP.indexOfKey(value.code) >= 0) {
                    Log.assert_("Non unique code " + value.code);
                }
                CODE_LOOKUP.put(value.code, value);
            }
        }

        private final int code;

        BatteryLevel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * @return true if this battery level is LOW or CRITICAL
         */
        public boolean isLow() {
            // UNKNOWN is not treated as low.
            return this == LOW || this == CRITICAL;
        }

        /**
         * Example a.isLowerLevel(b) where a==GOOD and b=LOW === true
         *
         * @param batteryLevel {@link #CRITICAL}, {@link #LOW} or {@link #GOOD}
         * @return true if this battery level is lower than batteryLevel
         */
        public boolean isLowerLevel(BatteryLevel batteryLevel) {
            // The order is CRITICAL < LOW < GOOD, and UNKNOWN counts as lower than everything. For
            // example, UNKNOWN.isLowerLevel(CRITICAL) is true, CRITICAL.isLowerLevel(x) is always
            // false, LOW.isLowerLevel(LOW) is false, and GOOD.isLowerLevel(UNKNOWN) is false.
            switch (this) {
                case CRITICAL:
                    return false;

                case LOW:
                    if (batteryLevel == CRITICAL) return true;
                    break;

                case GOOD:
                    switch (batteryLevel) {
                        case CRITICAL:
                        case LOW:
                            return true;

                        default:
                            break;
                    }
                    break;

                case UNKNOWN:
                    return true;

            }
            return false;
        }

        /**
         * Returns null for any code other than 0x0, 0x1, 0x2 or 0xFF.
         */
        public static BatteryLevel fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }

    }

    /**
     * Add a listener.
     *
     * @param listener the {@link Battery.Listener} to add.
     */
    void addListener(Listener listener);

    /**
     * Get the latest battery data.
     * <p>Information will be null if it is not available
     *
     * @return The battery data that was received last.
     * @see Data
     */
    Data getBatteryData();

    /**
     * Remove a listener.
     *
     * @param listener the {@link Battery.Listener} to  remove.
     */
    void removeListener(Listener listener);

    /**
     * Sends a request to read the current battery status.
     *
     * @return true if request sent
     */
    boolean sendReadBatteryData();

}
