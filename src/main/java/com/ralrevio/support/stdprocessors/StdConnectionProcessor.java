/*
 * Exposes a Connection capability's state and timing, mapped onto SensorConnectionState, and keeps
 * a workout-sensor analytics event for the length of a session. Session START, or construction
 * while a workout is live, builds the event. Connection-state changes and qualifying polls update
 * it, and STOP tracks it and clears it. The event lives in the ML holder, and every read or write
 * of it is synchronized on ML.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Connection;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.analytics.StdAnalyticsEvent_WorkoutSensor;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.Collection;

/**
 * Reports on connection state.
 * <p>
 * Tracking workouts with connections over 1 transport.
 */
public class StdConnectionProcessor extends StdProcessor {

    /**
     * Extra parent queries: whether a workout is live, the sensor's connections and its product
     * type, all used when the event is built.
     */
    public static interface Parent extends StdProcessor.Parent {

        boolean isWorkoutLive();

        Collection<SensorConnection> getSensorConnections();

        ProductType getProductType();

    }

    private static final String TAG = "StdConnectionProcessor";

    private static class MustLock {
        StdAnalyticsEvent_WorkoutSensor event;
    }

    private final MustLock ML = new MustLock();

    private final Connection mCap;

    public StdConnectionProcessor(Parent parent, Connection cap) {
        super(parent);
        // mCap must be set before onWorkoutStarted, which reads the connection state through it.
        mCap = cap;
        if (parent.isWorkoutLive())
            onWorkoutStarted();
    }

    public long getAccumConnectedTimeMs() {
        return mCap.getAccumConnectedTimeMs();
    }

    public Connection.State getConnectionState() {
        return mCap.getConnectionState();
    }

    public long getConnectionStateTimeMs() {
        return mCap.getConnectionStateTimeMs();
    }

    public HardwareConnectorEnums.SensorConnectionState getSensorConnectionState() {
        Connection.State cs = getConnectionState();
        switch (cs) {
            case CONNECTING:
                return HardwareConnectorEnums.SensorConnectionState.CONNECTING;
            case CONNECTED:
                return HardwareConnectorEnums.SensorConnectionState.CONNECTED;
            case DISCONNECTING:
                return HardwareConnectorEnums.SensorConnectionState.DISCONNECTING;
            case DISCONNECTED:
                return HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
        }
        // Reached only for a state that none of the cases matches; it asserts and then reports
        // DISCONNECTED.
        Log.assert_(cs);
        return HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState state) {
        super.onConnectionStateChanged(state);
        // Only an existing event is updated, so state changes outside a session reach the base
        // class alone.
        synchronized (ML) {
            if (ML.event != null)
                ML.event.setState(state);
        }
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);
        // Forwards only when timeMs is positive and a multiple of 10: 20 and 30 forward, 0 and 25
        // do not.
        if (timeMs > 0 && (timeMs % 10L) == 0L) {
            synchronized (ML) {
                if (ML.event != null)
                    ML.event.onPoll10Sec();
            }
        }
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return null;
    }

    @Override
    public void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event) {
        // A second START replaces any event not yet tracked; other event types are ignored.
        switch (event) {
            case START:
                onWorkoutStarted();
                break;
            case STOP:
                onWorkoutStopped();
                break;
        }
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    private void onWorkoutStarted() {
        Parent parent = getParent();
        Collection<SensorConnection> connections = parent.getSensorConnections();

        HardwareConnectorTypes.NetworkType networkType = null;
        // Finds a common network type that stays set only if every connection reports the same
        // one. Example: two connections of type A give A; A then B resets to null and stops the
        // loop; an empty collection leaves null, so no event is built.
        for (SensorConnection connection : connections) {
            HardwareConnectorTypes.NetworkType connType = connection.getNetworkType();
            if (networkType == null) {
                networkType = connType;
            } else if (networkType != connType) {
                networkType = null;
                break;
            }
        }

        if (networkType != null) { // All connections are same network type
            ProductType productType = parent.getProductType();
            HardwareConnectorEnums.SensorConnectionState sensorConnectionState = getSensorConnectionState();
            synchronized (ML) {
                // The event starts from the connection state at the moment the workout begins.
                ML.event = new StdAnalyticsEvent_WorkoutSensor(networkType, productType, sensorConnectionState);
            }
        }
    }

    private void onWorkoutStopped() {
        synchronized (ML) {
            if (ML.event != null) {
                // Cleared after tracking, so a STOP with no event, or a repeated STOP, sends
                // nothing.
                StdAnalyticsManager.trackEvent(ML.event);
                ML.event = null;
            }
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
