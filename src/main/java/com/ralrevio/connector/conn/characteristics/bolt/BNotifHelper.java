/*
 * Sends phone notification requests to the device and reports the device's notification events and
 * responses back. Most outgoing requests are encoded by a codec that is given getMaxPacketSize,
 * and the resulting parts are written one by one through sendNotifReqParts as packet type 163.
 * Incoming packets are routed by type in processPacket. Type 314 parts feed a blob receiver whose
 * decoded events go either to this helper's listeners or, for the cancel-emergency-call event, to
 * BAngiHelper's; type 163 and 339 responses go straight to listeners. Every listener callback is
 * posted to the callback handler, and the package-level Angi senders are the entry points
 * BAngiHelper forwards to.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltNotif;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult;
import com.ralrevio.connector.packets.bolt.notif.BNotifEventCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifFindMyElemntCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqAngiActiveModeStatusCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqAngiCallImminentCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqAngiCallSentCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqMultiStringCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifReqSingleStringCodec;
import com.ralrevio.connector.util.Features;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class BNotifHelper extends ControlPointHelper implements BoltNotif {

    private static final String TAG = "BNotifHelper";

    /**
     * Same class lookup as BAngiHelper's observer, used here to reach BAngiHelper.
     */
    public interface Observer extends ControlPointHelper.Observer {
        CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> cls);
    }

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public BNotifHelper(Observer observer) {
        super(observer, 57378);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            // Event packets arrive in parts; each part is handed to the blob receiver, and
            // decoding happens in its onBlob.
            case 314:
                BNotifEventCodec.ReqPart reqPart = (BNotifEventCodec.ReqPart) packet;
                mNotifEventBlobReceiver.addPacket(reqPart);
                break;
            // Type 163 is also the type requests are written with. The response carries the
            // request id, so listeners can tie it to the send call that used that id.
            case 163:
                BNotifReqCodec.Rsp notifReqRsp = (BNotifReqCodec.Rsp) packet;
                notifyNotifReqRsp(notifReqRsp.getNotifReqId(), notifReqRsp.getNotifReqResult());
                break;
            case 339:
                BNotifFindMyElemntCodec.Rsp notifFindMyElemntReqRsp =
                        (BNotifFindMyElemntCodec.Rsp) packet;
                notifyNotifFindMyElemntReqRsp(notifFindMyElemntReqRsp.getResult());
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendCallAnswered(int notifReqId) {
        // Call events share one encoding and differ only in type code: 0 incoming, 1 answered, 2
        // ended, 4 missed. Only incoming carries a string, the phone number; the others pass null.
        return sendNotifReqSingleString(1, notifReqId, null);
    }

    @Override
    public boolean sendCallEnded(int notifReqId) {
        return sendNotifReqSingleString(2, notifReqId, null);
    }

    @Override
    public boolean sendCallIncoming(int notifReqId, String phoneNumber) {
        return sendNotifReqSingleString(0, notifReqId, phoneNumber);
    }

    @Override
    public boolean sendCallMissed(int notifReqId) {
        return sendNotifReqSingleString(4, notifReqId, null);
    }

    /**
     * Writes the single byte 0x02 as packet type 186 and ignores the write result.
     */
    public void sendConnectAncs() {
        byte connect = 0x02;
        executeWriteCommand(connect, 186);
    }

    @Override
    public boolean sendMsgReceived(int notifReqId, String from, String body, boolean multiString) {
        // Multi-string mode sends type 5 with from and body as two list entries. Otherwise type 3
        // packs both into one JSON string such as {"from":"x","body":"y"}.
        if (multiString) {
            List<String> strings = new ArrayList<>();
            strings.add(from);
            strings.add(body);
            return sendNotifReqMultiString(5, notifReqId, strings);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("from", from);
                jsonObject.put("body", body);
                return sendNotifReqSingleString(3, notifReqId,
                        jsonObject.toString());
            } catch (JSONException e) {
                // A JSON failure is printed and reported as false, with nothing sent.
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public boolean sendEmailReceived(int notifReqId, String from, String subject, String body) {
        // Email uses type 13 with three entries, in the order from, subject, body.
        List<String> strings = new ArrayList<>();
        strings.add(from);
        strings.add(subject);
        strings.add(body);
        return sendNotifReqMultiString(13, notifReqId, strings);
    }

    @Override
    public boolean sendFindMyElemnt() {
        byte[] highResBaseStation = BNotifFindMyElemntCodec.encodeReq();
        // Written as packet type 339, the type whose response processPacket turns into
        // onNotifFindMyElemntReqRsp. Unlike the other senders it goes out as one write with no
        // request id.
        BTLEQueueResult result = executeWriteCommand(highResBaseStation, 339);

        return result.success();
    }

    @Override
    public boolean sendLiveTrackIssue(int notifReqId) {
        // Type 12 with no payload, built by the generic request codec.
        return sendNotifReqParts(notifReqId, BNotifReqCodec
                .encodeReqParts(12, notifReqId, getMaxPacketSize()));
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected Observer getObserver() {
        return (Observer) super.getObserver();
    }

    @Override
    protected void onDeviceConnected() {
        // Base connect handling runs first. The BoltNotif capability is registered only when
        // feature 16 is enabled; otherwise only an error is logged.
        super.onDeviceConnected();

        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltNotif);
        } else {
            Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }
    }

    /* package */boolean sendAngiActiveModeStatus(int notifReqId, int activeMode) {
        // Package-level senders used by BAngiHelper, each returning false if any part's write does
        // not succeed.
        Array<byte[]> parts =
                BNotifReqAngiActiveModeStatusCodec
                        .encodeReqParts(notifReqId, activeMode, getMaxPacketSize());

        return sendNotifReqParts(notifReqId, parts);
    }

    /* package */boolean sendAngiAppKeepAlive(int notifReqId) {
        // Keep-alive is type 11 and call-canceled is type 9, both without payload; the other Angi
        // requests have codecs of their own.
        return sendNotifReqParts(notifReqId, BNotifReqCodec
                .encodeReqParts(11, notifReqId,
                        getMaxPacketSize()));
    }

    /* package */boolean sendAngiEmergencyCallCanceled(int notifReqId) {
        return sendNotifReqParts(notifReqId, BNotifReqCodec
                .encodeReqParts(9, notifReqId,
                        getMaxPacketSize()));
    }

    /* package */boolean sendAngiEmergencyCallImminent(int notifReqId, long timestampEpoch) {
        Array<byte[]> parts =
                BNotifReqAngiCallImminentCodec
                        .encodeReqParts(notifReqId, getMaxPacketSize(), timestampEpoch);

        return sendNotifReqParts(notifReqId, parts);
    }

    /* package */boolean sendAngiEmergencyCallSent(int notifReqId, String phoneNumber_8,
            String bannerInfo_85) {
        Array<byte[]> parts =
                BNotifReqAngiCallSentCodec
                        .encodeReqParts(notifReqId, phoneNumber_8, bannerInfo_85, getMaxPacketSize());

        return sendNotifReqParts(notifReqId, parts);
    }

    private BAngiHelper getBAngiHelper() {
        return (BAngiHelper) getObserver().getCharacteristicHelper(BAngiHelper.class);
    }

    /**
     * An instance field, so onBlob can call this helper's notify methods directly.
     */
    private final StdBlobReceiver mNotifEventBlobReceiver = new StdBlobReceiver() {

        private static final String TAG = BNotifHelper.TAG + "-mNotifEventBlobReceiver";

        @Override
        protected StdBlobResult onBlob(int msgId, int transId, IBlob blob) {
            // A blob that does not decode returns DECODING_ERROR and notifies nobody.
            BNotifEventCodec.Req req = BNotifEventCodec.decodeReq(blob);
            if (req == null) {
                Log.e(TAG, "onBlob decodeReq FAILED");
                return StdBlobResult.DECODING_ERROR;
            }

            // Event type 1 goes to BAngiHelper's listeners and type 2 to this helper's
            // find-my-phone listeners. Any other type is ignored yet still reported as SUCCESS.
            switch (req.getNotifEventType()) {
                case 1:
                    notifyNotifEventCancelEmergencyCall();
                    break;
                case 2:
                    notifyNotifEventFindMyPhone();
                    break;
            }

            return StdBlobResult.SUCCESS;
        }

        @Override
        protected String TAG() {
            return TAG;
        }
    };

    private void notifyNotifEventCancelEmergencyCall() {
        Log.v(TAG, "notifyNotifEventCancelEmergencyCall");

        // If no BAngiHelper is available, the event is dropped after logging.
        BAngiHelper boltAngiHelper = getBAngiHelper();
        if (boltAngiHelper == null) {
            Log.e(TAG, "notifyNotifEventCancelEmergencyCall no angiHelper");
            return;
        }

        boltAngiHelper.notifyNotifEventCancelEmergencyCall();
    }

    private void notifyNotifEventFindMyPhone() {
        Log.v(TAG, "notifyNotifEventFindMyPhone");

        // Nothing is posted without listeners. When a post happens, the loop uses the listeners
        // registered at run time on the callback handler.
        if (mListeners.isEmpty()) {
            Log.v(TAG, "notifyNotifEventFindMyPhone no listeners");
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onNotifyFindMyPhoneReq();
                }
            }
        });
    }

    private void notifyNotifReqRsp(final int notifReqId, final int notifReqResult) {
        // The flag given to the logger is whether the result is 0; listeners receive the raw
        // result either way.
        Log.ve(TAG, (notifReqResult == 0),
                "notifyNotifReqRsp", notifReqId, notifReqResult);

        if (mListeners.isEmpty()) {
            Log.v(TAG, "notifyNotifReqRsp no listeners");
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onNotifReqRsp(notifReqId, notifReqResult);
                }
            }
        });
    }

    private void notifyNotifFindMyElemntReqRsp(final int result) {
        Log.v(TAG, "notifyNotifFindMyElemntReqRsp success? " + (result == 0));

        if (mListeners.isEmpty()) {
            Log.v(TAG, "notifyNotifFindMyElemntReqRsp no listeners");
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onNotifFindMyElemntReqRsp(result);
                }
            }
        });
    }

    private boolean sendNotifReqMultiString(int notifReqType, int notifReqId, List<String> strings) {
        Log.i(TAG, "sendNotifReqMultiString", notifReqType, notifReqId, strings);
        Array<byte[]> parts =
                BNotifReqMultiStringCodec.encodeReqParts(notifReqType, notifReqId, strings,
                        getMaxPacketSize());

        return sendNotifReqParts(notifReqId, parts);
    }

    private boolean sendNotifReqParts(int notifReqId, Array<byte[]> parts) {
        // Writes every part even after one fails, so the result is true only if each write
        // succeeded, and true for an empty list. The third argument is notifReqId * 1000 + i:
        // request 7 in three parts uses 7000, 7001 and 7002. Part 1000 of request 7 would give
        // 8000, the same value as part 0 of request 8, and an id above 2147483 overflows int.
        final int size = parts.size();
        boolean allSuccess = true;
        for (int i = 0; i < size; ++i) {
            byte[] part = parts.get(i);
            BTLEQueueResult result =
                    executeWriteCommand(part, 163, notifReqId * 1000
                            + i);
            allSuccess &= result.success();
        }
        return allSuccess;
    }

    private boolean sendNotifReqSingleString(int notifReqType, int notifReqId, String string) {
        // The string may be null, as the call-status senders pass; it goes to the codec as is.
        Log.i(TAG, "sendNotifReqSingleString", notifReqType, notifReqId, string);
        Array<byte[]> parts =
                BNotifReqSingleStringCodec.encodeReqParts(notifReqType, notifReqId, string,
                        getMaxPacketSize());

        return sendNotifReqParts(notifReqId, parts);
    }
}
