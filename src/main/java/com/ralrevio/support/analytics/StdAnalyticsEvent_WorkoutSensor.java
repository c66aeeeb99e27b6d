/*
 * Measures, for one sensor over a workout, the share of time it was connected and the average time
 * between drops, and reports both as bucketed properties keyed by product type. setState records
 * each state change and counts drops. onPoll10Sec, called every ten seconds, adds 10 seconds to
 * the counter for whichever state was last set. onPreTrack then either declines or writes the two
 * properties. All three methods share the counters and state under the object's lock.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.ProductType;

import java.util.concurrent.TimeUnit;

public class StdAnalyticsEvent_WorkoutSensor extends StdAnalyticsEvent {

    private static final String TAG = "StdAnalyticsEvent_WorkoutSensor";

    private final ProductType mProductType;

    private int mDurationConnectedSec = 0;
    private int mDurationConnectingSec = 0;
    /**
     * Seconds spent disconnecting or disconnected; any nonzero value makes onPreTrack decline.
     */
    private int mDurationNotRequestedSec = 0;

    private int mConnectionLossCount = 0;

    private HardwareConnectorEnums.SensorConnectionState mState;

    public StdAnalyticsEvent_WorkoutSensor(HardwareConnectorTypes.NetworkType networkType, ProductType productType, HardwareConnectorEnums.SensorConnectionState state) {
        super(1, "WorkoutSensor-" + networkType + "-" + productType.getSensorType());
        mProductType = productType;
        mState = state;
    }

    public synchronized void onPoll10Sec() {
        switch (mState) {
            case CONNECTING:
                mDurationConnectingSec += 10;
                break;
            case CONNECTED:
                mDurationConnectedSec += 10;
                break;
            case DISCONNECTING:
            case DISCONNECTED:
                mDurationNotRequestedSec += 10;
                break;
            // Any other state adds time to no counter.
            default:
                break;
        }

        final int percentConnected = getPercentConnected();
        final int avgSecBetweenDrops = getAvgSecBetweenDrops();
        Log.v(TAG, "onPoll10Sec", mProductType, percentConnected+"% "+avgSecBetweenDrops+"sec/drop");
    }

    @Override
    public synchronized boolean onPreTrack() {
        if (mDurationNotRequestedSec > 0) {
            Log.v(TAG, "onPreTrack", mProductType, "skip, not requested the entire workout");
            return false;
        }

        if (mDurationConnectedSec == 0) {
            Log.v(TAG, "onPreTrack", mProductType, "skip, not connected during workout");
            return false;
        }

        // The 30-minute minimum is 1800 seconds, or 180 polls spent connected or connecting;
        // not-requested time is already known to be zero here.
        final double workoutDuration = mDurationConnectedSec + mDurationConnectingSec;

        if (workoutDuration < TimeUnit.MINUTES.toSeconds(30)) {
            Log.v(TAG, "onPreTrack", mProductType, "skip, workout too short");
            return false;
        }

        final int percentConnected = getPercentConnected();
        final int avgSecBetweenDrops = getAvgSecBetweenDrops();
        Log.v(TAG, "onPreTrack", mProductType, percentConnected+"% "+avgSecBetweenDrops+" sec/drop");

        putProperty(mProductType+"-PercentConnected", getPercentStr(percentConnected));
        putProperty(mProductType+"-AvgTimeBetweenDrops", getDurationStr(avgSecBetweenDrops));

        return true;
    }

    public synchronized void setState(HardwareConnectorEnums.SensorConnectionState state) {
        // Only a direct fall from CONNECTED back to CONNECTING counts as a connection loss; moving
        // to DISCONNECTING or DISCONNECTED does not.
        if (mState == HardwareConnectorEnums.SensorConnectionState.CONNECTED && state == HardwareConnectorEnums.SensorConnectionState.CONNECTING) {
            mConnectionLossCount++;
        }
        mState = state;
    }

    private int getAvgSecBetweenDrops() {
        if (mConnectionLossCount == 0) {
            return 0;
        } else {
            // Total requested time divided by drops, truncated: 3600 seconds with 4 drops gives
            // 900, which getDurationStr reports as "10-20min".
            return (int) (1.0 * (mDurationConnectedSec + mDurationConnectingSec) / mConnectionLossCount);
        }
    }

    private int getPercentConnected() {
        // Not-requested time is left out of the denominator. If no connected or connecting time
        // has been counted yet, as in an early onPoll10Sec log, the division gives NaN and the
        // cast yields 0.
        return (int) (100.0 * mDurationConnectedSec / (mDurationConnectingSec + mDurationConnectedSec));
    }

    private static String getDurationStr(int avgSec) {
        // Zero is the no-drop marker from getAvgSecBetweenDrops; other bounds are inclusive at the
        // low end, so exactly 600 seconds maps to "10-20min".
        if (avgSec == 0) {
            return "NoDrops";
        } else if (avgSec >= TimeUnit.MINUTES.toSeconds(60)) {
            return "60min+";
        } else if (avgSec >= TimeUnit.MINUTES.toSeconds(50)) {
            return "50-60min";
        } else if (avgSec >= TimeUnit.MINUTES.toSeconds(40)) {
            return "40-50min";
        } else if (avgSec >= TimeUnit.MINUTES.toSeconds(30)) {
            return "30-40min";
        } else if (avgSec >= TimeUnit.MINUTES.toSeconds(20)) {
            return "20-30min";
        } else if (avgSec >= TimeUnit.MINUTES.toSeconds(10)) {
            return "10-20min";
        } else if (avgSec >= TimeUnit.MINUTES.toSeconds(5)) {
            return "5-10min";
        } else  {
            return "0-5min";
        }
    }

    /**
     * Unlike the memory-state version, everything below 10, including 0, falls into one "0-10%"
     * bucket.
     */
    public static String getPercentStr(int percent) {
        if (percent >= 100) return "100%";
        else if (percent >= 95) return "95-100%";
        else if (percent >= 90) return "90-95%";
        else if (percent >= 80) return "80-90%";
        else if (percent >= 70) return "70-80%";
        else if (percent >= 60) return "60-70%";
        else if (percent >= 50) return "50-60%";
        else if (percent >= 40) return "40-50%";
        else if (percent >= 30) return "30-40%";
        else if (percent >= 20) return "20-30%";
        else if (percent >= 10) return "10-20%";
        else return "0-10%";
    }
}
