/*
 * Handles configuration traffic with a connected device over a single control point. It encodes
 * get and set requests for several config areas, map tile pack actions, partition info and
 * multi-part data transfers, and decodes the packets that come back in processPacket. Replies are
 * cached in the MustLock holder, multi-packet blobs are fed to receiver objects, and notify
 * methods post results to mCallbackHandler for the registered Listener objects. All cached state
 * lives in ML and is read and written only while holding its monitor. On connect the helper asks
 * for the app version, and that reply drives the support checks on BAngiHelper and
 * BSupersapiensHelper.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import android.util.LongSparseArray;
import android.util.SparseArray;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.BlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResultCode;
import com.ralrevio.connector.packets.bolt.cfg.BBoltCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BCompCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BDisplayCfgCodec;
import com.ralrevio.connector.packets.bolt.cfg.BGetAppCfgPacketV2;
import com.ralrevio.connector.packets.bolt.cfg.BGetPlanIdReq;
import com.ralrevio.connector.packets.bolt.cfg.BGetPlansPacketV2;
import com.ralrevio.connector.packets.bolt.cfg.BGetPoisPacketV2;
import com.ralrevio.connector.packets.bolt.cfg.BGetPowerZoneCfgsPacketV2;
import com.ralrevio.connector.packets.bolt.cfg.BGetRouteInfoReq;
import com.ralrevio.connector.packets.bolt.cfg.BGetRoutesPacketV2;
import com.ralrevio.connector.packets.bolt.cfg.BGetSensorCfgPacketV2;
import com.ralrevio.connector.packets.bolt.cfg.BMapActionCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BMapStatusCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BPartitionInfoCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BPlanIdCodec;
import com.ralrevio.connector.packets.bolt.cfg.BRouteInfoCodec;
import com.ralrevio.connector.packets.bolt.cfg.BSensorCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BUpgradeActionPacket;
import com.ralrevio.connector.packets.bolt.cfg.CruxBoltPrefsCodec;
import com.ralrevio.connector.util.Features;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCharConfigUpgradeAction;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.plan.CruxPlanManager;
import com.ralrevio.crux.product_specific.bolt.CruxBoltFeature;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.crux.route.CruxRouteResultType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class BCfgHelper extends ControlPointHelper implements BoltCfg {

    private static final String TAG = "BCfgHelper";

    /**
     * Source of the ids handed out by getNextRequestId. sendGetRemoteRows and any caller of
     * getNextRequestId draw from this one counter.
     */
    private final RequestIdUint8 mRequestId = new RequestIdUint8();

    /**
     * Single lock and holder for all cached state. Every read or write of its fields in this class
     * happens inside synchronized (ML), including the receivers' own cleanup.
     */
    private final MustLock ML = new MustLock();

    /**
     * Grouping the mutable state in one object keeps the rule simple: touch these fields only
     * while holding this object's monitor.
     */
    private static class MustLock {
        /**
         * Last non-null value received per bolt cfg and per comp cfg. A key stays absent, so the
         * getter returns null, until the device has sent that cfg at least once.
         */
        final Map<BBoltCfg, Object> boltValues = new HashMap<>();
        final Map<BCompCfg, Object> compValues = new HashMap<>();

        /**
         * In-progress incoming blob transfers keyed by blob ID. processPacket creates an entry
         * only for a packet with sequence 0, and the receiver removes it when it finishes or
         * fails.
         */
        final SparseArray<DisplayCfgReceiver> displayReceivers = new SparseArray<>();
        final SparseArray<CruxBoltPrefsReceiverV2> cfgSetReceivers = new SparseArray<>();

        /**
         * Latest status per tile pack ID. Both local download and delete requests and status
         * packets from the device write it.
         */
        final LongSparseArray<BMapTilePackStatus> tilePackStatuses = new LongSparseArray<>();
        /**
         * Most recent partition info packet per partition type, read by the free and total space
         * getters.
         */
        final SparseArray<BPartitionInfoCfgPacket> partitionInfos = new SparseArray<>();
        /**
         * Map tile sync state. It becomes 0 after a disconnect or a failed sync start, 1 after a
         * successful sync start or a map action reply 0, and 2 after a map action reply 1.
         */
        int tilePackSyncState = 0;

        /**
         * Plan last decoded by mPlanIdReceiver. It is null both before any reply and when the
         * device reports no plan.
         */
        CruxPlanId planId;

        /**
         * Set only from a map action reply 5 that carries an Integer; null until then.
         */
        Integer mapPackVersion;
    }

    /**
     * Copy-on-write, so notify runnables can iterate while listeners are added or removed from
     * other threads without locking. Each loop sees the set as it was when the loop began.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public BCfgHelper(@NonNull Observer observer) {
        super(observer, 57369);
    }

    /**
     * Extends the base observer with a lookup of sibling helpers by class. The support checks use
     * it to reach BAngiHelper and BSupersapiensHelper.
     */
    public interface Observer extends ControlPointHelper.Observer {

        CharacteristicHelper getCharacteristicHelper(
                Class<? extends CharacteristicHelper> characteristicHelperClass);

    }

    /**
     * A request id is taken before the type is checked, so an unknown type, including 1, still
     * consumes an id. The id is returned when the matching write succeeded and null otherwise.
     * Example: type 2 with id 7 sends a plans request and returns 7 on success.
     */
    @Override
    public Integer sendGetRemoteRows(int type, long parentId) {
        int requestId = getNextRequestId();
        boolean success;
        switch (type) {
            case 0:
                success = sendGetPois(requestId, parentId);
                break;
            case 2:
                success = sendGetPlans(requestId, parentId);
                break;
            case 3:
                success = sendGetPowerZoneCfgs(requestId, parentId);
                break;
            default:
                success = false;
                break;
        }
        return success ? requestId : null;
    }

    @Override
    public Object getBoltCfg(@NonNull BBoltCfg cfg) {
        // Returns the value cached from the last BOLT_CFG reply for this cfg, or null if none has
        // arrived. The caller must know the value's type for that cfg; for BOLTAPP_VERSION,
        // processPacket treats it as a String.
        synchronized (ML) {
            return ML.boltValues.get(cfg);
        }
    }

    @Override
    public Object getCompCfg(@NonNull BCompCfg cfg) {
        // Same caching rule as getBoltCfg, filled from COMP_CFG replies.
        synchronized (ML) {
            return ML.compValues.get(cfg);
        }
    }

    @Override
    public Integer getMapPackVersion() {
        // Null until the device has answered sendGetMapPackVersion with an Integer result.
        synchronized (ML) {
            return ML.mapPackVersion;
        }
    }

    @Override
    public int getNextRequestId() {
        return mRequestId.next();
    }

    @Override
    public Long getFreeSpaceBytes(int partitionType) {
        synchronized (ML) {
            // Null until a partition info reply for this type has been cached. The whole packet is
            // kept, so free and total space always come from the same reply.
            BPartitionInfoCfgPacket pis = ML.partitionInfos.get(partitionType);
            return pis != null ? pis.getFreeSpaceBytes() : null;
        }
    }

    @Override
    public Long getTotalSpaceBytes(int partitionType) {
        synchronized (ML) {
            BPartitionInfoCfgPacket pis = ML.partitionInfos.get(partitionType);
            return pis != null ? pis.getTotalSpaceBytes() : null;
        }
    }

    @Override
    public BMapTilePackStatus getMapTilePackStatus(long packId) {
        synchronized (ML) {
            // After a successful download or delete request this returns the local placeholder
            // until the device's own status packet replaces it.
            return ML.tilePackStatuses.get(packId);
        }
    }

    @Override
    public int getMapTilePackSyncState() {
        synchronized (ML) {
            return ML.tilePackSyncState;
        }
    }

    @Override
    public Set<Long> getActiveMapTilePackIds() {
        // Builds a fresh set under the lock, so the caller gets a snapshot it can keep or change
        // without touching the cache. Packs whose status is not active are left out.
        Set<Long> ids = new HashSet<>();
        synchronized (ML) {
            for (int i = 0, ii = ML.tilePackStatuses.size(); i < ii; ++i) {
                long key = ML.tilePackStatuses.keyAt(i);
                BMapTilePackStatus status = ML.tilePackStatuses.get(key);
                if (status != null && status.isActive()) {
                    ids.add(key);
                }
            }
        }
        return ids;
    }

    @Override
    public void addListener(@NonNull Listener listener) {
        // The set ignores duplicate adds. A notification is skipped entirely when the set is empty
        // at notify time, but a runnable that was already posted iterates the set as it is when it
        // runs.
        mListeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        mListeners.remove(listener);
    }

    // ======================================================================================
    // ControlPointHelper
    // ======================================================================================

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        // Capability registration and the version request depend on separate feature flags, so
        // either can happen without the other.
        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltCfg);
        } else {
            Log.v(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }

        if (Features.isEnabled(24) ||
                Features.isEnabled(26)) {
            // The reply comes back as packet type 164. For BOLTAPP_VERSION it triggers
            // checkSetAngiSupported and checkSetSupersapiensSupported inside processPacket.
            sendGetBoltCfg_V1(BBoltCfg.BOLTAPP_VERSION); // Need to check supersapiens and angi capable
        } else {
            Log.v(TAG, "onDeviceConnected Feature BOLT_SPECIALIZED_ANGI not enabled");
        }
    }

    @Override
    protected void onDeviceNotConnected() {
        super.onDeviceNotConnected();
        // Only the sync state is reset on disconnect. Cached cfg values, tile statuses, partition
        // infos and the map pack version stay until later replies overwrite them. Listeners are
        // told even when the state was already 0.
        synchronized (ML) {
            ML.tilePackSyncState = 0;
            notifyMapSyncStateChanged(ML.tilePackSyncState);
        }
    }

    @Override
    protected void clearListeners() {
        // Drops every listener. Runnables already posted then find an empty set and call nobody.
        mListeners.clear();
    }

    @Override
    protected Observer getObserver() {
        // The cast holds because the constructor accepts only this class's Observer.
        return (Observer) super.getObserver();
    }

    // ======================================================================================
    // WRITE
    // ======================================================================================

    @CheckResult
    public boolean sendGetBoltCfg_V1(@NonNull BBoltCfg cfg) {
        Log.i(TAG, "sendGetBoltCfg_V1", cfg);
        // A null value encodes a get request. The reply arrives later in processPacket and is
        // cached in boltValues.
        byte[] data = BBoltCfgPacket.encodeReqRsp(cfg, null);
        // The third argument is the cfg code, and the set variant negates it, so a get and a set
        // of the same cfg pass different ids. For example, code 7 gives 7 for the get and -7 for
        // the set.
        return executeWriteCommand(data, 164, cfg.getCode()).success();
    }

    @CheckResult
    public boolean sendSetBoltCfg_V1(@NonNull BBoltCfg cfg, @NonNull Object value) {
        Log.i(TAG, "sendSetBoltCfg_V1", cfg, value);
        byte[] data = BBoltCfgPacket.encodeReqRsp(cfg, value);
        return executeWriteCommand(data, 164, cfg.getCode() * -1).success();
    }

    @CheckResult
    public boolean sendGetCompCfg_V1(@NonNull BCompCfg cfg) {
        Log.i(TAG, "sendGetCompCfg_V1", cfg);
        byte[] data = BCompCfgPacket.encodeReqRspV1(cfg, null, null);
        // Same scheme as bolt cfg: the positive code for a get and the negated code for a set.
        return executeWriteCommand(data, 152, cfg.getCode()).success();
    }

    @CheckResult
    public boolean sendSetCompCfg_V1(@NonNull BCompCfg cfg, @NonNull Object value,
                                     @Nullable TimeInstant updateTime) {
        Log.i(TAG, "sendSetCompCfg_V1", cfg, value, updateTime);
        // A null updateTime is handed to the encoder as it is.
        byte[] data = BCompCfgPacket.encodeReqRspV1(cfg, value, updateTime);
        return executeWriteCommand(data, 152, cfg.getCode() * -1).success();
    }

    @CheckResult
    public boolean sendGetSensorCfg_V1(@NonNull BSensorCfg cfg, int sensorId) {
        Log.i(TAG, "sendGetSensorCfg_V1", cfg);
        byte[] data = BSensorCfgPacket.encodeReqRspV1(cfg, sensorId, null);
        // Sensor id and cfg code are packed into one int, so sensor 3 with code 12 gives 3012.
        // Each pair gets a distinct value only while cfg codes stay below 1000.
        int uniqueId = (sensorId * 1000) + cfg.getCode();
        return executeWriteCommand(data, 165, uniqueId).success();
    }

    @CheckResult
    public boolean sendSetSensorCfg_V1(int sensorId, @NonNull BSensorCfg cfg,
                                       @NonNull Object value) {
        Log.i(TAG, "sendSetSensorCfg_V1", cfg, value);
        byte[] data = BSensorCfgPacket.encodeReqRspV1(cfg, sensorId, value);
        // The set variant negates the whole packed value, so sensor 3 with code 12 gives -3012.
        int uniqueId = (sensorId * 1000 + cfg.getCode()) * -1;
        return executeWriteCommand(data, 165, uniqueId).success();
    }

    @CheckResult
    public boolean sendGetDisplayCfg_V1(int requestId) {
        Log.i(TAG, "sendGetDisplayCfg_V1", requestId);
        byte[] data = BDisplayCfgCodec.encodeGetCfgReq(requestId);
        // The display cfg comes back as SendPacketReq parts under packet type 166, and a
        // DisplayCfgReceiver created in processPacket reassembles them.
        return executeWriteCommand(data, 166).success();
    }

    @CheckResult
    public boolean sendSetDisplayCfg_V1(final int requestId, @NonNull byte[] cfg) {
        Log.i(TAG, "sendSetDisplayCfg_V1", requestId);

        // The cfg bytes are split into parts sized to getMaxPacketSize().
        Array<byte[]> data = BDisplayCfgCodec.encodeSendCfgReqPackets(requestId, cfg, getMaxPacketSize());

        final int size = data.size();
        boolean success = true;
        for (int i = 0; i < size; ++i) {
            // Each part gets the id requestId*100 + index, so request 5 with three parts yields
            // 500, 501 and 502. Using &= instead of && keeps sending later parts after one fails,
            // and the result is false if any part failed.
            success &= executeWriteCommand(data.get(i), 166, requestId * 100 + i).success();
        }
        return success;
    }

    @CheckResult
    public boolean sendGetPlanId(int requestId) {
        Log.i(TAG, "sendGetPlanId", requestId);
        byte[] data = BGetPlanIdReq.encodeReq(requestId);
        // The reply arrives as ReqPart packets of type 241, and the single shared mPlanIdReceiver
        // reassembles them.
        return executeWriteCommand(data, 243).success();
    }

    @CheckResult
    public boolean sendSetPlanId(int requestId, @Nullable CruxPlanId cruxPlanId) {
        Log.i(TAG, "sendSetPlanId", requestId, cruxPlanId);

        Array<byte[]> data = BPlanIdCodec.encodeReqParts(requestId, cruxPlanId, getMaxPacketSize());

        final int size = data.size();
        boolean success = true;
        for (int i = 0; i < size; ++i) {
            // Uses the same part numbering and every-part-attempted rule as sendSetDisplayCfg_V1.
            // The device's verdict arrives as packet type 242.
            success &= executeWriteCommand(data.get(i), 241,
                    requestId * 100 + i).success();
        }
        return success;
    }

    @CheckResult
    public boolean sendGetRouteInfo(int requestId) {
        Log.i(TAG, "sendGetRouteInfo", requestId);
        byte[] data = BGetRouteInfoReq.encodeReq(requestId);
        // Reply parts arrive as packet type 228 and go to mRouteInfoReceiver.
        return executeWriteCommand(data, 230).success();
    }

    @CheckResult
    public boolean sendSetRouteInfo(int requestId, @NonNull byte[] routeInfo) {
        Log.i(TAG, "sendSetRouteInfo", requestId, routeInfo);

        Array<byte[]> data = BRouteInfoCodec.encodeReqParts(requestId, routeInfo, getMaxPacketSize());

        final int size = data.size();
        boolean success = true;
        for (int i = 0; i < size; ++i) {
            // The device's verdict arrives as packet type 229, where result codes 2 and 3 are
            // reported as route result 7.
            success &= executeWriteCommand(data.get(i), 228,
                    requestId * 100 + i).success();
        }
        return success;
    }

    @CheckResult
    @Override
    public boolean sendDownloadMapTilePack(long tilePackId) {
        // The placeholder status is stored only after the write succeeds, so a failed send leaves
        // the previous status in place. The device's next status packet (type 213) for this pack
        // replaces it, and listeners receive this placeholder as the previous status.
        if (sendMapAction(2, tilePackId)) {
            synchronized (ML) {
                BMapTilePackStatus status = new BMapTilePackStatus(tilePackId,
                        100, 0, (byte) 0, null);
                ML.tilePackStatuses.put(tilePackId, status);
                return true;
            }
        } else {
            return false;
        }
    }

    @CheckResult
    @Override
    public boolean sendDeleteMapTilePack(long tilePackId) {
        // Works like download, but the placeholder carries 101 instead of 100, so readers can tell
        // a pending delete from a pending download.
        if (sendMapAction(3, tilePackId)) {
            synchronized (ML) {
                BMapTilePackStatus status = new BMapTilePackStatus(tilePackId,
                        101, 0, (byte) 0, null);
                ML.tilePackStatuses.put(tilePackId, status);
                return true;
            }
        } else {
            return false;
        }
    }

    @CheckResult
    @Override
    public boolean sendGetMapPackVersion() {
        // The pack id is sent as 0. The version arrives in a type 212 reply with map action 5 and
        // is cached in mapPackVersion.
        return sendMapAction(5, 0L);
    }

    @CheckResult
    @Override
    public boolean sendStartMapTilePackSync() {
        // The write happens outside the lock. The state is then set to 1 on success or 0 on
        // failure, and listeners are told either way, even when the value did not change.
        boolean success = sendMapAction(0, 0L);
        synchronized (ML) {
            ML.tilePackSyncState = success ? 1 : 0;
            notifyMapSyncStateChanged(ML.tilePackSyncState);
            return success;
        }
    }

    @CheckResult
    @Override
    public boolean sendGetPartitionInfo(int partitionType) {
        Log.i(TAG, "sendGetPartitionInfo", BPartitionType.toString(partitionType));
        // The reply, packet type 211, is cached per partition type and read by getFreeSpaceBytes
        // and getTotalSpaceBytes.
        return executeWriteCommand(BPartitionInfoCfgPacket.encodeReq(partitionType),
                211).success();
    }

    @CheckResult
    @Override
    public boolean sendGetSensorCfg_V2(int sensorId, int sensorState) {
        Log.i(TAG, "sendGetSensorCfg_V2", sensorId);
        // sensorState goes to the encoder along with the id. Unlike the V1 sensor calls, no unique
        // id is passed to executeWriteCommand.
        return executeWriteCommand(
                BGetSensorCfgPacketV2.encodeReq(sensorId, sensorState),
                271).success();
    }

    @CheckResult
    @Override
    public boolean sendGetRoutes_V2(int requestId, long parentId) {
        Log.i(TAG, "sendGetRoutes_V2", requestId, parentId);
        return executeWriteCommand(BGetRoutesPacketV2.encodeReq(requestId, parentId),
                305).success();
    }

    @CheckResult
    @Override
    public boolean sendGetAppCfg_V2(int requestId) {
        Log.i(TAG, "sendGetAppCfg_V2", requestId);
        return executeWriteCommand(BGetAppCfgPacketV2.encodeReq(requestId),
                270).success();
    }

    @CheckResult
    @Override
    public boolean sendSetCruxBoltPrefs_V2(int requestId, @NonNull CruxBoltPrefs cruxBoltPrefs) {
        Log.i(TAG, "sendSetCruxBoltPrefs_V2", requestId);

        Array<byte[]> parts = CruxBoltPrefsCodec.encodeCruxBoltPrefsParts(requestId, cruxBoltPrefs,
                getMaxPacketSize());
        // A null result means the prefs could not be split into parts, so nothing is sent.
        if (parts == null) {
            Log.e(TAG, "sendSetCruxBoltPrefs_V2 encodeCruxBoltPrefsParts FAILED");
            return false;
        }
        final int size = parts.size();
        int totalBytes = 0;
        boolean success = true;
        for (int i = 0; i < size; ++i) {
            byte[] part = parts.get(i);
            // Parts use the id requestId*100 + index, as in the other multi-part sends. The byte
            // total serves only the log line below.
            success &= executeWriteCommand(part, 167,
                    requestId * 100 + i).success();
            totalBytes += part.length;
        }
        Log.v(TAG, "sendSetCruxBoltPrefs_V2", totalBytes, "bytes over", size, "packets");
        return success;
    }

    @CheckResult
    @Override
    public boolean sendUpgradeAction(int upgradeAction) {
        Log.i(TAG, "sendUpgradeAction", CruxBoltCharConfigUpgradeAction.toString(upgradeAction));
        return executeWriteCommand(BUpgradeActionPacket.encodeReq(upgradeAction),
                198).success();
    }

    @CheckResult
    private boolean sendGetPois(int requestId, long parentId) {
        Log.i(TAG, "sendGetPois", requestId, parentId);
        return executeWriteCommand(BGetPoisPacketV2.encodeReq(requestId, parentId),
                304).success();
    }

    @CheckResult
    private boolean sendGetPowerZoneCfgs(int requestId, long parentId) {
        Log.i(TAG, "sendGetPowerZoneCfgs", requestId, parentId);
        return executeWriteCommand(
                BGetPowerZoneCfgsPacketV2.encodeReq(requestId, parentId),
                342).success();
    }

    @CheckResult
    private boolean sendGetPlans(int requestId, long parentId) {
        Log.i(TAG, "sendGetPlans", requestId, parentId);
        return executeWriteCommand(BGetPlansPacketV2.encodeReq(requestId, parentId),
                331).success();
    }

    /**
     * Separate from mRequestId and used only to number map actions.
     */
    private final AtomicInteger mMapActionRequestId = new AtomicInteger(0);

    /**
     * Every map action shares packet type 212 and takes a fresh id from mMapActionRequestId, so
     * the first call passes 1. Repeated actions on the same pack get different ids until the
     * counter wraps.
     */
    private boolean sendMapAction(int mapAction, long packId) {
        Log.i(TAG, "sendMapAction", mapAction, packId);
        return executeWriteCommand(BMapActionCfgPacket.encodeReq(mapAction, packId),
                212, mMapActionRequestId.incrementAndGet()).success();
    }

    /**
     * Dispatches a packet received on the control point to the matching handler.
     */
    @Override
    public void processPacket(Packet packet) {
        // Each case casts the packet to the class expected for its type. A type with no case falls
        // through the switch with no effect.
        int packetType = packet.getPacketType();

        switch (packetType) {
            case 164:
                // =========================== BOLT_CFG ===============================================
                BBoltCfgPacket boltCfgPacket = (BBoltCfgPacket) packet;

                BBoltCfg boltCfg = boltCfgPacket.getCfgType();
                Object boltValue = boltCfgPacket.getValue();
                // A null value is logged and neither cached nor reported, so a cached value is
                // never replaced by null.
                if (boltValue != null) {
                    synchronized (ML) {
                        ML.boltValues.put(boltCfg, boltValue);
                        // The support checks run while ML is held. They call the other helpers'
                        // setSupported and log.
                        if (boltCfg == BBoltCfg.BOLTAPP_VERSION) {
                            checkSetAngiSupported((String) boltValue);
                            checkSetSupersapiensSupported((String) boltValue);
                        }
                    }
                    // Listeners are notified after the lock is released.
                    notifyBoltCfg(boltCfg, boltValue);
                } else {
                    Log.e(TAG, "processPacket unexpected null value", boltCfg);
                }
                break;

            case 152:
                // =========================== COMP_CFG ===============================================
                BCompCfgPacket compCfgPacket = (BCompCfgPacket) packet;

                BCompCfg compCfg = compCfgPacket.getCfgType();
                Object compValue = compCfgPacket.getValue();
                if (compValue != null) {
                    synchronized (ML) {
                        ML.compValues.put(compCfg, compValue);
                    }
                    notifyCompCfg(compCfg, compValue, compCfgPacket.getUpdateTime());
                } else {
                    Log.e(TAG, "processPacket unexpected null value", compCfg);
                }
                break;

            case 165:
                // =========================== BOLT_SENSOR_CFG ===============================================
                BSensorCfgPacket sensorCfgPacket = (BSensorCfgPacket) packet;

                BSensorCfg sensorCfg = sensorCfgPacket.getCfgType();
                int sensorId = sensorCfgPacket.getSensorId();
                Object sensorValue = sensorCfgPacket.getValue();
                // Sensor values go straight to listeners, and no getter offers a cached copy.
                if (sensorValue != null) {
                    // NA Currently there are no sensor cfg that we care to cache
                    notifySensorCfg(sensorId, sensorCfg, sensorValue);
                } else {
                    Log.e(TAG, "processPacket unexpected null value", sensorCfg);
                }
                break;

            case 166:
                // =========================== BOLT_DISPLAY_CFG ===============================================
                if (packet instanceof BDisplayCfgCodec.SendPacketReq) {
                    BDisplayCfgCodec.SendPacketReq displayCfgReq = (BDisplayCfgCodec.SendPacketReq) packet;
                    synchronized (ML) {
                        Integer blobId = displayCfgReq.getBlobId();
                        // A part without a blob ID cannot be matched to a transfer and is dropped.
                        if (blobId == null) {
                            Log.e(TAG, "processPacket", packetType, "missing blob ID");
                            return;
                        }
                        // An existing receiver takes every further part. A new one is created only
                        // for sequence 0, so parts of a transfer whose start was missed are logged
                        // and dropped. addPacket runs under ML, and the receiver's done() locks ML
                        // again, which works because Java monitors are reentrant.
                        DisplayCfgReceiver displayCfgReceiver = ML.displayReceivers.get(blobId);
                        if (displayCfgReceiver != null) {
                            displayCfgReceiver.addPacket(displayCfgReq);
                        } else {
                            int sequence = displayCfgReq.getSequence();
                            if (sequence == 0) {
                                displayCfgReceiver = new DisplayCfgReceiver(blobId);
                                ML.displayReceivers.put(blobId, displayCfgReceiver);
                                displayCfgReceiver.addPacket(displayCfgReq);
                            } else {
                                Log.e(TAG, "processPacket", packetType,
                                        "new blob transfers must start with seq 0", sequence);
                            }
                        }
                    }
                }

                if (packet instanceof BDisplayCfgCodec.SendPacketRsp) {
                    BDisplayCfgCodec.SendPacketRsp displayCfgRsp = (BDisplayCfgCodec.SendPacketRsp) packet;
                    int resultCode = displayCfgRsp.getBlobResultCode();
                    // Only result codes 0, 2 and 3 are forwarded. Any other code is ignored here
                    // without a log.
                    switch (resultCode) {
                        case 0:
                        case 2:
                        case 3:
                            notifySetDisplayCfgRsp(displayCfgRsp.getRequestId(), resultCode);
                            break;
                    }
                }
                break;

            case 167:
                // =========================== BOLT_CRUX_BOLT_PREFS ===============================================
                if (packet instanceof CruxBoltPrefsCodec.BlobPart) {
                    CruxBoltPrefsCodec.BlobPart v1Part = (CruxBoltPrefsCodec.BlobPart) packet;
                    synchronized (ML) {
                        Integer blobId = v1Part.getBlobId();
                        if (blobId == null) {
                            Log.e(TAG, "processPacket", packetType, "missing blob ID");
                            return;
                        }
                        CruxBoltPrefsReceiverV2 receiver = ML.cfgSetReceivers.get(blobId);
                        if (receiver != null) {
                            receiver.addPacket(v1Part);
                        } else {
                            int sequence = v1Part.getSequence();
                            if (sequence == 0) {
                                receiver = new CruxBoltPrefsReceiverV2(blobId);
                                ML.cfgSetReceivers.put(blobId, receiver);
                                receiver.addPacket(v1Part);
                            } else {
                                Log.e(TAG, "processPacket", packetType,
                                        "new blob transfers must start with seq 0", sequence);
                            }
                        }
                    }
                }

                if (packet instanceof CruxBoltPrefsCodec.BlobRsp) {
                    CruxBoltPrefsCodec.BlobRsp blobRsp = (CruxBoltPrefsCodec.BlobRsp) packet;
                    int resultCode = blobRsp.getBlobResultCode();
                    switch (resultCode) {
                        case 0:
                        case 2:
                        case 3:
                            notifyCruxBoltPrefsRsp(blobRsp.getRequestId(), resultCode);
                            break;
                    }
                }
                break;

            case 241:
                // =========================== BOLT_PLAN_ID ===============================================
                BPlanIdCodec.ReqPart planIdReqPart = (BPlanIdCodec.ReqPart) packet;
                // All plan id parts go to the one shared mPlanIdReceiver. There is no per-blob map
                // here, unlike the display cfg case.
                mPlanIdReceiver.addPacket(planIdReqPart);
                break;

            case 242: {
                // =========================== BOLT_SET_PLAN_ID ===============================================
                BPlanIdCodec.Rsp planIdRspPart = (BPlanIdCodec.Rsp) packet;
                int resultCode = planIdRspPart.getBlobResultCode();
                // Code 0 forwards the device's select-plan result, or 1 when that result is
                // missing. Codes 2 and 3 are also reported as 1, and any other code produces no
                // callback.
                switch (resultCode) {
                    case 0: {
                        Integer result = planIdRspPart.getResult();
                        if (result != null) {
                            notifySetPlanIdRsp(planIdRspPart.getRequestId(), result);
                        } else {
                            Log.e(TAG, "processPacket", packetType, "unexpected missing result");
                            notifySetPlanIdRsp(planIdRspPart.getRequestId(), 1);
                        }
                        break;
                    }
                    case 2:
                    case 3:
                        notifySetPlanIdRsp(planIdRspPart.getRequestId(), 1);
                        break;
                }
                break;
            }

            case 228:
                // =========================== BOLT_ROUTE_INFO ===============================================
                BRouteInfoCodec.ReqPart routeInfoReqPart = (BRouteInfoCodec.ReqPart) packet;
                mRouteInfoReceiver.addPacket(routeInfoReqPart);
                break;

            case 229: {
                // =========================== BOLT_SET_ROUTE_INFO ===============================================
                BRouteInfoCodec.Rsp rsp = (BRouteInfoCodec.Rsp) packet;
                int resultCode = rsp.getBlobResultCode();
                // Code 0 forwards the device's route result type, and codes 2 and 3 are reported
                // as route result 7. Any other code produces no callback.
                switch (resultCode) {
                    case 0:
                        int cruxRouteResultType = rsp.getCruxRouteResultType();
                        notifySetRouteInfoRsp(rsp.getRequestId(), cruxRouteResultType);
                        break;
                    case 2:
                    case 3:
                        notifySetRouteInfoRsp(rsp.getRequestId(), 7);
                        break;
                }
                break;
            }

            case 332:
                // =========================== BOLT_PLAN_SYNC_REMOTE_REQ ===============================================
                notifyPlanSyncRemoteRequest();
                break;

            case 212: {
                // =========================== BOLT_MAP_ACTION_CFG ===============================================
                BMapActionCfgPacket.Rsp mapActionRsp = (BMapActionCfgPacket.Rsp) packet;
                int mapAction = mapActionRsp.getMapAction();
                // Replies to actions 0 and 1 drive tilePackSyncState, and action 5 carries the map
                // pack version. Actions 2 and 3 change nothing here, because per-pack progress
                // comes through status packets of type 213.
                switch (mapAction) {
                    case 5:
                        Object object = mapActionRsp.result();
                        // A result that is not an Integer, including null, is logged, and the
                        // previous version is kept.
                        if (object instanceof Integer) {
                            synchronized (ML) {
                                ML.mapPackVersion = (Integer) object;
                                notifyMapPackVersion(ML.mapPackVersion);
                            }
                        } else {
                            Log.e(TAG, "processPacket bad data in MAP_PACK_VERSION");
                        }
                        break;

                    case 0:
                        synchronized (ML) {
                            ML.tilePackSyncState = 1;
                            notifyMapSyncStateChanged(ML.tilePackSyncState);
                        }
                        break;

                    case 1:
                        synchronized (ML) {
                            ML.tilePackSyncState = 2;
                            notifyMapSyncStateChanged(ML.tilePackSyncState);
                        }
                        break;

                    case 2:
                    case 3:
                        // Nothing to update for download/delete responses
                        break;
                }
                break;
            }

            case 213: {
                // =========================== BOLT_MAP_STATUS ===============================================
                BMapStatusCfgPacket statusPacket = (BMapStatusCfgPacket) packet;
                // The incoming status replaces whatever was stored for its pack, including a local
                // placeholder. Listeners get both the old and the new status, so they can see the
                // transition.
                BMapTilePackStatus mapStatus = statusPacket.getStatus();

                BMapTilePackStatus prevStatus;
                synchronized (ML) {
                    long packId = mapStatus.getTilePackId();
                    prevStatus = ML.tilePackStatuses.get(packId); // Can be null
                    ML.tilePackStatuses.put(packId, mapStatus);
                }
                notifyMapTilePackStatusRsp(prevStatus, mapStatus);
                break;
            }

            case 211: {
                // =========================== BOLT_PARTITION_INFO ===============================================
                BPartitionInfoCfgPacket pip = (BPartitionInfoCfgPacket) packet;
                int partitionType = pip.getPartitionType();
                synchronized (ML) {
                    ML.partitionInfos.put(partitionType, pip);
                }
                notifyPartitionInfoRsp(partitionType, pip.getFreeSpaceBytes(),
                        pip.getTotalSpaceBytes());
                break;
            }

            case 198: { // =========================== BOLT_UPGRADE_ACTION ======
                // The success flag from the reply is passed to listeners unchanged.
                BUpgradeActionPacket.Rsp rsp = (BUpgradeActionPacket.Rsp) packet;
                final int upgradeAction = rsp.getUpgradeAction();
                notifyUpgradeActionRsp(upgradeAction, rsp.isSuccess());
                break;
            }
        }
    }

    // ======================================================================================
    // Check Supported
    // ======================================================================================

    private void checkSetAngiSupported(@NonNull String appVersion) {
        // Decides support from the product type and the app version string. It is called from
        // processPacket while ML is held. With no BAngiHelper registered it returns without
        // setting anything, while a product type that maps to bolt type 255 forces support off.
        BAngiHelper angiHelper =
                (BAngiHelper) getObserver().getCharacteristicHelper(BAngiHelper.class);
        if (angiHelper == null) {
            Log.e(TAG, "checkSetAngiSupported no BAngiHelper");
            return;
        }

        ProductType productType = getObserver().getProductType();
        int boltType = CruxBoltType.fromProductType(productType);
        if (boltType == 255) {
            Log.e(TAG, "checkSetAngiSupported not an ELEMNT");
            angiHelper.setSupported(false);
            return;
        }

        // An unparsable version becomes 0 through the fallback argument, so the feature check then
        // runs with version 0.
        int boltVersion = parseBoltAppVersionCode(appVersion, 0);

        boolean supported = CruxBoltFeature.isSupported(32, boltType,
                boltVersion, 0);

        Log.v(TAG, "checkSetAngiSupported supported=" + supported, appVersion);

        angiHelper.setSupported(supported);
    }

    /**
     * Takes the same steps as checkSetAngiSupported, but for BSupersapiensHelper and a different
     * feature number.
     */
    private void checkSetSupersapiensSupported(@NonNull String appVersion) {
        BSupersapiensHelper supersapiensHelper =
                (BSupersapiensHelper) getObserver().getCharacteristicHelper(BSupersapiensHelper.class);
        if (supersapiensHelper == null) {
            Log.e(TAG, "checkSetSupersapiensSupported no BSupersapiensHelper");
            return;
        }

        ProductType productType = getObserver().getProductType();
        int boltType = CruxBoltType.fromProductType(productType);
        if (boltType == 255) {
            Log.e(TAG, "checkSetSupersapiensSupported not an ELEMNT");
            supersapiensHelper.setSupported(false);
            return;
        }

        int boltVersion = parseBoltAppVersionCode(appVersion, 0);

        boolean supported = CruxBoltFeature.isSupported(45, boltType,
                boltVersion, 0);

        Log.v(TAG, "checkSetSupersapiensSupported supported=" + supported, appVersion);

        supersapiensHelper.setSupported(supported);
    }

    /**
     * Returns the numeric suffix when splitting on '-' gives exactly two parts, so "1.2.3-456"
     * gives 456, while a non-numeric suffix returns the fallback. Because split drops trailing
     * empty strings, "1.2.3-" yields one part. That string, and any with two or more '-', goes to
     * Convert.versionStrToInt, and a null result there also returns the fallback.
     */
    public static int parseBoltAppVersionCode(@NonNull String appVersion,
                                              int codeDontKnowWhatItIs) {
        // Either "<version>-<code>" or a plain dotted version string
        final String[] parts = appVersion.split("-");
        if (parts.length == 2) {
            try {
                return Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parseBoltAppVersionCode unrecognized version", appVersion);
                return codeDontKnowWhatItIs;
            }
        }

        Integer version = Convert.versionStrToInt(appVersion);
        if (version != null) {
            return version;
        }

        Log.e(TAG, "parseBoltAppVersionCode unrecognized version", appVersion);
        return codeDontKnowWhatItIs;
    }

    // ======================================================================================
    // NOTIFY
    // ======================================================================================

    private void notifyBoltCfg(@NonNull final BBoltCfg cfg, @NonNull final Object value) {
        Log.v(TAG, "notifyBoltCfg", cfg, value);
        // Skips posting when nobody listens. Otherwise the loop runs later on mCallbackHandler's
        // thread, not inside this call, which is why the arguments are captured as final locals.
        // The same pattern repeats in every notify method below.
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onBoltCfg_V1(cfg, value);
                }
            }
        });
    }

    private void notifyCompCfg(@NonNull final BCompCfg cfg, @NonNull final Object value,
                               @Nullable final TimeInstant lastUpdated) {
        Log.v(TAG, "notifyCompCfg", cfg, value);
        // The reply's update time is passed along and may be null.
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCompCfg_V1(cfg, value, lastUpdated);
                }
            }
        });
    }

    private void notifySensorCfg(final int sensorId, @NonNull final BSensorCfg cfg,
                                 @NonNull final Object value) {
        // The listener takes cfg before sensorId, the reverse of this method's parameter order.
        Log.v(TAG, "notifySensorCfg", cfg, value);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSensorCfg_V1(cfg, sensorId, value);
                }
            }
        });
    }

    private void notifySetDisplayCfgRsp(final int requestId, final int blobResultCode) {
        Log.v(TAG, "notifySetDisplayCfgRsp", requestId, StdBlobResultCode.toString(blobResultCode));
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSetDisplayCfgRsp_V1(requestId, blobResultCode);
                }
            }
        });
    }

    private void notifyDisplayCfg(final int requestId, @NonNull final byte[] displayCfg) {
        // The same array instance is handed to every listener.
        Log.v(TAG, "notifyDisplayCfg", requestId, displayCfg.length);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCruxDisplayCfg_V1(requestId, displayCfg);
                }
            }
        });
    }

    private void notifyCruxBoltPrefsRsp(final int requestId, final int blobResultCode) {
        Log.v(TAG, "notifyCruxBoltPrefsRsp", requestId, StdBlobResultCode.toString(blobResultCode));
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCruxBoltPrefsRsp_V2(requestId, blobResultCode);
                }
            }
        });
    }

    private void notifyCruxBoltPrefs(final int requestId,
                                     @NonNull final CruxBoltPrefs cruxBoltPrefs) {
        Log.v(TAG, "notifyCruxBoltPrefs", requestId);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCruxBoltPrefs_V2(requestId, cruxBoltPrefs);
                }
            }
        });
    }

    /**
     * Often called while ML is held, but it only posts, so listeners run after the lock is
     * released.
     */
    private void notifyMapSyncStateChanged(final int mapSyncState) {
        Log.v(TAG, "notifyMapSyncStateChanged", BMapTilePackSyncState.toString(mapSyncState));
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onMapTileSyncStateChanged(mapSyncState);
                }
            }
        });
    }

    private void notifyMapTilePackStatusRsp(@Nullable final BMapTilePackStatus prevStatus,
                                            @NonNull final BMapTilePackStatus newStatus) {
        Log.v(TAG, "notifyMapTilePackStatusRsp", newStatus);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onMapTilePackStatus(prevStatus, newStatus);
                }
            }
        });
    }

    private void notifyMapPackVersion(final int mapPackVersion) {
        // Callers pass only a value that processPacket first checked to be an Integer.
        Log.v(TAG, "notifyMapPackVersion", mapPackVersion);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onMapPackVersion(mapPackVersion);
                }
            }
        });
    }

    private void notifyPartitionInfoRsp(final int partitionType,
                                        final long freeSpaceBytes,
                                        final long totalSpaceBytes) {
        Log.v(TAG, "notifyPartitionInfoRsp", BPartitionType.toString(partitionType),
                freeSpaceBytes, totalSpaceBytes);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPartitionInfoRsp(partitionType, freeSpaceBytes, totalSpaceBytes);
                }
            }
        });
    }

    private void notifyPlanId(final int requestId, @Nullable final CruxPlanId cruxPlanId) {
        // Listeners receive null when mPlanIdReceiver decoded the single-zero-byte form.
        Log.v(TAG, "notifyPlanId", requestId, cruxPlanId);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlanId(requestId, cruxPlanId);
                }
            }
        });
    }

    private void notifySetPlanIdRsp(final int requestId,
                                    final int selectPlanResult) {
        // selectPlanResult is either the device's own value or the 1 that processPacket
        // substitutes.
        Log.v(TAG, "notifySetPlanIdRsp", requestId,
                CruxPlanManager.CruxPlanManagerSelectPlanResult.toString(selectPlanResult));
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSetPlanIdRsp(requestId, selectPlanResult);
                }
            }
        });
    }

    private void notifyRouteInfo(final int requestId, @NonNull final byte[] routeInfo) {
        Log.v(TAG, "notifyRouteInfo", requestId, routeInfo.length);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onRouteInfo(requestId, routeInfo);
                }
            }
        });
    }

    private void notifySetRouteInfoRsp(final int requestId,
                                       final int selectRouteResult) {
        // selectRouteResult is either the device's route result type or the 7 that processPacket
        // substitutes.
        Log.v(TAG, "notifySetRouteInfoRsp", requestId,
                CruxRouteResultType.toString(selectRouteResult));
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSetRouteInfoRsp(requestId, selectRouteResult);
                }
            }
        });
    }

    private void notifyPlanSyncRemoteRequest() {
        Log.v(TAG, "PlanSyncRemoteRequest");
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlanSyncRemoteRequest();
                }
            }
        });
    }

    private void notifyUpgradeActionRsp(final int upgradeAction,
                                        final boolean success) {
        Log.v(TAG, "notifyUpgradeActionRsp", upgradeAction, success);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onUpgradeActionRsp(upgradeAction, success);
                }
            }
        });
    }

    // ======================================================================================
    // DisplayCfgReceiver
    // ======================================================================================

    private class DisplayCfgReceiver extends BlobReceiver {

        static final String TAG = "BCfgHelper-DisplayCfgReceiver";

        /**
         * Set from the blob ID when processPacket creates the receiver. It is both the key in
         * displayReceivers that done() removes and the id reported to listeners.
         */
        final int requestId;

        public DisplayCfgReceiver(int requestId) {
            this.requestId = requestId;
        }

        @Override
        protected String TAG() {
            return TAG;
        }

        @Override
        protected void onBlob(@NonNull IBlob blob) {
            // The assembled bytes go to listeners without any parsing.
            byte[] displayCfg = blob.getData();
            notifyDisplayCfg(requestId, displayCfg);
            done();
        }

        @Override
        protected void onBlobDecodeFailed() {
            Log.e(TAG, "onBlobDecodeFailed", requestId);
            done();
        }

        @Override
        protected void onOutOfSequence(IBlobPacket packet, int expectedSequence) {
            Log.e(TAG, "onOutOfSequence", requestId);
            done();
        }

        /**
         * Every outcome, whether success, decode failure or a sequence break, ends here. The next
         * sequence-0 part with this blob ID then starts a new receiver.
         */
        void done() {
            synchronized (ML) {
                ML.displayReceivers.remove(requestId);
            }
        }

    }

    // ======================================================================================
    // CruxBoltPrefsReceiverV2
    // ======================================================================================

    private class CruxBoltPrefsReceiverV2 extends StdBlobReceiver {

        static final String TAG = "BCfgHelper-CruxBoltPrefsReceiverV2";

        final int requestId;

        public CruxBoltPrefsReceiverV2(int requestId) {
            this.requestId = requestId;
        }

        @Override
        protected String TAG() {
            return TAG;
        }

        /**
         * Decodes the assembled bytes into CruxBoltPrefs. A decode failure returns DECODING_ERROR
         * without notifying. Success notifies listeners with the blob ID and returns SUCCESS.
         */
        @Override
        protected StdBlobResult onBlob(final int blobId, final int blobVersion,
                                       @NonNull IBlob blob) {
            byte[] data = blob.getData();

            CruxBoltPrefs cruxBoltPrefs = new CruxBoltPrefs();
            boolean decoded = cruxBoltPrefs.decode(data);
            if (!decoded) {
                Log.e(TAG, "onBlob decode FAILED");
                return StdBlobResult.DECODING_ERROR;
            }
            notifyCruxBoltPrefs(blobId, cruxBoltPrefs);
            return StdBlobResult.SUCCESS;
        }


        /**
         * Runs the base handling first, then removes the cfgSetReceivers entry keyed by the id
         * passed in, under ML.
         */
        @Override
        protected void onComplete(final int requestId,
                                  final int sequence, @NonNull final StdBlobResult blobResult) {
            super.onComplete(requestId, sequence, blobResult);
            synchronized (ML) {
                ML.cfgSetReceivers.remove(requestId);
            }
        }
    }

    // ======================================================================================
    // mPlanIdReceiver
    // ======================================================================================

    private final StdBlobReceiver mPlanIdReceiver = new StdBlobReceiver() {

        static final String TAG = "BCfgHelper-PlanIdReceiver";

        @Override
        protected String TAG() {
            return TAG;
        }

        // Stores the decoded plan in ML.planId before notifying, so the cache is updated even when
        // nobody listens.
        @Override
        protected StdBlobResult onBlob(final int blobId, final int blobVersion,
                                       @NonNull IBlob blob) {
            byte[] data = blob.getData();

            CruxPlanId cruxPlanId;

            // A single zero byte means no plan is selected
            if (data.length == 1 && data[0] == 0) {
                cruxPlanId = null;
            } else {
                // Any other payload must decode as a CruxPlanId. On failure the cached planId is
                // left unchanged and DECODING_ERROR is returned.
                cruxPlanId = CruxPlanId.decode(new Decoder(data));
                if (cruxPlanId == null) {
                    Log.e(TAG, "onBlob CruxPlanId.decode FAILED");
                    return StdBlobResult.DECODING_ERROR;
                }
            }

            synchronized (ML) {
                ML.planId = cruxPlanId;
            }

            notifyPlanId(blobId, cruxPlanId);
            return StdBlobResult.SUCCESS;
        }

    };

    // ======================================================================================
    // mRouteInfoReceiver
    // ======================================================================================

    private final StdBlobReceiver mRouteInfoReceiver = new StdBlobReceiver() {

        static final String TAG = "BCfgHelper-RouteInfoReceiver";

        @Override
        protected String TAG() {
            return TAG;
        }

        // Route info bytes are passed on without decoding or caching, and this method always
        // returns SUCCESS.
        @Override
        protected StdBlobResult onBlob(final int blobId, final int blobVersion, @NonNull IBlob blob) {
            byte[] data = blob.getData();
            notifyRouteInfo(blobId, data);
            return StdBlobResult.SUCCESS;
        }

    };

}
