/*
 * Decides which phone-sensor connection parameter sets (accelerometer, barometer, GPS,
 * temperature) are offered, based on the session state and the app's workout type. Each
 * get...CpSet method first asks an is...Allowed gate and then a get...Cp factory, and a false gate
 * or a null factory result yields a null set. Both steps are protected, so a subclass can change
 * either one. GPS can also be switched off at runtime through enableGps. A single instance is
 * fetched lazily from StdApp by get().
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.connections.params.AccelConnectionParams;
import com.ralrevio.connector.conn.connections.params.BaromConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.GPSConnectionParams;
import com.ralrevio.connector.conn.connections.params.TempConnectionParams;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdSessionManager;

/**
 * Manager for sensor configuration parameters.
 */
public class StdSensorCfgManager extends StdManager {

    private static final String TAG = "StdSensorCfgManager";
    private static final Logger L = new Logger(TAG);

    private static StdSensorCfgManager sInstance;

    /**
     * ML is both the lock and the holder of the mutable GPS flag, so every read and write of that
     * flag goes through synchronized (ML).
     */
    private final MustLock ML = new MustLock();

    public StdSensorCfgManager(Context context) {
        super(context);
    }

    public void enableGps(boolean enable) {
        synchronized (ML) {
            ML.gpsEnabled = enable;
        }
    }

    // ================================================================================
    // CONFIG SETS
    // ================================================================================

    /**
     * @return {@link ConnectionParamsSet} or null
     */
    public final ConnectionParamsSet getAccelCpSet() {
        if (isAccelAllowed()) {
            AccelConnectionParams accelCp = getAccelCp();
            if (accelCp != null) {
                return new ConnectionParamsSet("accel", accelCp);
            } else {
                // This branch is reached only when the gate allows accel but the factory returns
                // null. With the base methods it is never reached, because isAccelAllowed returns
                // false first.
                L.w("getAccelCpSet accel not supported");
            }
        }
        return null;
    }

    /**
     * @return {@link ConnectionParamsSet} or null
     */
    public final ConnectionParamsSet getBaromCpSet() {
        if (isBaromAllowed()) {
            BaromConnectionParams baromCp = getBaromCp();
            if (baromCp != null) {
                return new ConnectionParamsSet("barom", baromCp);
            } else {
                L.w("getBaromCpSet barom not supported");
            }
        }
        return null;
    }

    /**
     * @return {@link ConnectionParamsSet} or null
     */
    public final ConnectionParamsSet getGpsCpSet() {
        if (isGpsAllowed()) {
            GPSConnectionParams gpsCp = getGpsCp();
            if (gpsCp != null) {
                // Unlike the other sets, the GPS set takes its id from its params rather than from
                // a fixed name.
                return new ConnectionParamsSet(gpsCp.getId(), gpsCp);
            } else {
                L.w("getGpsCpSet gps not supported");
            }
        }
        return null;
    }

    /**
     * @return {@link ConnectionParamsSet} or null
     */
    public ConnectionParamsSet getTempCpSet() {
        if (isTempAllowed()) {
            TempConnectionParams tempCp = getTempCp();
            if (tempCp != null) {
                return new ConnectionParamsSet("temp", tempCp);
            } else {
                L.w("getTempCpSet temp not supported");
            }
        }
        return null;
    }

    /**
     * Always 0 here. The method is not final, so a subclass may return another value.
     */
    public int getLeftAtHomeTimeoutSec() {
        return 0;
    }

    public boolean isGpsEnabled() {
        synchronized (ML) {
            return ML.gpsEnabled;
        }
    }

    // ================================================================================
    // OVERRIDES
    // ================================================================================

    protected AccelConnectionParams getAccelCp() {
        return null;
    }

    protected BaromConnectionParams getBaromCp() {
        return BaromConnectionParams.create(getContext(), 1000000);
    }

    protected GPSConnectionParams getGpsCp() {
        // The workout type is read on every call, so the run flag follows the app's current
        // workout type. Null is passed for both arguments.
        final int workoutType = StdCfgManager.get().getAppWorkoutType(null, null);
        final boolean gpsRunRequired = CruxWorkoutType.isRun(workoutType);
        return GPSConnectionParams.create(getContext(),
                1000L,
                0.0F,
                20.0F,
                0,
                gpsRunRequired,
                false);
    }

    protected TempConnectionParams getTempCp() {
        return TempConnectionParams.create(getContext());
    }

    @SuppressWarnings("unused")
    protected TempConnectionParams getTempAmbientCp() {
        return TempConnectionParams.createAmbient(getContext());
    }

    protected boolean isAccelAllowed() {
        return false;
    }

    protected boolean isBaromAllowed() {
        final StdSessionManager stdSessionManager = StdSessionManager.get();
        // An imminent session counts as live, so the barometer set is also offered before the
        // session goes live. For example, an imminent outdoor workout returns true.
        final boolean live = stdSessionManager.isLive() || stdSessionManager.isImminent();
        if (!live) {
            return false;
        }

        final int workoutType = StdCfgManager.get().getAppWorkoutType(null, null);
        if (!CruxWorkoutType.isOutdoor(workoutType)) {
            return false;
        }

        return true;
    }

    protected boolean isGpsAllowed() {
        // The runtime switch is checked before the same live and outdoor checks that the barometer
        // uses. For example, GPS enabled, a live session and an indoor workout give false.
        if (!isGpsEnabled()) {
            return false;
        }

        final StdSessionManager stdSessionManager = StdSessionManager.get();
        final boolean live = stdSessionManager.isLive() || stdSessionManager.isImminent();
        if (!live) {
            return false;
        }

        final int workoutType = StdCfgManager.get().getAppWorkoutType(null, null);
        if (!CruxWorkoutType.isOutdoor(workoutType)) {
            return false;
        }

        return true;
    }

    protected boolean isTempAllowed() {
        final StdSessionManager stdSessionManager = StdSessionManager.get();
        final boolean live = stdSessionManager.isLive() || stdSessionManager.isImminent();
        // Temperature needs only a live or imminent session. The workout type is not checked, so
        // indoor sessions get a temperature set too.
        return live;
    }

    @Override
    protected void onStart() {
        // Nothing
    }

    @Override
    protected void onStop() {
        // Nothing
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    // ================================================================================
    // SINGLETON
    // ================================================================================

    public synchronized static StdSensorCfgManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdSensorCfgManager.class);
        }
        return sInstance;
    }

    private static class MustLock {

        /**
         * GPS starts enabled and stays so until enableGps(false) is called.
         */
        private boolean gpsEnabled = true;

    }

}
