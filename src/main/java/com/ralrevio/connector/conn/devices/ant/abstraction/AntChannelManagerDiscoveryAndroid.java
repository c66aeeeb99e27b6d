/*
 * Discovery channel manager that turns received ANT data messages into discovered-device and RSSI
 * reports for an AntChannelManagerDiscoveryCallback. Each message's extended data supplies the
 * channel id and RSSI. Messages lacking either, or whose device type maps to no sensor type, are
 * dropped on the ANT thread. Accepted messages are posted to mThread, where a set of channel ids
 * seen since the last release decides whether a device is new. Releasing access clears that set,
 * and a CHANNEL_CLOSED event posts a release.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.os.Handler;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.ExtendedData;
import com.dsi.ant.message.Rssi;
import com.dsi.ant.message.fromant.DataMessage;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.stacks.ant.CruxAntNetworkType;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("StringConcatenationArgumentToLogCall")
public class AntChannelManagerDiscoveryAndroid extends AntChannelManagerAndroid implements
        AntChannelManagerDiscovery {

    private static final String TAG = AntChannelManagerDiscoveryAndroid.class.getSimpleName();

    private static class MustLock {

        /**
         * Channel ids already reported; a channel id counts as new when add returns true. Guarded
         * by ML.
         */
        final Set<ChannelId> searchResults = new HashSet<ChannelId>();

    }

    private final MustLock ML = new MustLock();

    private final String mLogSuffix;

    private final AntChannelManagerDiscoveryCallback mParent;

    public AntChannelManagerDiscoveryAndroid(AntChannelCfg antChannelCfg, Handler thread,
                                             AntChannelManagerDiscoveryCallback parent) {
        super(antChannelCfg, thread);

        mParent = parent;
        mLogSuffix = "-" + CruxAntNetworkType.toString(antChannelCfg.getAntNetworkType());
    }

    @Override
    public String toString() {
        return TAG + mLogSuffix;
    }

    //
    // Implementation
    //

    @Override
    protected void onAntReceiveChannelEvent(EventCode eventCode) {
        final String logTag = "onAntReceiveChannelEventMessage " + eventCode;
        // Only CHANNEL_CLOSED acts; the search and transfer cases are listed but do nothing.
        switch (eventCode) {
            case RX_FAIL_GO_TO_SEARCH:
                break;
            case TRANSFER_TX_COMPLETED:
            case TRANSFER_TX_FAILED:
                break;
            case CHANNEL_CLOSED:
                Log.i(TAG + mLogSuffix, ">> Thread releaseAccess in onAntReceiveChannelEvent");

                mThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG + mLogSuffix, "<< Thread releaseAccess in onAntReceiveChannelEvent");
                        releaseAccess(logTag);
                    }
                }); // Called in external thread
                break;
            default:
        }
    }

    @Override
    protected void onAntReceiveDataMessage(DataMessage dataMessage) {
        String logTag = "onAntReceiveDataMessage " + dataMessage.getMessageType();

        // Runs on the ANT delivery thread; all filtering happens here before anything is posted.
        if (!dataMessage.hasExtendedData()) {
            Log.v(TAG + mLogSuffix, logTag, "no extended");
            return;
        }

        final ExtendedData extendedData = dataMessage.getExtendedData();

        if (extendedData == null) {
            Log.v(TAG + mLogSuffix, logTag, "missing extended");
            return;
        }

        final ChannelId channelId = extendedData.getChannelId();

        if (channelId == null) {
            Log.w(TAG + mLogSuffix, logTag, "no channelId");
            return;
        }

        // A message without RSSI is dropped even when its device is new, so discovery needs
        // extended data carrying both a channel id and an RSSI.
        final Rssi rssi = extractRssiFromDataMessage(dataMessage);

        if (rssi == null) {
            Log.w(TAG + mLogSuffix, logTag, "no rssi");
            return;
        }

        final int channelDeviceType = channelId.getDeviceType();
        final int antSensorType = CruxAntSensorType.fromDeviceType(getAntNetworkType(), channelDeviceType);

        // 65535 marks a device type without a matching sensor type
        if (antSensorType == 65535) {
            Log.w(TAG + mLogSuffix, logTag, "unsupported deviceType", channelDeviceType, channelId, rssi);
            return;
        }

        // The key only labels log lines; for example, sensor type 7, device number 12345 and
        // transmission type 1 give "7:12345:1".
        final String key = antSensorType + ":" + channelId.getDeviceNumber() + ":"
                + channelId.getTransmissionType();

        mThread.post(new Runnable() {
            @Override
            public void run() {
                int deviceNumber = channelId.getDeviceNumber();
                int transmissionType = channelId.getTransmissionType();

                synchronized (ML) {
                    // onDeviceDiscovered fires once per channel id until the next release, and
                    // both callbacks run while ML is held.
                    if (ML.searchResults.add(channelId)) {
                        Log.d(TAG + mLogSuffix, logTag, "device found", key);
                        mParent.onDeviceDiscovered(antSensorType, deviceNumber, transmissionType, false);
                    }

                    // An RSSI update is sent for every accepted message measured in DBM, not only
                    // for the first one.
                    if (Rssi.RssiMeasurementType.DBM == rssi.getMeasurementType()) {
                        int rssiValue = rssi.getRssiValue();
                        Log.v(TAG + mLogSuffix, logTag, "rssi found", key, rssiValue);
                        mParent.onRssiUpdate(antSensorType, deviceNumber, transmissionType, rssiValue);
                    }
                }
            }
        }); // Called in external thread
    }

    @Override
    protected void onRequestAccess() {

    }

    @Override
    protected void onReleaseAccess() {
        synchronized (ML) {
            // Clearing lets the same devices be reported as discovered again after access is
            // requested anew.
            ML.searchResults.clear();
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
