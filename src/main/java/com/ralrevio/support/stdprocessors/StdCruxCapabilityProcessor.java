/*
 * Bridges a CruxCapability into the processor set. Its listener caches each instant reading and
 * the reading's time per data type, derives power-to-weight from bike power, feeds the power
 * moving-average set and notifies through the base class. Rate-accum data goes through both the
 * instant and delta paths. getValue answers from that cache and otherwise from the moving
 * averages, while the capability's own value queries are answered through StdApp. Sensor
 * configuration changes and workout state changes are forwarded to the capability, and a session
 * start resets the moving averages.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;
import com.ralrevio.cruxjni.crux.workout.CruxWorkoutState;
import com.ralrevio.cruxjni.crux.workout.CruxWorkoutEventType_.CruxWorkoutStateEventType;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.EnumMap;
import java.util.Map;

public class StdCruxCapabilityProcessor extends StdProcessor {
    private static final String TAG = "StdCruxCapabilityProcessor";

    public static interface Parent extends StdProcessor.Parent {
        HardwareConnectorTypes.SensorType getSensorType();

        ProductType getProductType();
    }

    /**
     * @return True if the specified sensor type is susceptible to magnet loss.
     */
    public static boolean isSusceptibleToMagnetLoss(HardwareConnectorTypes.SensorType sensorType) {
        // Only bike speed, bike cadence and combined speed-cadence sensors count.
        return sensorType == HardwareConnectorTypes.SensorType.BIKE_SPEED
                || sensorType == HardwareConnectorTypes.SensorType.BIKE_CADENCE
                || sensorType == HardwareConnectorTypes.SensorType.BIKE_SPEED_CADENCE;
    }

    /**
     * Holds the latest instant value and the time it was last refreshed, per data type; both maps
     * are read and written only while holding ML.
     */
    private static class MustLock {
        final Map<CruxDataType, Double> instantValues = new EnumMap<>(CruxDataType.class);
        final Map<CruxDataType, Long> instantTimeMs = new EnumMap<>(CruxDataType.class);
    }

    private final MustLock ML = new MustLock();

    private final CruxCapability mCap;

    /**
     * Receives every delta and instant reading and serves values that the cache lacks; it is reset
     * on session start.
     */
    private final StdPowerMovAvgSet mStdPowerMovAvgSet = new StdPowerMovAvgSet();

    public StdCruxCapabilityProcessor(Parent parent, CruxCapability cap) {
        super(parent);
        mCap = cap;

        cap.addListener(new CruxCapability.Listener() {
            @Override
            public void onCruxDeltaData(CruxCapability.CruxDeltaData deltaData) {
                long timeMs = deltaData.getTimeMs();
                CruxDataType cruxDataType = deltaData.getAccumType();
                double delta = deltaData.getDeltaValue();
                long deltaMs = deltaData.getDeltaMs();

                // The averages are fed before the base class is notified.
                mStdPowerMovAvgSet.onCruxDeltaData(cruxDataType, deltaMs, delta);

                checkNotifyDeltaData(cruxDataType, timeMs, deltaMs, deltaMs, delta);
            }

            @Override
            public void onCruxInstantData(CruxCapability.CruxInstantData instantData) {
                long timeMs = instantData.getTimeMs();
                CruxDataType cruxDataType = instantData.getInstantType();
                double value = instantData.getInstantValue();

                // For a susceptible sensor, a zero reading still replaces the value but keeps the
                // earlier time: after 60 at t=1000 and 0 at t=2000, getValue returns 0 stamped
                // 1000. Before any positive reading there is no time, so getValue falls back to
                // the averages.
                boolean susceptible = isSusceptibleToMagnetLoss(getParent().getSensorType());

                // Sensors susceptible to magnet loss only refresh the time on a positive value
                boolean updateTime = !susceptible || value > 0;

                synchronized (ML) {
                    if (updateTime) {
                        ML.instantTimeMs.put(cruxDataType, timeMs);
                    }
                    ML.instantValues.put(cruxDataType, value);

                    switch (cruxDataType) {
                        case POWER_BIKE: {
                            double weightKg = StdCfgManager.get().getUserWeightKg();
                            // Runs only with a positive weight, which also avoids dividing by
                            // zero; otherwise any earlier power-to-weight entry is left as it is.
                            // Example: 250 at 80 kg gives 3.125, stamped with the power reading's
                            // time even when updateTime is false.
                            if (weightKg > 0) {
                                double pwr2weight = value / weightKg;
                                ML.instantTimeMs.put(CruxDataType.POWER_TO_WEIGHT, timeMs);
                                ML.instantValues.put(CruxDataType.POWER_TO_WEIGHT, pwr2weight);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Called outside the lock, after the cache is updated.
                mStdPowerMovAvgSet.onCruxInstantData(timeMs, cruxDataType, value);

                checkNotifyInstantData(cruxDataType, timeMs, value);
            }

            @Override
            public void onCruxRateAccumData(CruxCapability.CruxRateAccumData rateData) {
                // The same object is handled as instant data, then as delta data, and then gets
                // its own rate-accum notification.
                onCruxInstantData(rateData);
                onCruxDeltaData(rateData);
                checkNotifyRateAccumData(rateData);
            }
        });

        cap.setCruxCapabilityCallback(new CruxCapability.CruxCapabilityCallback() {

            @SuppressWarnings("boxing")
            @Override
            public CruxDefnValue onCruxGetValue(CruxDefn cruxDefn) {
                // Answers the capability's value lookups from the app-wide value for the
                // definition.
                return StdApp.getValue(cruxDefn).getCruxDefnValue();
            }
        });
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();
        synchronized (ML) {
            // Both a time and a value are needed; a type seen without a qualifying time falls
            // through to the moving-average set.
            Long timeMs = ML.instantTimeMs.get(cruxDataType);
            Double value = ML.instantValues.get(cruxDataType);
            if (timeMs != null && value != null)
                return StdValue.Known(cruxDefn, timeMs, value);
        }
        // Called after the lock is released.
        return mStdPowerMovAvgSet.getValue(cruxDefn);
    }

    @Override
    public void onSensorCfgChanged(StdSensorCfgType stdSensorCfgType) {
        // Each listed config type is passed to the capability as a fixed integer code; other types
        // are dropped.
        switch (stdSensorCfgType) {
            case CRANK_LENGTH_M:
                mCap.onSensorCfgChanged(38);
                break;
            case WHEEL_CIRC_MM:
                mCap.onSensorCfgChanged(12);
                break;
            case WHEEL_CIRC_AUTO_CAL:
                mCap.onSensorCfgChanged(13);
                break;
            case ODOMETER_M:
                mCap.onSensorCfgChanged(41);
                break;
            case CHARGE_COUNT:
                mCap.onSensorCfgChanged(42);
                break;
            case FRONT_GEAR_CFG:
                mCap.onSensorCfgChanged(48);
                break;
            case REAR_GEAR_CFG:
                mCap.onSensorCfgChanged(49);
                break;
            default:
                // Other cfg types are not forwarded
                break;
        }
    }

    @Override
    public void onWorkoutStateChanged(int fromState, int toState, int eventType) {
        // Logs readable state and event names but forwards the raw integers unchanged.
        Log.v(TAG, "onWorkoutStateChanged", CruxWorkoutState.toString(fromState), "to", CruxWorkoutState.toString(toState), CruxWorkoutStateEventType.toString(eventType));
        mCap.onWorkoutStateChanged(fromState, toState, eventType);
    }

    @Override
    public void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event) {
        switch (event) {
            case START:
                Log.v(TAG, "onSessionEvent", workoutId, event);
                // Only the moving averages are reset; cached instant values and times carry over
                // into the new session.
                mStdPowerMovAvgSet.reset();
                break;
            default:
                break;
        }
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
