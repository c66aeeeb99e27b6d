/*
 * Combines one or more Pioneer crank power sensors into a single source of power, cadence and
 * torque, and tracks how the cranks are connected. Each registered StdPioneerPmProcessor exposes
 * PioneerPedalMonitor caps. The manager attaches one listener to every cap and feeds power and
 * cadence samples into three StdProcessor subclasses registered with StdPreferredProcessors. It
 * keeps the latest per-side pedal data and FIT sensor records under a single lock.
 * ConnectionModeProcessor derives the actual connection mode from which caps are connected, drives
 * mode switches by command and retry, and broadcasts each change through Listener. onPoll zeroes
 * stale power and cadence and retries crank length, magnet status and sensor mode requests, but
 * does nothing until a processor is registered.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garmin.fit.Mesg;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Torque;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.conn.characteristics.Integrator;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.ant.ANTDevice;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdPioneerPmProcessor;
import com.ralrevio.support.stdprocessors.StdPowerMovAvgSet;
import com.ralrevio.support.stdprocessors.StdPreferredProcessors;
import com.ralrevio.support.stdprocessors.StdProcessor;
import com.ralrevio.support.stdworkout.StdFitSensor;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Obtained through get(), which asks StdApp for the instance; the constructor only hands the
 * context to StdManager, and onStart and onStop attach and detach the session, device-info and
 * diagnostic intent listeners.
 */
public class StdPioneerPmManager extends StdManager {

    private static final String TAG = "StdPioneerPmManager";

    /**
     * Filled on the first get() call and reused afterwards; nothing in this class clears it.
     */
    private static StdPioneerPmManager sInstance;

    /**
     * Receiver for local broadcasts of connection mode changes. Subclasses override only
     * onConnectionModeChanged; onReceive and populateFilter are final, so the action name and
     * extra key stay matched to notifyConnectionModeChanged.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = TAG;

        /**
         * Built by plain concatenation, so the action string is
         * "StdPioneerPmManagerCONNECTION_MODE_CHANGED" with no separator; the sender and the
         * filter both use this constant.
         */
        private static final String CONNECTION_MODE_CHANGED = PREFIX + "CONNECTION_MODE_CHANGED";

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case CONNECTION_MODE_CHANGED:
                    // -1 is the fallback when the intent carries no connectionMode extra.
                    int connectionMode = intent.getIntExtra("connectionMode", -1);
                    onConnectionModeChanged(connectionMode);
                    break;
            }
        }

        protected void onConnectionModeChanged(int connectionMode) {
            // stub
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(CONNECTION_MODE_CHANGED);
        }

        /**
         * Called only from ConnectionModeProcessor.setActualConnectionMode, and only when the
         * stored mode actually changes, so listeners get one broadcast per transition.
         */
        private static void notifyConnectionModeChanged(Context context, int connectionMode) {
            Intent intent = new Intent(CONNECTION_MODE_CHANGED);
            intent.putExtra("connectionMode", connectionMode);
            sendLocalBroadcast(context, intent);
        }

    }

    /**
     * FIT sensor record for one crank side. It is created in updateActualConnectionMode and held
     * in mustLock. Device info and crank length arrive later through the setters, which report
     * whether anything changed, so callers re-send the sensors to the live workout only when
     * needed.
     */
    private static class PioneerFitSensor implements StdFitSensor {

        private final boolean mLeft;
        private final int mAntDeviceNumber;
        private final String mName;
        /**
         * EnumMap keyed by info type; entries stay absent until StdDeviceInfoProcessor reports
         * them.
         */
        private final Map<DeviceInfo.Type, String> mDeviceInfo = new EnumMap<>(DeviceInfo.Type.class);
        /**
         * Null until the first crank length report; boxed so that "not known yet" differs from any
         * real length.
         */
        private Float mCrankLengthMm;

        public PioneerFitSensor(boolean left, int antDeviceNumber, String name) {
            mLeft = left;
            mAntDeviceNumber = antDeviceNumber;
            mName = name;
        }

        @Override
        public int getSensorId() {
            // The two offsets keep the sides apart in the id space. Example: ANT device number
            // 4321 gives 1004321 for a left sensor and 2004321 for a right one.
            return mLeft ? 1000000 + this.mAntDeviceNumber
                    : 2000000 + this.mAntDeviceNumber;
        }

        @Override
        public HardwareConnectorTypes.NetworkType getPreferredNetworkType() {
            return HardwareConnectorTypes.NetworkType.ANT_PIONEER;
        }

        @Override
        public int getAntSensorType() {
            // Matches the cap types the manager treats as left (11) and right (12) in
            // onDeviceInfo, onPioneerPedalMonitorData and updateActualConnectionMode.
            return mLeft ? 11 : 12;
        }

        @Override
        public synchronized Float getCrankLengthMm() {
            return mCrankLengthMm;
        }

        @Override
        public StdSensorBatteryInfo getStdSensorBatteryInfo() {
            return StdSensorBatteryInfo.UNKNOWN;
        }

        @Override
        public ManualZeroCalibration.ManualZeroCalibrationResult getManualZeroCalibrationResult() {
            return null;
        }

        @Override
        public Double getSensorCtfOffsetHz() {
            return null;
        }

        @Override
        public String getProductTypeName() {
            return mName;
        }

        @Override
        public int getAntId() {
            return mAntDeviceNumber;
        }

        @Override
        public CruxBikeGearCfg getCruxBikeGearCfg(int wheelCircumferenceMm) {
            return null;
        }

        @Override
        public synchronized String getDeviceInfo(DeviceInfo.Type deviceInfoType) {
            // The manufacturer entry always comes from the FIT manufacturer table, whatever the
            // map holds. Every other type is looked up in mDeviceInfo and is null until set.
            switch (deviceInfoType) {
                case MANUFACTURER_NAME:
                    return CruxFitManufacturer.getKey(48);
                default:
                    return mDeviceInfo.get(deviceInfoType);
            }
        }

        @Override
        public void setFitDeviceIndex(int fitDeviceIndex) {
        }

        /**
         * Returns true when the length was unset or differs from the stored one, which tells
         * onCrankLength to re-send the FIT sensors. A repeat of an identical report returns false.
         */
        synchronized boolean setCrankLengthMm(double crankLengthMm) {
            if (mCrankLengthMm != null && mCrankLengthMm == crankLengthMm) {
                return false;
            } else {
                mCrankLengthMm = (float) crankLengthMm;
                return true;
            }
        }

        /**
         * Returns true when the type had no value before or the new value differs, so a repeated
         * identical report doesn't trigger checkSendFitSensors. A null value replacing a non-null
         * one also counts as a change.
         */
        synchronized boolean setDeviceInfo(DeviceInfo.Type deviceInfoType, String deviceInfoValue) {
            String previous = mDeviceInfo.put(deviceInfoType, deviceInfoValue);
            if (previous == null) {
                return true;
            } else if (!previous.equals(deviceInfoValue)) {
                return true;
            } else {
                return false;
            }
        }


    }

    /**
     * Shared parent of the torque, power and cadence processors. All three report under the same
     * fixed sensor id, with FIT device index -1 and the manager's own context.
     */
    private final StdProcessor.Parent mStdProcessorParent = new StdProcessor.Parent() {
        @Override
        public int getSensorId() {
            return 99999999;
        }

        @Override
        public int getFitDeviceIndex() {
            return -1;
        }

        @Override
        public Context getContext() {
            return StdPioneerPmManager.this.getContext();
        }
    };

    /**
     * The three processor initializers use mStdProcessorParent, so that field has to be declared
     * above them; instance fields initialize in textual order.
     */
    private final TorqueProcessor mTorqueProcessor = new TorqueProcessor(mStdProcessorParent);

    /**
     * Moving-average set shared by the three StdProcessors. Torque and power push samples into it,
     * and all three delegate any data type they don't serve themselves to its getValue. It is
     * reset at each workout START.
     */
    private final StdPowerMovAvgSet mStdPowerMovAvgSet = new StdPowerMovAvgSet();

    private final PowerProcessor mPowerProcessor = new PowerProcessor(mStdProcessorParent);

    private final CadenceProcessor mCadenceProcessor = new CadenceProcessor(mStdProcessorParent);

    private final ManualZeroModeProcessor mManualZeroModeProcessor = new ManualZeroModeProcessor();

    private final CrankLengthProcessor mCrankLengthProcessor = new CrankLengthProcessor();

    private final MagnetProcessor mMagnetProcessor = new MagnetProcessor();

    private final ConnectionModeProcessor mConnectionModeProcessor = new ConnectionModeProcessor();

    /**
     * Registered sensor processors. CopyOnWriteArraySet lets the many loops below iterate a
     * snapshot while registerProcessor or unregisterProcessor run on another thread, and it keeps
     * one entry per processor.
     */
    private final CopyOnWriteArraySet<StdPioneerPmProcessor> mProcessors = new CopyOnWriteArraySet<>();

    /**
     * Global intent hooks that each trigger a single request to the cranks. Every action is PREFIX
     * plus a name, so a sender must use the full string exactly.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        private static final String PREFIX = "com.ralrevio.support.stdprocessors.StdPioneerPmManager.";

        private static final String GET_MODE = PREFIX + "GET_MODE";

        private static final String GET_CRANK_LENGTH = PREFIX + "GET_CRANK_LENGTH";

        private static final String FORCE_PREVIEW = PREFIX + "FORCE_PREVIEW";

        private static final String GET_MAGNET_STATUS = PREFIX + "GET_MAGNET_STATUS";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);
            switch (action) {
                case GET_MODE:
                    // Goes straight to sendGetSensorMode rather than through poll, so this request
                    // doesn't count toward the poll retry counter.
                    mConnectionModeProcessor.sendGetSensorMode();
                    break;
                case GET_CRANK_LENGTH:
                    sendGetCrankLength();
                    break;
                case FORCE_PREVIEW:
                    sendForcePreview();
                    break;
                case GET_MAGNET_STATUS:
                    sendGetMagnetStatus();
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(GET_MODE);
            filter.addAction(GET_CRANK_LENGTH);
            filter.addAction(FORCE_PREVIEW);
            filter.addAction(GET_MAGNET_STATUS);
        }
    };

    /**
     * Identity token passed to registerInterrupt and deregisterInterrupt on ANT+ devices; the same
     * static object is used for both calls. toString returns the manager tag for logs.
     */
    private static final Object ANT_PLUS_INTERRUPT = new Object() {
        @Override
        public String toString() {
            return TAG;
        }
    };

    /**
     * Per-side state that is read and written only inside synchronized(mustLock) blocks.
     * leftFitSensor and rightFitSensor are created in updateActualConnectionMode; leftData and
     * rightData hold the latest PioneerPedalMonitor.Data from caps of type 11 and 12.
     */
    private static class MustLock {
        PioneerFitSensor leftFitSensor;
        PioneerPedalMonitor.Data leftData;

        PioneerFitSensor rightFitSensor;
        PioneerPedalMonitor.Data rightData;
    }

    private final MustLock mustLock = new MustLock();

    /**
     * Copies device info reported for a registered processor's sensor id onto the FIT sensor of
     * each connected side of that processor. Info that arrives before updateActualConnectionMode
     * has created a side's FIT sensor is dropped for that side.
     */
    private final StdDeviceInfoProcessor.Listener mStdDeviceInfoProcessorListener = new StdDeviceInfoProcessor.Listener() {
        @Override
        protected void onDeviceInfo(int sensorId, DeviceInfo.Type deviceInfoType, String deviceInfoValue) {
            boolean fitSensorsUpdated = false;

            // Only the first processor whose sensor id matches is used; the break after the inner
            // loop ends the search.
            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                if (stdPioneerPmProcessor.getSensorId() == sensorId) {
                    Log.v(TAG, "<< StdDeviceInfoProcessor onDeviceInfo", sensorId, deviceInfoType, deviceInfoValue);

                    for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                        if (cap.isConnected()) {
                            switch (cap.getAntSensorType()) {
                                case 11:
                                    // The lock is held only around each side's update and released
                                    // before checkSendFitSensors, which takes mustLock itself and
                                    // then calls into the workout.
                                    synchronized (mustLock) {
                                        if (mustLock.leftFitSensor != null) {
                                            if (mustLock.leftFitSensor.setDeviceInfo(deviceInfoType, deviceInfoValue)) {
                                                fitSensorsUpdated = true;
                                            }
                                        }
                                    }
                                    break;
                                case 12:
                                    synchronized (mustLock) {
                                        if (mustLock.rightFitSensor != null) {
                                            if (mustLock.rightFitSensor.setDeviceInfo(deviceInfoType, deviceInfoValue)) {
                                                fitSensorsUpdated = true;
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    break;
                }
            }

            // Re-sends only when at least one value was new, which avoids redundant workout sensor
            // entries for repeated reports.
            if (fitSensorsUpdated) {
                checkSendFitSensors();
            }
        }
    };

    /**
     * Adds whichever side FIT sensors exist to the live workout, both stamped with the same
     * current time. It does nothing outside a workout; the session START handler calls it again so
     * a new workout picks them up. The references are copied under the lock, so addStdFitSensor
     * runs without holding mustLock.
     */
    private void checkSendFitSensors() {
        StdSessionWorkout workout = StdSessionManager.get().getLiveWorkout();

        if (workout == null) {
            return;
        }

        PioneerFitSensor leftSensor;
        PioneerFitSensor rightSensor;

        synchronized (mustLock) {
            leftSensor = mustLock.leftFitSensor;
            rightSensor = mustLock.rightFitSensor;
        }

        long timeMs = TimeInstant.nowMs();

        if (leftSensor != null) {
            workout.addStdFitSensor(timeMs, leftSensor, true, false);
        }
        if (rightSensor != null) {
            workout.addStdFitSensor(timeMs, rightSensor, true, false);
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    public StdPioneerPmManager(Context context) {
        super(context);
    }

    /**
     * Looks up the manager from StdApp on the first call and caches it in sInstance.
     */
    public static StdPioneerPmManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdPioneerPmManager.class);
        }

        return sInstance;
    }


    /**
     * Adds the processor, attaches the shared cap listener to each of its caps and recomputes the
     * connection mode, which also creates any missing side FIT sensors. The three StdProcessors
     * are registered with StdPreferredProcessors on every call, not only the first.
     */
    public void registerProcessor(StdPioneerPmProcessor stdPioneerPmProcessor) {
        mProcessors.add(stdPioneerPmProcessor);
        Log.v(TAG, "registerProcessor", mProcessors.size());

        for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
            cap.addListener(mPioneerPedalMonitorListener);
        }

        // Runs after mProcessors.add because updateActualConnectionMode scans mProcessors; the new
        // processor's caps are only counted once it is in the set.
        mConnectionModeProcessor.updateActualConnectionMode("registerCap");

        Log.v(TAG, "registerProcessor register to StdPreferredProcessors");

        StdPreferredProcessors stdPreferredProcessors = StdPreferredProcessors.get();

        stdPreferredProcessors.register(mCadenceProcessor);
        stdPreferredProcessors.register(mPowerProcessor);
        stdPreferredProcessors.register(mTorqueProcessor);
    }

    /**
     * Removes the processor. The StdProcessors leave StdPreferredProcessors only when the last
     * processor is gone. The connection mode is not recomputed here, and the cap listeners stay
     * attached.
     */
    public void unregisterProcessor(StdPioneerPmProcessor stdPioneerPmProcessor) {
        Log.v(TAG, "unregisterProcessor", stdPioneerPmProcessor);

        mProcessors.remove(stdPioneerPmProcessor);

        if (mProcessors.isEmpty()) {
            Log.v(TAG, "unregisterProcessor unregister from StdPreferredProcessors");

            StdPreferredProcessors stdPreferredProcessors = StdPreferredProcessors.get();

            stdPreferredProcessors.unregister(mCadenceProcessor);
            stdPreferredProcessors.unregister(mPowerProcessor);
            stdPreferredProcessors.unregister(mTorqueProcessor);
        }
    }

    /**
     * Counts connected caps rather than processors, so a processor with several connected caps
     * adds more than one. Returns 0 when nothing is registered.
     */
    public int getConnectedCount() {
        int count = 0;

        for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
            for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                if (cap.isConnected()) {
                    count++;
                }
            }
        }

        return count;
    }

    public int getActualConnectionMode() {
        return mConnectionModeProcessor.getActualConnectionMode();
    }

    public int getTargetConnectionMode() {
        return mConnectionModeProcessor.getTargetConnectionMode();
    }

    /**
     * Sets the target to 4, the same value poll sets once a switch completes. Nothing is sent to
     * the cranks, and commands already sent are not undone.
     */
    public void cancelConnectionModeSwitch() {
        Log.v(TAG, "cancelConnectionModeSwitch");
        mConnectionModeProcessor.setTargetConnectionMode(4);
    }

    public void gotoConnectionMode(int connectionMode) {
        Log.v(TAG, "gotoConnectionMode", PioneerPedalMonitor.ConnectionMode.toString(connectionMode));

        mConnectionModeProcessor.gotoConnectionMode(connectionMode);
    }

    /**
     * Latest data from the left-side cap, or null until one arrives; the stored object is returned
     * as is.
     */
    public PioneerPedalMonitor.Data getLeftData() {
        synchronized (mustLock) {
            return mustLock.leftData;
        }
    }

    public PioneerPedalMonitor.Data getRightData() {
        synchronized (mustLock) {
            return mustLock.rightData;
        }
    }

    /**
     * Last per-side value from PowerProcessor.add. It is not cleared on disconnect; it is only
     * overwritten by new samples or by the zeroing in PowerProcessor.poll.
     */
    public double getPowerWattsLeft() {
        return mPowerProcessor.getPowerWattsL();
    }

    public double getPowerWattsRight() {
        return mPowerProcessor.getPowerWattsR();
    }

    /**
     * Both balance values are 0 whenever the latest sample found the other side silent for 5000 ms
     * or more, as computed in PowerProcessor.add.
     */
    public double getBalancePercentLeft() {
        return mPowerProcessor.getBalancePercentL();
    }

    public double getBalancePercentRight() {
        return mPowerProcessor.getBalancePercentR();
    }

    public double getEfficiencyPercentLeft() {
        return mPowerProcessor.getEfficiencyPercentL();
    }

    public double getEfficiencyPercentRight() {
        return mPowerProcessor.getEfficiencyPercentR();
    }

    /**
     * Combined left/right mode from MagnetProcessor; 255 when no connected side reports one.
     */
    public int getMagnetCalibMode() {
        return mMagnetProcessor.getMagnetCalibMode();
    }

    public int getMagnetCalibLeftTurns() {
        return mMagnetProcessor.getMagnetCalibLeftTurns();
    }

    public int getMagnetCalibRightTurns() {
        return mMagnetProcessor.getMagnetCalibRightTurns();
    }

    public int getMagnetStatus() {
        return mMagnetProcessor.getMagnetStatus();
    }

    /**
     * Sends only to connected caps of type 11 and 12; ANT+ caps are skipped. The result is the AND
     * of every send, so it is true when all sends succeed and also when no such cap is connected.
     */
    public boolean sendEnterMagnetCalibMode() {
        Log.v(TAG, "sendEnterMagnetCalibMode");

        boolean rval = true;

        for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
            for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                if (!cap.isConnected()) {
                    continue;
                }
                switch (cap.getAntSensorType()) {
                    case 11:
                    case 12:
                        boolean sendEnterMagnetCalibMode = cap.sendEnterMagnetCalibMode();
                        Log.ve(TAG, sendEnterMagnetCalibMode, "sendEnterMagnetCalibMode", cap, ToString.ok(sendEnterMagnetCalibMode));
                        rval &= sendEnterMagnetCalibMode;
                        break;
                }
            }
        }

        return rval;
    }

    /**
     * Uses the same cap selection and result rule as sendEnterMagnetCalibMode; save is passed
     * through to each cap unchanged.
     */
    public boolean sendExitMagnetCalibMode(boolean save) {
        Log.v(TAG, "sendExitMagnetCalibMode save=" + save);

        boolean rval = true;

        for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
            for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                if (!cap.isConnected()) {
                    continue;
                }
                switch (cap.getAntSensorType()) {
                    case 11:
                    case 12:
                        boolean sendExitMagnetCalibMode = cap.sendExitMagnetCalibMode(save);
                        Log.ve(TAG, sendExitMagnetCalibMode, "sendExitMagnetCalibMode", cap, ToString.ok(sendExitMagnetCalibMode));
                        rval &= sendExitMagnetCalibMode;
                        break;
                }
            }
        }

        return rval;
    }

    /**
     * Unlike the calibration commands, this goes to every connected cap, ANT+ included. It is
     * called from MagnetProcessor.poll while the status stays unknown, and from the
     * GET_MAGNET_STATUS intent.
     */
    public boolean sendGetMagnetStatus() {
        Log.v(TAG, "sendGetMagnetStatus");

        boolean rval = true;

        for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
            for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                if (!cap.isConnected()) {
                    continue;
                }
                boolean sendGetMagnetStatus = cap.sendGetMagnetStatus();
                Log.ve(TAG, sendGetMagnetStatus, "sendGetMagnetStatus sendGetMagnetStatus", cap, ToString.ok(sendGetMagnetStatus));
                rval &= sendGetMagnetStatus;
            }
        }

        return rval;
    }

    /**
     * Clears earlier results first, so getManualZeroCalibrationResult returns null until a cap
     * answers this run. Returns true only if every connected cap accepted the start command, and
     * also true when none is connected.
     */
    public boolean startManualZero() {
        Log.v(TAG, "startManualZero");

        mManualZeroModeProcessor.reset();

        boolean rval = true;

        for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
            for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                if (!cap.isConnected()) {
                    continue;
                }
                boolean sendStartManualZeroCalibration = cap.sendStartManualZeroCalibration();
                Log.ve(TAG, sendStartManualZeroCalibration, "startManualZero sendStartManualZeroCalibration", cap, ToString.ok(sendStartManualZeroCalibration));
                rval &= sendStartManualZeroCalibration;
            }
        }

        return rval;
    }

    /**
     * Only discards stored results. No stop command is sent, so a later answer from a cap is still
     * recorded through set.
     */
    public void stopManualZero() {
        Log.v(TAG, "stopManualZero");
        mManualZeroModeProcessor.reset();
    }

    /**
     * Result chosen by ManualZeroModeProcessor.get: left first, then right, then ANT+.
     */
    public PioneerPedalMonitor.ManualZeroCalibrationResult getManualZeroCalibrationResult() {
        return mManualZeroModeProcessor.get();
    }

    /**
     * Starts the session, device-info and diagnostic intent listeners with the manager's context;
     * onStop stops the same three.
     */
    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");

        final Context context = getContext();
        mStdSessionManagerListener.start(context);
        mStdDeviceInfoProcessorListener.start(context);
        mTestReceiver.start(context);
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");

        mStdSessionManagerListener.stop();
        mStdDeviceInfoProcessorListener.stop();
        mTestReceiver.stop();
    }

    /**
     * Skips all work while no processor is registered. Power and cadence zeroing run before the
     * connection mode poll. The magnet and crank-length processors use tickMs only to space out
     * their requests.
     */
    @Override
    public void onPoll(long tickMs) {
        super.onPoll(tickMs);

        if (mProcessors.isEmpty()) {
            return;
        }

        mPowerProcessor.poll();
        mCadenceProcessor.poll();

        mConnectionModeProcessor.poll();
        mMagnetProcessor.poll(tickMs);
        mCrankLengthProcessor.poll(tickMs);

        // Logs the processor count on every tick value divisible by 20.
        if ((tickMs % 20) == 0) {
            Log.v(TAG, "onPoll capCount", mProcessors.size());
        }
    }

    /**
     * Sends the force-preview command with the fixed argument 101325 to every connected cap.
     * Returns true only if all sends succeed, or when none is connected. Reached only through the
     * FORCE_PREVIEW intent.
     */
    private boolean sendForcePreview() {
        Log.v(TAG, "sendForcePreview");

        boolean rval = true;

        for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
            for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                if (!cap.isConnected()) {
                    continue;
                }
                boolean ok = cap.sendForcePreview(101325);
                Log.ve(TAG, ok, "sendForcePreview", cap, ToString.ok(ok));
                rval &= ok;
            }
        }

        return rval;
    }

    /**
     * Requests the crank length from every connected cap. Called by CrankLengthProcessor.poll
     * until a length arrives, and by the GET_CRANK_LENGTH intent.
     */
    private boolean sendGetCrankLength() {
        Log.v(TAG, "sendGetCrankLength");

        boolean rval = true;

        for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
            for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                if (!cap.isConnected()) {
                    continue;
                }
                boolean ok = cap.sendGetCrankLength();
                Log.ve(TAG, ok, "sendGetCrankLength", cap, ToString.ok(ok));
                rval &= ok;
            }
        }

        return rval;
    }

    /**
     * Single listener attached to every cap in registerProcessor. The antSensorType argument tells
     * each callback which side a report comes from.
     */
    private final PioneerPedalMonitor.Listener mPioneerPedalMonitorListener = new PioneerPedalMonitor.Listener() {
        @Override
        public void onPowerValues(int antSensorType, long antTimeMs, long upTimeMs, double powerWatts,
                                  double leverageFactor, double cadenceRps, int efficiencyPercent) {
            // Power goes first because torque uses the combined total it returns rather than this
            // cap's own watts; cadence comes from this cap alone. Example: the left cap reports
            // 120 W and the right reported 80 W less than 5000 ms ago, so torque uses 200 W.
            double totalWatts = mPowerProcessor.add(antSensorType, antTimeMs, upTimeMs, powerWatts, efficiencyPercent);
            mCadenceProcessor.add(antTimeMs, upTimeMs, cadenceRps);
            mTorqueProcessor.add(antTimeMs, totalWatts, cadenceRps);
        }

        @Override
        public void onPioneerPedalMonitorData(int antSensorType, PioneerPedalMonitor.Data data) {
            // Type 1 data is not stored for either side, and unexpected types are only logged. In
            // every case, non-null data is still forwarded below as a FIT message.
            synchronized (mustLock) {
                switch (antSensorType) {
                    case 1:
                        break;
                    case 11:
                        mustLock.leftData = data;
                        break;
                    case 12:
                        mustLock.rightData = data;
                        break;
                    default:
                        Log.w(TAG, "onPioneerPedalMonitorData unexpected antSensorType", antSensorType);
                        break;
                }
            }

            if (data != null) {
                // Wraps the data for StdSensorManager; the FIT encoding happens later, when
                // getMesg is called.
                StdSensorManager.get().notifyStdFitMesg(new PioneerPedalMonitorFitMesg(data));
            }
        }

        @Override
        public void onCrankLength(int antSensorType, double crankLengthMm) {
            Log.v(TAG, "<< PioneerPedalMonitor onCrankLength", antSensorType, crankLengthMm);
            // The reporting side is not used: the length is applied to every registered processor
            // and to both FIT sensors.
            mCrankLengthProcessor.onCrankLength(crankLengthMm);
        }

        @Override
        public void onSensorMode(int antSensorType, int sensorMode) {
            Log.v(TAG, "<< PioneerPedalMonitor onSensorMode", antSensorType, PioneerPedalMonitor.SensorMode.toString(sensorMode));
            // The reported mode itself is not used here; updateActualConnectionMode reads the
            // sensor mode back from the connected ANT+ cap.
            mConnectionModeProcessor.updateActualConnectionMode("onSensorMode");
        }

        @Override
        public void onMagnetCalibrationMode(int antSensorType, int magnetCalibMode) {
            Log.v(TAG, "<< PioneerPedalMonitor onMagnetCalibrationMode", antSensorType, PioneerPedalMonitor.MagnetCalibMode.toString(magnetCalibMode));
        }

        @Override
        public void onMagnetStatus(int antSensorType, int magnetStatus) {
            Log.v(TAG, "<< PioneerPedalMonitor onMagnetStatus", antSensorType, PioneerPedalMonitor.MagnetStatus.toString(magnetStatus));
        }

        @Override
        public void onAutoZeroMode(boolean isAutoZeroModeSupported, boolean isInAutoZeroMode) {
            Log.v(TAG, "<< PioneerPedalMonitor onAutoZeroMode",
                    "isAutoZeroModeSupported=" + isAutoZeroModeSupported,
                    "isInAutoZeroMode=" + isInAutoZeroMode
            );
        }

        @Override
        public void onManualZeroCalibrationResult(int antSensorType, PioneerPedalMonitor.ManualZeroCalibrationResult manualZeroCalibrationResult) {
            Log.ve(TAG, manualZeroCalibrationResult.isSuccess(), "<< PioneerPedalMonitor onManualZeroCalibrationResult", manualZeroCalibrationResult);
            // Stored in the slot for the reporting cap type; startManualZero and stopManualZero
            // clear all slots.
            mManualZeroModeProcessor.set(antSensorType, manualZeroCalibrationResult);
            Log.v(TAG, "onManualZeroCalibrationResult", mManualZeroModeProcessor);
        }

        @Override
        public void onConnectionStateChanged(boolean connected) {
            Log.v(TAG, "<< PioneerPedalMonitor onConnectionStateChanged connected=" + connected);
            // Any connect or disconnect re-derives the mode from all caps and may register or
            // deregister the ANT+ interrupt.
            mConnectionModeProcessor.updateActualConnectionMode("onConnectionStateChanged");
        }
    };

    /**
     * When a workout starts, resets the power moving averages and re-adds the FIT sensors; other
     * session events are ignored.
     */
    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {
        @Override
        protected void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event, String caption) {
            Log.v(TAG, "<< StdSessionManager onSessionEvent", event);

            switch (event) {
                case START:
                    mStdPowerMovAvgSet.reset();
                    checkSendFitSensors();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Derives the combined magnet calibration mode, turns and status from the connected caps on
     * each call instead of storing them. poll re-requests the status while it stays unknown.
     */
    private class MagnetProcessor {

        static final String TAG = StdPioneerPmManager.TAG + "-MagnetProcessor";

        MagnetProcessor() {
        }

        @Override
        public synchronized String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("MagnetProcessor [");
            sb.append("]");
            return sb.toString();
        }

        /**
         * 255 marks a side with no connected cap. If one side is known, its mode is returned as
         * is. If both are known, the result is 3 only when both are 3, else 2 if either is 2, else
         * 1 if either is 1, else 0. Example: left 3 and right 1 give 1; left 2 and right 3 give 2.
         */
        int getMagnetCalibMode() {
            int magnetCalibMode_Left = 255;
            int magnetCalibMode_Right = 255;

            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                    if (!cap.isConnected()) {
                        continue;
                    }
                    int antSensorType = cap.getAntSensorType();
                    switch (antSensorType) {
                        // ANT+ caps contribute no calibration mode.
                        case 1:
                            break;
                        case 11:
                            magnetCalibMode_Left = cap.getMagnetCalibMode();
                            break;
                        case 12:
                            magnetCalibMode_Right = cap.getMagnetCalibMode();
                            break;
                        default:
                            Log.e(TAG, "getMagnetCalibMode unexpected antSensorType", CruxAntSensorType.toString(antSensorType));
                            break;
                    }
                }
            }

            // Combine the left and right modes into one (255 means unknown)

            if (magnetCalibMode_Left == 255) {
                return magnetCalibMode_Right;

            } else if (magnetCalibMode_Right == 255) {
                return magnetCalibMode_Left;

            } else if (magnetCalibMode_Left == 3
                    && magnetCalibMode_Right == 3) {
                return 3;

            } else if (magnetCalibMode_Left == 2
                    || magnetCalibMode_Right == 2) {
                return 2;

            } else if (magnetCalibMode_Left == 1
                    || magnetCalibMode_Right == 1) {
                return 1;

            } else {
                return 0;
            }
        }

        /**
         * Returns the turns of the first connected type-11 cap found, or 0 when there is none.
         */
        int getMagnetCalibLeftTurns() {
            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                    if (!cap.isConnected()) {
                        continue;
                    }
                    switch (cap.getAntSensorType()) {
                        case 11:
                            return cap.getMagnetCalibTurns();
                    }
                }
            }
            return 0;
        }

        /**
         * Returns the turns of the first connected type-12 cap found, or 0 when there is none.
         */
        int getMagnetCalibRightTurns() {
            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                    if (!cap.isConnected()) {
                        continue;
                    }
                    switch (cap.getAntSensorType()) {
                        case 12:
                            return cap.getMagnetCalibTurns();
                    }
                }
            }
            return 0;
        }

        /**
         * Starts both sides at 2, the value treated as unknown. Each connected cap with a known
         * status fills in the side or sides it covers. An ANT+ cap covers one side or both
         * depending on its sensor mode; a sensor mode not listed leaves both sides untouched.
         */
        int getMagnetStatus() {
            int magnetStatus_Left = 2;
            int magnetStatus_Right = 2;

            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                    if (!cap.isConnected()) {
                        continue;
                    }
                    int magnetStatus = cap.getMagnetStatus();

                    if (magnetStatus == 2) {
                        continue;  // Ignore UNKNOWN
                    }

                    int antSensorType = cap.getAntSensorType();
                    int sensorMode = cap.getSensorMode();

                    Log.v(TAG, "getMagnetStatus", antSensorType, PioneerPedalMonitor.SensorMode.toString(sensorMode));

                    switch (antSensorType) {
                        case 1:
                            // A single sensor reports for one or both sides depending on its mode
                            switch (sensorMode) {
                                case 0:
                                case 4:
                                case 7:
                                    magnetStatus_Right = magnetStatus;
                                    break;

                                case 1:
                                case 5:
                                case 8:
                                    magnetStatus_Left = magnetStatus;
                                    break;

                                case 2:
                                case 3:
                                case 6:
                                    magnetStatus_Left = magnetStatus;
                                    magnetStatus_Right = magnetStatus;
                                    break;
                            }
                            break;
                        case 11:
                            magnetStatus_Left = magnetStatus;
                            break;
                        case 12:
                            magnetStatus_Right = magnetStatus;
                            break;
                    }
                }
            }

            int rval;

            // A 0 on either side wins, then a 1, else 2. Example: left 1 and right 0 give 0; left
            // 1 with right still 2 gives 1; nothing known gives 2.
            if (magnetStatus_Left == 0 || magnetStatus_Right == 0) {
                rval = 0;

            } else if (magnetStatus_Left == 1 || magnetStatus_Right == 1) {
                rval = 1;

            } else {
                rval = 2;
            }

            Log.v(TAG, "getMagnetStatus L=" + PioneerPedalMonitor.MagnetStatus.toString(magnetStatus_Left)
                    , "R=" + PioneerPedalMonitor.MagnetStatus.toString(magnetStatus_Right)
                    , "SUM=" + PioneerPedalMonitor.MagnetStatus.toString(rval)
            );

            return rval;
        }

        /**
         * On every tick value divisible by 10, re-requests the magnet status while the combined
         * status is unknown. The retry limit reuses ConnectionModeProcessor's sensor mode request
         * counter, which this method reads but never changes. Requests therefore stop while that
         * counter is above 3 and resume once poll resets it.
         */
        void poll(long tickMs) {
            if (tickMs % 10 == 0) {
                int magnetStatus = getMagnetStatus();
                if (magnetStatus == 2) {
                    if (mConnectionModeProcessor.sendGetSensorModeReqCount <= 3) {
                        Log.v(TAG, "poll UNKNOWN magnet status, re-request");
                        sendGetMagnetStatus();
                    } else {
                        Log.v(TAG, "poll UNKNOWN magnet status, max retries reached");
                    }
                }
            }
        }

    }

    /**
     * Holds the latest manual zero result per cap type since the last reset. It is static, so it
     * shares no state with the manager; startManualZero resets it before a new calibration.
     */
    private static class ManualZeroModeProcessor {

        static final String TAG = StdPioneerPmManager.TAG + "-ManualZeroModeProcessor";

        long upTimeMs;

        PioneerPedalMonitor.ManualZeroCalibrationResult left;
        PioneerPedalMonitor.ManualZeroCalibrationResult right;
        PioneerPedalMonitor.ManualZeroCalibrationResult antPlus;

        ManualZeroModeProcessor() {
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ManualZeroModeProcessor [");
            sb.append("L=");
            sb.append(left);
            sb.append(" R=");
            sb.append(right);
            sb.append(" ANT");
            sb.append(antPlus);
            sb.append("]");
            return sb.toString();
        }

        /**
         * Priority is left, right, then ANT+. When both sides have answered, only the left result
         * is returned, whether or not it succeeded.
         */
        PioneerPedalMonitor.ManualZeroCalibrationResult get() {
            if (left != null) {
                return left;
            } else if (right != null) {
                return right;
            } else if (antPlus != null) {
                return antPlus;
            } else {
                return null;
            }
        }

        void reset() {
            left = null;
            right = null;
            antPlus = null;
            upTimeMs = TimePeriod.upTimeMs();
        }

        /**
         * Overwrites the slot for the given type, so a second answer from the same side replaces
         * the first.
         */
        void set(int antSensorType, PioneerPedalMonitor.ManualZeroCalibrationResult manualZeroCalibrationResult) {
            switch (antSensorType) {
                case 1:
                    antPlus = manualZeroCalibrationResult;
                    break;
                case 11:
                    left = manualZeroCalibrationResult;
                    break;
                case 12:
                    right = manualZeroCalibrationResult;
                    break;
                default:
                    Log.e(TAG, "set unexpected antSensorType", CruxAntSensorType.toString(antSensorType));
                    break;
            }
        }

    }

    /**
     * Requests the crank length periodically until the first report, then writes it to the config
     * and onto the FIT sensors.
     */
    private class CrankLengthProcessor {

        private static final String TAG = StdPioneerPmManager.TAG + "-CrankLengthProcessor";

        /**
         * Set on the first report. Nothing in this file clears it, so once a length has arrived,
         * poll never requests one again.
         */
        boolean crankLengthRcvd = false;

        CrankLengthProcessor() {
        }

        void onCrankLength(double crankLengthMm) {
            Log.v(TAG, "onCrankLength", crankLengthMm);

            StdCfgManager stdCfgManager = StdCfgManager.get();
            Distance crankLength = Distance.fromMm(crankLengthMm);

            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                // Written against every registered processor's sensor id, so each registered
                // sensor's config gets the same length.
                stdCfgManager.setSensorCrankLength(null, stdPioneerPmProcessor.getSensorId(), crankLength);
            }

            crankLengthRcvd = true;

            boolean fitSensorsUpdated = false;

            synchronized (mustLock) {
                if (mustLock.leftFitSensor != null) {
                    if (mustLock.leftFitSensor.setCrankLengthMm(crankLengthMm)) {
                        fitSensorsUpdated = true;
                    }
                }
                if (mustLock.rightFitSensor != null) {
                    if (mustLock.rightFitSensor.setCrankLengthMm(crankLengthMm)) {
                        fitSensorsUpdated = true;
                    }
                }
            }

            if (fitSensorsUpdated) {
                checkSendFitSensors();
            }
        }

        /**
         * Does nothing once a length has arrived. Before that, asks every connected cap on each
         * tick value divisible by 20.
         */
        void poll(long tickMs) {
            if (crankLengthRcvd) {
                return;
            }

            if (tickMs % 20 == 0) {
                Log.v(TAG, "poll requesting crank length");
                sendGetCrankLength();
            }
        }
    }


    /**
     * Tracks the actual connection mode derived from the caps and a target mode requested through
     * gotoConnectionMode. gotoConnectionMode sends the switch command, and poll checks progress
     * every 10000 ms, then re-sends or re-requests. updateActualConnectionMode recomputes the
     * actual mode whenever caps register, connect, disconnect or report a sensor mode.
     */
    private class ConnectionModeProcessor {

        static final String TAG = StdPioneerPmManager.TAG + "-ConnectionModeProcessor";

        /**
         * 0 is logged as the unknown mode. Changes go through setActualConnectionMode so that a
         * broadcast is sent.
         */
        int actualConnectionMode = 0;

        /**
         * 4 is the initial value and the value poll and cancelConnectionModeSwitch restore when no
         * switch is pursued.
         */
        int targetConnectionMode = 4;

        /**
         * Uptime of the last poll action or goto. poll acts only once 10000 ms have passed since
         * then, so setting it to 0 makes the next poll act at once.
         */
        long targetStateMonitorTimeMs = 0;

        /**
         * Sensor mode requests sent by poll since a mode last became known. MagnetProcessor.poll
         * also reads it as its retry limit.
         */
        int sendGetSensorModeReqCount = 0;

        ConnectionModeProcessor() {

        }

        @Override
        public synchronized String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ConnectionModeProcessor [");
            sb.append(PioneerPedalMonitor.ConnectionMode.toString(actualConnectionMode));
            sb.append("]");
            return sb.toString();
        }

        /**
         * Used when an ANT+ cap is the only connected kind; maps its sensor mode to a connection
         * mode. Modes 0 and 1 give single (2), unless dual (3) is the target. Modes 2, 3 and 6
         * give dual; 4, 5, 7 and 8 also give dual but log an error; 255 gives unknown (0). Any
         * other sensor mode leaves the actual mode unchanged.
         */
        synchronized void checkSetActualConnectionModeAnt(String prefix,
                                                          int sensorMode) {
            prefix = prefix + " ANT+";
            String sensorModeDebug = PioneerPedalMonitor.SensorMode.toString(sensorMode);

            switch (sensorMode) {
                case 0:
                case 1:
                    if (targetConnectionMode == 3) {
                        Log.v(TAG, prefix
                                , "> UNKNOWN mode=" + sensorModeDebug
                                , "want dual, wait more"
                        );
                        // While dual is the target, a single-type report counts as not switched
                        // yet. Zeroing the timer makes the next poll act at once instead of
                        // waiting out the 10000 ms interval.
                        setActualConnectionMode(0);
                        targetStateMonitorTimeMs = 0;

                    } else {
                        Log.v(TAG, prefix
                                , "> SINGLE mode=" + sensorModeDebug
                        );
                        setActualConnectionMode(2);
                    }
                    break;

                case 2:
                case 3:
                case 6:
                    Log.v(TAG, prefix
                            , "> DUAL mode=" + sensorModeDebug
                    );
                    setActualConnectionMode(3);
                    break;

                case 4:
                case 5:
                case 7:
                case 8:
                    Log.e(TAG, prefix
                            , "> DUAL mode=" + sensorModeDebug
                            , "unexpected"
                    );
                    setActualConnectionMode(3);
                    break;

                case 255:
                    Log.v(TAG, prefix
                            , "> UNKNOWN mode=" + sensorModeDebug
                            , "unexpected"
                    );
                    setActualConnectionMode(0);
                    break;
            }
        }

        synchronized int getActualConnectionMode() {
            return actualConnectionMode;
        }

        /**
         * Broadcasts only on a real change, so repeated updates with the same mode stay silent.
         */
        synchronized void setActualConnectionMode(int actualConnectionMode) {
            if (this.actualConnectionMode == actualConnectionMode) {
                return;
            }

            Log.v(TAG, "setActualConnectionMode", PioneerPedalMonitor.ConnectionMode.toString(actualConnectionMode));
            this.actualConnectionMode = actualConnectionMode;
            Listener.notifyConnectionModeChanged(getContext(), actualConnectionMode);
        }

        /**
         * Returns the ANT device number of the first registered processor whose number differs
         * from this one, or this processor's own number when no such processor exists. Example:
         * with processors 100 and 200, 100 gets 200 and 200 gets 100; with 100 alone, 100 gets
         * 100.
         */
        synchronized int getOtherAntDeviceNumber(StdPioneerPmProcessor stdPioneerPmProcessor) {
            int antDeviceNumberThis = stdPioneerPmProcessor.getAntDeviceNumber();

            for (StdPioneerPmProcessor stdPioneerPmProcessorOther : mProcessors) {
                int antDeviceNumberOther = stdPioneerPmProcessorOther.getAntDeviceNumber();
                if (antDeviceNumberThis != antDeviceNumberOther) {
                    return antDeviceNumberOther;
                }
            }

            return antDeviceNumberThis;
        }

        synchronized int getTargetConnectionMode() {
            return targetConnectionMode;
        }

        synchronized void setTargetConnectionMode(int targetConnectionMode) {
            Log.v(TAG, "setTargetConnectionMode", PioneerPedalMonitor.ConnectionMode.toString(targetConnectionMode));
            this.targetConnectionMode = targetConnectionMode;
        }

        /**
         * Sends the mode switch to each connected cap together with the other crank's device
         * number. It then marks the actual mode unknown and records the target and the time, so
         * poll waits 10000 ms before judging the result. More than two processors only produce a
         * warning; each still gets a number from getOtherAntDeviceNumber.
         */
        synchronized void gotoConnectionMode(int connectionMode) {
            Log.v(TAG, "gotoConnectionMode", PioneerPedalMonitor.ConnectionMode.toString(connectionMode));

            if (mProcessors.size() > 2) {
                Log.w(TAG, "gotoConnectionMode more than 2 cranks connected");
            }

            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                final int otherAntDeviceNumber = getOtherAntDeviceNumber(stdPioneerPmProcessor);

                for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                    if (!cap.isConnected()) {
                        continue;
                    }
                    boolean ok = cap.sendEnterConnectionMode(connectionMode, otherAntDeviceNumber);
                    Log.v(TAG, "gotoConnectionMode gotoConnectionMode", cap, otherAntDeviceNumber, ToString.ok(ok));
                }
            }

            // Setting unknown first means the next mode derived from the caps, even the previous
            // one, counts as a change and is broadcast.
            setActualConnectionMode(0);
            setTargetConnectionMode(connectionMode);
            targetStateMonitorTimeMs = TimePeriod.upTimeMs();
        }

        /**
         * Acts at most once per 10000 ms. A target that ConnectionMode.isKnown accepts is either
         * marked done, when the actual mode matches, or sent again. Otherwise, if the actual mode
         * is unknown, the sensor mode is requested again. The counter allows four requests (counts
         * 0 to 3) and then stops until a known mode resets it.
         */
        synchronized void poll() {
            final String actualMode = PioneerPedalMonitor.ConnectionMode.toString(actualConnectionMode);
            final String targetMode = PioneerPedalMonitor.ConnectionMode.toString(targetConnectionMode);
            final long upTimeMs = TimePeriod.upTimeMs();

            if (upTimeMs - targetStateMonitorTimeMs < 10000) {
                return;
            }

            // Stamped before acting; a gotoConnectionMode call below stamps it again, so the next
            // check is 10000 ms away either way.
            targetStateMonitorTimeMs = upTimeMs;

            if (PioneerPedalMonitor.ConnectionMode.isKnown(targetConnectionMode)) { // waiting on state change

                if (targetConnectionMode == actualConnectionMode) {
                    Log.v(TAG, "poll actual=" + actualMode, "target=" + targetMode, "complete");
                    setTargetConnectionMode(4);

                } else {
                    Log.v(TAG, "poll actual=" + actualMode, "target=" + targetMode, "set state");
                    gotoConnectionMode(targetConnectionMode);
                }

                // Reset after each completion or re-send, so a later unknown mode gets a fresh set
                // of requests.
                sendGetSensorModeReqCount = 0;

            } else if (PioneerPedalMonitor.ConnectionMode.isKnown(actualConnectionMode)) { // no active request
                Log.v(TAG, "poll actual=" + actualMode, "target=" + targetMode, "nothing to do");
                sendGetSensorModeReqCount = 0;

            } else { // waiting on response from SensorMode
                if (sendGetSensorModeReqCount <= 3) {
                    sendGetSensorModeReqCount++;
                    Log.v(TAG, "poll actual=" + actualMode, "target=" + targetMode, "re-request", sendGetSensorModeReqCount);
                    sendGetSensorMode();

                } else {
                    Log.v(TAG, "poll actual=" + actualMode, "target=" + targetMode, "max retries reached", sendGetSensorModeReqCount);
                }
            }
        }

        /**
         * Returns true if at least one connected cap accepted the request, and false when none is
         * connected. Answers come back through onSensorMode.
         */
        synchronized boolean sendGetSensorMode() {
            Log.v(TAG, "sendGetSensorMode");
            boolean rval = false;

            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                    if (!cap.isConnected()) {
                        continue;
                    }
                    rval |= cap.sendGetSensorMode();
                }
            }

            return rval;
        }

        /**
         * Scans every cap and notes which of left (11), right (12) and ANT+ (1) are connected, and
         * the sensor mode of a connected ANT+ cap. A side's FIT sensor is created the first time a
         * cap of that type is seen, connected or not. It then picks the mode from the combination.
         * It registers the ANT+ interrupt only in pedal monitor mode, when the processor count
         * equals the number of connected sides (two for both sides, one for a single side).
         */
        synchronized void updateActualConnectionMode(String prefix) {
            prefix = prefix + " updateActualConnectionMode";

            boolean registerInterrupt = false;

            boolean capLeftConnected = false;
            boolean capRightConnected = false;
            boolean capAntConnected = false;

            boolean fitSensorsUpdated = false;

            int sensorMode = 255;

            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                for (PioneerPedalMonitor cap : stdPioneerPmProcessor.getCaps()) {
                    boolean capConnected = cap.isConnected();

                    switch (cap.getAntSensorType()) {
                        case 1:
                            capAntConnected |= capConnected;
                            if (capConnected) {
                                // With several connected ANT+ caps, the last one scanned supplies
                                // the sensor mode; the value stays 255 when none is connected.
                                sensorMode = cap.getSensorMode();
                            }
                            break;
                        case 11:
                            capLeftConnected |= capConnected;

                            synchronized (mustLock) {
                                if (mustLock.leftFitSensor == null) {
                                    String name = ProductTypeResources.getName(getContext(), ProductType.PIONEER_PM);
                                    // The FIT sensor takes this processor's ANT device number.
                                    // Nothing in this file replaces it afterwards, even if a
                                    // different processor later provides the left cap.
                                    mustLock.leftFitSensor = new PioneerFitSensor(true, stdPioneerPmProcessor.getAntDeviceNumber(), name);
                                    fitSensorsUpdated = true;
                                }
                            }
                            break;
                        case 12:
                            capRightConnected |= capConnected;

                            synchronized (mustLock) {
                                if (mustLock.rightFitSensor == null) {
                                    String name = ProductTypeResources.getName(getContext(), ProductType.PIONEER_PM);
                                    mustLock.rightFitSensor = new PioneerFitSensor(false, stdPioneerPmProcessor.getAntDeviceNumber(), name);
                                    fitSensorsUpdated = true;
                                }
                            }
                            break;
                        default:
                            Log.assert_(cap);
                            break;
                    }
                }
            }

            // Sent before the mode is decided, so a newly created sensor reaches a live workout
            // even when the mode turns out invalid.
            if (fitSensorsUpdated) {
                checkSendFitSensors();
            }

            prefix = prefix
                    + " L=" + (capLeftConnected ? "1" : "0")
                    + " R=" + (capRightConnected ? "1" : "0")
                    + " A=" + (capAntConnected ? "1" : "0");

            // Checked from most connections to fewest. All three connected, or one side together
            // with ANT+, is invalid (4). Both sides, or a single side alone, is pedal monitor (1).
            // ANT+ alone defers to its sensor mode, and nothing connected is unknown (0).
            if (capLeftConnected && capRightConnected && capAntConnected) {
                // Invalid
                Log.e(TAG, prefix
                        , "> INVALID"
                );
                setActualConnectionMode(4);

            } else if (capLeftConnected && capRightConnected) {
                // PEDAL_MONITOR
                Log.v(TAG, prefix
                        , "> PEDAL_MONITOR"
                );
                setActualConnectionMode(1);
                registerInterrupt = mProcessors.size() == 2;

            } else if (capLeftConnected && capAntConnected) {
                // INVALID combination
                Log.w(TAG, prefix
                        , "> INVALID invalid combo"
                );
                setActualConnectionMode(4);

            } else if (capLeftConnected) {
                // PEDAL_MONITOR single side
                Log.w(TAG, prefix
                        , "> PEDAL_MONITOR left only"
                );
                setActualConnectionMode(1);
                registerInterrupt = mProcessors.size() == 1;

            } else if (capRightConnected && capAntConnected) {
                // INVALID combination
                Log.w(TAG, prefix
                        , "> INVALID invalid combo"
                );
                setActualConnectionMode(4);

            } else if (capRightConnected) {
                // PEDAL_MONITOR single side
                Log.w(TAG, prefix
                        , "> PEDAL_MONITOR right only"
                );
                setActualConnectionMode(1);
                registerInterrupt = mProcessors.size() == 1;

            } else if (capAntConnected) {
                // Mode depends on the sensor mode reported over ANT+
                checkSetActualConnectionModeAnt(prefix, sensorMode);

            } else {
                Log.w(TAG, prefix
                        , "> UNKNOWN nothing connected"
                );
                setActualConnectionMode(0);
            }

            // Applies the interrupt decision to every ANT+ device connection. The interrupt is
            // registered when registerInterrupt is set and deregistered otherwise, including in
            // invalid and ANT+-only modes. Side devices are left alone.
            for (StdPioneerPmProcessor stdPioneerPmProcessor : mProcessors) {
                for (SensorConnection sensorConnection : stdPioneerPmProcessor.getSensorConnections()) {
                    BaseDevice baseDevice = sensorConnection.getDevice();

                    if (baseDevice instanceof ANTDevice) {
                        ANTDevice antDevice = (ANTDevice) baseDevice;

                        int antSensorType = antDevice.getANTSensorConnectionParams().getAntSensorType();

                        switch (antSensorType) {
                            case 1:
                                if (registerInterrupt) {
                                    Log.v(TAG, prefix, "registerInterrupt", antDevice);
                                    antDevice.registerInterrupt(ANT_PLUS_INTERRUPT, null);
                                } else {
                                    Log.v(TAG, prefix, "deregisterInterrupt", antDevice);
                                    antDevice.deregisterInterrupt(ANT_PLUS_INTERRUPT);
                                }
                                break;
                            case 11:
                            case 12:
                                break;

                            default:
                                Log.e(TAG, prefix, "unexpected antSensorType", antSensorType);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Publishes bike torque derived from the combined power and this sample's cadence. getValue
     * reports waiting until the first sample and sends every other data type to the shared
     * moving-average set.
     */
    private class TorqueProcessor extends StdProcessor {

        static final String TAG = "StdPioneerPmProcessor-TorqueProcessor";

        double torqueNm;
        /**
         * -1 until the first add; getValue treats any value <= 0 as no data yet, including an ANT
         * time of 0.
         */
        long timeMs = -1;

        public TorqueProcessor(Parent parent) {
            super(parent);
        }

        @Override
        public StdValue getValue(CruxDefn cruxDefn) {
            switch (cruxDefn.getCruxDataType()) {
                case TORQUE_BIKE:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, torqueNm);
                    }
                default:
                    return mStdPowerMovAvgSet.getValue(cruxDefn);
            }
        }

        void add(long timeMs, double powerWatts, double cadenceRps) {
            this.timeMs = timeMs;
            this.torqueNm = Torque.fromPowerWatts_rps(powerWatts, cadenceRps);

            // Each sample goes both to StdProcessor listeners as instant data and into the
            // moving-average set, so averaged torque comes from the same stream.
            notifyInstantData(CruxDataType.TORQUE_BIKE, timeMs, torqueNm);

            mStdPowerMovAvgSet.onCruxInstantData(timeMs, CruxDataType.TORQUE_BIKE, torqueNm);
        }

        @Override
        protected String TAG() {
            return TAG;
        }
    }

    /**
     * Keeps the latest watts and efficiency for each side, and derives total power, balance and
     * average efficiency on each sample. It also integrates total power into work for the
     * moving-average set.
     */
    private class PowerProcessor extends StdProcessor {

        static final String TAG = "StdPioneerPmProcessor-PowerProcessor";

        double powerWattsL;
        double powerWattsR;
        double powerWattsTotal;
        int balancePercentL;
        int balancePercentR;
        int efficiencyPercentL;
        int efficiencyPercentR;
        int efficiencyPercentTotal;

        Integrator powerIntegrator;

        long upTimeMs;  // last time we heard from any crank
        long upTimeMsL;  // last time we heard from left crank
        long upTimeMsR;  // last time we heard from right crank

        long timeMs = -1;

        public PowerProcessor(Parent parent) {
            super(parent);
        }

        @Override
        public StdValue getValue(CruxDefn cruxDefn) {
            switch (cruxDefn.getCruxDataType()) {
                case POWER:
                case POWER_BIKE:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, powerWattsTotal);
                    }
                case POWER_BIKE_LR_BALANCE:
                case POWER_BIKE_LEFT_PERC:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, balancePercentL);
                    }
                case POWER_BIKE_LEFT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, powerWattsL);
                    }
                case POWER_BIKE_RIGHT_PERC:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, balancePercentR);
                    }
                case POWER_BIKE_RIGHT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, powerWattsR);
                    }
                case PIONEER_PM_EFFICIENCY:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, efficiencyPercentTotal);
                    }
                case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, efficiencyPercentL);
                    }
                case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, efficiencyPercentR);
                    }
                case POWER_TO_WEIGHT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        StdCfgManager stdCfgManager = StdCfgManager.get();
                        double userWeightKg = stdCfgManager.getUserWeightKg();
                        // Total power divided by the configured user weight; for example, 200 W at
                        // 80 kg gives 2.5.
                        return StdValue.Known(cruxDefn, timeMs, powerWattsTotal / userWeightKg);
                    }
                default:
                    return mStdPowerMovAvgSet.getValue(cruxDefn);
            }
        }

        /**
         * Returns the total watts used for torque. If the other side's last sample is under 5000
         * ms old, both sides are combined: left 120 W and right 80 W give 200 W, with left balance
         * 60 and right 40. Otherwise the reporting side is doubled (120 W gives 240 W), its
         * efficiency stands alone and both balances are 0.
         */
        double add(int antSensorType, long timeMs, long upTimeMs, double powerWatts, int efficiencyPercent) {
            this.upTimeMs = upTimeMs;
            this.timeMs = timeMs;

            switch (antSensorType) {
                case 11:
                    this.powerWattsL = powerWatts;
                    this.efficiencyPercentL = efficiencyPercent;
                    this.upTimeMsL = upTimeMs;
                    if (upTimeMs - upTimeMsR < 5000) {  // We have both
                        powerWattsTotal = powerWattsL + powerWattsR;
                        // Integer average, truncated: efficiencies 71 and 64 give 67.
                        efficiencyPercentTotal = (efficiencyPercentL + efficiencyPercentR) / 2;
                        // The cast truncates, and the other side takes 100 minus this value, so
                        // the two balances sum to 100. Example: 130 W of 200 W gives 65 and 35.
                        balancePercentL = (int) (100d * powerWattsL / powerWattsTotal);
                        balancePercentR = 100 - balancePercentL;
                    } else {
                        powerWattsTotal = 2 * powerWattsL;
                        efficiencyPercentTotal = efficiencyPercentL;
                        balancePercentL = 0;
                        balancePercentR = 0;
                    }
                    break;
                case 12:
                    this.powerWattsR = powerWatts;
                    this.efficiencyPercentR = efficiencyPercent;
                    this.upTimeMsR = upTimeMs;
                    if (upTimeMs - upTimeMsL < 5000) {  // We have both
                        powerWattsTotal = powerWattsL + powerWattsR;
                        efficiencyPercentTotal = (efficiencyPercentL + efficiencyPercentR) / 2;
                        balancePercentR = (int) (100d * powerWattsR / powerWattsTotal);
                        balancePercentL = 100 - balancePercentR;
                    } else {
                        powerWattsTotal = 2 * powerWattsR;
                        efficiencyPercentTotal = efficiencyPercentR;
                        balancePercentL = 0;
                        balancePercentR = 0;
                    }
                    break;
                default:
                    Log.e(TAG, "add unexpected", antSensorType);
                    break;
            }

            // The integrator is created with the first sample, and each later sample registers the
            // new rate at this uptime. Its delta events and delta time feed the power rate
            // notifications and the WORK moving averages.
            if (powerIntegrator == null) {
                powerIntegrator = new Integrator(Integrator.RateType.PER_SECOND, powerWattsTotal, upTimeMs);
            } else {
                powerIntegrator.registerRate(powerWattsTotal, upTimeMs);
            }

            double deltaEvents = powerIntegrator.getDeltaEvents();
            long deltaTimeMs = powerIntegrator.getDeltaMs();

            notifyRateData(CruxDataType.POWER, timeMs, deltaTimeMs, deltaTimeMs, powerWattsTotal, deltaEvents);
            notifyRateData(CruxDataType.POWER_BIKE, timeMs, deltaTimeMs, deltaTimeMs, powerWattsTotal, deltaEvents);

            // Left balance is published on every sample, whichever side reported.
            notifyInstantData(CruxDataType.POWER_BIKE_LR_BALANCE, timeMs, balancePercentL);

            notifyInstantData(CruxDataType.PIONEER_PM_EFFICIENCY, timeMs, efficiencyPercentTotal);

            // Per-side values are published only for the side that reported this sample.
            switch (antSensorType) {
                case 11:
                    notifyInstantData(CruxDataType.POWER_BIKE_LEFT_PERC, timeMs, balancePercentL);
                    notifyInstantData(CruxDataType.POWER_BIKE_LEFT, timeMs, powerWattsL);
                    notifyInstantData(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, timeMs, efficiencyPercentL);
                    break;
                case 12:
                    notifyInstantData(CruxDataType.POWER_BIKE_RIGHT_PERC, timeMs, balancePercentR);
                    notifyInstantData(CruxDataType.POWER_BIKE_RIGHT, timeMs, powerWattsR);
                    notifyInstantData(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT, timeMs, efficiencyPercentR);
                    break;
                default:
                    Log.e(TAG, "add unexpected", antSensorType);
                    break;
            }

            mStdPowerMovAvgSet.onCruxInstantData(timeMs, CruxDataType.POWER, powerWattsTotal);
            mStdPowerMovAvgSet.onCruxInstantData(timeMs, CruxDataType.POWER_BIKE, powerWattsTotal);

            mStdPowerMovAvgSet.onCruxDeltaData(CruxDataType.WORK, deltaTimeMs, deltaEvents);
            mStdPowerMovAvgSet.onCruxDeltaData(CruxDataType.WORK_BIKE, deltaTimeMs, deltaEvents);

            return powerWattsTotal;
        }

        int getBalancePercentL() {
            return balancePercentL;
        }

        int getBalancePercentR() {
            return balancePercentR;
        }

        int getEfficiencyPercentL() {
            return efficiencyPercentL;
        }

        int getEfficiencyPercentR() {
            return efficiencyPercentR;
        }

        double getPowerWattsL() {
            return powerWattsL;
        }

        double getPowerWattsR() {
            return powerWattsR;
        }

        /**
         * If no power has arrived for 5000 ms or more and the mode is pedal monitor, feeds 0 W for
         * both sides at the current uptime, reusing the last ANT time. add updates upTimeMs, so
         * this repeats every 5000 ms while the silence lasts. Before the first sample, nothing
         * happens.
         */
        void poll() {
            if (powerIntegrator == null) {
                return;
            }

            long upTimeMs = TimePeriod.upTimeMs();

            if (upTimeMs - this.upTimeMs >= 5000) {

                if (mConnectionModeProcessor.getActualConnectionMode() == 1) {  // Only zero left/right in pedal monitor mode
                    add(11, timeMs, upTimeMs, 0, 0);
                    add(12, timeMs, upTimeMs, 0, 0);
                }
            }
        }

        @Override
        protected String TAG() {
            return TAG;
        }
    }

    /**
     * Publishes cadence from whichever cap reported last and integrates it into events for rate
     * notifications. No per-side state is kept.
     */
    private class CadenceProcessor extends StdProcessor {

        static final String TAG = "StdPioneerPmProcessor-CadenceProcessor";

        double cadenceRps;

        Integrator cadenceIntegrator;

        long upTimeMs;

        long timeMs = -1;

        CadenceProcessor(Parent parent) {
            super(parent);
        }

        @Override
        public StdValue getValue(CruxDefn cruxDefn) {
            switch (cruxDefn.getCruxDataType()) {
                case CADENCE:
                case CADENCE_BIKE:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(cruxDefn);
                    } else {
                        return StdValue.Known(cruxDefn, timeMs, cadenceRps);
                    }
                default:
                    return mStdPowerMovAvgSet.getValue(cruxDefn);
            }
        }

        @Override
        protected String TAG() {
            return TAG;
        }

        void add(long timeMs, long upTimeMs, double cadenceRps) {
            this.upTimeMs = upTimeMs;
            this.timeMs = timeMs;
            this.cadenceRps = cadenceRps;

            // The integrator is created with the first sample and fed each later rate at the
            // sample's uptime; its deltas drive both cadence rate notifications.
            if (cadenceIntegrator == null) {
                cadenceIntegrator = new Integrator(Integrator.RateType.PER_SECOND, cadenceRps, upTimeMs);
            } else {
                cadenceIntegrator.registerRate(cadenceRps, upTimeMs);
            }

            double deltaEvents = cadenceIntegrator.getDeltaEvents();
            long deltaTimeMs = cadenceIntegrator.getDeltaMs();

            notifyRateData(CruxDataType.CADENCE, timeMs, deltaTimeMs, deltaTimeMs, cadenceRps, deltaEvents);
            notifyRateData(CruxDataType.CADENCE_BIKE, timeMs, deltaTimeMs, deltaTimeMs, cadenceRps, deltaEvents);
        }

        /**
         * After 5000 ms or more without a sample, feeds a cadence of 0 with the last ANT time. add
         * refreshes upTimeMs, so the zeros repeat every 5000 ms. Unlike power zeroing, this does
         * not depend on the connection mode.
         */
        void poll() {
            if (cadenceIntegrator == null) {
                return;
            }

            long upTimeMs = TimePeriod.upTimeMs();

            if (upTimeMs - this.upTimeMs >= 5000) {
                add(timeMs, upTimeMs, 0);
            }
        }
    }

    /**
     * Deferred FIT message: holds the pedal data and encodes it through StdFitUtils each time
     * getMesg is called.
     */
    private static class PioneerPedalMonitorFitMesg implements StdFitUtils.StdFitMesg {

        PioneerPedalMonitor.Data data;

        PioneerPedalMonitorFitMesg(PioneerPedalMonitor.Data data) {
            this.data = data;
        }

        @Override
        public Mesg getMesg() {
            return StdFitUtils.encodePedalMonitorMesg(data);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PioneerPedalMonitorFitMesg [");
            sb.append(data);
            sb.append("]");
            return sb.toString();
        }
    }
}
