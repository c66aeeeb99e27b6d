/*
 * Carries diagnostic messages from a device to listeners and sends the list of message types to
 * enable. processPacket passes a single-packet message (type 317) straight to notifyClmMessage.
 * Pieces of multi-packet messages (type 318) go to mClmMessageReceiver, whose onBlob passes the
 * joined data to notifyClmMessage. sendEnableClmTypes encodes the type list into one or more
 * packets under a fresh request id and writes each one. The diagnostic capability is registered
 * when the device connects.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.WahooSensorDiagnostic;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult;
import com.ralrevio.connector.packets.wsd.WSDR_EnableClmTypesPacket;
import com.ralrevio.connector.packets.wsd.WSD_ClmMessageBlobPacket;
import com.ralrevio.connector.packets.wsd.WSD_ClmMessageSinglePacket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class WahooSensorDiagnosticHelper extends ControlPointHelper implements WahooSensorDiagnostic {

    private final static String TAG = "WahooSensorDiagnosticHelper";

    /**
     * Each sendEnableClmTypes call takes the next id from this counter, and all packets of that
     * call share it.
     */
    private RequestIdUint8 mRequestId = new RequestIdUint8();

    public WahooSensorDiagnosticHelper(ControlPointHelper.Observer observer) {
        super(observer, 57403);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case 317: {
                WSD_ClmMessageSinglePacket pkt = (WSD_ClmMessageSinglePacket) packet;
                notifyClmMessage(pkt.getClmMessage());
                break;
            }
            case 318: {
                WSD_ClmMessageBlobPacket pkt = (WSD_ClmMessageBlobPacket) packet;
                mClmMessageReceiver.addPacket(pkt);
                break;
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendEnableClmTypes(List<Integer> clmTypes) {
        List<byte[]> packets = WSDR_EnableClmTypesPacket.encodeEnableClmTypes(clmTypes, mRequestId.next());

        Log.v(TAG, "sendEnableClmTypes ", clmTypes.size(), "clmTypes over", packets.size() + " packets");

        // Every packet is written even after one fails, and success stays true only if all writes
        // succeed. Each write also passes its index, so three packets are written with indices 0,
        // 1 and 2.
        boolean success = true;

        for (int i = 0; i < packets.size(); i++) {
            success &= executeWriteCommand(packets.get(i), 316, i).success();
        }

        return success;
    }

    @Override
    public boolean sendSetEnabledClmTypes(List<Integer> clmTypes) {
        Log.v(TAG, "sendSetEnabledClmTypes", clmTypes);
        // Behaves exactly like sendEnableClmTypes and returns its result.
        return sendEnableClmTypes(clmTypes);
    }

    //
    // PRIVATE
    //

    // Private Data
    private final CopyOnWriteArraySet<WahooSensorDiagnostic.Listener> mListeners = new CopyOnWriteArraySet<>();

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        registerCapability(Capability.CapabilityType.WahooSensorDiagnostic);
    }

    private void notifyClmMessage(final byte[] clmMessage) {
        Log.v("notifyClmMessage", clmMessage);

        // When there are listeners, each one receives the same byte array instance on the handler
        // thread.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onClmMessage(clmMessage);
                }
            }
        });
    }

    private final StdBlobReceiver mClmMessageReceiver = new StdBlobReceiver() {

        // Separate tag so that reassembly logs can be told apart from the helper's own logs.
        private final static String TAG = "WahooSensorDiagnosticHelper-ClmMessageReceiver";

        @Override
        protected String TAG() {
            return TAG;
        }

        @Override
        protected StdBlobResult onBlob(int messageId, int numPackets, IBlob blob) {
            // Returns SUCCESS once notification is posted, whatever the listeners do, because they
            // run later on the handler thread.
            notifyClmMessage(blob.getData());
            return StdBlobResult.SUCCESS;
        }
    };

}
