/*
 * Keeps the trainer's control mode and its per-mode settings (standard level, ERG watts,
 * resistance percent, route and sim physics, target tilt) and pushes each change to the connected
 * trainers. Public setters validate their input, switch the mode in StdKickrStore, broadcast a
 * mode change when the store reports one, save the new values and then call updateState on every
 * StdKickrProcessor. Plan events, remote-sensor status events and test intents arrive through
 * listeners that run only between onStart and onStop, and they call the same setters. Presence
 * comes from StdKickrDetector, polled on each onPoll, and is re-broadcast to local listeners; the
 * current mode and setpoints are also exposed as workout values through getValue.
 */
package com.ralrevio.support.kickr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.plan.StdPlanManager;
import com.ralrevio.support.stdprocessors.StdKickrProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdKickrManager extends StdManager implements StdValue.IStdValueProvider {

    private static final String TAG = "StdKickrManager";

    /**
     * Int constants for the trainer modes, kept by StdKickrStore and sent as the "mode" extra of
     * the mode-changed broadcast; the predicates below each compare against one constant, and PLAN
     * has no predicate.
     */
    public static class StdKickrManagerMode {

        public static final int PASSIVE = 0;
        public static final int STANDARD = 1;
        public static final int ERG = 2;
        public static final int ROUTE = 3;
        public static final int RESISTANCE = 4;
        public static final int PLAN = 5;
        public static final int SIM = 6;

        /**
         * Source-retention marker used to tag int parameters and return values that must hold one
         * of the mode constants; it is not enforced at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdKickrManagerModeEnum {
        }

        public static boolean isStd(@StdKickrManagerModeEnum int aMode) {
            return aMode == STANDARD;
        }

        public static boolean isErg(@StdKickrManagerModeEnum int aMode) {
            return aMode == ERG;
        }

        public static boolean isRoute(@StdKickrManagerModeEnum int aMode) {
            return aMode == ROUTE;
        }

        public static boolean isRes(@StdKickrManagerModeEnum int aMode) {
            return aMode == RESISTANCE;
        }

        public static boolean isSim(@StdKickrManagerModeEnum int aMode) {
            return aMode == SIM;
        }

        public static boolean isPassive(@StdKickrManagerModeEnum int aMode) {
            return aMode == PASSIVE;
        }

    }

    /**
     * Subclass this to hear presence and mode broadcasts; override only the hooks you need, since
     * both do nothing by default. Only the enclosing manager can send, because the notify methods
     * are private.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdKickrManager.";

        // Sent when a KICKR is connected or disconnected
        private static final String KICKR_PRESENCE_CHANGED = PREFIX + "KICKR_PRESENCE_CHANGED";

        // Sent when the KICKR mode changes
        private static final String KICKR_MODE_CHANGED = PREFIX + "KICKR_MODE_CHANGED";

        /**
         * Routes each action to its hook. The mode extra defaults to -1 when absent, and that
         * value is dropped, so onKickrModeChanged only ever sees a value that was put into the
         * intent.
         */
        @Override
        protected final void onReceive(String aAction, Intent aIntent) {
            if (aAction.equals(KICKR_PRESENCE_CHANGED)) {
                // The presence intent is built by createBooleanIntent, so its first extracted
                // boolean is the presence flag.
                boolean present = extractBooleans(aIntent)[0];
                onKickrPresenceChanged(present);
            } else if (aAction.equals(KICKR_MODE_CHANGED)) {
                int mode = aIntent.getIntExtra("mode", -1);
                if (mode != -1) {
                    onKickrModeChanged(mode);
                }
            }
        }

        /**
         * Subscribes to both actions; a new action added to onReceive must also be added here, or
         * it will never be delivered.
         */
        @Override
        protected final void populateFilter(IntentFilter aIntentFilter) {
            aIntentFilter.addAction(KICKR_PRESENCE_CHANGED);
            aIntentFilter.addAction(KICKR_MODE_CHANGED);
        }

        protected void onKickrPresenceChanged(boolean isKickrPresent) {
        }

        protected void onKickrModeChanged(int aNewMode) {
        }

        private static void notifyKickrPresenceChanged(Context aContext, boolean aIsKickrPresent) {
            Intent intent = createBooleanIntent(KICKR_PRESENCE_CHANGED, aIsKickrPresent);
            sendLocalBroadcast(aContext, intent);
        }

        private static void notifyKickrModeChanged(Context aContext, @StdKickrManagerMode.StdKickrManagerModeEnum int aNewMode) {
            Intent intent = new Intent(KICKR_MODE_CHANGED);
            intent.putExtra("mode", aNewMode);
            sendLocalBroadcast(aContext, intent);
        }

    }

    /**
     * Detector whose presence callback is turned into a local broadcast; it is driven by update()
     * from onPoll and by setPresenceOverride from the test receiver.
     */
    private final StdKickrDetector mStdKickrDetector = new StdKickrDetector() {

        @Override
        protected void onKickrPresenceChanged(boolean aIsKickrPresent) {
            Log.i(TAG, "onKickrModeChanged", aIsKickrPresent);
            Listener.notifyKickrPresenceChanged(StdKickrManager.this.getContext(), aIsKickrPresent);
        }
    };

    private final StdKickrStore mStore;

    public StdKickrManager(Context aContext) {
        super(aContext);

        // The store is created per manager, although tilt and climb-lock data are read and written
        // through its static methods.
        mStore = new StdKickrStore(aContext);

        // Forcing the ANT connection for KICKR is a global switch in ConnectionParamsSet, turned
        // on only by the presence of this config file; nothing here turns it off again.
        if (StdFileManager.isSdCfgFileExists("cfg_StdKickrManager_forceKickrAnt")) {
            ConnectionParamsSet.setForceKickrAnt(true);
        }
    }

    public boolean isKickrPresent() {
        return mStdKickrDetector.isKickrPresent();
    }

    /**
     * Advanced (tilt) control counts as available exactly when a target tilt is stored. A
     * disconnected climb unit clears it, so the value tracks that accessory.
     */
    public boolean isKickrAdvancedAvailable() {
        return StdKickrStore.getTargetTilt() != null;
    }

    /**
     * Boxed, because the lock state can be unknown (null); checkSetTargetTilt treats unknown the
     * same as locked.
     */
    public Boolean isKickrAdvancedLocked() {
        return StdKickrStore.isClimbLocked();
    }

    public Double getTargetTilt() {
        return StdKickrStore.getTargetTilt();
    }

    /**
     * Bounds a requested slope by the minimum and maximum tilt slope limits held in StdKickrStore,
     * using NumberUtils.between.
     */
    public float getCorrectedTiltSlopeValue(float tiltSlopeValue) {
        return NumberUtils.between(tiltSlopeValue,
                StdKickrStore.getMinimumTiltSlopeLimit(),
                StdKickrStore.getMaximumTiltSlopeLimit());
    }

    public Double getTiltLimitMinimum() {
        return StdKickrStore.getTiltLimitMin();
    }

    public Double getTiltLimitMaximum() {
        return StdKickrStore.getTiltLimitMax();
    }

    public void setTargetTilt(double aSlopePercent) {
        StdKickrStore.setTargetTilt(aSlopePercent);
    }

    public @StdKickrManagerMode.StdKickrManagerModeEnum int getMode() {
        return mStore.getMode();
    }

    public StdKickrSimBikeType getSimModeBikeType() {
        return mStore.getSimBikeType();
    }

    public float getSimModeGrade() {
        return mStore.getSimGrade();
    }

    public float getSimModeWindResisCoef() {
        return mStore.getSimWindResisCoef();
    }

    public float getSimModeWindSpeed() {
        return mStore.getSimWindSpeed();
    }

    public float getSimModeRollResisCoef() {
        return mStore.getSimRollResisCoef();
    }

    public int getStandardModeLevel() {
        return mStore.getStandardLevel();
    }

    public int getErgModePower() {
        return mStore.getErgPower();
    }

    public int getResistanceModePercent() {
        return mStore.getResistance();
    }

    /**
     * A null percent switches to RESISTANCE while keeping the stored percent. Any value outside
     * 0..100 is rejected before the mode changes, so a bad call leaves mode and setpoint
     * untouched; for example 101 only logs an error.
     */
    public void setResistanceMode(Integer aResistancePercent) {
        Log.i(TAG, "setResistanceMode", aResistancePercent);

        if ((aResistancePercent != null) && ((aResistancePercent < 0) || (aResistancePercent > 100))) {
            Log.es(TAG, "setResistanceMode invalid resistance percent", aResistancePercent);
            return;
        }

        // The broadcast fires only when mStore.setMode returns true, but the value is saved and
        // processors are refreshed either way.
        if (mStore.setMode(StdKickrManagerMode.RESISTANCE)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.RESISTANCE);
        }

        if (aResistancePercent != null) {
            mStore.setResistance(aResistancePercent);
        }

        refreshAllKickrProcessors();
    }

    /**
     * Changes only the mode. Unlike the other setters it does not refresh the processors, so they
     * pick up PLAN on their next updateState, such as when a plan action arrives.
     */
    public void setPlanMode() {
        Log.i(TAG, "setPlanMode");

        if (mStore.setMode(StdKickrManagerMode.PLAN)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.PLAN);
        }
    }

    /**
     * Every null argument keeps its stored route value, except the weight, which is always passed
     * to the store even when null. The speed argument is saved as the route wind speed.
     */
    public void setRouteMode(Float aRollCoefficient,
                             Float aWindCoefficient,
                             Double aGrade,
                             Float aCurrentSpeedMps,
                             Float aBikeRiderWeightKg) {
        Log.i(TAG, "setRouteMode roll=" + aRollCoefficient, "wind=" + aWindCoefficient, "grade=" + aGrade);

        if (mStore.setMode(StdKickrManagerMode.ROUTE)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.ROUTE);
        }

        if (aRollCoefficient != null) {
            mStore.setRouteRollResisCoef(aRollCoefficient);
        }

        if (aWindCoefficient != null) {
            mStore.setRouteWindResisCoef(aWindCoefficient);
        }

        if (aCurrentSpeedMps != null) {
            mStore.setRouteWindSpeed(aCurrentSpeedMps);
        }

        // A grade also sets the target tilt, scaled by gradeToTilt; for example 0.05 becomes 5.0,
        // and it is only written when checkSetTargetTilt allows it.
        if (aGrade != null) {
            mStore.setRouteGrade(aGrade.floatValue());
            checkSetTargetTilt(gradeToTilt(aGrade));
        }

        mStore.setWeight(aBikeRiderWeightKg);

        refreshAllKickrProcessors();
    }

    /**
     * Same flow as setRouteMode but writes the sim-mode fields and switches to SIM. The grade is a
     * Float here and is widened to double for the tilt conversion.
     */
    public void setSimMode(Float aRollCoefficient,
                           Float aWindCoefficient,
                           Float aGrade,
                           Float aCurrentSpeedMps,
                           Float aBikeRiderWeightKg) {
        Log.i(TAG, "setSimMode roll=" + aRollCoefficient, "wind=" + aWindCoefficient, "grade=" + aGrade);

        if (mStore.setMode(StdKickrManagerMode.SIM)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.SIM);
        }

        if (aRollCoefficient != null) {
            mStore.setSimRollResisCoef(aRollCoefficient);
        }

        if (aWindCoefficient != null) {
            mStore.setSimWindResisCoef(aWindCoefficient);
        }

        if (aCurrentSpeedMps != null) {
            mStore.setSimWindSpeed(aCurrentSpeedMps);
        }

        if (aGrade != null) {
            mStore.setSimGrade(aGrade.floatValue());
            checkSetTargetTilt(gradeToTilt(aGrade));
        }

        mStore.setWeight(aBikeRiderWeightKg);

        refreshAllKickrProcessors();
    }

    /**
     * Only stores the bike type. It does not change the mode, broadcast or refresh the processors,
     * and setSimModeBikeType behaves the same way.
     */
    public void setRouteModeBikeType(StdKickrSimBikeType aKickrSimBikeType) {
        mStore.setRouteBikeType(aKickrSimBikeType);
    }

    public StdKickrSimBikeType getRouteModeBikeType() {
        return mStore.getRouteBikeType();
    }

    public float getRouteModeGrade() {
        return mStore.getRouteGrade();
    }

    public float getRouteModeWindResisCoef() {
        return mStore.getRouteWindResisCoef();
    }

    public float getRouteModeWindSpeed() {
        return mStore.getRouteWindSpeed();
    }

    public float getRouteModeRollResisCoef() {
        return mStore.getRouteRollResisCoef();
    }

    public void setSimModeBikeType(StdKickrSimBikeType aKickrSimBikeType) {
        mStore.setSimBikeType(aKickrSimBikeType);
    }

    /**
     * Accepts levels 0..9 or null (keep the stored level); for example 10 logs an error and
     * returns without switching mode.
     */
    public void setStandardMode(Integer aLevel) {
        Log.i(TAG, "setStandardMode", aLevel);

        if ((aLevel != null) && ((aLevel < 0) || (aLevel > 9))) {
            Log.es(TAG, "setStandardMode invalid standard level", aLevel);
            return;
        }

        if (mStore.setMode(StdKickrManager.StdKickrManagerMode.STANDARD)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.STANDARD);
        }

        if (aLevel != null) {
            mStore.setStandardLevel(aLevel);
        }

        refreshAllKickrProcessors();
    }

    /**
     * The reason is only logged. Like setPlanMode, this does not refresh the processors.
     */
    public void setPassiveMode(String aReason) {
        Log.i(TAG, "setPassiveMode", aReason);

        if (mStore.setMode(StdKickrManager.StdKickrManagerMode.PASSIVE)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.PASSIVE);
        }
    }

    /**
     * Watts must be 0..999 when given; for example setErgMode(250) switches to ERG, saves 250 and
     * refreshes the processors, while setErgMode(null) switches and keeps the stored power.
     */
    public void setErgMode(Integer aWatts) {
        Log.i(TAG, "setErgMode", aWatts);

        if ((aWatts != null) && ((aWatts < 0) || (aWatts > 999))) {
            Log.es(TAG, "setErgMode invalid erg watts", aWatts);
            return;
        }

        if (mStore.setMode(StdKickrManager.StdKickrManagerMode.ERG)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.ERG);
        }

        if (aWatts != null) {
            mStore.setErgPower(aWatts);
        }

        refreshAllKickrProcessors();
    }

    /**
     * Maps a connector trainer mode onto the setters with all arguments null, so each mode reuses
     * its stored settings. SIM is routed to setRouteMode, and every unlisted mode falls back to
     * STANDARD.
     */
    public void setMode(Kickr.BikeTrainerMode aBikeTrainerMode) {
        Log.i(TAG, "setMode", aBikeTrainerMode);

        switch (aBikeTrainerMode) {
            case ERG:
                setErgMode(null);
                break;
            case RESISTANCE:
                setResistanceMode(null);
                break;
            case SIM:
                setRouteMode(null, null, null, null, null);
                break;
            default:
                setStandardMode(null);
                break;
        }
    }

    /**
     * The three listeners are started here and stopped in onStop in the same order. Mode changes
     * from plans, remote-sensor updates and test intents are handled only while the manager is
     * started.
     */
    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        Context context = getContext();
        mStdPlanManagerListener.start(context);
        mStdRemoteSensorProcessorListener.start(context);
        mTestReceiver.start(context);
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        mStdPlanManagerListener.stop();
        mStdRemoteSensorProcessorListener.stop();
        mTestReceiver.stop();
    }

    /**
     * Each poll lets the detector re-evaluate presence; any change reaches local listeners through
     * the detector's callback.
     */
    @Override
    public void onPoll(long aPowerNow) {
        super.onPoll(aPowerNow);
        mStdKickrDetector.update();
    }

    /**
     * Plan events: chosen action ids refresh the processors, and selecting a plan switches the
     * trainer into PLAN mode.
     */
    private final StdPlanManager.Listener mStdPlanManagerListener = new StdPlanManager.Listener() {

        @Override
        protected void onActionValue(int aActionId, double aValue) {

            // Only plan actions that affect the trainer trigger a refresh
            switch (aActionId) {
                // Only these action ids refresh the processors; all others are ignored. The value
                // itself is not stored here, only logged.
                case 2:
                case 4:
                case 31:
                case 34:
                case 14:
                case 15:
                    Log.d(TAG, "<< StdPlanManager onActionValue", aActionId, aValue);
                    refreshAllKickrProcessors();
                    break;
            }
        }

        @Override
        protected void onSelectedPlanChanged(String aPlanName) {
            // The selected plan is read back from StdPlanManager rather than trusted from the
            // name; if no plan is selected, the mode stays as it is.
            CruxPlan selectedPlan = StdPlanManager.get().getSelectedPlan();
            if (selectedPlan != null) {
                Log.d(TAG, "<< StdPlanManager onSelectedPlanChanged plan selected, go to plan mode", selectedPlan, aPlanName);
                setPlanMode();
            }
        }
    };

    /**
     * Watches accessories attached to a sensor and records them in StdCfgManager, ignoring status
     * events for sensors or remote sensors that can no longer be found.
     */
    private final StdRemoteSensorProcessor.Listener mStdRemoteSensorProcessorListener = new StdRemoteSensorProcessor.Listener() {

        @Override
        protected void onSensorStatus(int sensorId, CruxBoltSensorId remoteSensorId) {
            StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
            if (stdSensor == null) {
                return;
            }

            StdRemoteSensor stdRemoteSensor = stdSensor.findRemoteSensor(remoteSensorId);
            if (stdRemoteSensor == null) {
                return;
            }

            ProductType remoteProductType = stdRemoteSensor.getProductType();
            // A connected climb unit marks the parent sensor as having one. A disconnect clears
            // the target tilt, which turns advanced tilt control off.
            if (remoteProductType == ProductType.WAHOO_KICKR_CLIMB) {
                if (stdRemoteSensor.getConnectionState().isConnected()) {
                    StdCfgManager.get().setSensorHasClimb(null, sensorId, stdSensor.getProductType());
                } else {
                    StdKickrStore.setTargetTilt(null);
                }
            }

            ProductType remoteSensorProductType = stdRemoteSensor.getProductType();
            // A connected Ethernet bridge is recorded against the parent sensor; a disconnect is
            // not recorded here.
            if (remoteSensorProductType == ProductType.WAHOO_DIRCON_ETHERNET) {
                if (stdRemoteSensor.getConnectionState().isConnected()) {
                    StdCfgManager.get().setSensorHasDircon(null, sensorId, stdSensor.getProductType());
                }
            }
        }
    };


    /**
     * Asks every sensor that carries a KICKR processor to re-apply the current state; sensors
     * without one are skipped.
     */
    private void refreshAllKickrProcessors() {
        for (StdSensor stdSensor : StdSensorManager.get().getSensors()) {
            StdKickrProcessor kickrProcesor = stdSensor.getProcessor(StdKickrProcessor.class);
            if (kickrProcesor != null) {
                kickrProcesor.updateState();
            }
        }
    }

    /**
     * Scales a fractional grade to the percent-style tilt value; for example -0.02 gives -2.0.
     */
    private static double gradeToTilt(double grade) {
        return grade * 100.0;
    }

    /**
     * Writes the tilt only when a target tilt already exists and the lock state is known and
     * false; a null lock state blocks the write.
     */
    private void checkSetTargetTilt(double aTilt) {
        Boolean climbLocked = isKickrAdvancedLocked();
        boolean advancedAvailable = isKickrAdvancedAvailable();
        if ((advancedAvailable) && (climbLocked != null) && !climbLocked) {
            StdKickrStore.setTargetTilt(aTilt);
        }
    }

    /**
     * Setpoint values are reported only while their own mode is active: for example KICKR_ERG in
     * STANDARD mode returns Waiting. KICKR_MODE always returns the raw mode constant.
     */
    @Override
    public StdValue getValue(CruxDefn aDefn) {
        CruxDataType cruxDataType = aDefn.getCruxDataType();
        int mode = getMode();

        switch (cruxDataType) {
            case KICKR_ERG:
                if (StdKickrManagerMode.isErg(mode)) {
                    return StdValue.Known(aDefn, TimeInstant.nowMs(), getErgModePower());
                }
                return StdValue.Waiting(aDefn);
            case KICKR_MODE:
                return StdValue.Known(aDefn, TimeInstant.nowMs(), mode);
            case KICKR_LVL:
                if (StdKickrManagerMode.isStd(mode)) {
                    return StdValue.Known(aDefn, TimeInstant.nowMs(), getStandardModeLevel());
                }
                return StdValue.Waiting(aDefn);
            case KICKR_RES:
                if (StdKickrManagerMode.isRes(mode)) {
                    return StdValue.Known(aDefn, TimeInstant.nowMs(), getResistanceModePercent());
                }
                return StdValue.Waiting(aDefn);
            // Any other data type is asserted as unexpected, logging its name, and reported as not
            // sourced.
            default:
                Log.assert_(cruxDataType.name());
                return StdValue.NotSourced(aDefn);
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    //=======================================================================================
    // Singleton Support
    //=======================================================================================

    private static StdKickrManager sInstance = null;

    /**
     * Lazily caches the manager from StdApp, synchronized so concurrent callers share one
     * instance.
     */
    public static synchronized StdKickrManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdKickrManager.class);
        }
        return sInstance;
    }

    /**
     * Same cache as get, but through optManager; when that returns null the cache stays empty and
     * the next call looks the manager up again.
     */
    public static synchronized StdKickrManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdKickrManager.class);
        }
        return sInstance;
    }

    //=======================================================================================
    // Test Intent receiver
    //=======================================================================================

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Global test actions, so they can be sent from outside the app. Each setpoint extra uses
        // a sentinel default that maps to null, meaning keep the stored value.
        static final String PREFIX = "com.ralrevio.support.kickr.StdKickrManager.";
        static final String SIM = PREFIX + "SIM";
        static final String RES = PREFIX + "RES";
        static final String ERG = PREFIX + "ERG";
        static final String STD = PREFIX + "STD";
        static final String PRESENT = PREFIX + "PRESENT";

        @Override
        protected void onReceive(String aAction, Intent aIntent) {
            Log.w(TAG, "onReceive", aAction);

            switch (aAction) {
                case SIM: {
                    // Roll and wind use -1 as the "absent" sentinel, so a real value of -1 cannot
                    // be sent through this path.
                    Float roll = aIntent.getFloatExtra("roll", -1f);
                    if (roll == -1f) { roll = null; }
                    Float wind = aIntent.getFloatExtra("wind", -1f);
                    if (wind == -1f) { wind = null; }
                    // Grade uses -2 instead of -1, which leaves -1 free as a real grade value.
                    Double grade = aIntent.getDoubleExtra("grade", -2);
                    if (grade == -2) { grade = null; }
                    // The SIM action drives route mode, not sim mode, and passes no speed or
                    // weight, so the stored weight is set to null.
                    setRouteMode(roll, wind, grade, null, null);
                    break;
                }
                case RES: {
                    Integer percent = aIntent.getIntExtra("percent", -1);
                    if (percent == -1) { percent = null; }
                    setResistanceMode(percent);
                    break;
                }
                case STD: {
                    Integer level = aIntent.getIntExtra("level", -1);
                    if (level == -1) { level = null; }
                    setStandardMode(level);
                    break;
                }
                case ERG: {
                    Integer watts = aIntent.getIntExtra("watts", -1);
                    if (watts == -1) { watts = null; }
                    setErgMode(watts);
                    break;
                }
                case PRESENT: {
                    // Presence is sent as an int where 1 means present; any other value, or a
                    // missing extra, forces absence through the detector override.
                    boolean present = aIntent.getIntExtra("present", 0) == 1;
                    mStdKickrDetector.setPresenceOverride(present);
                }
            }
        }

        // Registers every action handled in onReceive; the five entries must stay in step with the
        // switch above.
        @Override
        protected void populateFilter(IntentFilter aIntentFilter) {
            aIntentFilter.addAction(ERG);
            aIntentFilter.addAction(RES);
            aIntentFilter.addAction(STD);
            aIntentFilter.addAction(SIM);
            aIntentFilter.addAction(PRESENT);
        }
    };



}
