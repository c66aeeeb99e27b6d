/*
 * Runs a firmware-update state machine that updates either one directly connected sensor or a list
 * of sensors reached through a proxy, one sensor at a time. The startFwu overloads build an
 * UpdateData list and send a start event to the current state. After that, poll ticks from onPoll
 * and the firmware-status, upgrade-failure and remote-sensor status callbacks become Event codes,
 * which are passed to the current State's handleEvent while holding the mustLock monitor. States
 * run from searching, to pairing and starting the upgrade, through downloading, preparing,
 * installing and verifying; they then loop back to pairing for the next sensor or return to ready.
 * Each outcome is broadcast through the nested Listener and kept as CompletedFwuData. setState is
 * the only place that swaps states, records the poll time every timeout is measured from, and
 * tears down discovery, the upgrade processor and sensor requests on return to ready.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.firmware.FirmwareChecker2;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor;
import com.ralrevio.support.stdsensors.StdDiscoveryManager;
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorFwuStatus;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The FWU Manager is responsible for auto pairing + FWU'ing ONE of the following:
 * <ul>
 * <li>A directly connected sensor
 * <li>One or more remote sensors reached via a proxy sensor
 * </ul>
 * <p>
 * A client class should use the {@link #startFwu} method specifying the sensor ID.
 * <p>
 * The FWU can then be completed, or canceled via {@link #cancelFwu} while {@link #canCancelFwu} is true.
 */
public class StdFwuManager extends StdManager {

    private static final String TAG = "StdFwuManager";

    /**
     * Seconds the indirect-wait state allows after it is entered before failing with result 6. It
     * is measured against the poll count that setState records on entry, so a wait entered at poll
     * 1000 fails on the first poll at or after 1180.
     */
    private static final int INDIRECT_FWU_TIMEOUT_S = 180; // 3 minutes
    /**
     * Seconds the searching state may spend resolving every entry of the update list before
     * broadcasting failure with result 20 and returning to ready.
     */
    private static final int SEARCH_SENSOR_TIMEOUT_S = 120; // 2 minutes
    /**
     * Seconds the pairing state may spend getting an upgrade started on the current sensor before
     * broadcasting failure with result 21.
     */
    private static final int PAIR_SENSOR_TIMEOUT_S = 120; // 2 minutes
    /**
     * Multiplied by the number of entries in the update list before comparing with elapsed search
     * time. For example, three entries give 45 seconds of searching before the proxy turn-off
     * prompt is sent for a single-level remote id.
     */
    private static final int SEARCH_SENSOR_BEFORE_TURNOFF_PROMPT_S = 15; // secs x the # of sensors

    /**
     * Immutable record of how the last run ended. A zero result marks success and carries the
     * firmware version. Any other result marks failure and carries no version. numberUpdates is
     * the size of the update list at that moment.
     */
    public class CompletedFwuData {

        private final int sensorId;
        private final ProductType productType;
        private final int result;
        private final String firmwareVersion;
        private final int numberUpdates;

        /**
         * Success form: result is fixed at 0, so getFirmwareVersion returns the stored version,
         * which may itself be null when no version could be found.
         */
        CompletedFwuData(int sensorId, ProductType productType, String firmwareVersion, int numberUpdates) {
            this.sensorId = sensorId;
            this.productType = productType;
            this.firmwareVersion = firmwareVersion;
            this.result = 0;
            this.numberUpdates = numberUpdates;
        }

        /**
         * Failure form: the version is left null and result holds the caller's failure code, for
         * example 19 from the battery check or 21 from the pairing timeout.
         */
        CompletedFwuData(int sensorId, ProductType productType, int result, int numberUpdates) {
            this.sensorId = sensorId;
            this.productType = productType;
            this.result = result;
            this.firmwareVersion = null;
            this.numberUpdates = numberUpdates;
        }

        public int getSensorId() {
            return sensorId;
        }

        public ProductType getProductType() {
            return productType;
        }

        public int getResult() {
            return result;
        }

        public String getFirmwareVersion() {
            // Any non-zero result yields null, which matches the failure constructor storing no
            // version.
            if (result != 0)
                return null;
            return firmwareVersion;
        }

        public int getNumberUpdates() {
            return numberUpdates;
        }
    }

    /**
     * Filled by get() on its first call and reused afterwards. Because it is static, one instance
     * serves the whole process.
     */
    private static StdFwuManager sInstance = null;

    /**
     * Key passed to the discovery manager's start and stop calls, so the discovery started by the
     * searching state is stopped under the same key. Its toString returns the class log tag and
     * its getMaxAgeMs returns null.
     */
    private final StdDiscoveryWakeLock WAKE_LOCK = new StdDiscoveryWakeLock() {
        @Override
        public String toString() {
            return TAG;
        }

        @Override
        public Long getMaxAgeMs() {
            return null;
        }
    };

    /**
     * Working data for one run, handed by reference from each state to the next. Changes to
     * currentIndex, progress and status made in one state are therefore seen by the following
     * states without copying.
     */
    private static class UpdateData {

        /**
         * proxySensor is null only for the single-sensor startFwu overload. The ready state uses
         * that null to skip searching and go straight to pairing.
         */
        public UpdateData(StdSensor proxySensor, List<Object> sensorsToUpdate, String firmwareVersion) {
            this.proxySensor = proxySensor;
            this.sensorsToUpdate = sensorsToUpdate;
            this.firmwareVersion = firmwareVersion;
        }

        protected StdSensor proxySensor;
        protected List<Object> sensorsToUpdate; // <StdSensor>, or <StdRemoteSensor> or mixture
        protected String firmwareVersion;

        /**
         * Resolved StdSensor objects that the upgrade is driven on. They are filled in list order
         * while searching, or all at once on start when there is no proxy. Its positions line up
         * with sensorsToUpdate, which is why both lists are indexed with the same currentIndex.
         */
        protected List<StdSensor> stdSensorsToUpdate = new ArrayList<>();
        /**
         * Position of the sensor being paired or updated. It advances after each sensor completes
         * and is set back to the last position when the run finishes, so the helpers that read it
         * while building the success broadcast stay in range.
         */
        protected int currentIndex = 0;
        /**
         * Overall percent across all sensors. It is written by the installing state and read by
         * getProgressPercent.
         */
        protected int progressPercent = 0;
        /**
         * Most recent status snapshot of the current sensor, refreshed on each status-change event
         * in the downloading, preparing and installing steps.
         */
        protected StdSensorFwuStatus fwuStatus;
    }

    /**
     * Holds all mutable manager state. The object itself is also the monitor: the public getters,
     * startFwu, cancelFwu, onPoll, setState and the listeners synchronize on it before reading the
     * state or sending it an event.
     */
    private class MustLock {
        /**
         * The machine starts in ready, so the first start event is accepted.
         */
        private State state = new State_1_READY();

        /**
         * Latest poll count in seconds. onPoll stores it after dispatching the poll.
         */
        private long currPollCountSec = 0L;
        /**
         * Poll count captured by setState when the current state was entered. Each timeout
         * subtracts it from the poll count carried by the event.
         */
        private long stateChangePollCountSec = 0L;
        /**
         * Keeps the proxy turn-off prompt to at most one broadcast per run. setState clears it on
         * every return to ready.
         */
        private boolean notifiedProxyTurnoff = false;
        /**
         * Outcome of the last finished run. It is cleared when ready accepts a new start and by
         * clearPreviousFwuData.
         */
        private CompletedFwuData prevCompletedFwuData = null;
        /**
         * Upgrade processor found on the current sensor by the pairing state. setState cancels it
         * and drops it on every return to ready.
         */
        private StdFirmwareUpgradeProcessor currentUpgradeProcessor;
    }

    /**
     * Waits until a remote sensor that is updated indirectly reports the end of its own update
     * through status events. It reports the VERIFYING code, cannot be cancelled, needs poll events
     * for its timeout, and its entry is not broadcast as a state change.
     */
    private class State_9_WAIT_INDIRECT_FWU extends State {
        private final UpdateData updateData;

        public State_9_WAIT_INDIRECT_FWU(UpdateData updateData) {
            super();
            Log.d(TAG(), "entered state");
            this.updateData = updateData;
        }

        @Override
        boolean handleEvent(int event, Object... data) {
            switch (event) {
                case Event.poll: {
                    // For a poll event, data[0] is the boxed poll count that onPoll passes in.
                    final long pollCountSec = (long) data[0];
                    long secs = pollCountSec - mustLock.stateChangePollCountSec;
                    if (secs >= INDIRECT_FWU_TIMEOUT_S) {
                        return handleFwuFailure(6); // timed out waiting for the indirect FWU
                    }
                    return ignore(event);
                }
                case Event.bolt_sensor_status:
                    // The current entry is cast to StdRemoteSensor. Verifying only enters this
                    // state when that entry is a StdRemoteSensor with an indirect product type.
                    StdRemoteSensor remoteSensor = (StdRemoteSensor) updateData.sensorsToUpdate.get(updateData.currentIndex);
                    // A status event carries the reporting CruxBoltSensorId in data[0] and its
                    // CruxBoltSensorStatus in data[1], as sent by the remote sensor processor
                    // listener.
                    CruxBoltSensorStatus status = (CruxBoltSensorStatus) data[1];
                    CruxBoltSensorId remoteSensorId = remoteSensor.getRemoteSensorId();
                    boolean sensorMatches = false;
                    // Two multi-level ids match when they end in the same element, even if their
                    // parent elements differ. A single-level id must equal the reported id object
                    // as a whole.
                    if (remoteSensorId.length() > 1) {
                        CruxBoltSensorId bolt_sensor_id = status.getSensorId();
                        // For multi-level ids only the final id element is compared
                        int finalSensorIdHex = remoteSensorId.get(remoteSensorId.length() - 1);
                        int finalStatusIdHex = bolt_sensor_id.get(bolt_sensor_id.length() - 1);
                        if (finalSensorIdHex == finalStatusIdHex)
                            sensorMatches = true;
                    }
                    else {
                        if (remoteSensorId.equals(data[0]))
                            sensorMatches = true;
                    }
                    if (!sensorMatches) {
                        Log.v(TAG(), Event.toString(event), "not the sensor being updated");
                        return ignore(event);
                    }
                    // Upgrade-state codes are read as the inline comments give them: 0 unknown, 7
                    // transferring, 2 complete and 6 failed. Any other value is treated as still
                    // waiting, and the poll timeout keeps running.
                    int remoteFwuState = status.getFwuState();
                    if (remoteFwuState == 0) { // unknown
                        Log.v(TAG(), Event.toString(event), "fwu status for remote sensor is UNKNOWN");
                        return ignore(event);
                    }
                    if (remoteFwuState == 7) { // transferring
                        Log.v(TAG(), Event.toString(event), "fwu status is still transferring, ignore for now");
                        return ignore(event);
                    }
                    if (remoteFwuState == 2) { // complete
                        // Successful FWU of a remote sensor - move on to the next sensor
                        updateData.currentIndex++;
                        // Completion is detected by the index reaching the size of the resolved
                        // list. For example, with two sensors the index goes from 1 to 2, which
                        // equals the size.
                        int size = updateData.stdSensorsToUpdate.size();
                        if (updateData.currentIndex == size) {
                            // finished
                            updateData.currentIndex = updateData.stdSensorsToUpdate.size() - 1;
                            // A version passed to startFwu takes priority; otherwise the remote
                            // sensor's recommended version name is reported.
                            String firmwareVersion = null;
                            if (updateData.firmwareVersion != null) {
                                firmwareVersion = updateData.firmwareVersion;
                            }
                            else
                                firmwareVersion = remoteSensor.getRecommendedVersionName();
                            int sensorId = getCurrentSensorId();
                            ProductType productType = remoteSensor.getProductType();
                            // Counts every entry of the update list, including a proxy that was
                            // added to it.
                            int numberUpdates = updateData.sensorsToUpdate.size();
                            Listener.notifyFwuSuccess(getContext(), sensorId, productType, firmwareVersion, numberUpdates, getOriginalSensorId(),
                                    getOriginalAppToken());
                            // Stored before the state returns to ready, so getPreviousFwuData
                            // reports this success once the run is over.
                            mustLock.prevCompletedFwuData =  new CompletedFwuData(sensorId, productType, firmwareVersion, numberUpdates);
                            return setState(new State_1_READY());
                        }
                        // More sensors remain. Pairing starts again for the next position, and
                        // setState resets the timeout base.
                        return setState(new State_3_PAIRING_TO_SENSOR(updateData));
                    }
                    if (remoteFwuState == 6) { // failed
                        // The remote sensor's own last result becomes the failure code in the
                        // broadcast and the stored record.
                        return handleFwuFailure(status.getLastFwuResult()); // fail FwuState
                    }
                    else {
                        return true; // ignore for now
                    }
                default:
                    return unexpected(event);
            }
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean canCancelFwu() {
            return false;
        }

        @Override
        int getState() {
            return StdFwuManagerState.VERIFYING;
        }

        @Override
        boolean notifyStateChange() {
            return false;
        }

        @Override
        boolean requiresPollEvents() {
            return true;
        }
    }

    /**
     * Entered from installing when progress reaches 99. It waits for the current sensor to leave
     * the installing upgrade state. Then it either hands an indirect remote entry to the
     * indirect-wait state, moves on to pair the next sensor, or finishes the run with a success
     * broadcast.
     */
    private class State_8_VERIFYING extends State {
        private final UpdateData updateData;

        public State_8_VERIFYING(UpdateData updateData) {
            super();
            Log.d(TAG(), "entered state");
            this.updateData = updateData;
        }

        @Override
        boolean handleEvent(int event, Object... data) {
            switch (event) {
                case Event.poll:
                case Event.bolt_sensor_status: {
                    return ignore(event);
                }
                case Event.fwu_status_change: {
                    StdSensor sensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                    int sensorId = sensor.getSensorId();
                    // A status change for a different sensor is rejected with false and leaves the
                    // state unchanged. The boxed id in data[0] is unboxed for the comparison.
                    if (sensorId != (Integer) data[0]) {
                        Log.e(TAG(), Event.toString(event) + " sensor id does not match current sensors", sensorId, data[0]);
                        return false;
                    }
                    StdSensorFwuStatus fwuStatus = sensor.getFwuStatus();
                    int upgradeState = fwuStatus.getUpgradeState();
                    // Upgrade state 9 means installing is still under way, so the event is
                    // accepted and the state keeps waiting.
                    if (upgradeState == 9) { // still installing
                        return true;
                    }
                    // Current sensor has completed FWU
                    Object object = updateData.sensorsToUpdate.get(updateData.currentIndex);
                    // Indirect remote products still need a completion report from the remote
                    // sensor itself, so success is deferred to the indirect-wait state.
                    if (object instanceof StdRemoteSensor) {
                        StdRemoteSensor stdRemoteSensor = (StdRemoteSensor) object;
                        ProductType productType = stdRemoteSensor.getProductType();
                        if (productType.isIndirectFwu()) {
                            // wait for the remote sensor to report the end of its FWU
                            return setState(new State_9_WAIT_INDIRECT_FWU(updateData));
                        }
                    }
                    // A direct completion moves straight on to the next entry of the list.
                    updateData.currentIndex++;
                    int size = updateData.stdSensorsToUpdate.size();
                    if (updateData.currentIndex == size) {
                        // finished
                        updateData.currentIndex = updateData.stdSensorsToUpdate.size() - 1;
                        // Version priority for the success report: the version passed to startFwu,
                        // then the recommended version of the current entry, then the recommended
                        // version from the status snapshot.
                        String firmwareVersion = null;
                        if (updateData.firmwareVersion != null) {
                            firmwareVersion = updateData.firmwareVersion;
                        }
                        else {
                            if (object instanceof StdSensor) {
                                StdSensor stdSensor = (StdSensor) object;
                                firmwareVersion = stdSensor.getRecommendedFirmwareVersion();
                            }
                            else if (object instanceof StdRemoteSensor) {
                                StdRemoteSensor stdRemoteSensor = (StdRemoteSensor) object;
                                firmwareVersion = stdRemoteSensor.getRecommendedVersionName();
                            }
                            if (firmwareVersion==null) {
                                if (updateData.fwuStatus!=null) {
                                    firmwareVersion = fwuStatus.getFwuVersionRecommended();
                                }
                            }
                        }
                        int currentSensorId = getCurrentSensorId();
                        ProductType productType = getCurrentProductType();
                        // A missing product type is replaced by a fixed fallback type, so the
                        // broadcast always carries one.
                        if (productType==null) {
                            Log.e(TAG(), "handleFwuFailure current product type is null - unexpected");
                            productType = ProductType.WAHOO_TICKR;
                        }
                        Listener.notifyFwuSuccess(getContext(), currentSensorId, productType, firmwareVersion, updateData.sensorsToUpdate.size(),
                                getOriginalSensorId(), getOriginalAppToken());
                        // The success record is stored before the state returns to ready, where
                        // the requested sensors are released.
                        mustLock.prevCompletedFwuData =  new CompletedFwuData(currentSensorId, productType, firmwareVersion, updateData.sensorsToUpdate.size());
                        return setState(new State_1_READY());
                    }
                    return setState(new State_3_PAIRING_TO_SENSOR(updateData));
                }
                case Event.fwu_fail: {
                    // A failure event carries the sensor id in data[0] and the result code in
                    // data[1]. That code is passed on unchanged.
                    return handleFwuFailure((int) data[1]);
                }
                default:
                    return unexpected(event);
            }
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean canCancelFwu() {
            return false;
        }

        @Override
        int getState() {
            return StdFwuManagerState.VERIFYING;
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }
    }

    /**
     * Turns the current sensor's install progress into an overall percent for the whole list and
     * broadcasts it on each status change. It hands over to verifying when the sensor reports 99.
     */
    private class State_7_INSTALLING extends State {
        private final UpdateData updateData;

        public State_7_INSTALLING(UpdateData updateData) {
            super();
            Log.d(TAG(), "entered state");
            this.updateData = updateData;
        }

        @Override
        boolean handleEvent(int event, Object... data) {
            switch (event) {
                case Event.poll:
                case Event.bolt_sensor_status: {
                    return ignore(event);
                }
                case Event.fwu_status_change: {
                    StdSensor sensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                    int sensorId = sensor.getSensorId();
                    if (sensorId != (Integer) data[0]) {
                        Log.e(TAG(), Event.toString(event) + " sensor id does not match current sensors", sensorId, data[0]);
                        return false;
                    }
                    updateData.fwuStatus = sensor.getFwuStatus();
                    int progressPercent = updateData.fwuStatus.getProgressPercent();
                    // Only exactly 99 triggers the move to verifying. Every other value is
                    // reported as progress.
                    if (progressPercent==99) {
                        return setState(new State_8_VERIFYING(updateData));
                    }
                    ProductType productType = getCurrentProductType();
                    if (productType==null) {
                        Log.e(TAG(), ">> handleEvent current product type is null - unexpected");
                        productType =  ProductType.WAHOO_TICKR;
                    }
                    // Total progress: completed sensors count as 100%, plus the current sensor's
                    // progress, averaged over all sensors being updated
                    float newProgressPercent = ((100f*updateData.currentIndex) + progressPercent)/updateData.sensorsToUpdate.size();
                    // The overall percent is truncated to an int. For example, position 1 of three
                    // sensors at 40 percent gives (100 + 40) / 3 = 46.67, which is stored as 46.
                    updateData.progressPercent = (int)newProgressPercent;
                    // Observers receive the overall percent, not the sensor's own percent.
                    // getProgressPercent returns the same value.
                    Listener.notifyFwuInstallProgress(getContext(), getCurrentSensorId(), productType, updateData.progressPercent);
                    return true;
                }
                case Event.fwu_fail: {
                    return handleFwuFailure((int) data[1]);
                }
                default:
                    return unexpected(event);
            }
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean canCancelFwu() {
            return false;
        }

        @Override
        int getState() {
            return StdFwuManagerState.INSTALLING;
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }
    }

    /**
     * Covers the period when the sensor reports installing with zero progress. It moves to
     * installing on the first status whose progress is above 0.
     */
    private class State_6_PREPARING extends State {
        private final UpdateData updateData;

        public State_6_PREPARING(UpdateData updateData) {
            super();
            Log.d(TAG(), "entered state");
            this.updateData = updateData;
        }

        @Override
        boolean handleEvent(int event, Object... data) {
            switch (event) {
                case Event.poll:
                case Event.bolt_sensor_status: {
                    return ignore(event);
                }
                case Event.fwu_status_change: {
                    StdSensor sensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                    int sensorId = sensor.getSensorId();
                    if (sensorId != (Integer) data[0]) {
                        Log.e(TAG(), Event.toString(event) + " sensor id does not match current sensors", sensorId, data[0]);
                        return false;
                    }
                    updateData.fwuStatus = sensor.getFwuStatus();
                    int progressPercent = updateData.fwuStatus.getProgressPercent();
                    // A progress of 0 keeps this state, and the event still counts as handled.
                    if (progressPercent > 0) {
                        return setState(new State_7_INSTALLING(updateData));
                    }
                    return true;
                }
                case Event.fwu_fail: {
                    return handleFwuFailure((int) data[1]);
                }
                default:
                    return unexpected(event);
            }
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean canCancelFwu() {
            return false;
        }

        @Override
        int getState() {
            return StdFwuManagerState.PREPARING_TO_UPDATE;
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }
    }

    /**
     * Waits while the current sensor downloads firmware. Once the upgrade state reads 9, it moves
     * to preparing or installing depending on progress.
     */
    private class State_5_DOWNLOADING extends State {
        private final UpdateData updateData;

        public State_5_DOWNLOADING(UpdateData updateData) {
            super();
            Log.d(TAG(), "entered state");
            this.updateData = updateData;
        }

        @Override
        boolean canCancelFwu() {
            // Cancelling is only possible while the first sensor is being worked on. A position
            // above 0 means an earlier sensor has already been updated.
            if (updateData.currentIndex>0)
                return false;
            return true;
        }

        @Override
        boolean handleEvent(int event, Object... data) {
            switch (event) {
                case Event.poll:
                case Event.bolt_sensor_status: {
                    return ignore(event);
                }
                case Event.fwu_status_change: {
                    StdSensor sensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                    int sensorId = sensor.getSensorId();
                    if (sensorId != (Integer) data[0]) {
                        Log.e(TAG(), Event.toString(event) + " sensor id does not match current sensors", sensorId, data[0]);
                        return false;
                    }
                    updateData.fwuStatus = sensor.getFwuStatus();
                    int upgradeState = updateData.fwuStatus.getUpgradeState();
                    // With state 9, progress 0 leads to preparing and positive progress leads to
                    // installing. A negative progress, or any other upgrade state, leaves this
                    // state waiting.
                    if (upgradeState == 9) { // installing - preparing while progress is 0
                        int progressPercent = updateData.fwuStatus.getProgressPercent();
                        if (progressPercent == 0) {
                            return setState(new State_6_PREPARING(updateData));
                        }
                        if (progressPercent > 0) {
                            return setState(new State_7_INSTALLING(updateData));
                        }
                    }
                    return true;
                }
                case Event.fwu_fail: {
                    return handleFwuFailure((int) data[1]);
                }
                case Event.user_cancel: {
                    // Returning to ready through setState cancels the upgrade processor and
                    // releases the requested sensors.
                    return setState(new State_1_READY());
                }
                default:
                    return unexpected(event);
            }
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        int getState() {
            return StdFwuManagerState.DOWNLOADING;
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }
    }

    /**
     * Entered once pairing has started an upgrade. It waits for the first status change to learn
     * whether the sensor is downloading or already installing. It reports the PAIRING_TO_SENSOR
     * code and its entry is not broadcast, so observers keep seeing pairing until downloading
     * begins.
     */
    private class State_4_WAIT_FWU_STATUS extends State {
        private final UpdateData updateData;

        public State_4_WAIT_FWU_STATUS(UpdateData updateData) {
            super();
            Log.d(TAG(), "entered state");
            this.updateData = updateData;
        }

        @Override
        boolean canCancelFwu() {
            if (updateData.currentIndex>0)
                return false;
            return true;
        }

        @Override
        boolean handleEvent(int event, Object... data) {
            switch (event) {
                case Event.poll:
                case Event.bolt_sensor_status: {
                    return ignore(event);
                }
                case Event.fwu_status_change: {
                    StdSensor sensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                    int sensorId = sensor.getSensorId();
                    if (sensorId != (Integer) data[0]) {
                        Log.e(TAG(), Event.toString(event) + " sensor id does not match current sensors", sensorId, data[0]);
                        return false;
                    }
                    updateData.fwuStatus = sensor.getFwuStatus();
                    int upgradeState = updateData.fwuStatus.getUpgradeState();
                    // Upgrade state 3 is downloading, as the inline comment marks.
                    if (upgradeState == 3) { // downloading
                        return setState(new State_5_DOWNLOADING(updateData));
                    }
                    if (upgradeState == 9) { // installing - preparing while progress is 0
                        int progressPercent = updateData.fwuStatus.getProgressPercent();
                        if (progressPercent == 0) {
                            return setState(new State_6_PREPARING(updateData));
                        }
                        if (progressPercent > 0) {
                            return setState(new State_7_INSTALLING(updateData));
                        }
                    }
                    else {
                        // shouldn't reach here
                        Log.e(TAG(), "unexpected upgrade state for current sensor, waiting for downloading or installing");
                    }
                    // The event is treated as handled in every branch. The state stays put until a
                    // recognised upgrade state arrives or a failure or cancel event comes in.
                    return true;
                }
                case Event.fwu_fail: {
                    // The result code from data[1] ends the run through the shared failure path.
                    return handleFwuFailure(((int) data[1]));
                }
                case Event.user_cancel: {
                    return setState(new State_1_READY());
                }
                default:
                    return unexpected(event);
            }
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        int getState() {
            return StdFwuManagerState.PAIRING_TO_SENSOR;
        }

        @Override
        boolean notifyStateChange() {
            return false;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }
    }

    /**
     * On each poll, works on the current sensor: it requests the sensor, waits for its upgrade
     * processor, checks the battery and starts the upgrade. If the sensor is already upgrading, it
     * adopts that upgrade at the matching step instead of starting a new one.
     */
    private class State_3_PAIRING_TO_SENSOR extends State {
        private final UpdateData updateData;

        public State_3_PAIRING_TO_SENSOR(UpdateData updateData) {
            super();
            Log.d(TAG(), "entered state");
            this.updateData = updateData;
            // Every sensor has been resolved by the time this state is entered. Stopping with the
            // same key releases the discovery that searching started; the call also runs when this
            // state is re-entered for later sensors or entered straight from ready.
            StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK);
        }

        @Override
        boolean canCancelFwu() {
            if (updateData.currentIndex>0)
                return false;
            return true;
        }

        @Override
        boolean handleEvent(int event, Object... data) {
            switch (event) {
                case Event.poll: {
                    int id = 0;
                    boolean fwuStarted = false;
                    long pollCountSec = (long) data[0];
                    long secsElapsed = pollCountSec - mustLock.stateChangePollCountSec;
                    // Timeout example: a state entered at poll 500 fails on the first poll at or
                    // after 620.
                    if (secsElapsed >= PAIR_SENSOR_TIMEOUT_S) {
                        // failed to pair after x mins
                        id = getCurrentSensorId();
                        ProductType productType = getCurrentProductType();
                        if (productType==null) {
                            Log.e(TAG(), ">> handleEvent current product type is null - unexpected");
                            productType = ProductType.WAHOO_TICKR;
                        }
                        // Failure result 21 is broadcast with the size of the whole list as the
                        // update count, and the same values are stored as the run's record.
                        Listener.notifyFwuFailed(getContext(),id, productType, 21,
                                updateData.sensorsToUpdate.size(), getOriginalSensorId(), getOriginalAppToken());
                        mustLock.prevCompletedFwuData =  new CompletedFwuData(id, productType, 21, updateData.sensorsToUpdate.size());
                        return setState(new State_1_READY()); // fail FwuState
                    }
                    StdSensor sensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                    // The sensor is requested under this class's log tag. setState releases it
                    // with the same tag when the run returns to ready.
                    if (!sensor.isRequested()) {
                        sensor.request(TAG);
                    }
                    // A null processor means the sensor cannot be upgraded yet. The poll returns
                    // true and the check repeats on the next tick until the timeout.
                    StdFirmwareUpgradeProcessor upgradeProcessor = sensor.getProcessor(StdFirmwareUpgradeProcessor.class);
                    if (upgradeProcessor != null) {
                        // Recorded so that any return to ready cancels this processor's upgrade.
                        mustLock.currentUpgradeProcessor = upgradeProcessor;
                        Object object = updateData.sensorsToUpdate.get(updateData.currentIndex);
                        id = sensor.getSensorId();
                        int numberRemaining = updateData.sensorsToUpdate.size();
                        // Product type of the current list entry, read through the public getter.
                        // That getter locks mustLock again, which the reentrant monitor allows.
                        ProductType productType = getActiveProductType();
                        Set<Capability.CapabilityType> set = new HashSet<>();
                        sensor.getExpectedCapabilityTypes(set);
                        // The battery check applies only to sensors that expect a battery-percent
                        // capability. A reading of -1 means not yet known, so the poll retries.
                        // Below 20 the run fails with result 19: for example 15 fails and 20
                        // passes.
                        if (set.contains(Capability.CapabilityType.BatteryPercent)) {
                            int batteryPercent = sensor.getStdSensorBatteryInfo().getBatteryPercent();
                            if (batteryPercent == -1) {
                                return true; // waiting to find battery percent
                            }
                            if (batteryPercent < 20) {
                                // battery too low to update
                                Listener.notifyFwuFailed(getContext(), id, productType, 19,
                                        numberRemaining, getOriginalSensorId(), getOriginalAppToken());
                                mustLock.prevCompletedFwuData =  new CompletedFwuData(id, productType, 19, numberRemaining);
                                return setState(new State_1_READY()); // fail FwuState
                            }
                        }
                        // If no upgrade is under way, one is started. If one is already under way,
                        // it is tracked from its current upgrade state.
                        if (!upgradeProcessor.isFirmwareUpgradeInProgress()) {
                            // Indirect remote products need a FirmwareVersion object from the
                            // remote sensor's firmware checker instead of a version string.
                            if (object instanceof StdRemoteSensor
                                    && ((StdRemoteSensor) object).getProductType().isIndirectFwu()) {
                                StdRemoteSensor remoteSensor = (StdRemoteSensor) object;
                                // Final proxy sensor has been paired to (hopefully) start the FWU
                                // of sensor
                                FirmwareVersion versionToUpdateTo = null;
                                FirmwareChecker2 firmwareChecker = remoteSensor.getFirmwareChecker();
                                if (firmwareChecker!=null) {
                                    if (updateData.firmwareVersion != null) {
                                        versionToUpdateTo = firmwareChecker.getFirmwareVersion(updateData.firmwareVersion);
                                    } else {
                                        versionToUpdateTo = firmwareChecker.getRecommendedVersion();
                                    }
                                }
                                // When there is no checker, or no version matching the request,
                                // the run fails with result 21.
                                if (versionToUpdateTo==null) {
                                    List<Object> sensorsToUpdate = updateData.sensorsToUpdate;
                                    int numberRemaining2 = sensorsToUpdate.size();
                                    ProductType productType2 = remoteSensor.getProductType();
                                    Listener.notifyFwuFailed(getContext(), id, productType2, 21,
                                            numberRemaining2, getOriginalSensorId(), getOriginalAppToken());
                                    mustLock.prevCompletedFwuData =  new CompletedFwuData(id, productType2, 21, numberRemaining2);
                                    return setState(new State_1_READY()); // can't do FwuState
                                                                          // without matching
                                                                          // firmware version
                                }
                                // A non-zero start result leaves fwuStarted false, so the start is
                                // attempted again on the next poll until the timeout.
                                int startFwuResult = upgradeProcessor.startFwu(versionToUpdateTo);
                                if (startFwuResult == 0) {
                                    // Started updating sensor = go to wait for FWU status state
                                    fwuStarted = true;
                                }
                            }
                            else { // normal operation - start fwu if possible
                                int startFwuResult;
                                // In the normal case the explicit version string is used when one
                                // was given; otherwise the processor chooses the version itself.
                                if (updateData.firmwareVersion!=null) {
                                    startFwuResult = upgradeProcessor.startFwu(updateData.firmwareVersion);
                                }
                                else
                                    startFwuResult = upgradeProcessor.startFwu();
                                if (startFwuResult == 0) {
                                    // Started updating sensor = go to wait for FWU status state
                                    fwuStarted = true;
                                }
                            }
                        }
                        else {
                            // Starting up on running sensor
                            StdSensorFwuStatus fwuStatus = sensor.getFwuStatus();
                            // Uses the same mapping as the wait-for-status state: 3 leads to
                            // downloading, and 9 leads to preparing or installing depending on
                            // progress. Any other value falls through and the poll repeats.
                            int upgradeState = fwuStatus.getUpgradeState();
                            if (upgradeState == 3) { // downloading
                                return setState(new State_5_DOWNLOADING(updateData));
                            }
                            if (upgradeState == 9) { // installing - preparing while progress is 0
                                int progressPercent = fwuStatus.getProgressPercent();
                                if (progressPercent == 0) {
                                    return setState(new State_6_PREPARING(updateData));
                                }
                                if (progressPercent > 0) {
                                    return setState(new State_7_INSTALLING(updateData));
                                }
                            }
                        }
                    }
                    if (fwuStarted) {
                        // A successful start waits for the first status event instead of judging
                        // the upgrade state straight away.
                        return setState(new State_4_WAIT_FWU_STATUS(updateData));
                    }
                    return true;
                }
                case Event.user_cancel: {
                    return setState(new State_1_READY());
                }
                case Event.bolt_sensor_status: {
                    return ignore(event);
                }
                default:
                    return unexpected(event);
            }
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        int getState() {
            return StdFwuManagerState.PAIRING_TO_SENSOR;
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return true;
        }
    }

    /**
     * Resolves each entry of the update list to a StdSensor, in order, advancing by at most one
     * entry per poll. It starts discovery when constructed and fails the whole run once the search
     * timeout is reached.
     */
    private class State_2_SEARCHING_FOR_SENSORS extends State {
        private final UpdateData updateData;
        /**
         * This state's own position in sensorsToUpdate. It is kept apart from
         * updateData.currentIndex, which stays 0 so that pairing begins with the first entry.
         */
        int currentIndex = 0;

        public State_2_SEARCHING_FOR_SENSORS(UpdateData updateData) {
            super();
            Log.d(TAG(), "entered state");
            this.updateData = updateData;
            // Discovery keeps running until pairing stops it, or until setState stops it when
            // searching returns to ready.
            StdDiscoveryManager.get().startDiscovery(WAKE_LOCK);
        }

        @Override
        boolean canCancelFwu() {
            return true;
        }

        @Override
        boolean handleEvent(int event, Object... data) {
            switch (event) {
                case Event.poll: {
                    // onPoll already holds mustLock here. The nested lock is reentrant and makes
                    // no difference.
                    synchronized (mustLock) {
                        long pollCountSec = (long) data[0];
                        Object object = updateData.sensorsToUpdate.get(currentIndex);
                        long secsElapsed = pollCountSec - mustLock.stateChangePollCountSec;
                        // Default product type. It is replaced by the remote entry's type and is
                        // also what the failure broadcast reports for an entry of unknown type.
                        ProductType productType = ProductType.WAHOO_TICKR_X;
                        if (secsElapsed >= SEARCH_SENSOR_TIMEOUT_S) {
                            // failed to find sensor to FWU
                            ProductType productType2;
                            if (object instanceof StdRemoteSensor) {
                                StdRemoteSensor stdRemoteSensor = (StdRemoteSensor) object;
                                productType2 = stdRemoteSensor.getProductType();
                            }
                            else {
                                StdSensor stdSensor = (StdSensor) object;
                                productType2 = stdSensor.getProductType();
                            }
                            // No sensor has been resolved yet, so the failure carries sensor id 0
                            // and the product type of the entry that was being looked for.
                            Listener.notifyFwuFailed(getContext(), 0, productType2, 20,
                                    updateData.sensorsToUpdate.size(), getOriginalSensorId(), getOriginalAppToken());
                            mustLock.prevCompletedFwuData = new CompletedFwuData(0, productType2, 20, updateData.sensorsToUpdate.size());
                            return setState(new State_1_READY()); // fail FwuState
                        }
                        // A direct sensor needs no search; it is added to the resolved list and
                        // requested at once.
                        if (object instanceof StdSensor) {
                            // Normal sensor programming - find stdSensor
                            StdSensor stdSensor = (StdSensor) object;
                            updateData.stdSensorsToUpdate.add(stdSensor);
                            stdSensor.request(TAG);
                            currentIndex++;
                        }
                        else if (object instanceof StdRemoteSensor) {
                            StdRemoteSensor stdRemoteSensor = (StdRemoteSensor) object;
                            productType = stdRemoteSensor.getProductType();
                            if (!mustLock.notifiedProxyTurnoff) {
                                // The timed prompt applies only to single-level remote ids. It is
                                // sent once elapsed time reaches 15 seconds times the list size,
                                // and only while the proxy is connected.
                                if (stdRemoteSensor.getRemoteSensorId().length() == 1 && secsElapsed >= (SEARCH_SENSOR_BEFORE_TURNOFF_PROMPT_S * updateData.sensorsToUpdate.size())) {
                                    if (updateData.proxySensor.isConnected()) {
                                        Listener.notifyFwuRequestProxyTurnoff(getContext(), updateData.proxySensor.getSensorId());
                                        mustLock.notifiedProxyTurnoff = true;
                                    }
                                }
                            }
                            boolean proxyRequested = false;
                            if (productType == ProductType.WAHOO_TICKR || productType == ProductType.WAHOO_TICKR_X) {
                                String proxyVersion = stdRemoteSensor.getFirmwareVersion();
                                // On firmware 1.4.0 the proxy must be turned off before the FWU can start
                                if (proxyVersion.equals("1.4.0")) {
                                    // While the proxy stays connected, this entry is not resolved.
                                    // Later polls retry it until the proxy disconnects or the
                                    // search times out.
                                    if (updateData.proxySensor.isConnected()) {
                                        if (!mustLock.notifiedProxyTurnoff) {
                                            Listener.notifyFwuRequestProxyTurnoff(getContext(), updateData.proxySensor.getSensorId());
                                            mustLock.notifiedProxyTurnoff = true;
                                        }
                                        // Wait until proxy turned off for ANT+ FWU to start - don't add ANT+ sensor yet
                                        proxyRequested = true;
                                    }
                                }
                            }
                            // If there is a remote sensor: wait until connected to ANT+ sensor -> sensor in list - (later search for sensor in scan list)
                            int antDeviceNumber = stdRemoteSensor.getAntDeviceNumber();
                            if (productType.isIndirectFwu()) {
                                CruxBoltSensorId remoteSensorId = stdRemoteSensor.getRemoteSensorId();
                                // With no parent, the proxy sensor itself stands in for this
                                // entry: it is added to the resolved list and requested directly,
                                // so no search follows.
                                remoteSensorId = remoteSensorId.getParentSensorId();
                                if (remoteSensorId==null) {
                                    // proxy - add to sensors to update
                                    updateData.stdSensorsToUpdate.add(updateData.proxySensor);
                                    updateData.proxySensor.request(TAG);
                                    currentIndex++;
                                    proxyRequested = true;
                                }
                                else {
                                    // not a proxy, get from proxy
                                    StdRemoteSensor proxyRemoteSensorLvl1 = updateData.proxySensor.findRemoteSensor(remoteSensorId);
                                    if (proxyRemoteSensorLvl1==null) {
                                        Listener.notifyFwuFailed(getContext(), 0, productType, 20,
                                                updateData.sensorsToUpdate.size(), getOriginalSensorId(), getOriginalAppToken());
                                        mustLock.prevCompletedFwuData = new CompletedFwuData(0, productType, 20, updateData.sensorsToUpdate.size());
                                        return setState(new State_1_READY()); // fail FwuState
                                    }
                                    productType = proxyRemoteSensorLvl1.getProductType();
                                    antDeviceNumber = proxyRemoteSensorLvl1.getAntDeviceNumber();
                                }
                            }
                            // Only the first sensor the manager returns for the product type is
                            // checked. It is taken when its id equals the device number; otherwise
                            // the next poll tries again.
                            if (!proxyRequested) {
                                // find sensor to program
                                StdSensor antProgramSensor = null;
                                StdSensorQuery artProgramSensorQuery = new StdSensorQuery().allow(productType);
                                Array<StdSensor> antProgramSensors = StdSensorManager.get().getSensors(artProgramSensorQuery);
                                if (antProgramSensors.size()>0) {
                                    antProgramSensor = antProgramSensors.get(0);
                                    if (antProgramSensor!=null) {
                                        if (antProgramSensor.getAntId()==antDeviceNumber) {
                                            // found sensor to FWU
                                            updateData.stdSensorsToUpdate.add(antProgramSensor);
                                            antProgramSensor.request(TAG);
                                            currentIndex++;
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // An entry that is neither a StdSensor nor a StdRemoteSensor fails the
                            // run at once with result 20.
                            Listener.notifyFwuFailed(getContext(), 0, productType, 20,
                                    updateData.sensorsToUpdate.size(), getOriginalSensorId(), getOriginalAppToken());
                            mustLock.prevCompletedFwuData = new CompletedFwuData(0, productType, 20, updateData.sensorsToUpdate.size());
                            return setState(new State_1_READY()); // fail FwuState
                        }
                        // Every entry has been resolved, and the resolved list now lines up with
                        // sensorsToUpdate position by position.
                        if (currentIndex == updateData.sensorsToUpdate.size()) {
                            // have all sensors so start pairing
                            return setState(new State_3_PAIRING_TO_SENSOR(updateData));
                        }
                        return true; // searching for more sensors
                    }
                }
                case Event.user_cancel: {
                    return setState(new State_1_READY());
                }
                case Event.bolt_sensor_status: {
                    return ignore(event);
                }
                default:
                    return unexpected(event);
            }
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        int getState() {
            return StdFwuManagerState.SEARCHING_FOR_SENSORS;
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return true;
        }
    }

    /**
     * Idle state. It accepts only start events and sends them to searching when a proxy is given,
     * or straight to pairing when there is none. Its updateData is null, so the getters return
     * their defaults.
     */
    private class State_1_READY extends State {

        public State_1_READY() {
            super();
            Log.d(TAG(), "entered state");
        }

        @Override
        boolean canCancelFwu() {
            return true;
        }

        @Override
        boolean handleEvent(int event, Object... data) {
            switch (event) {
                case Event.start: {
                    // Clearing here means getPreviousFwuData returns null for as long as a new run
                    // is in progress.
                    mustLock.prevCompletedFwuData = null;
                    UpdateData updateData =(UpdateData)data[0];
                    // Without a proxy, every entry must already be a StdSensor. Any other entry
                    // broadcasts failure result 20 and the machine stays in ready.
                    if (updateData.proxySensor==null) {
                        // no proxy, so not looking for sensors now - store any found
                        for (Object object:updateData.sensorsToUpdate) {
                            if (object instanceof StdSensor) {
                                StdSensor stdSensor = (StdSensor)object;
                                updateData.stdSensorsToUpdate.add(stdSensor);
                            }
                            else {
                                Listener.notifyFwuFailed(getContext(), 0, ProductType.WAHOO_TICKR, 20,
                                        updateData.sensorsToUpdate.size(), getOriginalSensorId()
                                        , getOriginalAppToken());
                                // Moving from ready to ready releases nothing, because ready's
                                // getUpdateData is null.
                                return setState(new State_1_READY());
                            }
                        }
                        return setState(new State_3_PAIRING_TO_SENSOR(updateData));
                    }
                    return setState(new State_2_SEARCHING_FOR_SENSORS(updateData));
                }
                case Event.poll:
                case Event.bolt_sensor_status:
                case Event.fwu_status_change:
                    return ignore(event);
                default:
                    return unexpected(event);
            }
        }

        @Override
        UpdateData getUpdateData() {
            // Null marks that no run exists. The helpers and public getters then return their
            // defaults: null, -1 or 0.
            return null;
        }

        @Override
        int getState() {
            return StdFwuManagerState.READY;
        }

        @Override
        boolean notifyStateChange() {
            return false;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }
    }

    /**
     * Base for all states. The helpers read the run through getUpdateData, so in ready they give
     * defaults instead of touching a list.
     */
    private abstract class State {

        String TAG() {
            // The log tag carries the state name, for example "StdFwuManager-PAIRING".
            return StdFwuManager.TAG + "-" + StdFwuManagerState.toString(getState());
        }

        /**
         * Unexpected events are logged and still reported as handled, leaving the state unchanged.
         */
        boolean unexpected(int event) {
            Log.e(TAG(), "unexpected event: " + Event.toString(event));
            return true; // ignore unexpected event
        }

        boolean ignore(int event) {
            Log.v(TAG(), "ignoring event: " + Event.toString(event));
            return true;
        }

        /**
         * Returns the int sensor id for a StdSensor entry, or the CruxBoltSensorId for a remote
         * entry. The notify methods write one or the other under the same extra key.
         */
        Object getOriginalSensorId() {
            UpdateData updateData = getUpdateData();
            if (updateData!=null) {
                Object object = updateData.sensorsToUpdate.get(updateData.currentIndex);
                if (object instanceof StdSensor) {
                    // Normal sensor programming - find stdSensor
                    StdSensor stdSensor = (StdSensor) object;
                    return stdSensor.getSensorId();
                }
                else {
                    StdRemoteSensor stdRemoteSensor = (StdRemoteSensor)object;
                    return stdRemoteSensor.getRemoteSensorId();
                }
            }
            return null;
        }

        /**
         * An app token exists only for remote entries. A direct sensor gives null.
         */
        String getOriginalAppToken() {
            UpdateData updateData = getUpdateData();
            if (updateData!=null) {
                Object object = updateData.sensorsToUpdate.get(updateData.currentIndex);
                if (object instanceof StdRemoteSensor) {
                    StdRemoteSensor stdRemoteSensor = (StdRemoteSensor) object;
                    return stdRemoteSensor.getProxyAppToken();
                }
            }
            return null;
        }

        /**
         * Reads the resolved list, so it needs an entry at currentIndex. While searching that
         * entry may not exist yet, which is why setState skips this call in that state.
         */
        int getCurrentSensorId() {
            UpdateData updateData = getUpdateData();
            if (updateData!=null) {
                StdSensor currentSensorToFwu = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                return currentSensorToFwu.getSensorId();
            }
            return -1;
        }

        /**
         * Reads the requested list rather than the resolved one, so it also answers while
         * searching.
         */
        ProductType getCurrentProductType() {
            UpdateData updateData = getUpdateData();
            if (updateData!=null) {
                Object object = updateData.sensorsToUpdate.get(updateData.currentIndex);
                if (object instanceof StdSensor) {
                    return ((StdSensor) object).getProductType();
                }
                return ((StdRemoteSensor)object).getProductType();
            }
            return null;
        }

        /**
         * Shared failure path: it broadcasts the failure, stores the record and returns to ready.
         * The update count is read before setState, so it still counts the failing run's list.
         */
        boolean handleFwuFailure(int result) {
            int sensorId = getCurrentSensorId();
            ProductType productType = getCurrentProductType();
            if (productType==null) {
                Log.e(TAG(), "handleFwuFailure current product type is null - unexpected");
                productType = ProductType.WAHOO_TICKR;
            }
            int numberActiveUpdates = getNumberActiveUpdates();
            Listener.notifyFwuFailed(getContext(), sensorId, productType, result, numberActiveUpdates,
                    getOriginalSensorId(), getOriginalAppToken());
            synchronized (mustLock) {
                mustLock.prevCompletedFwuData =  new CompletedFwuData(sensorId, productType, result, numberActiveUpdates);
            }
            return setState(new State_1_READY());
        }

        /**
         * One of the StdFwuManagerState codes. Several states report the same code, so this is not
         * a unique state identity.
         */
        abstract int getState();

        abstract boolean canCancelFwu();

        abstract UpdateData getUpdateData();


        /**
         * @param event one of the Event.* values
         * @param data
         * @return true IFF event handled, or false iff error
         *         occurred
         */
        abstract boolean handleEvent(int event, Object ... data);

        /**
         * True makes setState broadcast a state-change intent when this state is entered.
         */
        abstract boolean notifyStateChange();

        /**
         * True makes onPoll forward poll events. The states with timeouts or work done on each
         * poll return true.
         */
        abstract boolean requiresPollEvents();
    }

    /**
     * Integer event codes passed to State.handleEvent. The comments next to the constants give the
     * data each one carries.
     */
    protected static class Event {
        public static final int poll = 0; // events triggered on every poll
        public static final int start = 1; // start FwuState process
        public static final int fwu_status_change = 2; // params: sensorId
        public static final int fwu_fail = 3; // params: sensorId, reason
        public static final int user_cancel = 4;
        /**
         * Carries the reporting CruxBoltSensorId, followed by its CruxBoltSensorStatus.
         */
        public static final int bolt_sensor_status = 5;

        /**
         * Names used in log lines. An unknown code logs an error and returns "invalid".
         */
        public static String toString(int e) {
            switch (e) {
                case poll:
                    return "poll";
                case start:
                    return "start";
                case fwu_status_change:
                    return "fwu_state_change";
                case fwu_fail:
                    return "fwu_fail";
                case user_cancel:
                    return "user_cancel";
                case bolt_sensor_status:
                    return "bolt_sensor_status";
                default:
                    Log.e(TAG, "Event.toString invalid event value", e);
                    return "invalid";
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface EventEnum {
        }
    }

    /**
     * State codes broadcast to listeners and returned by getFwuManagerState. The wait-for-status
     * state reports PAIRING_TO_SENSOR and the indirect-wait state reports VERIFYING.
     */
    public static class StdFwuManagerState {
        public static final int READY = 0;
        public static final int SEARCHING_FOR_SENSORS = 1;
        public static final int PAIRING_TO_SENSOR = 2; // if BOLT waiting for indirect FwuState
        public static final int DOWNLOADING = 4;
        public static final int PREPARING_TO_UPDATE = 5;
        public static final int INSTALLING = 6;
        public static final int VERIFYING = 7;

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdFwuManagerStateEnum {
        }

        /**
         * Short names used in log tags and transition logs. An unknown code logs an error and
         * returns "INVALID".
         */
        public static String toString(int e) {
            switch (e) {
                case READY:
                    return "READY";
                case SEARCHING_FOR_SENSORS:
                    return "SEARCHING";
                case PAIRING_TO_SENSOR:
                    return "PAIRING";
                case DOWNLOADING:
                    return "DOWNLOADING";
                case PREPARING_TO_UPDATE:
                    return "PREPARING_TO_UPDATE";
                case INSTALLING:
                    return "INSTALLING";
                case VERIFYING:
                    return "VERIFYING";
                default:
                    Log.e(TAG, "StdFwuManagerState.toString invalid state value", e);
                    return "INVALID";
            }
        }
    }

    public StdFwuManager(Context context) {
        super(context);
    }

    /**
     * Registers the three listeners that produce status, failure and remote-status events. Those
     * events reach the states only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        final Context context = getContext();
        mStdSensorListener.start(context);
        mFirmwareUpgradeListener.start(context);
        mRemoteSensorProcessorListener.start(context);
    }

    @Override
    protected void onStop() {
        mStdSensorListener.stop();
        mFirmwareUpgradeListener.stop();
        mRemoteSensorProcessorListener.stop();
    }

    @Override
    public void onPoll(long pollCountSec) {
        // The base class sees every poll first, before this class forwards it.
        super.onPoll(pollCountSec);
        synchronized (mustLock) {
            // Polls are forwarded only to states that ask for them. The count is stored after
            // dispatch, so a state entered during a poll takes the previous poll's count as its
            // start time.
            if (mustLock.state.requiresPollEvents()) {
                mustLock.state.handleEvent(Event.poll, pollCountSec);
            }
            mustLock.currPollCountSec = pollCountSec;
        }
    }

    /**
     * The single way to change state, and always called under mustLock. It performs teardown when
     * returning to ready, records the entry time, and optionally broadcasts the new state. It
     * always returns true, which handlers pass back as handled.
     */
    protected boolean setState(State newState) {
        synchronized (mustLock) {
            Log.v(TAG, "setState", StdFwuManagerState.toString(mustLock.state.getState()),
                    "to", StdFwuManagerState.toString(newState.getState()));
            // Every return to READY, whether success, failure or cancel, stops the discovery a
            // search started, resets the turn-off prompt flag and cancels the running upgrade so
            // the next run starts clean.
            if (newState.getState()==StdFwuManagerState.READY) {
                // Discovery is stopped here only when leaving searching; pairing stops it in its
                // own constructor.
                if (mustLock.state.getState()==StdFwuManagerState.SEARCHING_FOR_SENSORS)
                    StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK);
                mustLock.notifiedProxyTurnoff = false;
                if (mustLock.currentUpgradeProcessor!=null)
                    mustLock.currentUpgradeProcessor.cancelFwu();
                mustLock.currentUpgradeProcessor = null;
                // Release all sensors requested for the update
                UpdateData updateData = mustLock.state.getUpdateData();
                if (updateData!=null) {
                    for (StdSensor stdSensor : updateData.stdSensorsToUpdate) {
                        stdSensor.release(TAG);
                    }
                }
            }
            mustLock.state = newState;
            // Sets the base that every state timeout measures elapsed seconds from.
            mustLock.stateChangePollCountSec = mustLock.currPollCountSec;
            if (mustLock.state.notifyStateChange()) {
                int sensorIdOfCurrent = 0;
                // Searching broadcasts sensor id 0, because the resolved list may not yet hold the
                // current entry.
                if (mustLock.state.getState()!=StdFwuManagerState.SEARCHING_FOR_SENSORS)
                    sensorIdOfCurrent = mustLock.state.getCurrentSensorId();
                ProductType productType = mustLock.state.getCurrentProductType();
                if (productType==null) {
                    Log.e(TAG(), "notifying state change no product type");
                    productType = ProductType.WAHOO_TICKR;
                }
                Listener.notifyFwuStateChange(getContext(), sensorIdOfCurrent, productType, mustLock.state.getState());
            }
            return true;
        }
    }

    /**
     *
     * @return true IFF the FWU process is in progress
     */
    public boolean isFwuInProgress() {
        // Any state other than ready, whose code is 0, counts as in progress, including waits that
        // cannot be cancelled.
        synchronized (mustLock) {
            return mustLock.state.getState()!=0;
        }
    }

    /**
     *
     * @return the current FWU state, e.g. if looking for a sensor to program
     */
    public int getFwuManagerState() {
        synchronized (mustLock) {
            return mustLock.state.getState();
        }
    }

    /**
     *
     * @return the progress of the current install, only valid if getFwuManagerState()==StdFwuManagerState.INSTALLING
     */
    public int getProgressPercent() {
        // Non-zero only while installing. The state is checked and then read under two separate
        // locks.
        if (getFwuManagerState()==StdFwuManagerState.INSTALLING) {
            synchronized (mustLock) {
                return mustLock.state.getUpdateData().progressPercent;
            }
        }
        return 0;
    }

    /**
     *
     * @return the number of updates active, e.g. the ANT+ sensor plus TICK = 2 active upgrades
     */
    public int getNumberActiveUpdates() {
        // Counts entries in the update list; for example, a proxy plus one remote sensor gives 2.
        // Returns 0 in ready.
        synchronized (mustLock) {
            UpdateData updateData = mustLock.state.getUpdateData();
            if (updateData!=null) {
                return updateData.sensorsToUpdate.size();
            }
        }
        return 0;
    }

    /**
     *
     * @return the sensor index of the current "find" or "pair" process
     */
    public int getCurrentSensorIndex() {
        synchronized (mustLock) {
            UpdateData updateData = mustLock.state.getUpdateData();
            // The position is the same one used for pairing and updating; searching keeps its own
            // cursor, which this method does not report.
            if (updateData!=null)
                return updateData.currentIndex;
        }
        return 0;
    }

    /**
     *
     * @return the sensor ID for the current pair or state - looks in the sensor list
     */
    public int getActiveSensorId() {
        synchronized (mustLock) {
            UpdateData updateData = mustLock.state.getUpdateData();
            if (updateData!=null) {
                // Not answered while searching, and -1 when no run exists. The failure and
                // remote-status listeners use this value to drop callbacks for other sensors.
                if (mustLock.state.getState()!=StdFwuManagerState.SEARCHING_FOR_SENSORS &&
                        updateData.stdSensorsToUpdate.size() >= updateData.currentIndex) {
                    StdSensor stdSensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                    if (stdSensor!=null) {
                        return stdSensor.getSensorId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     *
     * @return the product type for the current pair or state - looks in the sensor list
     */
    public ProductType getActiveProductType() {
        synchronized (mustLock) {
            UpdateData updateData = mustLock.state.getUpdateData();
            if (updateData!=null) {
                // Reads the entry from the requested list, so the product type is also available
                // for remote entries.
                if (updateData.stdSensorsToUpdate.size() >= updateData.currentIndex) {
                    Object object = updateData.sensorsToUpdate.get(updateData.currentIndex);
                    if (object instanceof StdSensor)
                        return ((StdSensor) object).getProductType();
                    return ((StdRemoteSensor) object).getProductType();
                }
            }
        }
        return null;
    }

    /**
     *
     * @return the data of the last FWU - unless cleared (if started new FWU/cancelled)
     */
    public CompletedFwuData getPreviousFwuData() {
        synchronized (mustLock) {
            return mustLock.prevCompletedFwuData;
        }
    }

    public void clearPreviousFwuData() {
        synchronized (mustLock) {
            mustLock.prevCompletedFwuData = null;
        }
    }


    /**
     * Starts the FWU process for the given remote sensors of the proxy sensor, without the proxy
     * sensor itself
     *
     * @param proxySensorId the proxy sensor ID
     * @param remoteSensors
     */
    public boolean startFwu(int proxySensorId, List<CruxBoltSensorId> remoteSensors) {
        // Delegates with the proxy left out of the list and no explicit version.
        return startFwu(proxySensorId, remoteSensors, false, null);
    }

    /**
     * Resolves each remote id through the proxy. An id that is not found aborts without starting,
     * and nothing has been requested at that point. When included, the proxy is placed first in
     * the list.
     */
    public boolean startFwu(int proxySensorId, List<CruxBoltSensorId> remoteSensors, boolean includeProxy, String firmwareVersion) {
        if (isFwuInProgress()) {
            Log.v(TAG,"startFwu(proxyId, remoteSensorIds): fwu already in progress");
            return false;
        }
        StdSensorManager sensorManager = StdSensorManager.get();
        StdSensor proxySensor = sensorManager.getSensor(proxySensorId);
        if (proxySensor==null) {
            Log.e(TAG,"startFwu(proxyId, remoteSensorIds): proxy sensor is null");
            return false;
        }
        List<Object> sensorsToUpdate = new ArrayList<Object>();
        if (includeProxy) {
            sensorsToUpdate.add(proxySensor);
        }
        for (CruxBoltSensorId remoteSensorId : remoteSensors) {
            StdRemoteSensor remoteSensor = proxySensor.findRemoteSensor(remoteSensorId);
            if (remoteSensor!=null) {
                sensorsToUpdate.add(remoteSensor);
            }
            else {
                Log.e(TAG,"startFwu(proxyId, remoteSensorIds): couldn't find remote sensor for id", remoteSensorId);
                return false;
            }
        }
        synchronized (mustLock) {
            // Only ready handles start. The in-progress check above takes the lock separately from
            // this dispatch.
            return mustLock.state.handleEvent(Event.start, new UpdateData(proxySensor, sensorsToUpdate, firmwareVersion));
        }
    }

    /**
     * Starts the FWU process for the given sensors including the current proxy sensor if boolean
     * is true
     *
     * @param proxySensor the proxy sensor
     * @param remoteSensors the remote sensors to FWU
     */
    public boolean startFwu(StdSensor proxySensor, List<StdRemoteSensor> remoteSensors, boolean includeProxy, String firmwareVersion) {
        // Takes sensor objects directly, with no lookup. The list order is the proxy, if included,
        // followed by the remote sensors as given.
        if (isFwuInProgress()) {
            Log.v(TAG,"startFwu(proxySensor, remoteSensor, " + includeProxy + ", " +  firmwareVersion + "): fwu already in progress");
            return false;
        }
        List<Object> sensorsToUpdate = new ArrayList<Object>();
        if (includeProxy) {
            sensorsToUpdate.add(proxySensor);
        }
        sensorsToUpdate.addAll(remoteSensors);
        synchronized (mustLock) {
            return mustLock.state.handleEvent(Event.start, new UpdateData(proxySensor, sensorsToUpdate, firmwareVersion));
        }
    }

    /**
     * Starts the FWU process for the given TICK+indirect sensorId and includes the current proxy sensor
     * if boolean is true
     *
     * @param proxyId              the proxy sensor ID
     * @param remoteSensorId       remote sensor ID
     * @param includeProxy         true iff the proxy sensor is to include in the FWU
     */
    public boolean startFwu(int proxyId, CruxBoltSensorId remoteSensorId, boolean includeProxy) {
        // Delegates with no explicit version.
        return startFwu(proxyId, remoteSensorId, includeProxy, null);
    }

    /**
     * A single remote sensor, with the proxy optionally placed before it. A missing proxy or
     * remote sensor returns false without starting.
     */
    public boolean startFwu(int proxyId, CruxBoltSensorId remoteSensorId, boolean includeProxy, String firmwareVersion) {
        if (isFwuInProgress()) {
            Log.v(TAG,"startFwu(proxyId, remoteSensorId, " + includeProxy + "): fwu already in progress");
            return false;
        }
        StdSensorManager sensorManager = StdSensorManager.get();
        StdSensor proxySensor = sensorManager.getSensor(proxyId);
        if (proxySensor == null) {
            Log.e(TAG, "startFwu(proxyId, remoteSensorId, " + includeProxy + "): proxy sensor is null");
            return false;
        }
        StdRemoteSensor remoteSensor = proxySensor.findRemoteSensor(remoteSensorId);
        if (remoteSensor==null) {
            Log.e(TAG, "startFwu(proxyId, remoteSensorId, " + includeProxy + "): remote sensor is null");
            return false;
        }
        List<Object> sensorsToUpdate = new ArrayList<Object>();
        if (includeProxy) {
            sensorsToUpdate.add(proxySensor);
        }
        sensorsToUpdate.add(remoteSensor);
        synchronized (mustLock) {
            return mustLock.state.handleEvent(Event.start, new UpdateData(proxySensor, sensorsToUpdate, firmwareVersion));
        }
    }

    /**
     * Starts the FWU process for the given sensorId
     *
     * @param sensorId the sensor to start a  FWU process for
     */
    public boolean startFwu(int sensorId) {
        return startFwu(sensorId, (String)null);
    }

    /**
     * Starts a single direct sensor. The null proxy sends ready straight to pairing, skipping
     * searching and discovery.
     */
    public boolean startFwu(int sensorId, String firmwareVersion) {
        if (isFwuInProgress()) {
            Log.v(TAG,"startFwu(sensorId): fwu already in progress");
            return false;
        }
        StdSensorManager sensorManager = StdSensorManager.get();
        StdSensor stdSensor = sensorManager.getSensor(sensorId);
        if (stdSensor == null) {
            Log.e(TAG, "startFwu(sensorId): sensor is null");
            return false;
        }
        List<Object> sensorsToUpdate = new ArrayList<Object>();
        sensorsToUpdate.add(stdSensor);
        synchronized (mustLock) {
            return mustLock.state.handleEvent(Event.start, new UpdateData(null, sensorsToUpdate, firmwareVersion));
        }
    }

    /**
     *
     * @return true iff FwuState can be canceled
     */
    public boolean canCancelFwu() {
        // Cancellation is possible in ready, searching, and in pairing, waiting for status or
        // downloading while the first sensor is being worked on.
        synchronized (mustLock) {
            return mustLock.state.canCancelFwu();
        }
    }

    /**
     *
     * @return true iff {@link #canCancelFwu} was true
     */
    public boolean cancelFwu() {
        // The check and the cancel event are sent under one lock, so the state cannot change
        // between them.
        synchronized (mustLock) {
            if (mustLock.state.canCancelFwu()) {
                return mustLock.state.handleEvent(Event.user_cancel);
            }
            else {
                Log.i(TAG, "cancelFwu can't cancel Fwu in this state: " + StdFwuManagerState.toString(mustLock.state.getState()));
                return false;
            }
        }
    }

    /**
     * Class-level lock: the first caller fetches the instance from the app's manager registry.
     */
    public synchronized static StdFwuManager get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdFwuManager.class);
        return sInstance;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Monitor and state holder shared by every state, listener and public method.
     */
    private final MustLock mustLock = new MustLock();

    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {

        @Override
        protected void onFwuStatusChanged(int sensorId) {
            synchronized (mustLock) {
                mustLock.state.handleEvent(Event.fwu_status_change, sensorId);
            }
        }
    };

    private final StdFirmwareUpgradeProcessor.Listener mFirmwareUpgradeListener = new StdFirmwareUpgradeProcessor.Listener() {

        @Override
        protected void onFirmwareUpgradeFailed(int sensorId, int result) {
            // Callbacks for any sensor other than the active one are dropped before taking the
            // lock.
            if (getActiveSensorId()!=sensorId) {
                return;
            }
            synchronized (mustLock) {
                mustLock.state.handleEvent(Event.fwu_fail, sensorId, result);
            }
        }
    };

    private final StdRemoteSensorProcessor.Listener mRemoteSensorProcessorListener = new StdRemoteSensorProcessor.Listener() {

        @Override
        protected void onSensorStatus(int sensorId, CruxBoltSensorId bolt_sensor_id) {
            if (getActiveSensorId()!=sensorId) {
                return;
            }
            StdSensorManager sensorManager = StdSensorManager.get();
            final StdSensor sensor = sensorManager.getSensor(sensorId);
            if (sensor==null) {
                return;
            }
            StdRemoteSensor remoteSensor = sensor.findRemoteSensor(bolt_sensor_id);
            if (remoteSensor!=null) {
                synchronized (mustLock) {
                    CruxBoltSensorStatus status = remoteSensor.getBSensorStatus();
                    mustLock.state.handleEvent(Event.bolt_sensor_status, bolt_sensor_id, status);
                }
            }
        }
    };

    /** Implement this interface to receive FWU manager message */
    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "com.ralrevio.support.managers.StdFwuManager.";
        private static final String FWU_FAILED = PREFIX + "FWU_FAILED";
        private static final String FWU_SUCCESS = PREFIX + "FWU_SUCCESS";
        private static final String INSTALL_PROGRESS = PREFIX + "INSTALL_PROGRESS";
        private static final String REQUEST_PROXY_TURNOFF = PREFIX + "REQUEST_PROXY_TURNOFF";
        private static final String STATE_CHANGE = PREFIX + "STATE_CHANGE";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(STATE_CHANGE);
            filter.addAction(REQUEST_PROXY_TURNOFF);
            filter.addAction(INSTALL_PROGRESS);
            filter.addAction(FWU_FAILED);
            filter.addAction(FWU_SUCCESS);
        }

        @Override
        protected void onReceive(String intentAction, Intent intent) {
            int sensorId;
            ProductType productType;
            int progress;
            String firmwareVersion;
            int result;
            int numberUpdates;
            Object originalId;
            String originalAppToken;
            int originalSensorIdInt;
            switch (intentAction) {
                case STATE_CHANGE:
                    sensorId = intent.getIntExtra("sensorId", 0);
                    productType = (ProductType)intent.getSerializableExtra("productType");
                    final int state = intent.getIntExtra("state", 0);
                    onFwuStateChange(sensorId, productType, state);
                    break;
                case REQUEST_PROXY_TURNOFF:
                    sensorId = intent.getIntExtra("proxySensorId", 0);
                    onFwuRequestProxyTurnoff(sensorId);
                    break;
                case INSTALL_PROGRESS:
                    sensorId = intent.getIntExtra("sensorId", 0);
                    progress = intent.getIntExtra("progress", 0);
                    productType = (ProductType)intent.getSerializableExtra("productType");
                    onFwuInstallProgress(sensorId, productType, progress);
                    break;
                case FWU_FAILED:
                    sensorId = intent.getIntExtra("sensorId", 0);
                    productType = (ProductType)intent.getSerializableExtra("productType");
                    // Defaults when extras are missing: result 4 and update count 1.
                    result = intent.getIntExtra("result", 4);
                    numberUpdates = intent.getIntExtra("numberUpdates", 1);
                    // An int original id of -1 means none was stored as an int, so a
                    // CruxBoltSensorId is read from the intent instead.
                    originalSensorIdInt = intent.getIntExtra("originalId", -1);
                    if (originalSensorIdInt==-1)
                        originalId = CruxBoltSensorId.fromIntent(intent, "originalId");
                    else
                        originalId = originalSensorIdInt;
                    originalAppToken = intent.getStringExtra("originalAppToken");
                    onFwuFailed(sensorId, productType, result, numberUpdates, originalId, originalAppToken);
                    break;
                case FWU_SUCCESS:
                    sensorId = intent.getIntExtra("sensorId", 0);
                    firmwareVersion = intent.getStringExtra("firmwareVersion");
                    productType = (ProductType)intent.getSerializableExtra("productType");
                    numberUpdates = intent.getIntExtra("numberUpdates", 1);
                    // Same original-id decoding as the failure case: -1 means the id was stored as
                    // a CruxBoltSensorId.
                    originalSensorIdInt = intent.getIntExtra("originalId", -1);
                    if (originalSensorIdInt==-1)
                        originalId = CruxBoltSensorId.fromIntent(intent, "originalId");
                    else
                        originalId = originalSensorIdInt;
                    originalAppToken = intent.getStringExtra("originalAppToken");
                    onFwuSuccess(sensorId, productType, firmwareVersion, numberUpdates, originalId, originalAppToken);
                    break;
            }
        }

        /**
         * If sensorId == 0 then in the process of finding sensor.
         * Only sent locally.
         *
         * @param sensorId the current sensor id, 0 while searching, or -1 if none
         * @param productType the product type of the sensor, or null
         * @param state @see {@link StdFwuManagerState}
         */
        protected void onFwuStateChange(int sensorId, ProductType productType, int state) {

        }

        /**
         * The proxy sensor may be turned off now so the FWU can continue.
         * Only sent locally.
         *
         * @param proxySensorId the proxy sensor id
         */
        protected void onFwuRequestProxyTurnoff(int proxySensorId) {

        }

        /**
         * Receive FWU progress notifications.
         * Only sent locally.
         *
         * @param sensorId the current sensor id or -1 if none
         * @param progress the FWU step progress
         * @param productType the product type of the sensor, or null
         */
        protected void onFwuInstallProgress(int sensorId, ProductType productType, int progress) {

        }

        /**
         * Receive notification that an FWU has failed.
         * Only sent locally.
         *
         * @param sensorId the current sensor id or -1 if none
         * @param productType the product type of the sensor, or null
         * @param result the failure reason
         */
        protected void onFwuFailed(int sensorId, ProductType productType, int result, int numberUpdates, Object originalSensorIdInt,
                                   String originalAppToken) {

        }

        /**
         * Receive notification that an FWU has succeeded.
         * Only sent locally.
         *
         * @param sensorId the current sensor id or -1 if none
         * @param productType the product type of the sensor, or null
         * @param firmwareVersion the firmware that the sensor is to be updated to
         */
        protected void onFwuSuccess(int sensorId, ProductType productType, String firmwareVersion,
                int numberUpdates, Object originalSensorIdInt, String originalAppToken) {

        }

        /**
         * Notify observers that an FWU status change and provide the related metadata.
         * @param sensorId the current sensor ID or 0
         * @param productType the current product type or null
         * @param state one of {@link StdFwuManagerState}
         */
        private static void notifyFwuStateChange(Context context, int sensorId,
                                                 ProductType productType, int state) {
            // Product type is written as a Serializable extra; receivers cast it back to
            // ProductType.
            Intent intent = new Intent(STATE_CHANGE);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("productType", productType);
            intent.putExtra("state", state);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Notify observers that the proxy sensor may be turned off.
         * @param proxySensorId the proxy sensor ID
         */
        private static void notifyFwuRequestProxyTurnoff(Context context, int proxySensorId) {
            // Carries only the proxy id, which onReceive reads under the same key.
            Intent intent = new Intent(REQUEST_PROXY_TURNOFF);
            intent.putExtra("proxySensorId", proxySensorId);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Notify observers of install progress and provide the related metadata.
         * @param sensorId the current sensor ID, or 0
         * @param productType the current product type, or null
         * @param progress the install progress
         */
        private static void notifyFwuInstallProgress(Context context, int sensorId,
                                                     ProductType productType, int progress) {
            // Progress is the overall percent across all sensors, as computed by the installing
            // state.
            Intent intent = new Intent(INSTALL_PROGRESS);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("productType", productType);
            intent.putExtra("progress", progress);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Notify observers that the FWU failed and provide the related metadata.
         * @param sensorId the current sensor ID or 0
         * @param productType the current product type or null
         * @param result the failure reason
         */
        private static void notifyFwuFailed(Context context, int sensorId,
                                            ProductType productType, int result,
                                            int numberUpdates, Object originalSensorId, String originalAppToken) {
            Intent intent = new Intent(FWU_FAILED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("productType", productType);
            intent.putExtra("result", result);
            intent.putExtra("numberUpdates", numberUpdates);
            // The original id is written either as a CruxBoltSensorId through populateIntent or as
            // an int. onReceive reverses this with its -1 check, and a null id writes neither.
            if (originalSensorId!=null) {
                if (originalSensorId instanceof CruxBoltSensorId) {
                    ((CruxBoltSensorId)originalSensorId).populateIntent(intent,"originalId");
                }
                else {
                    intent.putExtra("originalId", (int)originalSensorId);
                }
            }
            intent.putExtra("originalAppToken", originalAppToken);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Notify observers that the FWU  success and provide the related metadata.
         * @param sensorId the current sensor ID or 0
         * @param productType the current product type or null
         * @param firmwareVersion the firmware version for the update
         */
        private static void notifyFwuSuccess(Context context, int sensorId,
                                             ProductType productType, String firmwareVersion,
                                             int numberUpdates, Object originalSensorId, String originalAppToken) {
            Intent intent = new Intent(FWU_SUCCESS);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("productType", productType);
            intent.putExtra("firmwareVersion", firmwareVersion);
            intent.putExtra("numberUpdates", numberUpdates);
            // Same original-id encoding as the failure broadcast.
            if (originalSensorId!=null) {
                if (originalSensorId instanceof CruxBoltSensorId) {
                    ((CruxBoltSensorId)originalSensorId).populateIntent(intent,"originalId");
                }
                else {
                    intent.putExtra("originalId", (int)originalSensorId);
                }
            }
            intent.putExtra("originalAppToken", originalAppToken);
            sendLocalBroadcast(context, intent);
        }
    }
}
