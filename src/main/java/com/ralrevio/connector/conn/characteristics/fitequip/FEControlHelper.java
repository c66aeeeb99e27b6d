/*
 * Exposes fitness-equipment control over a control point. Each send method encodes a request and
 * writes it through executeWriteCommand along with the packet type of the expected response, then
 * returns only whether the write succeeded. The device's answer arrives later in processPacket.
 * That method casts the packet by its type, caches successful results in the MustLock state
 * guarded by ML, and posts the event to the registered listeners on mCallbackHandler. The getters
 * read that same cached state under the lock, so they return null until a matching successful
 * response has been processed. On connection the helper registers the FEControl capability and
 * asks the device for its control features.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.fitequip.FEControl;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_GetControlFeaturesPacket;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_GetIndoorBikeValueSettingsPacket;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_Packet;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_SetValuePacket;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_WorkoutControlPacket;

import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class FEControlHelper extends ControlPointHelper implements FEControl {

    private final static String TAG = "FEControlHelper";

    /**
     * Holds every cached response; it is read and written only while synchronized on ML, so packet
     * processing and the getters never see a half-updated value.
     */
    private static class MustLock {

        FEControlFeatures feControlFeatures;

        FEControlIndoorBikeValueSettings feIndoorBikeValueSettings;

        /**
         * Has one entry per value type, replaced by each successful type 248 to 252 response; a
         * type that never had a successful response maps to null.
         */
        final EnumMap<FEControlValueType, FEControlValueSettings> feValueSettings = new EnumMap<>(FEControlValueType.class);

        /**
         * Workout control type from the last response whose code mapped to no error.
         */
        FEWorkoutControlType feWorkoutControlType;
    }

    private final MustLock ML = new MustLock();

    /**
     * Copy-on-write lets a posted callback iterate the listeners while other threads add or remove
     * them; adding the same listener twice keeps a single entry.
     */
    private final CopyOnWriteArraySet<FEControl.Listener> mListeners = new CopyOnWriteArraySet<>();

    public FEControlHelper(Observer observer) {
        super(observer, 57384);
    }

    // ########################################################################################
    // FEControl
    // ########################################################################################
    @Override
    public void addListener(FEControl.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public FEControlFeatures getFEControlFeatures() {
        synchronized (ML) {
            return ML.feControlFeatures;
        }
    }

    @Override
    public FEControlIndoorBikeValueSettings getFEControlIndoorBikeValueSettings() {
        synchronized (ML) {
            return ML.feIndoorBikeValueSettings;
        }
    }

    @Override
    public FEControlValueSettings getFEControlValueSettings(FEControlValueType feControlValueType) {
        synchronized (ML) {
            return ML.feValueSettings.get(feControlValueType);
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // Each case casts the packet to the class that answers that packet type, so the cast
        // depends on the type number matching the packet's class.
        switch (packet.getPacketType()) {

            case 244: {
                synchronized (ML) {
                    GCCCPR_GetControlFeaturesPacket gcPacket = (GCCCPR_GetControlFeaturesPacket) packet;
                    final boolean success = gcPacket.success();
                    // On failure the cached features are kept, so listeners get GET_FAILED
                    // together with the last successful features, or null if none has arrived yet.
                    if (success)
                        ML.feControlFeatures = gcPacket;
                    // Only the post happens under the lock; the listeners run later on the
                    // callback handler, outside ML.
                    notifyFEControlFeatures(success ? FEControlEventType.GET_SUCCESS : FEControlEventType.GET_FAILED, ML.feControlFeatures);
                }
                break;
            }

            case 253: {
                synchronized (ML) {
                    GCCCPR_GetIndoorBikeValueSettingsPacket gcPacket = (GCCCPR_GetIndoorBikeValueSettingsPacket) packet;
                    final boolean success = gcPacket.success();
                    if (success)
                        ML.feIndoorBikeValueSettings = new FEIndoorBikeValueSettingsImplem(gcPacket);
                    notifyFEControlIndoorBikeValueSettings(success ? FEControlEventType.GET_SUCCESS : FEControlEventType.GET_FAILED, ML.feIndoorBikeValueSettings);
                }
                break;
            }

            case 246: {
                // A set-value response changes no cached state, so no lock is taken; its response
                // code is only mapped to an error and forwarded.
                GCCCPR_SetValuePacket gcPacket = (GCCCPR_SetValuePacket) packet;
                FEControlValueType feControlValueType = gcPacket.getFEValueType();
                FEControlError feControlError = GCCCPR_Packet.GCCCP_RspCode.getFEControlError(gcPacket.getRspCode());
                notifySetValueRsp(feControlValueType, feControlError);
                break;
            }

            case 247: {
                synchronized (ML) {
                    GCCCPR_WorkoutControlPacket gcPacket = (GCCCPR_WorkoutControlPacket) packet;
                    FEWorkoutControlType workoutControlType = gcPacket.getFEWorkoutControlType();
                    FEControlError feControlError = GCCCPR_Packet.GCCCP_RspCode.getFEControlError(gcPacket.getRspCode());
                    // A null error means the device accepted the command, and only then is the
                    // type remembered; listeners hear about both outcomes.
                    if (feControlError == null)
                        ML.feWorkoutControlType = workoutControlType;
                    notifyWorkoutControlRsp(workoutControlType, feControlError);
                }
                break;
            }

            // Value settings responses
            case 248:
            // These five types share one path: the packet itself is the FEControlValueSettings and
            // is stored under the value type it reports.
            case 249:
            case 250:
            case 251:
            case 252:
                synchronized (ML) {
                    GCCCPR_Packet gcPacket = (GCCCPR_Packet) packet;
                    FEControlValueSettings feControlValueSettings = (FEControlValueSettings) gcPacket;
                    final boolean success = gcPacket.success();
                    FEControlValueType feControlValueType = feControlValueSettings.getFEControlValueType();

                    if (success)
                        ML.feValueSettings.put(feControlValueType, feControlValueSettings);

                    notifyFEValueSettings(success ? FEControlEventType.GET_SUCCESS : FEControlEventType.GET_FAILED,
                            feControlValueType, ML.feValueSettings.get(feControlValueType));
                }
            default:
                break;
        }
    }

    @Override
    public void removeListener(FEControl.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendGetFEControlFeatures() {
        Log.d(TAG, "sendGetFEControlFeatures");

        // The features themselves reach processPacket later as a type 244 packet.
        return executeWriteCommand(GCCCPR_GetControlFeaturesPacket.encode(), 244).success();
    }

    @Override
    public boolean sendGetFEControlValueSettings(FEControlValueType feControlValueType) {
        Log.d(TAG, "sendGetFEControlValueSettings", feControlValueType);

        return false;
    }

    @Override
    public boolean sendSetIncline(double incline) {
        Log.d(TAG, "sendSetIncline", incline);

        byte[] cmd = GCCCPR_SetValuePacket.encodeSetIncline(incline);

        // Every setter expects response type 246, so onSetValueRsp tells listeners which value
        // type the device answered.
        return executeWriteCommand(cmd, 246).success();
    }

    @Override
    public boolean sendSetIndoorBikeSimulationConstants(double bicycleWheelCircumferenceMetres,
                                                        double bicycleAndOtherWeightKg) {
        Log.d(TAG, "sendSetIndoorBikeSimulationConstants wheelCircum=" + bicycleWheelCircumferenceMetres,
                "totalWeight=" + bicycleAndOtherWeightKg);

        byte[] cmd = GCCCPR_SetValuePacket.encodeSetIndoorBikeSimulationConstants(bicycleWheelCircumferenceMetres, bicycleAndOtherWeightKg);

        return executeWriteCommand(cmd, 246).success();
    }

    @Override
    public boolean sendSetIndoorBikeSimulationSettings(double windSpeedMps,
                                                       double gradePercent,
                                                       double crr,
                                                       double cwr) {
        Log.d(TAG, "sendSetTargetHeartRate windSpeed=" + windSpeedMps,
                "grade=" + gradePercent,
                "CRR=" + crr,
                "CWR=" + cwr);

        byte[] cmd = GCCCPR_SetValuePacket.encodeSetIndoorBikeSimulationSettings(windSpeedMps, gradePercent, crr, cwr);

        return executeWriteCommand(cmd, 246).success();
    }

    @Override
    public boolean sendSetResistance(int level) {
        Log.d(TAG, "sendSetResistance", level);

        byte[] cmd = GCCCPR_SetValuePacket.encodeSetResistance(level);

        return executeWriteCommand(cmd, 246).success();
    }

    @Override
    public boolean sendSetSpeed(double speedMps) {
        Log.d(TAG, "sendSetSpeed", speedMps);

        byte[] cmd = GCCCPR_SetValuePacket.encodeSetSpeed(speedMps);

        return executeWriteCommand(cmd, 246).success();
    }

    @Override
    public boolean sendSetTargetHeartRate(int bpm) {
        Log.d(TAG, "sendSetTargetHeartRate", bpm);

        byte[] cmd = GCCCPR_SetValuePacket.encodeSetTargetHR(bpm);

        return executeWriteCommand(cmd, 246).success();
    }

    @Override
    public boolean sendSetTargetPower(int watts) {
        Log.d(TAG, "sendSetTargetPower", watts);

        byte[] cmd = GCCCPR_SetValuePacket.encodeSetTargetPower(watts);

        return executeWriteCommand(cmd, 246).success();
    }

    @Override
    public boolean sendWorkoutControl(FEWorkoutControlType workoutControlType) {
        Log.d(TAG, "sendWorkoutControl", workoutControlType);

        byte[] cmd = GCCCPR_WorkoutControlPacket.encode(workoutControlType);

        // Workout commands expect type 247, the only set-style response that updates cached state.
        return executeWriteCommand(cmd, 247).success();
    }

    // ########################################################################################
    // SENSOR CALLBACKS
    // ########################################################################################

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        // The base handling runs before the capability is registered and the features request is
        // written.
        super.onDeviceConnected();

        registerCapability(Capability.CapabilityType.FEControl);

        // The returned flag is ignored; the features reach listeners only through processPacket.
        sendGetFEControlFeatures();
    }

    // ########################################################################################
    // INTERNAL METHODS
    // ########################################################################################

    private class FEValueSettingsImplem implements FEControl.FEControlValueSettings {

        private final double mMaximum;
        private final double mMinimum;
        /**
         * It is boxed so that a range without an increment can hold null, as the CRR and CW ranges
         * do.
         */
        private final Double mMinimumIncrem;

        public FEValueSettingsImplem(double maximum, double minimum, Double minimumIncrem) {
            mMaximum = maximum;
            mMinimum = minimum;
            mMinimumIncrem = minimumIncrem;
        }

        @Override
        public FEControlValueType getFEControlValueType() {
            // Every instance reports INDOOR_BIKE_SIM_SETTINGS, whichever of the four ranges it
            // holds.
            return FEControlValueType.INDOOR_BIKE_SIM_SETTINGS;
        }

        @Override
        public double getMaximum() {
            return mMaximum;
        }

        @Override
        public double getMinimum() {
            return mMinimum;
        }

        @Override
        public Double getMinimumIncrement() {
            return mMinimumIncrem;
        }
    }

    /**
     * Splits one indoor-bike settings response into four minimum/maximum ranges; only the grade
     * and wind speed ranges carry a minimum increment.
     */
    private class FEIndoorBikeValueSettingsImplem implements FEControl.FEControlIndoorBikeValueSettings {

        private final FEValueSettingsImplem mCRR;
        private final FEValueSettingsImplem mCW;
        private final FEValueSettingsImplem mWindSpeed;
        private final FEValueSettingsImplem mGrade;

        public FEIndoorBikeValueSettingsImplem(GCCCPR_GetIndoorBikeValueSettingsPacket gcPacket) {

            mCRR = new FEValueSettingsImplem(gcPacket.getMaximumCoeffRollResSetting(), gcPacket.getMinimumCoeffRollResSetting(), null);
            mCW = new FEValueSettingsImplem(gcPacket.getMaximumCoeffWindSetting(), gcPacket.getMinimumCoeffWindSetting(), null);
            mGrade = new FEValueSettingsImplem(gcPacket.getMaximumGradeSetting(), gcPacket.getMinimumGradeSetting(), gcPacket.getMinimumGradeIncrement());
            mWindSpeed = new FEValueSettingsImplem(gcPacket.getMaximumWindSpeedSetting(), gcPacket.getMinimumWindSpeedSetting(), gcPacket.getMinimumWindSpeedIncrement());
        }

        @Override
        public FEControlValueSettings getCRRSettings() {
            return mCRR;
        }

        @Override
        public FEControlValueSettings getCWSettings() {
            return mCW;
        }

        @Override
        public FEControlValueSettings getGradeSettings() {
            return mGrade;
        }

        @Override
        public FEControlValueSettings getWindSpeedSettings() {
            return mWindSpeed;
        }
    }

    /**
     * Nothing is posted when there are no listeners. Otherwise the event and value are captured
     * now and delivered on mCallbackHandler to whatever listeners are registered when the runnable
     * runs, so a listener removed in between misses the event.
     */
    private void notifyFEControlFeatures(final FEControlEventType eventType,
                                         final FEControlFeatures feControlFeatures) {

        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FEControl.Listener listener : mListeners) {
                    listener.onFEControlFeatures(eventType, feControlFeatures);
                }
            }
        });
    }

    /**
     * Delivers the indoor-bike ranges, which are null when no successful response has arrived yet.
     */
    private void notifyFEControlIndoorBikeValueSettings(final FEControlEventType eventType,
                                                        final FEControlIndoorBikeValueSettings settings) {

        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FEControl.Listener listener : mListeners) {
                    listener.onFEControlIndoorBikeValueSettings(eventType, settings);
                }
            }
        });
    }

    /**
     * The value type is passed separately because valueSettings can be null after a failed
     * request.
     */
    private void notifyFEValueSettings(final FEControlEventType eventType,
                                       final FEControlValueType valueType,
                                       final FEControlValueSettings valueSettings) {
        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FEControl.Listener listener : mListeners) {
                    listener.onFEControlValueSettings(eventType, valueType, valueSettings);
                }
            }
        });
    }

    /**
     * A null error reaches listeners as the device's acceptance of the set command.
     */
    private void notifySetValueRsp(final FEControlValueType feControlValueType,
                                   final FEControlError feControlError) {
        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FEControl.Listener listener : mListeners) {
                    listener.onSetValueRsp(feControlValueType, feControlError);
                }
            }
        });
    }

    /**
     * This is called for both accepted and rejected workout commands.
     */
    private void notifyWorkoutControlRsp(final FEWorkoutControlType workoutControlType,
                                          final FEControlError error) {
        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FEControl.Listener listener : mListeners) {
                    listener.onWorkoutControlRsp(workoutControlType, error);
                }
            }
        });
    }
}
