/*
 * Relays state between a KickrAdvanced capability and the app's shared stores. Device events
 * arrive through mListener and update StdKickrStore (target tilt, tilt limits, climb lock) or the
 * selected StdKickrBikeManager profile's tilt limits. updateKickrState runs on every poll and on
 * CONNECTED, and pushes the stored target tilt back to the device unless the mode counts as
 * passive. Bike type comes from per-sensor prefs, or else is inferred from the device's hub height
 * and wheelbase; profile events send a zero-tilt offset taken from the selected profile's fit.
 * Auto-spindown results are rebroadcast as local intents that the nested Listener rebuilds, and
 * the static mOverridePassiveMode is shared by every instance.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.kickr.StdKickrBikeManager;
import com.ralrevio.support.kickr.StdKickrClimbBikeType;
import com.ralrevio.support.kickr.StdKickrManager;
import com.ralrevio.support.kickr.StdKickrStore;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.List;

@SuppressWarnings("unused")
public class StdKickrAdvancedProcessor extends StdProcessor {

    private static final String TAG = "StdKickrAdvancedProcessor";

    /**
     * All device reads and sends go through this capability; mListener is registered on it in the
     * constructor.
     */
    @NonNull
    private final KickrAdvanced mCap;

    @NonNull
    private final Prefs mPrefs;

    /**
     * Static, so it is shared by all instances and set only through startPassiveModeOverride and
     * stopPassiveModeOverride; while true, updateKickrState skips both the forced-passive rule and
     * the passive check.
     */
    private static boolean mOverridePassiveMode = false;

    /**
     * Device events and bike-profile events are both hooked up here, before any CONNECTED state
     * arrives; mPrefs is named by TAG, so all instances share one prefs store and keep entries
     * apart by sensor id in the key.
     */
    public StdKickrAdvancedProcessor(@NonNull Parent parent, @NonNull KickrAdvanced cap) {
        super(parent);
        mCap = cap;
        mCap.addListener(mListener);
        Context context = getContext();
        mStdKickrBikeManagerListener.start(context);
        mPrefs = new Prefs(context, TAG);
    }

    /**
     * Resolution order: a stored non-UNKNOWN prefs value, else inference from the device's hub
     * height and wheelbase; a successfully inferred type is returned but not stored, so inference
     * repeats on each call, while the ROAD_700C fallback is persisted and sent, so later calls
     * return it from prefs.
     */
    @NonNull
    public StdKickrClimbBikeType getBikeType() {
        StdKickrClimbBikeType stdKickrClimbBikeType = getStdKickrClimbBikeTypeFromPrefs();
        // Any stored value other than UNKNOWN is used without asking the device, and UNKNOWN
        // is the prefs default when nothing is stored for this sensor.
        if (stdKickrClimbBikeType != StdKickrClimbBikeType.UNKNOWN) {
            return stdKickrClimbBikeType;
        } else {
            stdKickrClimbBikeType = determineStdKickrClimbBikeType();
            switch (stdKickrClimbBikeType) {
                case UNKNOWN:
                case CUSTOM_BIKE:
                    // When the bike type is unknown or set to custom, set the bike to ROAD_700C
                    stdKickrClimbBikeType = StdKickrClimbBikeType.ROAD_700C;
                    // Besides storing the fallback, this sends ROAD_700C's hub height and
                    // wheelbase to the device, overwriting whatever produced the undetermined
                    // result.
                    setBikeType(stdKickrClimbBikeType);
                    break;
                default:
                    // do nothing... the stdKickrClimbBikeType was determined
                    break;
            }
            return stdKickrClimbBikeType;
        }
    }

    /**
     * Set the StdKickrClimbBikeType and set the hub height & wheelbase in the capability.
     *
     * @param stdKickrClimbBikeType the StdKickrClimbBikeType to set the bike to.
     */
    public void setBikeType(@NonNull StdKickrClimbBikeType stdKickrClimbBikeType) {
        setStdKickrClimbBikeTypeInPrefs(stdKickrClimbBikeType);
        // The type's hub height is in metres and is converted to whole millimetres by truncation,
        // e.g. 0.3405 m becomes 340 mm; the wheelbase is sent unconverted, like the millimetre
        // argument of setWheelbase.
        mCap.sendSetHubHeight((int) (stdKickrClimbBikeType.getHubHeight() * 1000.0));
        mCap.sendSetWheelBase(stdKickrClimbBikeType.getWheelbase());
    }

    @NonNull
    public List<KickrAdvanced.AutoSpindownResult> getAutoSpindownResults() {
        return mCap.getAutoSpindownResults();
    }

    @Nullable
    public Integer getHubHeight() {
        return mCap.getHubHeight();
    }

    @Nullable
    public Double getTilt() {
        return mCap.getTilt();
    }

    @Nullable
    public Double getTiltLimitMaximum() {
        return mCap.getTiltLimitMaximum();
    }

    @Nullable
    public Double getTiltLimitMinimum() {
        return mCap.getTiltLimitMinimum();
    }

    @Nullable
    public Integer getWheelBase() {
        return mCap.getWheelBase();
    }

    /**
     * Is the capability's device available?
     *
     * @return Boolean.TRUE if the device is available, FALSE if not, null if unknown
     */
    @Nullable
    public Boolean isDeviceAvailable() {
        // Availability comes from the parent, not the capability, and the parent method is marked
        // @UiThread; updateKickrState treats null the same as FALSE.
        return getParent().isTiltDeviceAvailable();
    }

    /**
     * On CONNECTED the target tilt is pushed first, then the zero-tilt offset, then the profile
     * listener is restarted; every other state stops it, and the next CONNECTED resends the bike
     * state anyway.
     */
    @Override
    public void onConnectionStateChanged(@NonNull HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        super.onConnectionStateChanged(sensorConnectionState);
        switch (sensorConnectionState) {
            case CONNECTED:
                updateKickrState();
                updateKickrBikeState();
                mStdKickrBikeManagerListener.start(getContext());
                break;
            case DISCONNECTED:
            case CONNECTING:
            case DISCONNECTING:
                mStdKickrBikeManagerListener.stop();
                break;
        }
    }

    @Override
    public void onPoll(long timestamp) {
        // Each poll re-runs updateKickrState, which is how a value stored by setTargetTilt
        // actually reaches the device.
        super.onPoll(timestamp);
        updateKickrState();
    }

    public void setTargetTilt(double percent) {
        // Only the shared store is written; the device receives it on the next poll or CONNECTED,
        // and only if updateKickrState's conditions allow.
        StdKickrStore.setTargetTilt(percent);
    }

    public void setWheelbase(int wheelBaseMm) {
        // Sent straight to the device without touching prefs, so the stored bike type and
        // getBikeType's result are unchanged.
        mCap.sendSetWheelBase(wheelBaseMm);
    }

    @Override
    protected Parent getParent() {
        // The cast holds because the constructor only accepts this class's Parent.
        return (Parent) super.getParent();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public StdValue getValue(@NonNull CruxDefn defn) {
        // Returns null for every definition, so this processor supplies no session values.
        return null;
    }

    /**
     * Every callback logs; only tilt, tilt limits, tilt mode and auto-spindown events change any
     * state.
     */
    private final KickrAdvanced.Listener mListener = new KickrAdvanced.Listener() {
        @Override
        public void onHubHeight(int eventType, @Nullable
                Integer hubHeightMm) {
            Log.v(TAG, "<< KickrAdvanced onHubHeight", KickrAdvanced.KickrAdvancedEventType.toString(eventType),
                    hubHeightMm);
        }

        @Override
        public void onTargetTilt(int eventType,
                @Nullable Double targetTiltPercent) {
            Log.v(TAG, "<< KickrAdvanced onTargetTilt", KickrAdvanced.KickrAdvancedEventType.toString(eventType),
                    targetTiltPercent);
        }

        @Override
        public void onTilt(int eventType, @Nullable Double tiltPercent) {
            Log.v(TAG, "<< KickrAdvanced onTilt", KickrAdvanced.KickrAdvancedEventType.toString(eventType),
                    tiltPercent);
            // When the current tilt mode is locked and we get a tilt change event
            // set that value as our current climb target tilt
            if (mCap.getTiltMode() == KickrAdvanced.TiltMode.LOCKED && eventType == 0) {
                // Only events of type 0 are copied; tiltPercent may be null, which clears the
                // stored target so updateKickrState later reseeds it from the device's tilt.
                StdKickrStore.setTargetTilt(tiltPercent);
            }
        }

        @Override
        public void onTiltLimits(int eventType, @Nullable Double tiltLimitMaximumPercent,
                @Nullable Double tiltLimitMinimumPercent) {
            Log.v(TAG, "<< KickrAdvanced onTiltLimits", KickrAdvanced.KickrAdvancedEventType.toString(eventType),
                    tiltLimitMaximumPercent, tiltLimitMinimumPercent);

            // The device can report 0% for both the max and min tilt limits; that case is not
            // stored.
            if (tiltLimitMaximumPercent == null || tiltLimitMinimumPercent == null) {
                // With either limit missing, neither the store nor the bike profile is updated.
                return;
            }
            // Only the store write is skipped for a 0/0 pair; the method continues, so for a bike
            // product the pair still reaches setDimensionsTiltLimits.
            if ((tiltLimitMaximumPercent == 0) && (tiltLimitMinimumPercent == 0)) {
                // The special case of the min-max = 0 shouldn't be stored.
            } else {
                StdKickrStore.setTiltLimitMax(tiltLimitMaximumPercent);
                StdKickrStore.setTiltLimitMin(tiltLimitMinimumPercent);
            }

            if (!getParent().getProductType().isKickrBike()) {
                // Not a KickrBike so no need to store the dimensions
                return;
            }

            StdKickrBikeManager manager = StdKickrBikeManager.opt();
            if (manager == null) {
                return;
            }

            CruxKickrBikeProfileCfg selectedProfileCfg = manager.getSelectedProfileCfg();
            if (selectedProfileCfg == null) {
                Log.e(TAG, "onTiltLimits no selectedProfileCfg");
                return;
            }

            String selectedProfileCfgId = selectedProfileCfg.getId();
            if (selectedProfileCfgId == null) {
                Log.e(TAG, "onTiltLimits no selectedProfileCfgId");
                return;
            }

            // The manager takes the minimum before the maximum, the reverse of this callback's
            // parameter order, both narrowed to float.
            manager.setDimensionsTiltLimits(selectedProfileCfgId, tiltLimitMinimumPercent.floatValue(),
                    tiltLimitMaximumPercent.floatValue());
        }

        @Override
        public void onTiltMode(int eventType, @Nullable KickrAdvanced.TiltMode tiltMode) {
            Log.v(TAG, "<< KickrAdvanced onTiltMode", KickrAdvanced.KickrAdvancedEventType.toString(eventType),
                    tiltMode);
            // Any mode other than LOCKED, null included, clears the climb-locked flag; UNKNOWN
            // also clears the target so updateKickrState reseeds it from the device's current
            // tilt.
            StdKickrStore.setClimbLocked(tiltMode == KickrAdvanced.TiltMode.LOCKED);
            if (tiltMode == KickrAdvanced.TiltMode.UNKNOWN) {
                StdKickrStore.setTargetTilt(null);
            }
        }

        @Override
        public void onWheelBase(int eventType, @Nullable
                Integer wheelBaseMm) {
            Log.v(TAG, "<< KickrAdvanced onWheelBase", KickrAdvanced.KickrAdvancedEventType.toString(eventType),
                    wheelBaseMm);
        }

        @Override
        public void onZeroTiltOffset(int eventType, @Nullable
                Float zeroTiltOffsetDeg) {
            Log.v(TAG, "<< KickrAdvanced onZeroTiltOffset",
                    KickrAdvanced.KickrAdvancedEventType.toString(eventType), zeroTiltOffsetDeg);
        }

        @Override
        public void onAutoSpindownResult(int eventType, @Nullable
                KickrAdvanced.AutoSpindownResult autoSpindownResult) {
            Log.v(TAG, "<< KickrAdvanced onAutoSpindownResult",
                    KickrAdvanced.KickrAdvancedEventType.toString(eventType), autoSpindownResult);
            // Null results are not rebroadcast; the broadcast carries this processor's sensor id
            // so receivers can tell sensors apart.
            if (autoSpindownResult != null) {
                Listener.notifyAutoSpindownResult(getContext(), getSensorId(), autoSpindownResult);
            }
        }

        @Override
        public void onDiagnosticDataAvailable() {
            Log.v(TAG, "<< KickrAdvanced onDiagnosticDataAvailable");
        }
    };

    /**
     * Started in the constructor and on CONNECTED and stopped in every other connection state, so
     * profile events only reach the device while connected.
     */
    private final StdKickrBikeManager.Listener mStdKickrBikeManagerListener = new StdKickrBikeManager.Listener() {
        @Override
        protected void onBikeProfileChanged(String bikeProfileId, boolean refresh) {
            Log.v(TAG, "<< StdKickrBikeManager onBikeProfileChanged", bikeProfileId, refresh);
            // Changes with refresh false are only logged.
            if (refresh) {
                updateKickrBikeState();
            }
        }

        @Override
        protected void onBikeProfileSelected(String bikeProfileId) {
            Log.v(TAG, "onBikeProfileSelected", bikeProfileId);
            updateKickrBikeState();
        }
    };

    /**
     * Hub height is tried first, converted from mm to metres with float division (340 mm gives
     * 0.34); wheelbase is consulted only when hub height is absent or gave UNKNOWN or CUSTOM_BIKE,
     * so CUSTOM_BIKE can still be returned when both lookups fail to match.
     */
    @NonNull
    private StdKickrClimbBikeType determineStdKickrClimbBikeType() {
        // Given a hub height, wheelbase set the StdKickrClimbBikeType
        // Use the bike type enums' hub heights and wheel bases as a lookup

        StdKickrClimbBikeType stdKickrClimbBikeType = StdKickrClimbBikeType.UNKNOWN;
        Integer hubHeightMm = getHubHeight();

        if (hubHeightMm != null) {
            stdKickrClimbBikeType = StdKickrClimbBikeType.fromHubHeight((float) hubHeightMm / 1000);
        }
        Integer wheelBaseMm = getWheelBase();

        if (wheelBaseMm != null && (stdKickrClimbBikeType == StdKickrClimbBikeType.UNKNOWN ||
                stdKickrClimbBikeType == StdKickrClimbBikeType.CUSTOM_BIKE)) {
            stdKickrClimbBikeType = StdKickrClimbBikeType.fromWheelbase(wheelBaseMm);
        }

        // Return an unknown if the type is still not determined. (Handled in the caller method).
        return stdKickrClimbBikeType;
    }

    private StdKickrClimbBikeType getStdKickrClimbBikeTypeFromPrefs() {
        // One entry per sensor, e.g. sensor 5 uses "bikeType-5"; with nothing stored, UNKNOWN's id
        // is the default, so fromId yields UNKNOWN.
        String key = "bikeType-" + getSensorId();
        return StdKickrClimbBikeType.fromId(
                mPrefs.getInt(key, StdKickrClimbBikeType.UNKNOWN.getId()));
    }

    private void setStdKickrClimbBikeTypeInPrefs(
            @NonNull StdKickrClimbBikeType StdKickrClimbBikeType) {
        String key = "bikeType-" + getSensorId();
        // Same per-sensor key as the read above; the parameter's name is the same as the type's
        // name but refers to the argument.
        mPrefs.putInt(key, StdKickrClimbBikeType.getId());
    }

    /**
     * The zero-tilt offset sent is the selected profile's top-tube offset delta when its fit is
     * completed and dimensions exist, or 0 when no profile is selected or the fit is incomplete;
     * nothing is sent for non-bike products, without a manager, or when dimensions are missing,
     * and a failed send is only logged.
     */
    private void updateKickrBikeState() {
        if (!getParent().getProductType().isKickrBike()) {
            return; // Not a KickrBike so no need to store the dimensions
        }
        StdKickrBikeManager manager = StdKickrBikeManager.opt();
        if (manager == null) {
            return;
        }

        String selectedProfileId = manager.getSelectedProfileId();
        if (selectedProfileId != null && manager.isBikeFitCompleted(selectedProfileId)) {
            CruxKickrBikeDimensions dimensions = manager.getDimensions(selectedProfileId);
            if (dimensions != null) {
                float zeroTiltOffsetDeg = dimensions.getTopTubeOffsetDeltaDeg();
                boolean ok = mCap.sendSetZeroTiltOffset(zeroTiltOffsetDeg);
                Log.ve(TAG, ok, "updateKickrBikeState sendSetZeroTiltOffset", zeroTiltOffsetDeg, ToString.ok(ok));
            } else {
                Log.w(TAG, "updateKickrBikeState no dimensions");
            }
        } else {
            boolean ok = mCap.sendSetZeroTiltOffset(0);
            Log.ve(TAG, ok, "updateKickrBikeState fit not completed, sending 0", ToString.ok(ok));
        }
    }

    private void updateKickrState() {
        StdKickrManager kickrManager = StdKickrManager.opt();
        if (kickrManager == null) {
            Log.v(TAG, "updateKickrState no kickrManager");
            return;
        }
        int mode = kickrManager.getMode();

        // While the override is on, neither the forced mode 0 nor the passive check applies, so
        // the target tilt is pushed whatever the manager's mode.
        if (!mOverridePassiveMode) {
            StdSessionManager sessionManager = StdSessionManager.get();
            int productType = StdDeviceIdManager.get().getCruxWahooProductTypeApp();

            // For these app product types, force passive mode (0) when there is no workout
            // and no imminent workout
            if ((productType == 7 || productType == 18) && !sessionManager.isImminent() && sessionManager.getWorkoutState() == null) {
                mode = 0;
            }

            // Clearing the target while passive means that when the mode becomes active again, the
            // seeding below takes the device's current tilt instead of an old target.
            if (StdKickrManager.StdKickrManagerMode.isPassive(mode)) {
                StdKickrStore.setTargetTilt(null);
                return;
            }
        }

        if (StdKickrStore.getTargetTilt() == null) {
            StdKickrStore.setTargetTilt(mCap.getTilt());
        }
        Double climbTargetTilt = StdKickrStore.getTargetTilt();
        Log.i(TAG, "updateKickrState climbTargetTilt= " + climbTargetTilt);
        Boolean tiltDeviceAvailable = isDeviceAvailable();
        // The target is sent only when availability is exactly TRUE and the tilt mode is not
        // LOCKED; in LOCKED mode onTilt copies the device's tilt into the store instead.
        if ((tiltDeviceAvailable != null) && tiltDeviceAvailable &&
                (mCap.getTiltMode() != KickrAdvanced.TiltMode.LOCKED)) {
            if (climbTargetTilt != null) {
                mCap.sendSetTargetTilt(climbTargetTilt);
            }
        }
    }

    /**
     * Owner callbacks this processor needs beyond StdProcessor.Parent: product type for the
     * bike-only branches and tilt availability for sending the target.
     */
    public interface Parent extends StdProcessor.Parent {

        @Nullable
        ProductType getProductType();

        boolean isConnected();

        @UiThread
        @Nullable
        Boolean isTiltDeviceAvailable();
    }

    /**
     * Takes effect on the next updateKickrState of every instance, because the flag is static.
     */
    public static void startPassiveModeOverride() {
        mOverridePassiveMode = true;
    }

    public static void stopPassiveModeOverride() {
        mOverridePassiveMode = false;
    }

    /**
     * Receives the broadcasts sent by notifyAutoSpindownResult and rebuilds each result;
     * subclasses override onAutoSpindownResult, while onReceive and populateFilter are final.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdKickrAdvancedProcessor.";

        private static final String AUTO_SPIN_DOWN_RESULT = PREFIX + "AUTO_SPIN_DOWN_RESULT";

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            switch (action) {
                case AUTO_SPIN_DOWN_RESULT:
                    // Each extra is read with a sentinel default, and if any comes back as its
                    // sentinel the broadcast is dropped, so onAutoSpindownResult only sees results
                    // with all six values present.
                    final int sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1) return;
                    final long timestamp_msSinceRef = intent
                            .getLongExtra("timestamp_msSinceRef", Long.MIN_VALUE);
                    if (timestamp_msSinceRef == Long.MIN_VALUE) return;
                    final float spindown_time_ms = intent
                            .getFloatExtra("spindown_time_ms", Float.MIN_VALUE);
                    if (spindown_time_ms == Float.MIN_VALUE) return;
                    final float covariance_matrix = intent
                            .getFloatExtra("covariance_matrix", Float.MIN_VALUE);
                    if (covariance_matrix == Float.MIN_VALUE) return;
                    final float temperature_c = intent
                            .getFloatExtra("temperature_c", Float.MIN_VALUE);
                    if (temperature_c == Float.MIN_VALUE) return;
                    final int trainer_mode_code = intent.getIntExtra("trainer_mode_code", -1);
                    if (trainer_mode_code == -1) return;

                    // The rebuilt result returns the captured values; the timestamp and trainer
                    // mode are recreated from milliseconds and a code on each call.
                    KickrAdvanced.AutoSpindownResult asr = new KickrAdvanced.AutoSpindownResult() {
                        @Override
                        public float getCovarianceMatrix() {
                            return covariance_matrix;
                        }

                        @Override
                        public float getSpindownTimeMs() {
                            return spindown_time_ms;
                        }

                        @Override
                        public float getTemperatureC() {
                            return temperature_c;
                        }

                        @NonNull
                        @Override
                        public TimeInstant getTimestamp() {
                            return TimeInstant.fromMs(timestamp_msSinceRef);
                        }

                        @Override
                        public Kickr.BikeTrainerMode getTrainerMode() {
                            return Kickr.BikeTrainerMode.fromCode(trainer_mode_code);
                        }
                    };

                    onAutoSpindownResult(sensorId, asr);
                    break;
            }
        }

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(AUTO_SPIN_DOWN_RESULT);
        }

        /**
         * The extra keys must match those read in onReceive; the timestamp travels as milliseconds
         * since the reference and the trainer mode as its code, and being private this is only
         * called from mListener.
         */
        private static void notifyAutoSpindownResult(@NonNull Context context, int sensorId,
                @NonNull KickrAdvanced.AutoSpindownResult autoSpindownResult) {
            Intent intent = new Intent(AUTO_SPIN_DOWN_RESULT);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("covariance_matrix", autoSpindownResult.getCovarianceMatrix());
            intent.putExtra("temperature_c", autoSpindownResult.getTemperatureC());
            intent.putExtra("spindown_time_ms", autoSpindownResult.getSpindownTimeMs());
            intent.putExtra("timestamp_msSinceRef",
                    autoSpindownResult.getTimestamp().asMillisecondsSinceRef());
            intent.putExtra("trainer_mode_code", autoSpindownResult.getTrainerMode().getCode());
            sendLocalBroadcast(context, intent);
        }

        //
        // IMPLEMENTATION
        //

        protected void onAutoSpindownResult(int sensorId, @NonNull KickrAdvanced.AutoSpindownResult autoSpindownResult) {
        }

    }
}
