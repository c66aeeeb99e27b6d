/*
 * Exchanges workout data with the device over one control-point characteristic: outgoing requests
 * are encoded into one or more packets and each is written with executeWriteCommand, while
 * incoming packets are routed in processPacket by packet type. Multi-part incoming payloads
 * (deletions and V2 workout data) are fed to StdBlobReceiver instances, whose onBlob decodes the
 * assembled blob and notifies. The latest status response is cached under statusLock and read by
 * getWorkoutStatus. Listener notifications are posted to mCallbackHandler, but status and V1 data
 * are also handed synchronously to the BAngiHelper found through the observer. On connect, the
 * helper registers its capability if the feature flag is on, then requests the status.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltWorkout;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResultCode;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;
import com.ralrevio.connector.packets.bolt.workout.BRemoteWorkoutCmdCodec;
import com.ralrevio.connector.packets.bolt.workout.BRemoteWorkoutCmdEventPacket;
import com.ralrevio.connector.packets.bolt.workout.BWorkoutDataV1Codec;
import com.ralrevio.connector.packets.bolt.workout.BWorkoutDataV2Codec;
import com.ralrevio.connector.packets.bolt.workout.BWorkoutDataV2ReqCodec;
import com.ralrevio.connector.packets.bolt.workout.BWorkoutDeletionsCodec;
import com.ralrevio.connector.packets.bolt.workout.BWorkoutDisplayValuesCodec;
import com.ralrevio.connector.packets.bolt.workout.BWorkoutStatusCodec;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutData;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutDataReq;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

public class BWorkoutHelper extends ControlPointHelper implements BoltWorkout {
    private static final String TAG = "BWorkoutHelper";

    //
    // Observer
    //

    public interface Observer extends ControlPointHelper.Observer {
        /**
         * Used by getBAngiHelper to look up a sibling helper by class; a null return is tolerated
         * there.
         */
        public CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> clazz);
    }

    //
    // MustLock
    //

    private static class MustLock {
        /**
         * Null until the first status response packet is processed; it is only read and written
         * while holding the enclosing MustLock.
         */
        BoltWorkout.BWorkoutStatus status;
    }

    //
    // Fields
    //

    private final RequestIdUint8 mRequestId = new RequestIdUint8();

    /**
     * Serves both as the holder of the cached status and as the monitor that guards it.
     */
    private final MustLock statusLock = new MustLock();

    /**
     * A copy-on-write set, so posted runnables can iterate while listeners are added or removed
     * from other threads. Each iteration sees the set as it was when that loop started.
     */
    private final CopyOnWriteArraySet<BoltWorkout.Listener> mListeners = new CopyOnWriteArraySet<BoltWorkout.Listener>();

    /**
     * Reassembles V2 workout data parts fed from processPacket. Once a whole blob arrives, it is
     * decoded and passed on with the request id reported by the receiver.
     */
    private final StdBlobReceiver mWorkoutDataV2Receiver = new StdBlobReceiver() {
        static final String TAG = BWorkoutHelper.TAG + "-WorkoutDataV2Receiver";

        @Override
        protected StdBlobResult onBlob(int requestId, int packetCount, IBlob blob) {
            CruxBoltWorkoutData workoutData = CruxBoltWorkoutData.decode(blob.getData());
            Log.v(TAG, "onBlob", workoutData);

            notifyWorkoutDataV2(requestId, workoutData);
            return StdBlobResult.SUCCESS;
        }

        @Override
        protected String TAG() {
            return TAG;
        }

    };

    /**
     * Reassembles deletion request parts. A blob that fails to decode yields DECODING_ERROR and no
     * listener is told; otherwise listeners get the decoded id array.
     */
    private final StdBlobReceiver mDeletionsReceiver = new StdBlobReceiver() {
        static final String TAG = BWorkoutHelper.TAG + "-DeletionsReceiver";

        @Override
        protected StdBlobResult onBlob(int requestId, int packetCount, IBlob blob) {
            final BWorkoutDeletionsCodec.BWorkoutDeletionsReq req = BWorkoutDeletionsCodec.decodeReq(blob.getData());

            if (req == null) {
                Log.e(TAG, "onBlob BWorkoutDeletionsCodec.decodeReq FAILED");
                return StdBlobResult.DECODING_ERROR;
            }

            Log.v(TAG, "onBlob", req);

            final int[] deletedWorkoutIds = req.deletedWorkoutIds;

            notifyDeletedWorkouts(deletedWorkoutIds);
            return StdBlobResult.SUCCESS;
        }

        @Override
        protected String TAG() {
            return TAG;
        }

    };

    //
    // Construction
    //

    public BWorkoutHelper(BWorkoutHelper.Observer observer) {
        // The observer must be this class's Observer type, since getObserver and getBAngiHelper
        // cast to it.
        super(observer, 57372);
    }

    //
    // BoltWorkout
    //

    @Override
    public void addListener(BoltWorkout.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public BoltWorkout.BWorkoutStatus getWorkoutStatus() {
        // Returns null before any status response has been processed.
        synchronized (statusLock) {
            return statusLock.status;
        }
    }

    @Override
    public void processPacket(Packet packet) {
        final int opcode = packet.getPacketType();

        // Each case casts the packet to the class expected for that type, so a packet whose type
        // and class disagree fails with ClassCastException. Unlisted types fall through to default
        // and are dropped.
        switch (opcode) {
            case 216:
                final BWorkoutDeletionsCodec.BWorkoutDeletionsReqPart deletedPart = (BWorkoutDeletionsCodec.BWorkoutDeletionsReqPart) packet;
                mDeletionsReceiver.addPacket(deletedPart);
                break;
            case 217:
                final BWorkoutDeletionsCodec.BWorkoutDeletionsRsp deletedRsp = (BWorkoutDeletionsCodec.BWorkoutDeletionsRsp) packet;
                // Deletion responses are only logged; listeners never see them.
                Log.v(TAG, "processPacket ignoring", deletedRsp);
                break;

            case 322:
                final StdBlobRsp stdBlobRsp1 = ((BWorkoutDataV2Codec.BWorkoutDataV2Rsp) packet).getStdBlobRsp();
                notifyWorkoutDataV2Rsp(stdBlobRsp1.getRequestId(), stdBlobRsp1.getBlobResultCode());
                break;
            case 321:
                final BWorkoutDataV2Codec.BWorkoutDataV2Part dataV2Part = (BWorkoutDataV2Codec.BWorkoutDataV2Part) packet;
                mWorkoutDataV2Receiver.addPacket(dataV2Part.getBlobPacket());
                break;

            case 159:
                final BWorkoutDataV1Codec.Rsp dataV1Rsp = (BWorkoutDataV1Codec.Rsp) packet;
                notifyWorkoutDataV1(dataV1Rsp.getWorkoutNum(), dataV1Rsp.getCruxDataType(), dataV1Rsp.getCruxAvgType(), dataV1Rsp.getLapIndex(), dataV1Rsp.getValue());
                break;

            case 157:
                final BWorkoutStatusCodec.GetRsp statusGetRsp = (BWorkoutStatusCodec.GetRsp) packet;
                // Storing and notifying inside one synchronized block means the synchronous
                // BAngiHelper call finishes before a concurrent getWorkoutStatus can read the
                // lock. Successive status packets are therefore delivered in the same order they
                // are stored.
                synchronized (statusLock) {
                    statusLock.status = statusGetRsp;
                    notifyWorkoutStatus(statusLock.status);
                }
                break;

            case 158:
                notifySetWorkoutStatusRsp(((BWorkoutStatusCodec.SetRsp) packet).getResult());
                break;

            case 231:
                final StdBlobRsp displayValuesRsp = ((BWorkoutDisplayValuesCodec.Rsp) packet).getStdBlobRsp();
                int resultCode = displayValuesRsp.getBlobResultCode();
                // Only result codes 0, 2 and 3 reach listeners; any other code for a
                // display-values response is silently dropped.
                switch (resultCode) {
                    case 0:
                    case 2:
                    case 3:
                        notifySetDisplayValuesRsp(displayValuesRsp.getRequestId(), resultCode);
                        break;
                }
                break;

            case 232:
                final BRemoteWorkoutCmdEventPacket remoteEventPacket = (BRemoteWorkoutCmdEventPacket) packet;
                notifyRemoteWorkoutCmdEvent(remoteEventPacket.getEventType());
                break;
            case 329:
                final BRemoteWorkoutCmdCodec.Rsp remoteRsp = (BRemoteWorkoutCmdCodec.Rsp) packet;
                notifyRemoteWorkoutCmdRsp(remoteRsp.getEventType(), remoteRsp.getStatus());
                break;
            default:
                break;
        }
    }

    @Override
    public void removeListener(BoltWorkout.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendDeletedWorkouts(int requestId, int[] deletedWorkoutIds) {
        Log.v(TAG, "sendDeletedWorkouts", requestId, Arrays.toString(deletedWorkoutIds));
        // The payload is split to fit getMaxPacketSize, so a larger id array yields more parts,
        // each written in turn.
        final Array<byte[]> packets = BWorkoutDeletionsCodec.encodeReqParts(requestId, deletedWorkoutIds, getMaxPacketSize());
        final int n = packets.size();

        boolean result = true;

        for (int i = 0; i < n; i++) {
            final byte[] packet = packets.get(i);

            // 216 <requestId> <packetNum>
            final int key = requestId * 100 + i;
            // The key puts the packet index in the last two decimal digits, e.g. requestId 7,
            // third part (i = 2) gives 702. Keys stay distinct across requests only while a
            // request has fewer than 100 parts. Using &= rather than breaking means every part is
            // still written after a failure, and the method returns false if any write failed.
            result &= executeWriteCommand(packet, 216, key).success();
        }
        return result;
    }

    @Override
    public boolean sendGetWorkoutDataV1(int workoutNum, CruxDataType cruxDataType, CruxAvgType cruxAvgType, Integer lapIndex) {
        Log.v(TAG, "sendGetWorkoutDataV1", workoutNum, cruxDataType, cruxAvgType, lapIndex);
        final byte[] packet = BWorkoutDataV1Codec.encodeReq(workoutNum, cruxDataType, cruxAvgType, lapIndex);

        // 159 <workoutNum> <cruxDataType> <cruxAvgType>
        final int key = (workoutNum * 1000) + (cruxDataType.getCode() * 20) + cruxAvgType.getCode();
        // Key example: workoutNum 2, data type code 5, average type code 3 gives 2000 + 100 + 3 =
        // 2103. Keys stay distinct only while the average code stays under 20 and the combined
        // lower part stays under 1000. The answer arrives later as a packet of the same type and
        // is handled in processPacket.
        return executeWriteCommand(packet, 159, key).success();
    }

    @Override
    public Integer sendGetWorkoutDataV2(CruxBoltWorkoutDataReq workoutDataReq) {
        // The id is taken from the shared uint8 counter before encoding, so every part of this
        // request carries it. The same value is also used in each part's key.
        final int workoutDataV2RequestId = mRequestId.next();
        Log.v(TAG, "sendGetWorkoutDataV2", workoutDataV2RequestId, workoutDataReq);
        final Array<byte[]> packets = BWorkoutDataV2ReqCodec.encodeReqParts(workoutDataV2RequestId, workoutDataReq, getMaxPacketSize());
        final int n = packets.size();

        boolean result = true;

        for (int i = 0; i < n; i++) {
            final byte[] packet = packets.get(i);
            // 323 <requestId> <packetNum>
            final int key = workoutDataV2RequestId * 100 + i;
            result &= executeWriteCommand(packet, 323, key).success();
        }

        // Returns null rather than the id if any part failed to write, even though earlier parts
        // may already have gone out.
        return result ? workoutDataV2RequestId : null;
    }

    @Override
    public boolean sendGetWorkoutStatus() {
        Log.v(TAG, "sendGetWorkoutStatus");
        final byte[] packet = BWorkoutStatusCodec.encodeGetReq();

        // Only the request is sent here; the status itself arrives asynchronously as a response
        // packet of the same type and is cached in processPacket.
        return executeWriteCommand(packet, 157).success();
    }

    @Override
    public boolean sendRemoteWorkoutCmdReq(int cmdType) {
        Log.v(TAG, "sendGetWorkoutStatus");
        final byte[] packet = BRemoteWorkoutCmdCodec.encodeReq(cmdType);

        // The result arrives later as a response packet and is delivered through
        // notifyRemoteWorkoutCmdRsp.
        return executeWriteCommand(packet, 328).success();
    }

    @Override
    public boolean sendSetDisplayValues(int requestId, byte[] data) {
        Log.v(TAG, "sendSetDisplayValues", requestId);
        final Array<byte[]> packets = BWorkoutDisplayValuesCodec.encodeSendValuesReqPackets(requestId, data, getMaxPacketSize());
        final int n = packets.size();

        boolean result = true;

        for (int i = 0; i < n; i++) {
            final byte[] packet = packets.get(i);
            // 231 <requestId> <packetNum>
            final int key = requestId * 100 + i;
            // Same key layout as the other multi-part writes: requestId * 100 + part index, e.g.
            // requestId 12, part 0 gives 1200.
            result &= executeWriteCommand(packet, 231, key).success();
        }
        return result;
    }

    @Override
    public boolean sendSetWorkoutStatus(BoltWorkout.BWorkoutStatus status) {
        Log.v(TAG, "sendSetWorkoutStatus", status);
        final byte[] packet = BWorkoutStatusCodec.encodeSetReq(status);

        return executeWriteCommand(packet, 158).success();
    }

    @Override
    public boolean sendWorkoutDataV2(int requestId, byte[] data) {
        Log.v(TAG, "sendWorkoutDataV2", requestId);
        final Array<byte[]> packets = BWorkoutDataV2Codec.encodeParts(requestId, data, getMaxPacketSize());
        final int n = packets.size();

        boolean result = true;

        for (int i = 0; i < n; i++) {
            final byte[] packet = packets.get(i);
            // 321 <requestId> <packetNum>
            final int key = requestId * 100 + i;
            // Writes each part even after a failure and reports false if any write failed.
            // Incoming parts of this same type are routed to mWorkoutDataV2Receiver.
            result &= executeWriteCommand(packet, 321, key).success();
        }
        return result;
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected Observer getObserver() {
        // The constructor only accepts BWorkoutHelper.Observer, so this cast holds for the
        // observer passed there.
        return (Observer) super.getObserver();
    }

    @Override
    protected void onDeviceConnected() {
        Log.v(TAG, "onDeviceConnected");

        // The superclass connect handling runs first; then the capability is registered, and only
        // if feature 16 is enabled.
        super.onDeviceConnected();

        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltWorkout);
        } else {
            Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }

        // The status is requested even when the capability was not registered. The write result is
        // ignored, and a reply fills the cache through processPacket.
        sendGetWorkoutStatus();
    }

    private BAngiHelper getBAngiHelper() {
        // May return null, so callers must check before forwarding.
        return (BAngiHelper) getObserver().getCharacteristicHelper(BAngiHelper.class);
    }

    private void notifyDeletedWorkouts(final int[] deletedWorkoutIds) {
        Log.v(TAG, "notifyDeletedWorkouts", deletedWorkoutIds.length);
        // With no listeners, nothing is posted. A listener added after this check but before a
        // post would not be reached anyway, because the loop runs on the callback handler.
        if (mListeners.isEmpty()) {
            return;
        }
        // The array reference itself is handed to listeners without copying.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltWorkout.Listener listener : mListeners) {
                    listener.onDeletedWorkouts(deletedWorkoutIds);
                }
            }
        });
    }

    private void notifyRemoteWorkoutCmdEvent(final int eventType) {
        Log.v(TAG, "notifyRemoteWorkoutCmdEvent", BRemoteWorkoutCmdEventType.toString(eventType));
        if (mListeners.isEmpty()) {
            return;
        }
        // Each notify method posts one runnable that loops over all listeners, so callbacks run on
        // the handler's thread in posting order, not on the packet thread.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltWorkout.Listener listener : mListeners) {
                    listener.onRemoteWorkoutCmdEvent(eventType);
                }
            }
        });
    }

    private void notifyRemoteWorkoutCmdRsp(final int eventType, final int status) {
        Log.v(TAG, "notifyRemoteWorkoutCmdRsp", BRemoteWorkoutCmdEventType.toString(eventType), BRemoteWorkoutCmdStatus.toString(status));
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltWorkout.Listener listener : mListeners) {
                    listener.onRemoteWorkoutCmdRsp(eventType, status);
                }
            }
        });
    }

    private void notifySetDisplayValuesRsp(final int requestId, final int blobResultCode) {
        Log.v(TAG, "notifySetDisplayValuesRsp", requestId, StdBlobResultCode.toString(blobResultCode));

        // The result code is passed through unchanged; only codes 0, 2 and 3 reach here, because
        // processPacket filters the rest.
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltWorkout.Listener listener : mListeners) {
                    listener.onSetDisplayValuesRsp(requestId, blobResultCode);
                }
            }
        });
    }

    private void notifySetWorkoutStatusRsp(final BoltWorkout.BSetWorkoutStatusResult result) {
        Log.v(TAG, "notifySetWorkoutStatusRsp", result);
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltWorkout.Listener listener : mListeners) {
                    listener.onSetWorkoutStatusRsp(result);
                }
            }
        });
    }

    private void notifyWorkoutDataV1(final int workoutNum, final CruxDataType cruxDataType, final CruxAvgType cruxAvgType, final Integer lapIndex, final Double value) {
        Log.v(TAG, "notifyWorkoutDataV1", workoutNum, cruxDataType, cruxAvgType, value);

        // BAngiHelper is told synchronously and before the listener check, so it receives V1 data
        // even when no listeners are registered.
        final BAngiHelper angiHelper = getBAngiHelper();
        if (angiHelper != null) {
            angiHelper.notifyWorkoutDataV1(workoutNum, cruxDataType, cruxAvgType, lapIndex, value);
        }

        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltWorkout.Listener listener : mListeners) {
                    listener.onWorkoutDataV1(workoutNum, cruxDataType, cruxAvgType, lapIndex, value);
                }
            }
        });
    }

    private void notifyWorkoutDataV2(final int requestId, final CruxBoltWorkoutData workoutData) {
        Log.v(TAG, "notifyWorkoutDataV2", requestId, workoutData);
        // The decoded workout data object is shared by all listeners rather than copied per
        // listener.
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltWorkout.Listener listener : mListeners) {
                    listener.onWorkoutDataV2(requestId, workoutData);
                }
            }
        });
    }

    private void notifyWorkoutDataV2Rsp(final int requestId, final int blobResultCode) {
        Log.v(TAG, "notifyWorkoutDataV2Rsp", requestId, StdBlobResultCode.toString(blobResultCode));
        if (mListeners.isEmpty()) {
            return;
        }
        // The blob result code collapses to a boolean: codes 0 and 1 give true and any other code
        // gives false, e.g. code 2 becomes false. This value is computed only when at least one
        // listener exists.
        final boolean apiResult = blobResultCode == 0 || blobResultCode == 1;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltWorkout.Listener listener : mListeners) {
                    listener.onWorkoutDataV2Rsp(requestId, apiResult);
                }
            }
        });
    }

    private void notifyWorkoutStatus(final BoltWorkout.BWorkoutStatus status) {
        Log.v(TAG, "notifyWorkoutStatus", status);

        // As with V1 data, BAngiHelper is notified on the calling thread regardless of listeners.
        // When called from processPacket, this happens while statusLock is held.
        final BAngiHelper angiHelper = getBAngiHelper();
        if (angiHelper != null) {
            angiHelper.notifyWorkoutStatus(status);
        }

        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltWorkout.Listener listener : mListeners) {
                    listener.onWorkoutStatus(status);
                }
            }
        });
    }
}
