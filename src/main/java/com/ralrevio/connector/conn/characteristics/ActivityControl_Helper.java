/*
 * Runs activity-type and activity-calibration exchanges with a device over a control point. The
 * send methods write request packets, and processPacket handles the matching responses and reports
 * them to listeners through mCallbackHandler. A calibration get or set stays open until its
 * responses arrive, and only one may be in flight at a time, tracked in ML.requesting or
 * ML.sending. X_COUNTING calibration travels in two parts, 0 then 1, and the part-1 request is
 * written from inside processPacket when the part-0 response arrives. mSendRecievePoller runs
 * while such an exchange is open and drops it once its count passes 20; activity-type get and set
 * and calibration reset keep no pending state.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.txcp.TXCPR_GetActivityCalibrationPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_GetActivityTypePacket;
import com.ralrevio.connector.packets.txcp.TXCPR_ResetActivityCalibrationPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_SetActivityCalibrationPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_SetActivityTypePacket;
import com.ralrevio.connector.util.Features;

import java.util.concurrent.CopyOnWriteArraySet;

public class ActivityControl_Helper extends ControlPointHelper implements ActivityControl {

    private static final String TAG = "ActivityControl_Helper";

    private static final int CHAR_TYPE = 57361;

    // TXCP Request IDs
    private static final int TXCPR_GetActivityCalibration = 0x7B;
    /**
     * Each ID is both the processPacket switch label for its response and the second argument to
     * executeWriteCommand for its request.
     */
    private static final int TXCPR_GetActivityType = 0x7C;
    private static final int TXCPR_ResetActivityCalibration = 0x81;
    private static final int TXCPR_SetActivityCalibration = 0x83;
    private static final int TXCPR_SetActivityType = 0x84;


    /**
     * Copy-on-write, so posted notifications can iterate while listeners are added or removed.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * All four fields are read and written only while holding this lock, so the check-then-set on
     * requesting and sending in the send methods cannot interleave with processPacket.
     */
    private final MustLock ML = new MustLock();

    private static class MustLock {
        // Most recently obtained/set activityType
        ActivityType activityType;
        // Currently requesting data from the device
        ActivityType requesting;
        // Currently requesting part0 data from the device
        byte[] requestingPart0;
        // Currently sending calibration data to the device
        CalibrationData sending;

    }

    /**
     * Polls every 1000 on the main thread and does nothing until getPollCountSec exceeds 20. It
     * then clears whichever exchange is open, checking sending before requesting, and stops
     * itself. It posts no listener callback, so a response that arrives later finds the state
     * cleared and is only logged as unexpected.
     */
    private final RunPoller mSendRecievePoller = RunPoller.main(1000, TAG, new Runnable() {

        @Override
        public void run() {
            if (mSendRecievePoller.getPollCountSec() > 20) {

                synchronized (ML) {
                    if (ML.sending != null) {
                        ML.sending = null;
                    } else if (ML.requesting != null) {
                        ML.requesting = null;
                        ML.requestingPart0 = null;
                    } else {
                        Log.e(TAG, "Unexpected timeout");
                    }

                    // Stopped under the lock, so a send method cannot start a new exchange and
                    // poll between the clear and the stop.
                    mSendRecievePoller.stop();
                }
            }
        }
    });

    public ActivityControl_Helper(ControlPointHelper.Observer observer) {
        super(observer, CHAR_TYPE);
    }

    // ActivityControl

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public ActivityType getActivityType() {
        synchronized (ML) {
            return ML.activityType;
        }
    }

    // Helper

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        // The capability is registered and the type is queried only when this feature check passes
        // and the product is the one type checked here; every other case only logs.
        if (Features.isEnabled(1)) {
            if (getObserver().getProductType() == ProductType.WAHOO_TICKR_X) {
                registerCapability(Capability.CapabilityType.ActivityControl);
                // The returned result is ignored; the answer comes back through processPacket's
                // TXCPR_GetActivityType case, which caches it.
                sendGetActivityType();
            } else {
                Log.e(TAG, "onDeviceConnected not a tickrx");
            }
        } else {
            Log.i(TAG, "onDeviceConnected feature not enabled");
        }
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case TXCPR_GetActivityCalibration: {

                synchronized (ML) {
                    TXCPR_GetActivityCalibrationPacket getCalibPacket = (TXCPR_GetActivityCalibrationPacket) packet;

                    // Starts true. Only the X_COUNTING part-0 path whose part-1 write succeeds
                    // leaves it false and keeps the exchange open.
                    boolean stopPolling = true;

                    if (ML.requesting != null) {
                        ActivityType activityType = getCalibPacket.getActivityType();
                        if (getCalibPacket.success()) {

                            switch (activityType) {
                                case RUNNING:
                                    // fromData returning null counts as a decode failure and is
                                    // reported to listeners as an unsuccessful get.
                                    CalibrationDataRun calibrationData = CalibrationDataRun.fromData(getCalibPacket.getData());
                                    if (calibrationData != null) {
                                        Log.i(TAG, "processPacket run calib data ok", calibrationData);
                                        notifyGetActivityCalibration(true, activityType, calibrationData);
                                    } else {
                                        Log.e(TAG, "processPacket failed to decode run calib data", getCalibPacket);
                                        notifyGetActivityCalibration(false, activityType, null);
                                    }
                                    break;
                                case X_COUNTING:
                                    int part = getCalibPacket.getPart();
                                    // Part 0 is stored and part 1 is requested at once.
                                    // ML.requesting stays set, so the part-1 response is accepted
                                    // on the next call.
                                    if (part == 0) {
                                        ML.requestingPart0 = getCalibPacket.getData();
                                        stopPolling = !(executeWriteCommand(TXCPR_GetActivityCalibrationPacket.encodeReq(activityType, 1), TXCPR_GetActivityCalibration).success());
                                        if (!stopPolling) {
                                            Log.i(TAG, "processPacket requesting xcount calib data part 1");
                                        } else {
                                            Log.e(TAG, "processPacket failed to request xcount calib data part 1");
                                            notifyGetActivityCalibration(false, activityType, null);
                                        }
                                    } else if (part == 1) {
                                        // Joins the stored part-0 bytes with the part-1 bytes to
                                        // build the full X_COUNTING calibration.
                                        CalibrationDataXCount calibrationDataXCount = CalibrationDataXCount.fromData(ML.requestingPart0, getCalibPacket.getData());
                                        Log.i(TAG, "processPacket xcount calib data ok", calibrationDataXCount);
                                        notifyGetActivityCalibration(true, activityType, calibrationDataXCount);
                                    } else {
                                        Log.e(TAG, "processPacket unexpected XCount part", part);
                                        notifyGetActivityCalibration(false, activityType, null);
                                    }
                                    break;
                                default:
                                    Log.e(TAG, "processPacket unexpected calib activity type", getCalibPacket);
                                    notifyGetActivityCalibration(false, activityType, null);
                                    break;
                            }
                        } else {
                            Log.e(TAG, "processPacket device responded error", getCalibPacket);
                            notifyGetActivityCalibration(false, activityType, null);
                        }
                    } else {
                        // Possible timeout - we've stopped waiting for the response but device has reponded
                        Log.e(TAG, "processPacket unexpected TXCPR_GetActivityCalibrationPacket");
                    }

                    // Finishing an exchange clears the pending state and stops the poller. While
                    // part 1 is still awaited, the poller is restarted for that wait instead.
                    if (stopPolling) {
                        ML.requesting = null;
                        ML.requestingPart0 = null;
                        mSendRecievePoller.stop();
                    } else {
                        mSendRecievePoller.restart();
                    }
                }
            }
            break;
            case TXCPR_GetActivityType: {

                synchronized (ML) {
                    TXCPR_GetActivityTypePacket getTypePacket = (TXCPR_GetActivityTypePacket) packet;

                    // On failure the cached activityType is left as it was, and listeners get
                    // null.
                    if (getTypePacket.success()) {
                        ML.activityType = getTypePacket.getActivityType();
                        notifyGetActivityType(true, ML.activityType);
                    } else {
                        notifyGetActivityType(false, null);

                    }
                }
            }
            break;
            case TXCPR_SetActivityCalibration: {
                synchronized (ML) {
                    TXCPR_SetActivityCalibrationPacket setCalibPacket = (TXCPR_SetActivityCalibrationPacket) packet;
                    boolean stopPolling = true;

                    if (ML.sending != null) {

                        // Run calibration has only one part, so its single response ends the
                        // exchange.
                        if (ML.sending instanceof CalibrationDataRun) {
                            // There is no part1
                            notifySetActivityCalibration(setCalibPacket.success(), setCalibPacket.getActivityType());

                        } else if (ML.sending instanceof CalibrationDataXCount) {
                            CalibrationDataXCount calibrationData = (CalibrationDataXCount) ML.sending;

                            // Part 0's response triggers the part-1 write; any other part number
                            // is taken as the final response.
                            if (setCalibPacket.getPart() == 0) {
                                ActivityType at = ActivityType.X_COUNTING;
                                byte[] payload = calibrationData.getData(1);
                                // If part 0 got an error or the write fails, stopPolling stays
                                // true, so the send is reported as failed and the state is
                                // cleared below.
                                stopPolling = !setCalibPacket.success() || !executeWriteCommand(TXCPR_SetActivityCalibrationPacket.encodeReq(at, 1, payload), TXCPR_SetActivityCalibration).success();

                                if (stopPolling) {
                                    notifySetActivityCalibration(false, at);
                                }

                            } else {
                                // Success here reflects only the last part's response.
                                notifySetActivityCalibration(setCalibPacket.success(), ActivityType.X_COUNTING);
                            }
                        }
                    } else {
                        // Possible timeout - we've stopped waiting for the response but device has reponded
                        Log.e(TAG, "processPacket unexpected TXCPR_SetActivityCalibrationPacket");
                    }

                    if (stopPolling) {
                        ML.sending = null;
                        mSendRecievePoller.stop();
                    } else {
                        mSendRecievePoller.restart();
                    }
                }
            }

            break;
            case TXCPR_ResetActivityCalibration: {
                // Reset keeps no pending state, so it runs without the lock and always forwards
                // the device's answer.
                TXCPR_ResetActivityCalibrationPacket resetCalibPacket = (TXCPR_ResetActivityCalibrationPacket) packet;
                notifyResetActivityCalibration(resetCalibPacket.success(), resetCalibPacket.getActivityType());
            }
            break;
            case TXCPR_SetActivityType: {
                synchronized (ML) {
                    TXCPR_SetActivityTypePacket setTypePacket = (TXCPR_SetActivityTypePacket) packet;
                    ActivityType requestedActivityType = setTypePacket.getRequestedActivityType();
                    // The cache takes the type the device reports as actual, even when the set
                    // failed. Listeners get both the requested and the actual type, so they can
                    // tell whether the change took effect.
                    ML.activityType = setTypePacket.getActualActivityType();
                    notifySetActivityType(setTypePacket.success(), requestedActivityType, ML.activityType);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendGetActivityCalibration(ActivityType activityType) {
        Log.i(TAG, "sendGetActivityCalibrationData", activityType, 0);

        // Only these four types have calibration data; any other type, for example ELLIPTICAL,
        // returns false without writing anything.
        switch (activityType) {
            case RUNNING:
            case X_COUNTING:
            case CYCLING:
            case INDOOR_CYCLING:

                synchronized (ML) {

                    // Get and set calibration share one slot, so either one in progress blocks a
                    // new one.
                    if (ML.sending != null) {
                        Log.e(TAG, "sendGetActivityCalibrationData send in progress");
                        return false;
                    }

                    if (ML.requesting != null) {
                        Log.e(TAG, "sendGetActivityCalibrationData request in progress");
                        return false;
                    }

                    // The lock is held across the write, so a response handled by processPacket
                    // waits until requesting is set. State is recorded only if the write succeeds,
                    // and requestingPart0 is cleared so bytes left from an earlier exchange cannot
                    // be joined into this one.
                    if (executeWriteCommand(TXCPR_GetActivityCalibrationPacket.encodeReq(activityType, 0), TXCPR_GetActivityCalibration).success()) {
                        ML.requesting = activityType;
                        ML.requestingPart0 = null;
                        mSendRecievePoller.start();
                        return true;
                    } else {
                        return false;
                    }
                }
        }

        Log.e(TAG, "sendGetActivityCalibrationData no calib data for activityType", activityType);
        return false;
    }

    @Override
    public boolean sendGetActivityType() {
        Log.i(TAG, "sendGetActivityType");
        return executeWriteCommand(TXCPR_GetActivityTypePacket.encodeReq(), TXCPR_GetActivityType).success();
    }

    @Override
    public boolean sendResetActivityCalibration(ActivityType activityType) {
        Log.i(TAG, "sendResetActivityCalibrationData", activityType);
        return executeWriteCommand(TXCPR_ResetActivityCalibrationPacket.encodeReq(activityType), TXCPR_ResetActivityCalibration).success();
    }

    @Override
    public boolean sendSetActivityCalibration(ActivityControl.CalibrationData calibrationData) {
        Log.i(TAG, "sendSetActivityCalibrationData", calibrationData);

        synchronized (ML) {
            if (ML.sending != null) {
                Log.e(TAG, "sendSetActivityCalibrationData send in progress");
                return false;
            }

            if (ML.requesting != null) {
                Log.e(TAG, "sendSetActivityCalibrationData request in progress");
                return false;
            }

            ActivityType activityType = calibrationData.getActivityType();
            // Only part 0 is written here; for X_COUNTING, processPacket writes part 1 after the
            // part-0 response succeeds.
            byte[] data = calibrationData.getData(0);

            // There is no activity-type filter here, unlike sendGetActivityCalibration, so any
            // CalibrationData is sent as is.
            if (executeWriteCommand(TXCPR_SetActivityCalibrationPacket.encodeReq(activityType, 0, data), TXCPR_SetActivityCalibration).success()) {
                ML.sending = calibrationData;
                mSendRecievePoller.start();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean sendSetActivityType(ActivityType activityType) {
        Log.i(TAG, "sendSetActivityType", activityType);

        // The listed unsupported types return false; default throws AssertionError for any enum
        // constant not named in either group.
        switch (activityType) {

            case RUNNING:
            case X_COUNTING:
            case CYCLING:
            case INDOOR_CYCLING:
            case ELLIPTICAL:
                return executeWriteCommand(TXCPR_SetActivityTypePacket.encodeReq(activityType), TXCPR_SetActivityType).success();

            case RUNNING_FILTERED:
            case NONE:
            case SWIMMING:
                Log.e(TAG, "sendSetActivityType", activityType, "not supported");
                return false;

            default:
                throw new AssertionError(activityType.name());

        }
    }

    // Internal

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    /**
     * Each notifier logs, returns early when no listener is registered, and otherwise posts one
     * task that calls every listener on mCallbackHandler rather than on the thread that handled
     * the packet.
     */
    private void notifyGetActivityCalibration(final boolean success, final ActivityType activityType, final CalibrationData calibrationData) {
        Log.ie(TAG, success, "notifyGetActivityCalibration", success, calibrationData);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onGetActivityCalibration(success, activityType, calibrationData);
                }
            }
        });
    }

    private void notifyGetActivityType(final boolean success, final ActivityType activityType) {
        Log.ie(TAG, success, "notifyGetActivityType", success, activityType);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onGetActivityType(success, activityType);
                }
            }
        });
    }

    private void notifyResetActivityCalibration(final boolean sucess, final ActivityType activityType) {
        Log.i(TAG, "notifyResetActivityCalibration", sucess, activityType);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onResetActivityCalibration(sucess, activityType);
                }
            }
        });
    }

    private void notifySetActivityCalibration(final boolean sucess, final ActivityType activityType) {
        Log.i(TAG, "notifySetActivityCalibration", sucess, activityType);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSetActivityCalibration(sucess, activityType);
                }
            }
        });
    }

    private void notifySetActivityType(final boolean success, final ActivityType requestedActivityType, final ActivityType currentActivityType) {
        Log.ie(TAG, success, "notifySetActivityType", success, requestedActivityType, currentActivityType);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSetActivityType(success, requestedActivityType, currentActivityType);
                }
            }
        });
    }

}
