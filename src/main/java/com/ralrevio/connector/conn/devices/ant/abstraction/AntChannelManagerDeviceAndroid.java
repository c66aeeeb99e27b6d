/*
 * Channel manager for one known sensor that tracks a device state, sends broadcast and
 * acknowledged data, and reports pages, RSSI and ack results to an
 * AntChannelManagerDeviceCallback. ANT events arrive through the base-class hooks and are posted
 * to mThread, where they change the device state or complete the pending acknowledged send. The
 * device state and the pending ack id share this class's own lock, separate from the base class's
 * channel lock. Requesting access moves the state to 2, received data moves it to 3, and release
 * moves it back to 1 while failing any pending send.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.os.Handler;

import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.Rssi;
import com.dsi.ant.message.fromant.DataMessage;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

import java.util.Arrays;

/**
 * This class provides high level ANT access to a known device/PAGE
 */
@SuppressWarnings("StringConcatenationArgumentToLogCall")
public final class AntChannelManagerDeviceAndroid extends AntChannelManagerAndroid implements AntChannelManagerDevice {

    private static final String TAG = AntChannelManagerDeviceAndroid.class.getSimpleName();

    private final AntChannelManagerDeviceCallback mCallback;
    private final String mLogSuffix;

    public AntChannelManagerDeviceAndroid(AntChannelCfg antChannelCfg,
                                          AntChannelManagerDeviceCallback callback, String device,
                                          Handler thread) {
        super(antChannelCfg, thread);

        mCallback = callback;
        // Appended to TAG in each log line so that channels for different devices can be told
        // apart.
        mLogSuffix = "-" + device;
    }

    //
    // AntChannelDeviceAbstraction
    //

    @Override
    public int getAntDeviceState() {
        // Read under this class's lock; the value is 1 until access is requested.
        synchronized (ML) {
            return ML.deviceState;
        }
    }

    /**
     * Only one acknowledged send may be pending. ackCmdId is set only on result 0 and cleared when
     * TRANSFER_TX_COMPLETED or TRANSFER_TX_FAILED is handled, or when access is released, which
     * reports the pending send as failed.
     */
    @Override
    public int sendAckData(Object ackCmdId, byte[] data) {
        synchronized (ML) {
            if (ML.ackCmdId != null) {
                // While a send is pending this returns 2 without touching the channel.
                return 2;
            }

            final AntChannelAndroid antChannel = getAntChannel();

            if (antChannel == null) {
                Log.e(TAG + mLogSuffix, "sendAckData", "no channel");
                return 1;
            }

            int result = antChannel.sendAckData(data);

            boolean success = result == 0;

            Log.ve(TAG + mLogSuffix, success, "sendAckData", AntSendAckDataResult.toString(result));

            switch (result) {
                case 0:
                    ML.ackCmdId = ackCmdId;
                    return 0;
                case 2:
                case 3:
                    return result;
                case 1:
                    // Result 1 from the channel drops access, which sets the state to 1. No ack id
                    // is pending at this point, so no failure callback fires.
                    releaseAccess("sendAckData");
                    return result;
                default:
                    Log.assert_(result);
                    return result;
            }
        }
    }

    @Override
    public void setBroadcastData(byte[] data) {
        // There is no pending-send bookkeeping here: a false result simply releases access.
        AntChannelAndroid antChannel = getAntChannel();

        if (antChannel == null) {
            Log.e(TAG + mLogSuffix, "setBroadcastData", "no channel");
            return;
        }

        boolean success = antChannel.setBroadcastData(data);

        Log.ve(TAG + mLogSuffix, success, "setBroadcastData", Arrays.toString(data));

        if (!success)
            releaseAccess("setBroadcastData");
    }

    //
    // Implementation
    //

    @Override
    protected void onAntReceiveChannelEvent(final EventCode eventCode) {
        // Runs on the ANT delivery thread. Each handled case posts its work to mThread so state
        // changes and callbacks happen there; other event codes are ignored.
        final String logTag = "onAntReceiveChannelEventMessage " + eventCode;

        switch (eventCode) {
            case RX_FAIL_GO_TO_SEARCH:
                Log.i(TAG  + mLogSuffix, ">> Thread setDeviceState SEARCHING in", logTag);
                mThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG  + mLogSuffix, "<< Thread setDeviceState SEARCHING in", logTag);
                        // 2 is the state the log text calls SEARCHING; onRequestAccess also sets
                        // it.
                        setDeviceState(2, logTag);
                    }
                }); // Called in external thread
                break;
            case TRANSFER_TX_COMPLETED:
            case TRANSFER_TX_FAILED:
                final boolean success = eventCode == EventCode.TRANSFER_TX_COMPLETED;
                Log.v(TAG + mLogSuffix, ">> Thread notify callback in", logTag);
                mThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG + mLogSuffix, "<< Thread notify callback in", logTag);

                        final Object ackCmdId;

                        // The id is taken and cleared under the lock, so only one of this runnable
                        // and onReleaseAccess reports a given send. If release got there first,
                        // the id is gone and the event is only logged.
                        synchronized (ML) {
                            if (ML.ackCmdId == null) {
                                Log.e(TAG + mLogSuffix, logTag, "no ackCmdId");
                                return;
                            }

                            ackCmdId = ML.ackCmdId;
                            ML.ackCmdId = null;
                        }
                        // The callback runs outside the lock.
                        mCallback.onSendAckDataResult(ackCmdId, success);
                    }
                }); // Called in external thread
                break;
            case CHANNEL_CLOSED:
                Log.i(TAG  + mLogSuffix, ">> Thread releaseAccess in", logTag);
                mThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG  + mLogSuffix, "<< Thread releaseAccess in", logTag);
                        releaseAccess(logTag);
                    }
                }); // Called in external thread
                break;
            default:
        }
    }

    @Override
    protected void onAntReceiveDataMessage(final DataMessage dataMessage) {
        // The receive time is taken before posting, so the callback sees arrival time rather than
        // the time the handler runs.
        final long upTimeMs = TimePeriod.upTimeMs();
        final String logTag = "onAntReceiveDataMessage " + dataMessage.getMessageType();

        mThread.post(new Runnable() {
            @Override
            public void run() {
                final byte[] payload = dataMessage.getPayload();

                // Each data message sets the device state to 3 before the page is delivered;
                // setDeviceState calls back only on a change.
                setDeviceState(3, logTag);
                mCallback.onAntPageReceived(upTimeMs, payload);

                final Rssi rssi = extractRssiFromDataMessage(dataMessage);

                // RSSI is reported only when it is present and measured in DBM.
                if (rssi != null && rssi.getMeasurementType() == Rssi.RssiMeasurementType.DBM) {
                    mCallback.onRssiReceived(rssi.getRssiValue());
                }
            }
        }); // Called in external thread
    }

    @Override
    protected void onReleaseAccess() {
        // Runs after every releaseAccess, including repeated ones. A repeated call finds no id, so
        // a pending send is failed only once.
        final Object ackCmdId;

        synchronized (ML) {
            ackCmdId = ML.ackCmdId;
            ML.ackCmdId = null;
        }
        if (ackCmdId != null) {
            mCallback.onSendAckDataResult(ackCmdId, false);
        }
        setDeviceState(1, "onReleaseAccess");
    }

    @Override
    protected void onRequestAccess() {
        setDeviceState(2, "onRequestAccess");
    }

    private static class MustLock {
        /**
         * Guarded by synchronized (ML); this lock is distinct from the base class's channel lock.
         */
        int deviceState = 1;
        Object ackCmdId = null;
    }

    private final MustLock ML = new MustLock();

    /**
     * A call with the current state returns early, so onDeviceStateChanged fires only on a real
     * transition. The callback is made after this method leaves its synchronized block.
     */
    private void setDeviceState(int deviceState, String reason) {
        synchronized (ML) {
            if (ML.deviceState == deviceState) {
                return;
            }
            String logTag = reason + " setDeviceState";
            Log.d(TAG  + mLogSuffix, logTag, ML.deviceState, "to", AntDeviceState.toString(deviceState));
            ML.deviceState = deviceState;
        }
        mCallback.onDeviceStateChanged(deviceState);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
