/*
 * Runs a two-pass brake calibration as a state machine: an optional warm-up, then a spin-up and
 * coast-down with the brake off, then the same with the brake on, then a read of the device's
 * model brake strength. From these it computes a brake factor and writes it back to the device.
 * Public calls, incoming packets from processPacket and a one-second poller are all turned into
 * Event values and fed to the current BaseState under the ML lock. Each state either sends the
 * next request and moves on through gotoState, or fails back to Ready through
 * handleFailureGoToReady. The poller supplies elapsed time and wheel speed for the timeouts and
 * speed targets. Listeners receive state changes, both coast-down results and the factor through
 * posted callbacks, while a second poller waits for calibration support before registering the
 * capability.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Circle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.connector.capabilities.WheelRevs;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_InitSpindownBrakeOnPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_InitSpindownPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_ReadModelBrakeStrengthPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetBrakeStrengthFactorPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetModeResPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPW_SpindownResultPacket;
import com.ralrevio.connector.util.Features;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Extends ControlPointHelper, whose executeWriteCommand, registerCapability, getObserver and
 * mCallbackHandler are used throughout. The int given to its constructor is passed on unchanged.
 */
public class SpinDownAdvancedHelper extends ControlPointHelper implements SpinDownAdvanced {

    private static final Logger L = new Logger("SpinDownAdvancedHelper");

    /**
     * Per-state timeouts in milliseconds, compared against the poller's elapsed count. Because
     * gotoState restarts the poller on every move into an in-progress state, each limit runs from
     * entry into that state. This one bounds the wait in Finalizing for the brake-factor write
     * response (2 minutes).
     */
    private static final int MAX_TIME_COMPLETED_MS = 120000;

    /**
     * Limit for each coast-down phase to deliver its result packet (3 minutes).
     */
    private static final int MAX_TIME_SPINDOWN_MS = 180000;

    /**
     * Limit for each spin-up phase to reach SPINUP_TARGET_SPEED (6 minutes).
     */
    private static final int MAX_TIME_SPINUP_MS = 360000;

    /**
     * Bounds only the wait for the warm-up mode response; the warm-up itself ends on
     * WARM_UP_DURATION, not on this value.
     */
    private static final int MAX_TIME_WAIT_WARMUP_MS = 60000;

    /**
     * Shared by the brake-off and brake-on start-response waits.
     */
    private static final int MAX_TIME_WAIT_SPINUP_MS = 60000;

    /**
     * Once exceeded in State_10, the model strength read is either retried or replaced by the
     * legacy estimate.
     */
    private static final int MAX_TIME_READ_BRAKE_MODEL_STRENGTH_MS = 45000;

    /**
     * Circumference of 2.096 m, used to turn the wheel's angular speed into linear speed in
     * getCurrentBikeSpeed. A different value would shift every speed that is compared against
     * SPINUP_TARGET_SPEED.
     */
    private static final Circle WHEEL = Circle.fromCircumference(Distance.fromMeters(2.096));

    /**
     * Brake level for the second coast-down. It is sent as 30 / 100 = 0.3 in the brake-on start
     * request and as the integer 30 in the model strength read, so both requests describe the same
     * setting.
     */
    private static final double BRAKE_ON_SPINDOWN_BRAKE_PERCENT = 30;

    /**
     * Together with the offset below, forms the linear estimate that State_10 uses when no model
     * strength arrives: strength = slope * brake-on temperature + offset. For a temperature of 30
     * this gives -0.0006676 * 30 + 0.0819 = 0.061872.
     */
    private static final double SNAP_LEGACY_EXPECTED_BRAKE_STRENGHT_SLOPE = -0.0006676;

    private static final double SNAP_LEGACY_EXPECTED_BRAKE_STRENGTH_OFFSET = 0.0819;

    /**
     * Inputs to the state machine. Packet responses, public calls and poller ticks are translated
     * into these values. Each state switches on them and returns false for any event it does not
     * expect.
     */
    private static enum Event {
        start,
        start_warmup_mode_set,
        start_warmup_mode_failed,
        start_spindown_rsp_ok,
        start_spindown_rsp_failed,
        on_speed,
        spindown_result,
        set_brake_strength_factor_result_ok,
        set_brake_strength_factor_result_failed,
        read_brake_model_strength_ok,
        read_brake_model_strength_failed,
        abort,
        reset_brake_strength,
        poll,
    }

    /**
     * Ticks every 1000 ms while a run is in progress, because gotoState restarts it or stops it.
     * Each tick delivers a poll event with the elapsed milliseconds and the current speed, so all
     * timeouts and speed checks happen here rather than in packet handling.
     */
    private final Poller mPoller = new Poller(1000, "SpinDownAdvancedHelper") {
        @Override
        protected void onPoll() {
            synchronized (ML) {
                Speed bikeSpeed = getCurrentBikeSpeed();
                if (bikeSpeed == null) {
                    L.w("onPoll KICKR speed unknown");
                    // An unknown speed becomes zero, so spin-up states never receive null from
                    // this path. A device that stops reporting simply never reaches the target and
                    // runs into the spin-up timeout.
                    bikeSpeed = Speed.ZERO;
                }
                // The states cast params[0] to Long and params[1] to Speed, so the elapsed count
                // and the speed must be passed in this order.
                ML.state.handleEvent(Event.poll, mPoller.getPollCountMs(), bikeSpeed);
                return;
            }
        }
    };

    /**
     * Wait for a Calibration Status capability to show up, then it checks to see if the SpinDownAdvanced packet is supported
     */
    private final Poller mCapabilityPoller = new Poller(1_000, "SpinDownAdvancedHelper-capCheck") {

        @Override
        protected void onPoll() {
            // Once the capability is present, whether registered here, in the constructor or in
            // onDeviceConnected, there is nothing left to wait for, so polling stops.
            SpinDownAdvanced spinDownCap = (SpinDownAdvanced) getObserver()
                    .getCurrentCapability(Capability.CapabilityType.SpinDownAdvanced);

            if (spinDownCap != null) {
                mCapabilityPoller.stop();
                return;
            }

            // An absent calibration status means the device has not reported it yet, and the
            // poller simply tries again on the next tick.
            final CalibrationStatus calibrationCapability = (CalibrationStatus) getObserver()
                    .getCurrentCapability(Capability.CapabilityType.CalibrationStatus);

            if (calibrationCapability != null) {
                Boolean advanced = calibrationCapability.isSupported(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN);
                Boolean advancedRepeat = calibrationCapability.isSupported(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN);

                // isSupported returns a Boolean, where null means support is not known yet, so no
                // decision is made on this tick.
                if (advanced == null || advancedRepeat == null) {
                    // Wait another cycle for capability to be updated.....
                    return;
                }

                // Registering and stopping happen together, so this poller registers the
                // capability at most once. If neither branch applies, the poller keeps running and
                // checks again on the next tick.
                if (advancedRepeat) {
                    // Register as supported, and return.
                    registerCapability(Capability.CapabilityType.SpinDownAdvanced);
                    mCapabilityPoller.stop();

                } else if (Features.isEnabled(21)
                        && advanced) {
                    // Register as supported, and return.
                    registerCapability(Capability.CapabilityType.SpinDownAdvanced);
                    mCapabilityPoller.stop();
                }
            }
        }
    };

    /**
     * Copy-on-write, so the listener loops can iterate while listeners are added or removed
     * without locking. Those loops run on the callback handler or inside handleFailureGoToReady.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Every read or write of the state machine and the stored results synchronizes on this object.
     * States call back into gotoState and handleEvent while it is held, which works because Java
     * monitors are reentrant.
     */
    private final MustLock ML = new MustLock();

    /**
     * Registers the capability at once if calibration status already reports support. Only
     * otherwise does it start the capability poller to wait for that report.
     */
    public SpinDownAdvancedHelper(Observer observer) {
        super(observer, 57349);

        final CalibrationStatus calibrationCapability = (CalibrationStatus) getObserver()
                .getCurrentCapability(Capability.CapabilityType.CalibrationStatus);

        if (calibrationCapability != null) {
            Boolean advanced = calibrationCapability.isSupported(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN);
            Boolean advancedRepeat = calibrationCapability.isSupported(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN);

            if (advanced != null && advancedRepeat != null) {
                if (advancedRepeat) {
                    // Register as supported, and return.
                    registerCapability(Capability.CapabilityType.SpinDownAdvanced);
                    return;

                } else if (Features.isEnabled(21) && advanced) {
                    // Register as supported, and return.
                    registerCapability(Capability.CapabilityType.SpinDownAdvanced);
                    return;
                }
            }
        }

        // Reached when calibration status is absent, not yet known, or does not report
        // brake-strength spin-down support.
        mCapabilityPoller.start();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Last completed brake-off coast-down. Unlike the current result it survives the return to
     * Ready, and it is null until a first one is stored.
     */
    @Override
    public SpinDownResult getLastBrakeOffSpinDownResult() {
        synchronized (ML) {
            return ML.lastBrakeOffResult;
        }
    }

    @Override
    public SpinDownResult getLastBrakeOnSpinDownResult() {
        L.i("getLastSpinDownResult_BrakeOn");
        synchronized (ML) {
            return ML.lastBrakeOnResult;
        }
    }

    /**
     * False only in Ready; every other state, including the waits for device responses, counts as
     * in progress.
     */
    @Override
    public boolean isSpindownInProgress() {
        L.i("isSpindownInProgress");
        synchronized (ML) {
            return ML.state.isSpindownInProgress();
        }
    }

    /**
     * An abort in any in-progress state goes through handleFailureGoToReady, which returns false.
     * Ready treats abort as unexpected and also returns false. So the return value does not show
     * whether a run was stopped; the new state or the onSpindownFailed callback with ABORTED does.
     */
    @Override
    public boolean abortSpindown() {
        L.i("abortSpindown");
        synchronized (ML) {
            return ML.state.handleEvent(Event.abort);
        }
    }

    /**
     * Maps the internal state to the public State. Several internal states share one value; for
     * example, both warm-up states report WARMING_UP.
     */
    @Override
    public State getSpindownState() {
        synchronized (ML) {
            return ML.state.getSpinDownState();
        }
    }

    /**
     * Zero until the first factor is computed in State_10. It is set before the write is sent, so
     * it holds the computed value even if the write later fails.
     */
    @Override
    public double getLastBrakeFactor() {
        synchronized (ML) {
            return ML.lastBrakeFactor;
        }
    }

    /**
     * Only State_3 returns a value. Every other state, including the wait for the warm-up
     * response, returns null.
     */
    @Override
    public TimePeriod getWarmupTimeRemaining() {
        synchronized (ML) {
            return ML.state.getWarmupTimeRemaining();
        }
    }

    /**
     * Returns null when the wheel revolution capability or its data is missing. The poller in this
     * class treats that as zero speed.
     */
    @Override
    public Speed getCurrentBikeSpeed() {
        final WheelRevs wheelRevs = (WheelRevs) getObserver().getCurrentCapability(Capability.CapabilityType.WheelRevs);
        if (wheelRevs != null) {
            final WheelRevs.Data data = wheelRevs.getWheelRevsData();
            if (data != null) {
                // Converts through the fixed wheel circumference; an angular speed of one
                // revolution per second would give 2.096 m/s.
                return Speed.fromAngularSpeed(data.getWheelSpeed(), WHEEL);
            }
        }
        return null;
    }

    /**
     * Only Ready acts on this: it writes a factor of 1 and returns whether the write succeeded.
     * During a run every state returns false and nothing is sent.
     */
    @Override
    public boolean resetBreakStrengthToDefault() {
        synchronized (ML) {
            return ML.state.handleEvent(Event.reset_brake_strength);
        }
    }

    /**
     * Returns true when the first request was sent and the machine left Ready. During a run every
     * other state treats start as unexpected and returns false, so a second run cannot begin until
     * the first has ended.
     */
    @Override
    public boolean startSpindown(boolean shouldPerformWarmup) {
        L.i("startSpindown includeWarmup=" + shouldPerformWarmup);
        synchronized (ML) {
            return ML.state.handleEvent(Event.start, shouldPerformWarmup);
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // Routes responses by the same packet-type codes that the send methods pass to
        // executeWriteCommand, and casts each packet to its type. Other types are ignored. The
        // current state decides whether a given response is expected.
        switch (packet.getPacketType()) {
        case 49:
            CPMCPW_SpindownResultPacket spindownResultPacket = (CPMCPW_SpindownResultPacket) packet;
            synchronized (ML) {
                // Load up some device information;
                String serial = null;
                String firmware_rev = null;

                // Device info is attached to each result so that it carries the serial number and
                // firmware revision. Both stay null when the DeviceInfo capability is missing.
                DeviceInfo deviceInfo = (DeviceInfo) getObserver().getCurrentCapability(Capability.CapabilityType.DeviceInfo);
                if (deviceInfo != null) {
                    serial = deviceInfo.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
                    firmware_rev = deviceInfo.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION);
                }

                // Built before it is known which coast-down this is. State_6 treats it as the
                // brake-off result and State_9 as the brake-on result; every other state rejects
                // it.
                SpinDownAdvancedResultImplem result = new SpinDownAdvancedResultImplem(spindownResultPacket.getResultOffset(),
                        spindownResultPacket.getResultTemp(), spindownResultPacket.getResultTime(), firmware_rev, serial);

                ML.state.handleEvent(Event.spindown_result, result);

                break;
            }

        case 60: {
            CPMCPWR_SetModeResPacket setModeResp = (CPMCPWR_SetModeResPacket) packet;
            synchronized (ML) {
                if (setModeResp.success()) {
                    ML.state.handleEvent(Event.start_warmup_mode_set);
                } else {
                    ML.state.handleEvent(Event.start_warmup_mode_failed);
                }
            }

            break;
        }

        // The brake-off start response (this one) and the brake-on start response (194) raise the
        // same events. A response is therefore interpreted by whichever wait state is current,
        // State_4 or State_7.
        case 52: {
            CPMCPWR_InitSpindownPacket initSpindownResp = (CPMCPWR_InitSpindownPacket) packet;
            synchronized (ML) {
                if (initSpindownResp.success()) {
                    ML.state.handleEvent(Event.start_spindown_rsp_ok);
                } else {
                    ML.state.handleEvent(Event.start_spindown_rsp_failed);
                }
            }

            break;
        }

        case 194: {
            CPMCPWR_InitSpindownBrakeOnPacket spindownOnResp = (CPMCPWR_InitSpindownBrakeOnPacket) packet;
            synchronized (ML) {
                if (spindownOnResp.success()) {
                    ML.state.handleEvent(Event.start_spindown_rsp_ok);
                } else {
                    ML.state.handleEvent(Event.start_spindown_rsp_failed);
                }
                break;
            }
        }

        // Reply to the model brake strength read; only State_10 uses it.
        case 195: {
            CPMCPWR_ReadModelBrakeStrengthPacket readModelBrakeStrength = (CPMCPWR_ReadModelBrakeStrengthPacket) packet;
            synchronized (ML) {
                if (readModelBrakeStrength.success()) {
                    // The reported strength becomes params[0], which State_10 casts to Double and
                    // uses as BP_OFF.
                    ML.state.handleEvent(Event.read_brake_model_strength_ok, readModelBrakeStrength.getReportedModelBrakeStrength());
                } else {
                    ML.state.handleEvent(Event.read_brake_model_strength_failed);
                }
                break;
            }
        }

        // In Finalizing the success response ends the run. In Ready, after a reset, the same
        // response is logged as unexpected.
        case 53: {
            final CPMCPWR_SetBrakeStrengthFactorPacket sbsp = (CPMCPWR_SetBrakeStrengthFactorPacket) packet;
            synchronized (ML) {
                if (sbsp.success()) {
                    ML.state.handleEvent(Event.set_brake_strength_factor_result_ok);
                } else {
                    ML.state.handleEvent(Event.set_brake_strength_factor_result_failed);
                }

                break;
            }
        }

        default:
            break;
        }
    }

    /**
     * Empties the set directly. Callbacks already posted to the handler iterate this same set, so
     * they reach whoever is registered at the moment they run.
     */
    @Override
    protected void clearListeners() {
        L.i("clearListeners");
        mListeners.clear();
    }

    /**
     * Swaps in the new state and starts or restarts the poller for in-progress states, so their
     * elapsed time begins at zero. On leaving a run it stops the poller and clears both current
     * results, so a later run cannot compute a factor from an old coast-down. Always returns true,
     * which the states pass on as success.
     */
    private boolean gotoState(BaseState state) {
        boolean changed;

        synchronized (ML) {
            // Compares the public State values, so moves between internal states that share one,
            // such as State_4 to State_5 or State_10 to State_11, send no state-change callback.
            changed = (ML.state.getSpinDownState() != state.getSpinDownState());

            L.i("gotoState from", ML.state, "to", state);
            // The log prefix follows the new state, so later lines show which state produced them.
            L.setPrefix("" + state.toString());

            ML.state = state;

            if (ML.state.isSpindownInProgress()) {
                mPoller.restart();
            } else {
                mPoller.stop();
                ML.currentBrakeOffResult = null;
                ML.currentBrakeOnResult = null;
            }

        }

        // Runs after this method's synchronized block and only posts a runnable, so listeners are
        // called later on the callback handler, not on the caller's thread.
        if (changed) {
            notifySpinDownStateChanged(state.getSpinDownState());
        }

        return true;
    }

    /**
     * The four notify methods share one shape: they skip all work when nobody listens, and
     * otherwise post one runnable that calls every listener registered when it runs.
     */
    private void notifySpinDownStateChanged(final State spindownState) {
        L.i("notifySpinDownStateChanged", spindownState);

        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSpinDownStateChanged(spindownState);
                }
            }
        });
    }

    private void notifyBrakeOffSpindownResult(final SpinDownResult result) {
        L.i("sendBrakeOffSpindownResult", result);

        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onBrakeOffSpindownComplete(result);
                }
            }
        });
    }

    private void notifyBrakeOnSpindownResult(final SpinDownResult result) {
        L.i("sendBrakeOnSpindownResult", result);

        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onBrakeOnSpindownComplete(result);
                }
            }
        });
    }

    private void notifyDeterminedBrakeFactor(final double brakeFactor) {
        L.i("sendDeterminedBrakeFactor", brakeFactor);

        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onBrakeFactorCalculated(brakeFactor);
                }
            }
        });

    }

    /**
     * Base of the state objects. A fresh instance is created on every transition, so per-state
     * fields such as the retry count in State_10 start over each time that state is entered.
     */
    private abstract class BaseState {

        TimePeriod getWarmupTimeRemaining() {
            return null;
        }

        /**
         * Defaults to true; only Ready overrides it. gotoState uses this value to decide whether
         * the poller runs.
         */
        boolean isSpindownInProgress() {
            return true;
        }

        abstract State getSpinDownState();

        abstract boolean handleEvent(Event event, Object... params);

        /**
         * Unlike the notify methods, calls onSpindownFailed directly on the current thread,
         * usually while the caller still holds ML, and then returns to Ready. It returns false so
         * that the failing handleEvent reports failure.
         */
        boolean handleFailureGoToReady(ErrorCode errorCode) {
            L.e("handleFailureGoToReady", errorCode);

            for (Listener listener : mListeners) {
                listener.onSpindownFailed(errorCode);
            }

            gotoState(new State_1_Ready());
            return false;
        }

        @Override
        public abstract String toString();

    }

    private class State_1_Ready extends BaseState {

        @Override
        public State getSpinDownState() {
            return State.READY;
        }

        @Override
        public boolean isSpindownInProgress() {
            return false;
        }

        @Override
        public boolean handleEvent(Event event, Object... params) {
            L.d("handleEvent", event);
            switch (event) {
            case start: {
                // params[0] is the Boolean passed in from startSpindown.
                final boolean includeWarmup = (Boolean) params[0];

                L.i("handleEvent", event, "includeWarmup=" + includeWarmup);

                // With warm-up, the device is first put into a mode and State_3 sends the
                // brake-off start later. Without it, the brake-off start goes out now and State_2
                // and State_3 are skipped.
                if (includeWarmup) {
                    //
                    // WARM UP IS REQUIRED
                    if (sendStartWarmupReq()) {
                        L.i("handleEvent", event, "sendStartWarmupReq OK");
                        return gotoState(new State_2_WaitStartWarmUp());
                    } else {
                        L.i("handleEvent", event, "sendStartWarmupReq FAILED");
                        return handleFailureGoToReady(ErrorCode.START_WARMUP_REQUEST_FAILED);
                    }
                } else {
                    //
                    // NO WARM UP REQUIRED
                    if (sendStartBrakeOffReq()) {
                        L.i("handleEvent", event, "sendStartBrakeOffReq OK");
                        return gotoState(new State_4_WaitStartBrakeOffRsp());
                    } else {
                        L.e("handleEvent", event, "sendStartBrakeOffReq FAILED");
                        return handleFailureGoToReady(ErrorCode.START_BRAKE_OFF_REQUEST_FAILED);
                    }
                }
            }

            case reset_brake_strength: {

                // Writes a factor of 1 without any state change. The response arrives later as a
                // set_brake_strength_factor_result event, which Ready logs as unexpected.
                byte[] packet = CPMCPWR_SetBrakeStrengthFactorPacket.encodeReq(1);
                boolean success = executeWriteCommand(packet, 53)
                        .success();

                return success;
            }

            // Packet responses and ticks have no meaning in Ready. Abort is listed here too, so
            // aborting when nothing is running returns false and sends no callback.
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case start_spindown_rsp_ok:
            case start_spindown_rsp_failed:
            case on_speed:
            case spindown_result:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case abort:
            case poll:
                // Unexpected
                L.e("handleEvent", event, "unexpected");
                return false;

            // Every Event value is listed above, so only a value added later without a case
            // reaches Log.assert_.
            default:
                Log.assert_(event);
                return false;
            }
        }

        @Override
        public String toString() {
            return "READY";
        }
    }

    /**
     * Waits for the response to the warm-up mode request. It reports WARMING_UP but gives no
     * remaining time.
     */
    private class State_2_WaitStartWarmUp extends BaseState {

        @Override
        public State getSpinDownState() {
            return State.WARMING_UP;
        }

        @Override
        public boolean handleEvent(Event event, Object... params) {
            switch (event) {
            case start_warmup_mode_set: {
                L.i("handleEvent", event);
                // Entering State_3 restarts the poller, so the warm-up duration is counted from
                // the device's acknowledgement, not from the request.
                return gotoState(new State_3_WarmingUp());
            }

            case start_warmup_mode_failed:
                return handleFailureGoToReady(ErrorCode.START_WARMUP_RSP_FAILED);

            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            // Only the response timeout is checked here, and the speed in params[1] is ignored.
            // The 5000 check only limits the still-waiting log to counts that are multiples of 5
            // s.
            case poll: {

                synchronized (ML) {
                    long pollTime = (Long) params[0];

                    if (pollTime > MAX_TIME_WAIT_WARMUP_MS) {

                        L.e("handleEvent", event, "TIMEOUT");
                        return handleFailureGoToReady(ErrorCode.START_WARMUP_RSP_TIMEOUT);

                    } else if (pollTime % 5000 == 0) {
                        L.d("handleEvent", event, "still waiting");
                        return true;

                    } else {
                        return true;

                    }
                }
            }

            case start:
            case start_spindown_rsp_ok:
            case start_spindown_rsp_failed:
            case on_speed:
            case spindown_result:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }
        }

        @Override
        public String toString() {
            return "WAIT_START_WARM_UP";
        }
    }

    /**
     * Waits until the poller's elapsed time reaches WARM_UP_DURATION, then starts the brake-off
     * phase. No speed is checked while warming up.
     */
    private class State_3_WarmingUp extends BaseState {

        @Override
        State getSpinDownState() {
            return State.WARMING_UP;
        }

        /**
         * Whole seconds remaining, truncated by the long cast and clamped at zero. For example,
         * with a 600 s duration and 125 s counted, 600 - 125 = 475 s remain; once the count passes
         * the duration the result stays 0.
         */
        @Override
        TimePeriod getWarmupTimeRemaining() {
            final long pollTimeSecs = mPoller.getPollCountSec();
            final double warmedUpSecs = SpinDownAdvanced.WARM_UP_DURATION.asSeconds();

            long timeRemaining = (long) (warmedUpSecs - pollTimeSecs);

            return TimePeriod.fromSeconds(Math.max(timeRemaining, 0));
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            case poll: {
                long pollTime = (Long) params[0];

                // Uses >=, so a count landing exactly on the duration ends the warm-up; the
                // timeout checks in other states use >.
                if (pollTime >= SpinDownAdvanced.WARM_UP_DURATION.asMs()) {
                    L.e("handleEvent", event, "State_3_WarmingUp, warmup complete, poll time: " + pollTime);

                    if (sendStartBrakeOffReq()) {
                        L.i("handleEvent", event, "sendStartBreakOffReq OK");
                        return gotoState(new State_4_WaitStartBrakeOffRsp());
                    }

                    L.e("handleEvent", event, "sendStartBreakOffReq FAILED");
                    return handleFailureGoToReady(ErrorCode.START_BRAKE_OFF_REQUEST_FAILED);

                } else if (pollTime % 5000 == 0) {
                    L.d("handleEvent", event, "still waiting");
                }

                return true;
            }

            case start:
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case start_spindown_rsp_ok:
            case start_spindown_rsp_failed:
            case on_speed:
            case spindown_result:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }
        }

        @Override
        public String toString() {
            return "WARMING_UP";
        }
    }

    /**
     * Waits up to MAX_TIME_WAIT_SPINUP_MS for the brake-off start response. It already reports
     * BRAKE_OFF_SPINUP, so the move to State_5 sends no new state callback.
     */
    private class State_4_WaitStartBrakeOffRsp extends BaseState {

        @Override
        public State getSpinDownState() {
            return State.BRAKE_OFF_SPINUP;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
            case start_spindown_rsp_ok: {
                return gotoState(new State_5_BrakeOffSpinUp());
            }

            case start_spindown_rsp_failed:
                return handleFailureGoToReady(ErrorCode.START_BRAKE_OFF_RSP_FAILED);

            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            case poll: {
                synchronized (ML) {
                    final long pollTime = (Long) params[0];
                    if (pollTime > MAX_TIME_WAIT_SPINUP_MS) {
                        L.e("handleEvent", event, "State_4_WaitStartBrakeOffRsp timeout, poll time: " + pollTime);
                        return handleFailureGoToReady(ErrorCode.START_BRAKE_OFF_RSP_TIMEOUT);

                    } else if (pollTime % 5000 == 0) {
                        L.d("handleEvent", event, "still waiting");
                        return true;
                    }

                    return true;
                }
            }

            case start:
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case on_speed:
            case spindown_result:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }
        }

        @Override
        public String toString() {
            return "WAIT_START_BRAKE_OFF_RESPONSE";
        }
    }

    /**
     * Waits for the wheel to reach SPINUP_TARGET_SPEED with the brake off, checking once per poll
     * tick.
     */
    private class State_5_BrakeOffSpinUp extends BaseState {

        @Override
        public State getSpinDownState() {
            return State.BRAKE_OFF_SPINUP;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
            case on_speed:
                return gotoState(new State_6_BrakeOffSpinDown());

            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            case poll: {
                synchronized (ML) {
                    long pollTime = (Long) params[0];

                    if (pollTime > MAX_TIME_SPINUP_MS) {

                        L.e("handleEvent", event, "TIMEOUT");
                        return handleFailureGoToReady(ErrorCode.BRAKE_OFF_SPINUP_TIMEOUT);

                    } else {

                        // params[1] comes from the poller, which turns an unknown speed into zero,
                        // so this null branch fails the run only if a caller passes null.
                        Speed speed = (Speed) params[1];
                        if (speed == null)
                            return handleFailureGoToReady(ErrorCode.KICKR_NOT_PROVIDING_DATA);

                        if (speed.asMps() >= SpinDownAdvanced.SPINUP_TARGET_SPEED.asMps()) {

                            // Dispatches on_speed back through ML.state, which is still this
                            // object, so the machine moves to State_6 while the poll itself still
                            // returns true. A speed exactly at the target counts as reached.
                            ML.state.handleEvent(Event.on_speed);

                        } else if (pollTime % 5000 == 0) {
                            L.d("handleEvent", event, "still waiting");
                        }
                    }

                    return true;
                }
            }

            case start:
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case start_spindown_rsp_ok:
            case start_spindown_rsp_failed:
            case spindown_result:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }
        }

        @Override
        public String toString() {
            return "BRAKE_OFF_SPIN_UP";
        }
    }

    /**
     * Waits up to MAX_TIME_SPINDOWN_MS for the coast-down result packet after the spin-up.
     */
    private class State_6_BrakeOffSpinDown extends BaseState {

        @Override
        public State getSpinDownState() {
            return State.BRAKE_OFF_SPINDOWN;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
            case spindown_result: {
                // The cast holds because processPacket only ever passes a
                // SpinDownAdvancedResultImplem. The zero test looks only at time and temperature,
                // not at the offset. A rejected result is not stored, so the last results still
                // come from an earlier run.
                SpinDownAdvancedResultImplem result = (SpinDownAdvancedResultImplem) params[0];
                // Check if the result is all zeroes

                if (result.getResultTime() == 0 && result.getResultTemp() == 0) {
                    return handleFailureGoToReady(ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN);
                }

                // Stored twice: the last result is kept for the getters, and the current result is
                // the one State_10 uses and is cleared when the run ends.
                synchronized (ML) {
                    ML.lastBrakeOffResult        = result;
                    ML.currentBrakeOffResult     = result;
                }

                // Listeners receive the brake-off result before the brake-on phase starts, so they
                // get it even if a later phase fails.
                notifyBrakeOffSpindownResult(result);

                // Always go to brakeOn;

                if (sendStartBrakeOnReq()) {
                    L.i("handleEvent", event, "sendStartBrakeOffReq OK");
                    return gotoState(new State_7_WaitStartBrakeOnRsp());
                } else {
                    L.e("handleEvent", event, "sendStartBrakeOffReq FAILED");
                    return handleFailureGoToReady(ErrorCode.START_BRAKE_ON_REQUEST_FAILED);
                }
            }

            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            case poll: {
                synchronized (ML) {
                    long pollTime = (Long) params[0];

                    if (pollTime > MAX_TIME_SPINDOWN_MS) {
                        L.e("handleEvent", event, "State_6_BrakeOffSpinDown timeout, poll time: " + pollTime);
                        return handleFailureGoToReady(ErrorCode.BRAKE_OFF_SPINDOWN_TIMEOUT);

                    } else if (pollTime % 5000 == 0) {
                        L.d("handleEvent", event, "still waiting");
                    }

                    return true;
                }
            }

            case start:
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case start_spindown_rsp_ok:
            case start_spindown_rsp_failed:
            case on_speed:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }
        }

        @Override
        public String toString() {
            return "BRAKE_OFF_SPIN_DOWN";
        }
    }

    /**
     * Waits for the brake-on start response to the request sent with a 0.3 brake level.
     */
    private class State_7_WaitStartBrakeOnRsp extends BaseState {

        @Override
        public State getSpinDownState() {
            return State.BRAKE_ON_SPINUP;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
            // Entering State_8 restarts the poller, so its spin-up limit is counted from this
            // response.
            case start_spindown_rsp_ok: {
                return gotoState(new State_8_BrakeOnSpinUp());
            }

            case start_spindown_rsp_failed:
                return handleFailureGoToReady(ErrorCode.START_BRAKE_ON_RSP_FAILED);

            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            case poll: {
                synchronized (ML) {
                    final long pollTime = (Long) params[0];
                    if (pollTime > MAX_TIME_WAIT_SPINUP_MS) {
                        L.e("handleEvent", event, "TIMEOUT");
                        return handleFailureGoToReady(ErrorCode.START_BRAKE_ON_RSP_TIMEOUT);

                    } else if (pollTime % 5000 == 0) {
                        L.d("handleEvent", event, "still waiting");
                        return true;

                    } else {
                        return true;
                    }
                }
            }

            case start:
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case on_speed:
            case spindown_result:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }
        }

        @Override
        public String toString() {
            return "WAIT_START_BRAKE_ON_RESPONSE";
        }
    }

    /**
     * Same spin-up check as State_5, but with the brake-on timeout and error codes. A poll that
     * reaches the target returns whatever the dispatched on_speed returns, which is true from
     * gotoState.
     */
    private class State_8_BrakeOnSpinUp extends BaseState {

        @Override
        public State getSpinDownState() {
            return State.BRAKE_ON_SPINUP;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
            case on_speed:
                return gotoState(new State_9_BrakeOnSpinDown());

            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            case poll: {

                synchronized (ML) {
                    long pollTime = (Long) params[0];

                    if (pollTime > MAX_TIME_SPINUP_MS) {

                        L.e("handleEvent", event, "TIMEOUT");
                        return handleFailureGoToReady(ErrorCode.BRAKE_ON_SPINUP_TIMEOUT);

                    } else {

                        Speed speed = (Speed) params[1];
                        if (speed == null)
                            return handleFailureGoToReady(ErrorCode.KICKR_NOT_PROVIDING_DATA);

                        if (speed.asMps() >= SpinDownAdvanced.SPINUP_TARGET_SPEED.asMps()) {

                            return ML.state.handleEvent(Event.on_speed);

                        } else if (pollTime % 5000 == 0) {
                            L.d("handleEvent", event, "still waiting");
                        }

                        return true;
                    }
                }
            }

            case start:
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case start_spindown_rsp_ok:
            case start_spindown_rsp_failed:
            case spindown_result:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }
        }

        @Override
        public String toString() {
            return "BRAKE_ON_SPIN_UP";
        }
    }

    /**
     * Waits for the brake-on coast-down result, then asks the device for its model brake strength.
     */
    private class State_9_BrakeOnSpinDown extends BaseState {

        @Override
        public State getSpinDownState() {
            return State.BRAKE_ON_SPINDOWN;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
            case spindown_result: {
                synchronized (ML) {
                    final SpinDownAdvancedResultImplem result = (SpinDownAdvancedResultImplem) params[0];
                    // A null result skips storage and notification but still sends the read.
                    // State_10 then finds no current brake-on result and fails with ABORTED.
                    if (result != null) {
                        if (result.getResultTime() == 0 && result.getResultTemp() == 0) {
                            return handleFailureGoToReady(ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN);
                        }

                        ML.lastBrakeOnResult = result;
                        ML.currentBrakeOnResult = result;

                        notifyBrakeOnSpindownResult(result);

                    }

                    if (sendReadBrakeModelStrengthReq()) {
                        L.i("handleEvent", event, "sendReadBrakeModelStrengthReq OK");
                        return gotoState(new State_10_WaitDetermineDeviceModelValues());
                    }

                    L.e("handleEvent", event, "sendReadBrakeModelStrengthReq FAILED");
                    return handleFailureGoToReady(ErrorCode.READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED);
                }
            }

            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            case poll: {
                synchronized (ML) {
                    long pollTime = (Long) params[0];

                    if (pollTime > MAX_TIME_SPINDOWN_MS) {
                        L.e("handleEvent", event, "TIMEOUT");
                        return handleFailureGoToReady(ErrorCode.BRAKE_ON_SPINDOWN_TIMEOUT);

                    } else if (pollTime % 5000 == 0) {
                        L.d("handleEvent", event, "still waiting");
                    }

                    return true;
                }
            }

            case start:
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case start_spindown_rsp_ok:
            case start_spindown_rsp_failed:
            case on_speed:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }
        }

        @Override
        public String toString() {
            return "BRAKE_ON_SPIN_DOWN";
        }
    }

    /**
     * Computes the brake factor from both coast-down times and a brake strength. The strength is
     * the device's reported value when it answers; for one product type it is instead a linear
     * estimate from the brake-on temperature once the read times out.
     */
    private class State_10_WaitDetermineDeviceModelValues extends BaseState {

        /**
         * Counts the reads re-sent after timeouts. At most two extra requests are sent before the
         * run fails.
         */
        int retries = 0;

        @Override
        State getSpinDownState() {
            return State.FINALIZING;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
            case read_brake_model_strength_ok: {
                synchronized (ML) {
                    // The formula needs both current results. They are cleared whenever the
                    // machine leaves a run, so here they can only come from the current run.
                    if (ML.currentBrakeOffResult == null || ML.currentBrakeOnResult == null) {
                        L.e("handleEvent", event, "");
                        return handleFailureGoToReady(ErrorCode.ABORTED);
                    }

                    // D = ( 1/ON_TIME - 1/OFF_TIME ) / BP_OFF, with BP_OFF the reported model brake strength

                    float ON_TIME = ML.currentBrakeOnResult.getResultTime();
                    float OFF_TIME = ML.currentBrakeOffResult.getResultTime();
                    double BP_OFF = (Double) params[0];

                    // Worked example: an ON_TIME of 10 and an OFF_TIME of 20 give 1/10 - 1/20 =
                    // 0.05, and with a BP_OFF of 0.05 the factor is 0.05 / 0.05 = 1.0. The
                    // reciprocals are computed in float and widened to double. A BP_OFF of zero
                    // gives an infinite or NaN factor under double division, not an exception.
                    double D = ((double) (1 / ON_TIME) - (1 / OFF_TIME)) / BP_OFF;

                    // Stored before sending, so getLastBrakeFactor reports it even if the write
                    // fails.
                    ML.lastBrakeFactor = D;

                    // Listeners hear the factor as soon as the write is sent. Whether the device
                    // accepted it arrives later, in State_11.
                    if (sendSetBrakeFactor(D)) {
                        L.i("handleEvent", event, "sendSetBrakeFactor OK");
                        notifyDeterminedBrakeFactor(D);
                        return gotoState(new State_11_Finalizing());
                    } else {
                        L.i("handleEvent", event, "sendSetBrakeFactor FAILED");
                        return handleFailureGoToReady(ErrorCode.SET_BRAKE_STRENGTH_REQUEST_FAILED);
                    }
                }
            }

            case read_brake_model_strength_failed: {
                return handleFailureGoToReady(ErrorCode.READ_BRAKE_MODEL_STRENGTH_RSP_FAILED);
            }

            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            case poll: {
                synchronized (ML) {
                    long pollTime = (Long) params[0];

                    // Checked on every tick once the limit is passed, not only once.
                    if (pollTime > MAX_TIME_READ_BRAKE_MODEL_STRENGTH_MS) {
                        // For this product type no retry happens; the strength is estimated
                        // instead.
                        if (getObserver().getProductType() == ProductType.WAHOO_KICKR_SNAP) {

                            L.i("using legacy default values for SNAP");

                            // Compute D;

                            // A = 1/ON_TIME - 1/OFF_TIME

                            final double BP_30 = SNAP_LEGACY_EXPECTED_BRAKE_STRENGTH_OFFSET;
                            // The same difference of reciprocals as in the reported-strength path,
                            // computed here from the current results.
                            final double A = (double) (1.0f / ML.currentBrakeOnResult.getResultTime())
                                    - (1.0f / ML.currentBrakeOffResult.getResultTime());
                            // -1 marks that no estimate exists. It stays -1 when device info or
                            // the hardware revision is missing, or when the revision is not one of
                            // the three listed strings, and the run then fails.
                            double BP_OFF = -1;

                            final DeviceInfo deviceInfo = (DeviceInfo) getObserver()
                                    .getCurrentCapability(Capability.CapabilityType.DeviceInfo);

                            if (deviceInfo != null) {
                                final String hardwareRevision = deviceInfo.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);

                                // Only these three hardware revision strings get the estimate
                                // slope * brake-on temperature + offset. For example, a
                                // temperature of 25 gives -0.0006676 * 25 + 0.0819 = 0.06521.
                                if (hardwareRevision != null && (hardwareRevision.equals("DX") || hardwareRevision.equals("1") //$NON-NLS-1$ //$NON-NLS-2$
                                        || hardwareRevision.equals("2"))) { //$NON-NLS-1$
                                    BP_OFF = (SNAP_LEGACY_EXPECTED_BRAKE_STRENGHT_SLOPE * ML.currentBrakeOnResult.getResultTemp())
                                            + BP_30;
                                }
                            }

                            if (BP_OFF == -1) {
                                return handleFailureGoToReady(ErrorCode.KICKR_NOT_PROVIDING_DATA);
                            }

                            // Example: A = 0.05 and BP_OFF = 0.06521 give a factor of about
                            // 0.7667.
                            final double D = A / BP_OFF;
                            ML.lastBrakeFactor = D;

                            if (sendSetBrakeFactor(D)) {
                                L.i("handleEvent", event, "sendSetBrakeFactor OK");
                                notifyDeterminedBrakeFactor(D);
                                return gotoState(new State_11_Finalizing());

                            } else {
                                L.i("handleEvent", event, "sendSetBrakeFactor FAILED");
                                return handleFailureGoToReady(ErrorCode.SET_BRAKE_STRENGTH_REQUEST_FAILED);
                            }
                        } else if (retries < 2) {
                            // Re-sends the read and stays in this state. retries counts only
                            // successful sends, so ticks past the limit allow two re-sends before
                            // the final branch is taken.
                            if (sendReadBrakeModelStrengthReq()) {
                                L.i("handleEvent", event, "sendReadBrakeModelStrengthReq OK");
                                retries++;
                                return true;
                            }

                            L.e("handleEvent", event, "sendReadBrakeModelStrengthReq FAILED");
                            return handleFailureGoToReady(ErrorCode.READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED);

                        } else {
                            L.e("retrying sendReadModelBrakeStrengthReq timed out twice");
                            return handleFailureGoToReady(ErrorCode.SET_BRAKE_STRENGTH_REQUEST_FAILED);

                        }

                    } else {
                        return true;
                    }
                }
            }

            case start:
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case start_spindown_rsp_ok:
            case start_spindown_rsp_failed:
            case on_speed:
            case spindown_result:
            case set_brake_strength_factor_result_ok:
            case set_brake_strength_factor_result_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }

        }

        @Override
        public String toString() {
            return "WAIT_DETERMINE_DEVICE_MODEL_VALUES";
        }
    }

    /**
     * Waits for the device to confirm the brake-factor write. Only a success response returns to
     * Ready without a failure callback, which ends the run normally.
     */
    private class State_11_Finalizing extends BaseState {

        @Override
        public State getSpinDownState() {
            return State.FINALIZING;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
            // On reaching Ready, gotoState stops the poller and clears the current results; the
            // last results and the factor stay readable.
            case set_brake_strength_factor_result_ok:
                return gotoState(new State_1_Ready());

            case set_brake_strength_factor_result_failed:
                return handleFailureGoToReady(ErrorCode.SET_BRAKE_STRENGTH_RSP_FAILED);

            case abort:
                return handleFailureGoToReady(ErrorCode.ABORTED);

            case poll: {
                synchronized (ML) {
                    long pollTime = (Long) params[0];

                    // Uses two independent ifs, but the timeout branch returns first, so the log
                    // check only runs while under the limit.
                    if (pollTime > MAX_TIME_COMPLETED_MS) {
                        L.e("handleEvent", event, "TIMEOUT");
                        return handleFailureGoToReady(ErrorCode.SET_BRAKE_STRENGTH_RSP_TIMEOUT);
                    }
                    if (pollTime % 5000 == 0) {
                        L.d("handleEvent", event, "still waiting");
                    }

                    return true;
                }
            }

            case start:
            case start_warmup_mode_set:
            case start_warmup_mode_failed:
            case start_spindown_rsp_ok:
            case start_spindown_rsp_failed:
            case on_speed:
            case spindown_result:
            case read_brake_model_strength_ok:
            case read_brake_model_strength_failed:
            case reset_brake_strength:
            default:
                L.e("handleEvent", event, "unexpected");
                return false;
            }

        }

        @Override
        public String toString() {
            return "FINALIZING";
        }
    }

    /**
     * On connect, registers the capability for one product type regardless of what calibration
     * status reports. For every other type it only logs, leaving registration to the constructor
     * check or the capability poller.
     */
    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        final ProductType productType = getObserver().getProductType();

        if (productType == ProductType.WAHOO_KICKR_SNAP) {
            registerCapability(Capability.CapabilityType.SpinDownAdvanced);
            return;
        }

        L.i("onDeviceConnected", productType, "does not support SpinDownAdvanced");

    }

    /**
     * Immutable holder for one coast-down result, built in processPacket from the result packet
     * plus device info. Its version field carries the firmware revision.
     */
    private static class SpinDownAdvancedResultImplem implements SpinDownResult {

        final int offset;
        final float temp;
        final float time;
        final String version;
        final String serial;

        private SpinDownAdvancedResultImplem(int offset, float temp, float time, String version, String serial) {
            this.offset = offset;
            this.temp = temp;
            this.time = time;
            this.version = version;
            this.serial = serial;
        }

        @Override
        public int getResultOffset() {
            return offset;
        }

        @Override
        public float getResultTemp() {
            return temp;
        }

        @Override
        public float getResultTime() {
            return time;
        }

        @Override
        public String getFirmwareVersion() {
            return version;
        }

        @Override
        public String getSerialNumber() {
            return serial;
        }

        @Override
        public String toString() {
            return "SpinDownResultImplem [offset=" + offset + ", temp=" + temp + ", time=" + time + ", version=" + version
                    + ", serial=" + serial + "]";
        }
    }

    /**
     * Groups all mutable state of the machine; its fields are only read or written while
     * synchronized on the instance. It starts in Ready with no results and a factor of 0.
     */
    private class MustLock {

        BaseState state = new State_1_Ready();
        /**
         * The last results persist across runs for the getters. The current results live for one
         * run only and are cleared by gotoState when the run ends.
         */
        SpinDownAdvancedResultImplem lastBrakeOffResult;
        SpinDownAdvancedResultImplem currentBrakeOffResult;
        SpinDownAdvancedResultImplem lastBrakeOnResult;
        SpinDownAdvancedResultImplem currentBrakeOnResult;
        double lastBrakeFactor = 0;

    }

    // ///////// CPWRPackets //////////
    private boolean sendStartWarmupReq() {
        // Each send method encodes a request, writes it with the response type code that
        // processPacket routes on, and returns whether the write succeeded. A false return makes
        // the calling state fail the run at once.
        L.i("sendStartWarmupReq");

        // Passes the literal 0.3f as the mode argument; its meaning is defined by the packet
        // encoder.
        byte[] packet = CPMCPWR_SetModeResPacket.encodeRequest(0.3f);
        return executeWriteCommand(packet, 60).success();
    }

    private boolean sendStartBrakeOffReq() {
        L.i("sendStartBreakOffReq");

        // Takes no arguments, since the brake-off coast-down needs no brake level.
        byte[] packet = CPMCPWR_InitSpindownPacket.encodeRequest();
        return executeWriteCommand(packet, 52).success();
    }

    private boolean sendStartBrakeOnReq() {
        L.i("sendStartBrakeOnReq");

        // 30 / 100 gives 0.3f.
        byte[] packet = CPMCPWR_InitSpindownBrakeOnPacket
                .encodeRequest((float) BRAKE_ON_SPINDOWN_BRAKE_PERCENT / 100.0f);
        return executeWriteCommand(packet, 194).success();
    }

    private boolean sendReadBrakeModelStrengthReq() {
        L.i("sendReadBrakeModelStrengthReq");

        // Casts the same constant to the integer 30.
        byte[] packet = CPMCPWR_ReadModelBrakeStrengthPacket.encodeRequest((int) BRAKE_ON_SPINDOWN_BRAKE_PERCENT);
        return executeWriteCommand(packet, 195).success();
    }

    private boolean sendSetBrakeFactor(final double brakeFactor) {
        L.i("sendSetBrakeFactor");

        // Used for computed factors only; the reset in Ready encodes its factor of 1 directly with
        // encodeReq.
        byte[] packet = CPMCPWR_SetBrakeStrengthFactorPacket.encodeReq(brakeFactor);
        return executeWriteCommand(packet, 53).success();
    }

}
