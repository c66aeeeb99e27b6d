/*
 * Sends each value request to a manager chosen by the defn's data type and period, and always
 * hands the caller a StdValue. Managers are looked up through StdApp.optManager on every call, so
 * nothing is cached here. A manager registered later is found on the next request.
 */
package com.ralrevio.support.managers;

import android.content.Context;

import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.kickr.StdKickrManager;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * The app's value provider (StdApp.getValue): sends each value request to the manager that owns
 * it. KICKR trainer settings go to StdKickrManager, instantaneous values (no period) to
 * StdSensorManager, and everything over a period (lap, session, workout, total) to
 * StdSessionManager. A manager the app did not register gives NotSourced.
 */
public class StdDefnRequestRouter implements StdValue.IStdValueProvider {

    private final Context mContext;

    public StdDefnRequestRouter(Context context) {
        mContext = context;
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        final CruxDataType cruxDataType = defn.getCruxDataType();

        final StdValue.IStdValueProvider provider;
        // Example: WORKOUT_STATE goes to StdSessionManager whatever its period. A type not listed
        // goes to StdSensorManager when getStdPeriodDefn is null, and to StdSessionManager when it
        // is not.
        switch (cruxDataType) {
            case KICKR_ERG:
            case KICKR_MODE:
            case KICKR_LVL:
            case KICKR_RES:
                provider = StdApp.optManager(StdKickrManager.class);
                break;
            case WORKOUT_STATE:
            case WORKOUT_TYPE:
                provider = StdApp.optManager(StdSessionManager.class);
                break;
            default:
                if (defn.getStdPeriodDefn() == null) {
                    provider = StdApp.optManager(StdSensorManager.class);
                } else {
                    provider = StdApp.optManager(StdSessionManager.class);
                }
                break;
        }

        // optManager gave null for the chosen manager.
        if (provider == null) {
            return StdValue.NotSourced(defn);
        }

        final StdValue value = provider.getValue(defn);
        // A null answer from the provider also becomes NotSourced, so this method never returns
        // null.
        return value != null ? value : StdValue.NotSourced(defn);
    }

    @Override
    public String toString() {
        // mContext is read only here, to put the package name in the string.
        return "StdDefnRequestRouter [" + mContext.getPackageName() + "]";
    }
}
