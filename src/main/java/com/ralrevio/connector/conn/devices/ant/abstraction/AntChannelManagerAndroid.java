/*
 * Base class that acquires one ANT channel for a configured sensor, opens it, and turns the ANT
 * library's channel callbacks into subclass hooks. requestAccess checks adapter support, acquires
 * the channel with mAntChannelCallback and opens it; releaseAccess releases it and then runs
 * onReleaseAccess. The channel reference lives in a lock-guarded holder, and each read or write of
 * it goes through that lock. Data messages and channel events go to the subclass hooks straight
 * from the callback. Channel death and background-scan changes are first posted to mThread and
 * then release or reopen the channel.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;
import android.os.Handler;

import com.dsi.ant.channel.BackgroundScanState;
import com.dsi.ant.channel.BurstState;
import com.dsi.ant.channel.EventBufferSettings;
import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.ExtendedData;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.Rssi;
import com.dsi.ant.message.fromant.AcknowledgedDataMessage;
import com.dsi.ant.message.fromant.BroadcastDataMessage;
import com.dsi.ant.message.fromant.BurstTransferDataMessage;
import com.dsi.ant.message.fromant.ChannelEventMessage;
import com.dsi.ant.message.fromant.ChannelStatusMessage;
import com.dsi.ant.message.fromant.DataMessage;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.connector.conn.stacks.ant.CruxAntNetworkType;

@SuppressWarnings("StringConcatenationArgumentToLogCall")
public abstract class AntChannelManagerAndroid {

    /**
     * Holder for the acquired channel; read and write antChannel only inside synchronized (ML).
     * Subclasses declare their own private ML, which is a different object, so their locks do not
     * guard this field.
     */
    private final MustLock ML = new MustLock();

    private final AntChannelCfg mAntChannelCfg;

    /**
     * Counts RX_FAIL and CHANNEL_COLLISION events from onReceiveMessage instead of logging each
     * one. Each tag carries network type, device number and device type, e.g.
     * AntChannelManagerAndroid:<network>:12345:120:RX_FAIL.
     */
    private final LogCounter mRxFailCounter;
    private final LogCounter mCollisionCounter;

    /**
     * Handler that the ANT callbacks post to before they release or reopen the channel; subclasses
     * post their own hook work here too.
     */
    protected final Handler mThread;

    public AntChannelManagerAndroid(AntChannelCfg antChannelCfg, Handler thread) {
        mAntChannelCfg = antChannelCfg;

        mThread = thread;

        final String tag = "AntChannelManagerAndroid:"
                + CruxAntNetworkType.toString(antChannelCfg.getAntNetworkType()) + ":"
                + antChannelCfg.getDeviceNumber() + ":" + antChannelCfg.getDeviceType();

        mRxFailCounter = new LogCounter(tag + ":RX_FAIL", 50);
        mCollisionCounter = new LogCounter(tag + ":COLLISION", 50);
    }

    //
    // AntChannelDeviceAbstraction
    //

    public final void releaseAccess() {
        // Delegates with an empty reason, so the log tag reads just " releaseAccess".
        releaseAccess("");
    }

    /**
     * Returns true when the channel is acquired and opened. A second call while a channel is held
     * logs an error but still returns true and does not run onRequestAccess again. The check,
     * acquire and open steps all run under ML, so two callers cannot both acquire a channel.
     */
    public final boolean requestAccess(Context context) {
        long t1 = TimePeriod.upTimeMs();

        boolean requestSuccess = false;

        synchronized (ML) {
            if (ML.antChannel != null) {
                Log.e(TAG(), "requestAccess", "already requested");
                return true;
            }

            // An unsupported adapter status fails before any channel is acquired, which leaves
            // antChannel null.
            final AntStatus antStatus = AntAdapterAndroid.getAntStatus(context);

            if (antStatus != AntStatus.SUPPORTED) {
                Log.e(TAG(), "requestAccess", "not supported", antStatus);
                return false;
            }

            Log.i(TAG(), "requestAccess");

            final AntAdapter antAdapter = AntAdapterFactory.getDefaultAdapter();
            // Passing mAntChannelCallback here is what routes this channel's ANT events to this
            // instance.
            ML.antChannel = antAdapter.acquireChannel(context, mAntChannelCfg, mAntChannelCallback);

            if (ML.antChannel == null) {
                Log.e(TAG(), "requestAccess", "acquireChannel FAILED");
                return false;
            }

            // For some open results openChannel calls releaseAccess itself. That clears antChannel
            // and runs onReleaseAccess while ML is still held, which works because the lock is
            // reentrant.
            requestSuccess = openChannel("requestAccess");
            
            Log.ie(TAG(), requestSuccess, "requestAccess", "took", TimePeriod.upTimeElapsedMs(t1), "ms");
        }

        // onRequestAccess runs only on success and only after ML has been released.
        if (requestSuccess) {
            onRequestAccess();
        }

        return requestSuccess;
    }

    //
    // Methods for Child Class To Call
    //

    protected int getAntNetworkType() {
        return mAntChannelCfg.getAntNetworkType();
    }

    /**
     * The caller gets a snapshot; another thread may release and clear the channel once the lock
     * is dropped.
     */
    protected AntChannelAndroid getAntChannel() {
        synchronized (ML) {
            return ML.antChannel;
        }
    }

    /**
     * onReleaseAccess runs on every call, even when nothing was held, so subclass hooks must
     * tolerate repeated calls. It runs outside ML unless the caller already holds it.
     */
    protected final void releaseAccess(String reason) {
        String logTag = reason + " releaseAccess";

        synchronized (ML) {
            if (ML.antChannel != null) {
                Log.i(TAG(), logTag);
                ML.antChannel.release();
                ML.antChannel = null;
            } else {
                Log.v(TAG(), logTag, "already released");
            }
        }

        onReleaseAccess();
    }

    //
    // Methods To Override In Child Class
    //

    protected abstract String TAG();

    protected abstract void onRequestAccess(); // Called in any thread

    protected abstract void onReleaseAccess(); // Called in any thread

    /**
     * Default hooks do nothing. onReceiveMessage calls them directly without posting to mThread,
     * so overrides run on the thread that delivers ANT messages.
     */
    protected void onAntReceiveChannelEvent(EventCode code) {}

    protected void onAntReceiveDataMessage(DataMessage dataMessage) {}

    //
    // Helpers
    //

    protected static Rssi extractRssiFromDataMessage(DataMessage dataMessage) {
        // Returns null when the message has no extended data, when the extended data is absent, or
        // when it carries no RSSI, so callers must check for null.
        if (!dataMessage.hasExtendedData()) {
            return null;
        }

        final ExtendedData extendedData = dataMessage.getExtendedData();

        if (extendedData == null) {
            return null;
        }

        final Rssi rssi = extendedData.getRssi();

        return rssi;
    }

    //
    // Implementation Helpers
    //

    static String toHrString(BackgroundScanState backgroundScanState) {
        // The order of the checks matters: a state that is both configured and in progress prints
        // PROGRESS.
        if (backgroundScanState == null)
            return "null";
        if (backgroundScanState.isInProgress())
            return "PROGRESS";
        if (backgroundScanState.isConfigured())
            return "CFG";
        return "NONE";
    }

    //
    // Implementation
    //

    private final AntChannelCallback mAntChannelCallback = new AntChannelCallback() {

        @Override
        public void onBackgroundScanStateChange(final BackgroundScanState backgroundScanState) {
            // Null states are dropped here so the posted handler can use the state without a
            // check.
            if (backgroundScanState == null) return;

            mThread.post(new Runnable() {
                @Override
                public void run() {
                    onAntBackgroundScanStateChange(backgroundScanState);
                }
            });
        }

        @Override
        public void onBurstStateChange(BurstState burstState) {
            // Burst state is only logged; nothing else here acts on it.
            Log.w(TAG(), "onBurstStateChange unexpected", burstState);
        }

        @Override
        public void onChannelDeath() {
            Log.v(TAG(), "<< onChannelDeath pre");
            // The release is posted rather than run here, so it and the onReleaseAccess that
            // follows run on mThread.
            mThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG(), "<< onChannelDeath post");
                    releaseAccess("onAntChannelDeath");
                }
            });
        }

        @Override
        public void onEventBufferSettingsChange(EventBufferSettings eventBufferSettings) {
            Log.v(TAG(), "<< ANT onEventBufferSettingsChange pre", eventBufferSettings);
        }

        @Override
        public void onLibConfigChange(LibConfig libConfig) {
            Log.v(TAG(), "<< ANT onLibConfigChange pre", libConfig);
        }

        @Override
        public void onReceiveMessage(MessageFromAntType messageFromAntType, AntMessageParcel antMessageParcel) {

            // A null type or parcel drops the message without logging.
            if (messageFromAntType == null)
                return;
            if (antMessageParcel == null)
                return;

            switch (messageFromAntType) {

                case ACKNOWLEDGED_DATA:
                    Log.v(TAG(), "<< ANT onReceiveMessage ACKNOWLEDGED_DATA");
                    // Each data type is wrapped in its own message class, but all of them reach
                    // the same onAntReceiveDataMessage hook.
                    onAntReceiveDataMessage(new AcknowledgedDataMessage(antMessageParcel));
                    break;
                case BROADCAST_DATA:
                    onAntReceiveDataMessage(new BroadcastDataMessage(antMessageParcel));
                    break;
                case BURST_TRANSFER_DATA:
                    Log.v(TAG(), "<< ANT onReceiveMessage BURST_TRANSFER_DATA");
                    onAntReceiveDataMessage(new BurstTransferDataMessage(antMessageParcel));
                    break;

                case CHANNEL_EVENT:
                    EventCode eventCode = new ChannelEventMessage(antMessageParcel).getEventCode();
                    // This switch only counts or logs. Every event code, counted or not, is then
                    // forwarded to onAntReceiveChannelEvent.
                    switch (eventCode) {
                        case RX_FAIL:
                            mRxFailCounter.increment();
                            break;
                        case CHANNEL_COLLISION:
                            mCollisionCounter.increment();
                            break;
                        case RX_SEARCH_TIMEOUT:
                        case TX:
                        case TRANSFER_RX_FAILED:
                        case TRANSFER_TX_COMPLETED:
                        case TRANSFER_TX_FAILED:
                        case CHANNEL_CLOSED:
                        case RX_FAIL_GO_TO_SEARCH:
                        case TRANSFER_TX_START:
                        case UNKNOWN:
                            Log.v(TAG(), "<< ANT onReceiveMessage CHANNEL_EVENT", eventCode);
                            break;
                        default:
                            break;
                    }
                    onAntReceiveChannelEvent(eventCode);
                    break;

                case CHANNEL_STATUS:
                    // Channel status is only logged and is not forwarded to the subclass.
                    ChannelState channelState = new ChannelStatusMessage(antMessageParcel).getChannelState();
                    Log.v(TAG(), "<< ANT ChannelStatusMessage", channelState);
                    break;

                default:
                    // Ignore
                    break;

            }
        }

    };

    private static class MustLock {
        AntChannelAndroid antChannel;
    }

    /**
     * Runs on mThread and acts only for background channels. The channel is reopened once the scan
     * state is neither configured nor in progress, and the open result is not used here.
     */
    private void onAntBackgroundScanStateChange(final BackgroundScanState backgroundScanState) {

        if (!mAntChannelCfg.isBackground()) return;

        String logTag = "onAntBackgroundScanStateChange " + toHrString(backgroundScanState);

        if (backgroundScanState.isConfigured() || backgroundScanState.isInProgress()) {
            Log.v(TAG(), logTag, "bg scan in progress, ignore");
        } else {
            Log.i(TAG(), logTag);
            // No background scan running, so open the channel
            openChannel(logTag);
        }
    }

    /**
     * Opens the held channel with the configured device number, device type and transmission type
     * and maps the int result to success. Result 0 succeeds, and 1 and 2 fail and release access.
     * Result 3 succeeds only for a background channel and otherwise fails and releases. Any other
     * value asserts and fails without releasing.
     */
    private boolean openChannel(String reason) {
        String logTag = reason + " openChannel";

        final AntChannelAndroid antChannel = getAntChannel();

        // Reached when the channel was released before a posted reopen runs.
        if (antChannel == null) {
            Log.e(TAG(), "openChannel no channel");
            return false;
        }

        int result = antChannel.open(
                mAntChannelCfg.getDeviceNumber(),
                mAntChannelCfg.getDeviceType(),
                mAntChannelCfg.getTransmissionType());

        final boolean success;
        switch (result) {

            case 0:
                success = true;
                Log.i(TAG(), logTag, "open", AntChannelOpenResult.toString(result));
                break;
            case 1:
            case 2:
                success = false;
                Log.e(TAG(), logTag, "open", AntChannelOpenResult.toString(result));
                releaseAccess(logTag);
                break;
            case 3:
                if (mAntChannelCfg.isBackground()) {
                    // Expected
                    success = true;
                    Log.w(TAG(), logTag, "open", AntChannelOpenResult.toString(result));
                } else {
                    success = false;
                    Log.e(TAG(), logTag, "open", AntChannelOpenResult.toString(result), "unexpected");
                    releaseAccess(logTag);
                }
                break;
            default:
                Log.assert_(result);
                success = false;
                break;
        }

        return success;
    }

}
