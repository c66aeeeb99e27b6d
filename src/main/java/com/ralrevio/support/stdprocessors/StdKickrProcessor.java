/*
 * Keeps a trainer's resistance mode and targets in step with the settings in StdKickrStore, or
 * with StdPlanManager in plan mode. updateState runs on construction, on every connection-state
 * change and on every poll. It returns early while the parent is disconnected or a spindown is
 * running. Otherwise it picks a mode number, maps it to a BikeTrainerMode and hands off to a
 * per-mode helper. Each helper compares the wanted values with the capability's getters and sends
 * commands when they differ, when the mode changed, or when 20 seconds of uptime have passed since
 * the last successful send. Wheel circumference is pushed at construction and again when the
 * sensor's WHEEL_CIRC_MM config changes.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.conn.characteristics.CPMCPW_Helper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.kickr.StdKickrManager;
import com.ralrevio.support.kickr.StdKickrStore;
import com.ralrevio.support.plan.StdPlanManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

public class StdKickrProcessor extends StdProcessor {

    private static final String TAG = "StdKickrProcessor";

    @Override
    protected String TAG() {
        return "StdKickrProcessor";
    }

    private final Kickr mCap;

    private final StdCfgManager.Listener mCfgListener = new StdCfgManager.Listener() {

        @Override
        protected void onSensorCfgChanged(String userHandle, int sensorId, StdSensorCfgType type, String description) {
            // Config changes of any other type are ignored here.
            if (type == StdSensorCfgType.WHEEL_CIRC_MM) {
                // Re-reads the configured circumference in metres for this processor's sensor and
                // product type, converts it with Distance.m_to_mm, then narrows it to float for
                // the capability.
                double wheelCircMM = Distance.m_to_mm(StdCfgManager.get().getSensorWheelCircM(null, getSensorId(), getParent().getProductType()));
                Log.v(TAG, "<< StdCfgManager onSensorCfgChanged WHEEL_CIRC_MM", wheelCircMM);
                mCap.sendSetWheelCircumference((float) wheelCircMM);
            }
        }
    };

    private final StdKickrStore mStore;

    /**
     * Uptime in ms of the last successful command; it stays 0 until the first success. updateState
     * forces a full resend once 20000 ms have passed since it.
     */
    private long mLastSetStateTimeMs;

    /**
     * Responses are only logged. updateState does not depend on them, because it reads the
     * capability's getters on each pass.
     */
    private final Kickr.Listener mListener = new Kickr.Listener() {
        @Override
        public void onGetBikeTrainerModeResponse(boolean success,
                Kickr.BikeTrainerMode bikeTrainerMode) {
            Log.ve(TAG, success, "<< Kickr onGetBikeTrainerModeResponse", success,
                    bikeTrainerMode);
        }

        @Override
        public void onSetBikeTrainerModeResponse(boolean success,
                Kickr.BikeTrainerMode bikeTrainerMode) {
            Log.ve(TAG, success, "<< Kickr onSetBikeTrainerModeResponse", success,
                    bikeTrainerMode);
        }

        @Override
        public void onSetSimModeGradeResponse(boolean success) {
            Log.ve(TAG, success, "<< Kickr onSetSimModeGradeResponse", success);
        }

        @Override
        public void onSetSimModeRollingResistanceResponse(boolean success) {
            Log.ve(TAG, success, "<< Kickr onSetSimModeRollingResistanceResponse", success);
        }

        @Override
        public void onSetSimModeWindResistanceResponse(boolean success) {
            Log.ve(TAG, success, "<< Kickr onSetSimModeWindResistanceResponse", success);
        }

        @Override
        public void onSetSimModeWindSpeedResponse(boolean success) {
            Log.ve(TAG, success, "<< Kickr onSetSimModeWindSpeedResponse", success);
        }

        @Override
        public void onSetWheelCircumferenceResponse(boolean success) {
            Log.ve(TAG, success, "<< Kickr onSetWheelCircumferenceResponse", success);
        }
    };

    @Override
    public int getProcessorPriority() {
        return (mCap instanceof CPMCPW_Helper) ? 2 : 1;
    }

    public StdKickrProcessor(Parent parent, Kickr kickr) {
        super(parent);
        mCap = kickr;
        mCap.addListener(mListener);

        double wheelCircM = StdCfgManager.get().getSensorWheelCircM(null, getSensorId(), parent.getProductType());
        float wheelCircMM = (float) Distance.m_to_mm(wheelCircM);

        // Pushes the configured circumference once here; later changes arrive through
        // mCfgListener, which only listens between onStart and onStop.
        mCap.sendSetWheelCircumference(wheelCircMM);

        // The store must exist before updateState, which reads the mode and targets from it.
        mStore = new StdKickrStore(parent.getContext());
        // If the parent is not yet connected, this returns at once; a later connection-state
        // change or poll runs it again.
        updateState();
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Supplies no readings: callers get null for every definition, whereas
        // StdKickrCfgProcessor returns NotSourced.
        return null;
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        super.onConnectionStateChanged(sensorConnectionState);
        // A connection change can make the earlier early returns pass, so the state is pushed
        // again.
        updateState();
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);
        // Running on every poll picks up store changes and drives the 20 s refresh; most polls
        // send nothing, because the helpers compare first.
        updateState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Config change notifications are received only while started; onStop stops them again.
        mCfgListener.start(getContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCfgListener.stop();
    }

    /**
     * Push the current StdKickrStore state to the Kickr.
     */
    public void updateState() {
        StdKickrProcessor.Parent parent = getParent();

        // No commands go out while disconnected.
        if (!parent.isConnected()) {
            Log.w(TAG, "updateState not connected");
            return;
        }

        // Commands are held back while a spindown runs, so the trainer mode is not changed in the
        // middle of it.
        if (parent.isSpindownInProgress()) {
            Log.w(TAG, "updateState spindown in progress");
            return;
        }

        StdSessionManager sessionManager = StdSessionManager.get();

        int mode;

        int productType = StdDeviceIdManager.get().getCruxWahooProductTypeApp();

        // App product types 7 and 18 use mode 0 while no session is running or imminent
        if ((productType == 7 || productType == 18) &&
                !sessionManager.isImminent() &&
                sessionManager.getWorkoutState() == null) {
            // Mode 0 maps to BikeTrainerMode.NONE and has no case in the dispatch switch below, so
            // no command follows even if isPassive lets it through.
            mode = 0;
        } else {
            mode = mStore.getMode();
        }


        // Passive modes return before any comparison, so mLastSetStateTimeMs is untouched and the
        // trainer keeps whatever it was last sent.
        if (StdKickrManager.StdKickrManagerMode.isPassive(mode)) {
            Log.v(TAG, "updateState BikeTrainerMode.PASSIVE passive mode, nothing to do");
            return;
        }

        // For mode 5 the trainer mode comes from the plan's KICKR_MODE value rather than from the
        // store.
        Kickr.BikeTrainerMode bikeTrainerMode = getBikeTrainerMode(mode);

        Kickr.BikeTrainerMode curBikeTrainerMode = mCap.getBikeTrainerMode();

        boolean sendUpdate = false;

        // A null or different current mode forces the helper to resend every value, not only those
        // that differ.
        if (curBikeTrainerMode == null || curBikeTrainerMode != bikeTrainerMode) {
            Log.v(TAG, "updateState sendUpdate mode change", mode, curBikeTrainerMode);
            sendUpdate = true;
        }

        if (!sendUpdate) {
            // Even with nothing changed, all values are resent once 20000 ms of uptime have
            // elapsed since the last success. For example, a success at 100000 ms leads to a
            // refresh on the first pass at about 120000 ms. Because the field starts at 0, the
            // first pass after 20 s of uptime counts as elapsed.
            if (TimePeriod.upTimeHasElapsed(mLastSetStateTimeMs,
                    20000L)) {
                Log.v(TAG, "updateState sendUpdate time period elapsed");
                sendUpdate = true;
            }
        }


        // The mode numbers match getBikeTrainerMode: 1 is standard level, 2 is erg, 6 and 3 are
        // sim using the Sim or Route store values, 4 is resistance and 5 is plan. Any other number
        // sends nothing.
        switch (mode) {
            case 1:
                updateState_Level(sendUpdate, mStore.getStandardLevel());
                break;
            case 2:
                updateState_Erg(sendUpdate, mStore.getErgPower());
                break;
            case 6:
                updateState_Sim(sendUpdate);
                break;
            case 4:
                updateState_Resistance(sendUpdate);
                break;
            case 5:
                // Plan mode passes the trainer mode it resolved from StdPlanManager, and that mode
                // chooses which helper runs.
                updateState_Plan(sendUpdate, bikeTrainerMode);
                break;
            case 3:
                updateState_Route(sendUpdate);
                break;
            default:
                break;
        }
    }

    @Override
    protected Parent getParent() {
        // Narrows to this class's Parent, which the constructor takes, so updateState can reach
        // isConnected, isSpindownInProgress and getProductType.
        return (Parent) super.getParent();
    }

    private float getUserWeightKg() {
        // Fallback rider weight for sim and route modes when the store holds none.
        double userWeightKg = StdCfgManager.get().getUserWeightKg();
        return (float) userWeightKg;
    }

    private void updateState_Erg(boolean sendUpdate, int ergPower) {
        // The target in watts is compared with getErgModePower only when no forced update is
        // pending.
        if (!sendUpdate) {
            int curErgModePower = mCap.getErgModePower();
            if (curErgModePower != ergPower) {
                Log.v(TAG, "updateState_Erg erg changed", curErgModePower, ergPower);
                sendUpdate = true;
            }
        }

        if (sendUpdate) {
            boolean bSuccessful = mCap.sendSetErgMode(ergPower);
            Log.ve(TAG, bSuccessful, "updateState_Erg sendSetErgMode", ergPower, ToString.ok(bSuccessful));
            // Only a successful send resets the refresh timer; a failed one leaves
            // mLastSetStateTimeMs as it was.
            if (bSuccessful) mLastSetStateTimeMs = TimePeriod.upTimeMs();
        }
    }

    private void updateState_Level(boolean sendUpdate, int level) {
        if (!sendUpdate) {
            // Without a forced update, the level is sent only when it differs from what the
            // capability reports.
            int curLevel = mCap.getStandardModeLevel();
            if (curLevel != level) {
                Log.v(TAG, "updateState_Level lev changed", curLevel, level);
                sendUpdate = true;
            }
        }

        if (sendUpdate) {
            boolean bSuccessful = mCap.sendSetStandardMode(level);
            Log.ve(TAG, bSuccessful, "updateState_Level sendSetStandardMode", level, ToString.ok(bSuccessful));
            if (bSuccessful) mLastSetStateTimeMs = TimePeriod.upTimeMs();
        }
    }

    private void updateState_Plan(boolean sendUpdate, Kickr.BikeTrainerMode type) {
        StdPlanManager planManager = StdPlanManager.get();

        switch (type) {
            case NONE:
                // A plan mode of NONE is driven as standard level 1 rather than left alone.
                updateState_Level(sendUpdate, 1);
                break;
            case STANDARD: {
                StdValue stdLevel = planManager.getValue(CruxDefn.KICKR_LVL);
                // asKnown(false) yields null when the plan has no known level; nothing is then
                // sent and the timer is not reset.
                StdValue.Known knownLevel = stdLevel.asKnown(false);
                if (knownLevel == null) {
                    Log.e(TAG, "updateState_Plan unexpected missing level");
                    return;
                }
                // intValue() truncates a fractional value, so a plan level of 3.7 would become 3.
                int level = knownLevel.getValue().intValue();
                updateState_Level(sendUpdate, level);
                break;
            }
            case ERG: {
                StdValue stdErg = planManager.getValue(CruxDefn.KICKR_ERG);
                StdValue.Known knownErg = stdErg.asKnown(false);
                if (knownErg == null) {
                    Log.e(TAG, "updateState_Plan unexpected missing erg");
                    return;
                }
                // A missing erg target returns above without sending; a present one is truncated
                // to whole watts the same way.
                int ergPower = knownErg.getValue().intValue();
                updateState_Erg(sendUpdate, ergPower);
                break;
            }
            // These plan modes are not driven by this processor; they are only logged.
            case SIM:
            case FTP:
            case RESISTANCE:
                Log.e(TAG, "updateState_Plan unexpected mode", type);
                break;
            default:
                break;
        }
    }

    private void updateState_Resistance(boolean sendUpdate) {
        // The store holds resistance scaled by 100. The device value is multiplied by 100 and
        // truncated before the comparison, and the target is divided by 100 when sent, so a stored
        // 35 goes out as 0.35.
        int res = mStore.getResistance();

        if (!sendUpdate) {
            int curRes = (int) (100 * mCap.getResistanceModeResistance());
            if (curRes != res) {
                Log.v(TAG, "updateState_Resistance res changed", curRes, res);
                sendUpdate = true;
            }
        }

        if (sendUpdate) {
            boolean bSuccessful = mCap.sendSetResistanceMode(res / 100f);
            Log.ve(TAG, bSuccessful, "updateState_Resistance sendSetResistanceMode", res,
                    ToString.ok(bSuccessful));
            if (bSuccessful) mLastSetStateTimeMs = TimePeriod.upTimeMs();
        }
    }

    private void updateState_Route(boolean sendUpdate) {
        // Route mode sends three separate commands: sim parameters, wind speed and grade. Each is
        // sent when its own values differ from the capability, and all are sent when sendUpdate
        // forces them.
        boolean sendSetSimMode = sendUpdate;

        float rollResisCoef = mStore.getRouteRollResisCoef();
        float windResisCoef = mStore.getRouteWindResisCoef();
        float grade = mStore.getRouteGrade();
        float windSpeed = mStore.getRouteWindSpeed();
        Float weight = mStore.getWeight();
        // The stored weight wins; otherwise the user's weight from StdCfgManager is used.
        if (weight == null) weight = getUserWeightKg();

        if (!sendSetSimMode) {
            float curRollResisCoef = mCap.getSimModeRollingResistanceCoefficient();
            float curWindResisCoef = mCap.getSimModeWindResistanceCoefficient();
            float curWeight = mCap.getSimModeWeight();
            // Rolling coefficient, wind coefficient and weight go out together in sendSetSimMode,
            // so any one differing resends all three. The checks stop at the first difference and
            // use exact float equality.
            if (rollResisCoef != curRollResisCoef) {
                Log.v(TAG, "updateState_Route roll changed", curRollResisCoef, rollResisCoef);
                sendSetSimMode = true;
            } else if (windResisCoef != curWindResisCoef) {
                Log.v(TAG, "updateState_Route wind changed", curWindResisCoef, windResisCoef);
                sendSetSimMode = true;
            } else if (weight != curWeight) {
                Log.v(TAG, "updateState_Route weight changed", curWeight, weight);
                sendSetSimMode = true;
            }
        }


        boolean sendSetSimModeWindSpeed = sendUpdate;

        if (!sendSetSimModeWindSpeed) {
            float curWindSpeed = mCap.getSimModeWindSpeed();
            if (windSpeed != curWindSpeed) {
                Log.v(TAG, "updateState_Route wind speed changed", curWindSpeed, windSpeed);
                sendSetSimModeWindSpeed = true;
            }
        }

        boolean sendSetSimModeGrade = sendUpdate;

        if (!sendSetSimModeGrade) {
            float curGrade = mCap.getSimModeGrade();
            if (grade != curGrade) {
                Log.v(TAG, "updateState_Route grade changed", curGrade, grade);
                sendSetSimModeGrade = true;
            }
        }

        boolean simModeOk = true;

        // The sim parameters go first, then wind speed, then grade.
        if (sendSetSimMode) {
            simModeOk = mCap.sendSetSimMode(weight, rollResisCoef, windResisCoef);
            Log.ve(TAG, simModeOk, "updateState_Route sendSetSimMode kg=" + weight + " Rcc=" +
                    rollResisCoef + " C=" + windResisCoef, ToString.ok(simModeOk));
        }

        boolean windSpeedOk = true;

        if (sendSetSimModeWindSpeed) {
            windSpeedOk = mCap.sendSetSimModeWindSpeed(windSpeed);
            Log.ve(TAG, windSpeedOk, "updateState_Route sendSetSimModeWindSpeed " + windSpeed, ToString.ok(windSpeedOk));
        }

        boolean gradeOk = true;

        if (sendSetSimModeGrade) {
            gradeOk = mCap.sendSetSimModeGrade(grade);
            Log.ve(TAG, gradeOk, "updateState_Route sendSetSimModeGrade " + grade*100f + "%", ToString.ok(gradeOk));
        }

        // The timer resets only if at least one command was sent and every sent command succeeded;
        // unsent commands keep their flag true.
        if ((sendSetSimMode || sendSetSimModeGrade || sendSetSimModeWindSpeed) && simModeOk && gradeOk && windSpeedOk)
            mLastSetStateTimeMs = TimePeriod.upTimeMs();
    }

    private void updateState_Sim(boolean sendUpdate) {
        // The same flow as updateState_Route, but the coefficients, grade and wind speed come from
        // the store's Sim values; weight uses the same fallback.
        boolean sendSetSimMode = sendUpdate;

        float rollResisCoef = mStore.getSimRollResisCoef();
        float windResisCoef = mStore.getSimWindResisCoef();
        float grade = mStore.getSimGrade();
        float windSpeed = mStore.getSimWindSpeed();
        Float weight = mStore.getWeight();
        if (weight == null) weight = getUserWeightKg();

        if (!sendSetSimMode) {
            float curRollResisCoef = mCap.getSimModeRollingResistanceCoefficient();
            float curWindResisCoef = mCap.getSimModeWindResistanceCoefficient();
            float curWeight = mCap.getSimModeWeight();
            if (rollResisCoef != curRollResisCoef) {
                Log.v(TAG, "updateState_Route roll changed", curRollResisCoef, rollResisCoef);
                sendSetSimMode = true;
            } else if (windResisCoef != curWindResisCoef) {
                Log.v(TAG, "updateState_Route wind changed", curWindResisCoef, windResisCoef);
                sendSetSimMode = true;
            } else if (weight != curWeight) {
                Log.v(TAG, "updateState_Route weight changed", curWeight, weight);
                sendSetSimMode = true;
            }
        }


        boolean sendSetSimModeWindSpeed = sendUpdate;

        if (!sendSetSimModeWindSpeed) {
            float curWindSpeed = mCap.getSimModeWindSpeed();
            if (windSpeed != curWindSpeed) {
                Log.v(TAG, "updateState_Route wind speed changed", curWindSpeed, windSpeed);
                sendSetSimModeWindSpeed = true;
            }
        }

        boolean sendSetSimModeGrade = sendUpdate;

        if (!sendSetSimModeGrade) {
            float curGrade = mCap.getSimModeGrade();
            if (grade != curGrade) {
                Log.v(TAG, "updateState_Route grade changed", curGrade, grade);
                sendSetSimModeGrade = true;
            }
        }

        boolean simModeOk = true;

        if (sendSetSimMode) {
            simModeOk = mCap.sendSetSimMode(weight, rollResisCoef, windResisCoef);
            Log.ve(TAG, simModeOk, "updateState_Route sendSetSimMode kg=" + weight + " Rcc=" +
                    rollResisCoef + " C=" + windResisCoef, ToString.ok(simModeOk));
        }

        boolean windSpeedOk = true;

        if (sendSetSimModeWindSpeed) {
            windSpeedOk = mCap.sendSetSimModeWindSpeed(windSpeed);
            Log.ve(TAG, windSpeedOk, "updateState_Route sendSetSimModeWindSpeed " + windSpeed, ToString.ok(windSpeedOk));
        }

        boolean gradeOk = true;

        if (sendSetSimModeGrade) {
            gradeOk = mCap.sendSetSimModeGrade(grade);
            Log.ve(TAG, gradeOk, "updateState_Route sendSetSimModeGrade " + grade*100f + "%", ToString.ok(gradeOk));
        }

        // As in route mode, a single failure among the commands sent leaves the refresh timer as
        // it was.
        if ((sendSetSimMode || sendSetSimModeGrade || sendSetSimModeWindSpeed) && simModeOk && gradeOk && windSpeedOk)
            mLastSetStateTimeMs = TimePeriod.upTimeMs();
    }

    /**
     * Maps a store mode number to a trainer mode; a plan or unknown mode falls back to NONE.
     */
    private static Kickr.BikeTrainerMode getBikeTrainerMode(int mode) {
        Kickr.BikeTrainerMode bikeTrainerMode = Kickr.BikeTrainerMode.NONE;


        switch (mode) {
            case 0:
                bikeTrainerMode = Kickr.BikeTrainerMode.NONE;
                break;
            case 1:
                bikeTrainerMode = Kickr.BikeTrainerMode.STANDARD;
                break;
            case 2:
                bikeTrainerMode = Kickr.BikeTrainerMode.ERG;
                break;
            case 3:
            case 6:
                bikeTrainerMode = Kickr.BikeTrainerMode.SIM;
                break;
            case 5: {
                StdPlanManager planManager = StdPlanManager.get();
                StdValue stdMode = planManager.getValue(CruxDefn.KICKR_MODE);
                // The plan's KICKR_MODE is read as a code and converted with fromCode. An unknown
                // or invalid code yields NONE, which updateState_Plan then drives as standard
                // level 1.
                StdValue.Known knownMode = stdMode.asKnown(false);

                if (knownMode == null) {
                    // Plan Manager does not have a current KICKR_MODE
                    Log.v(TAG, "getBikeTrainerMode no mode in plan manager");
                    bikeTrainerMode = Kickr.BikeTrainerMode.NONE;
                    break;
                }

                int modeCode = knownMode.getValue().intValue();

                Kickr.BikeTrainerMode planMode = Kickr.BikeTrainerMode.fromCode(modeCode);

                if (planMode != null) {
                    bikeTrainerMode = planMode;
                } else {
                    // Plan Manager has an invalid KICKR_MODE
                    Log.e(TAG, "getBikeTrainerMode invalid modeCode from plan manager",
                            modeCode);
                    bikeTrainerMode = Kickr.BikeTrainerMode.NONE;
                }
                break;
            }
            case 4:
                bikeTrainerMode = Kickr.BikeTrainerMode.RESISTANCE;
                break;
            default: {
                // A number outside 0 to 6 is reported through Log.assert_ before falling back to
                // NONE.
                Log.assert_(mode);
                bikeTrainerMode = Kickr.BikeTrainerMode.NONE;
                break;
            }
        }

        return bikeTrainerMode;
    }

    // //////////////////////////////////////////////////////////////////////////
    // Parent
    // //////////////////////////////////////////////////////////////////////////

    public interface Parent extends StdProcessor.Parent {
        /**
         * updateState sends nothing while this is false.
         */
        boolean isConnected();

        /**
         * While true, updateState returns before touching the trainer.
         */
        boolean isSpindownInProgress();

        /**
         * Used with the sensor id to look up the configured wheel circumference.
         */
        ProductType getProductType();
    }
}
