/*
 * Handles sharing-related commands between a connection and a peripheral over a control point.
 * Each send method encodes a payload with a packet class and writes it with executeWriteCommand,
 * tagged with a packet type and an id. processPacket routes incoming packets by type to notify
 * methods, which post listener callbacks to mCallbackHandler. Auth-status responses are also
 * cached in a map guarded by ML and read back through getAuthStatus. The capability is registered
 * on connect only when a feature flag is enabled.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltShare;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.share.BDeleteShareSitePacket;
import com.ralrevio.connector.packets.bolt.share.BGetShareSiteAuthStatusPacket;
import com.ralrevio.connector.packets.bolt.share.BSetRiderLocationPacket;
import com.ralrevio.connector.packets.bolt.share.BSetRiderNamePacket;
import com.ralrevio.connector.packets.bolt.share.BShareAuthDataCodec;
import com.ralrevio.connector.util.Features;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Handles Share related communication between a Connection and a peripheral device that supports
 * {@link BoltShare}.
 */
public class BShareHelper extends ControlPointHelper implements BoltShare {

    private static final Logger L = new Logger("BShareHelper");

    /**
     * A copy-on-write set lets the posted callback runnables iterate while listeners are added or
     * removed on other threads; adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<BoltShare.Listener> mListeners
            = new CopyOnWriteArraySet<>();

    /**
     * Holds state that is read or written only while synchronized on the ML instance.
     */
    private static class MustLock {
        /**
         * Latest auth status per site type, filled only from type-156 responses; a site type that
         * has never been reported maps to nothing.
         */
        private final Map<BShareSiteType, BAuthStatus> authStatus = new HashMap<>();
    }

    private final BShareHelper.MustLock ML = new BShareHelper.MustLock();

    public BShareHelper(ControlPointHelper.Observer cpo) {
        super(cpo, 57370);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public BAuthStatus getAuthStatus(BShareSiteType siteType) {
        synchronized (ML) {
            // Returns null for a site type that has no cached response yet.
            return ML.authStatus.get(siteType);
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // Each case casts the packet to the class that matches its type, so this relies on the
        // packet decoder producing that class; any type not listed is ignored.
        final int controlId = packet.getPacketType();
        switch (controlId) {
            case 154:
                BDeleteShareSitePacket deleteShareSitePacket = (BDeleteShareSitePacket) packet;
                final BShareSiteType deleteType = deleteShareSitePacket.getSiteType();
                notifyDeleteShareSite(deleteType);
                break;
            case 153:
                BShareAuthDataCodec.Rsp bShareAuthDataRsp = (BShareAuthDataCodec.Rsp) packet;
                final BShareSiteType authDataType = bShareAuthDataRsp.getSiteType();
                BAuthResult authResult = bShareAuthDataRsp.getResult();
                notifySetAuthData(authDataType, authResult);
                break;
            case 156:
                BGetShareSiteAuthStatusPacket.Rsp authStatusPacket = (BGetShareSiteAuthStatusPacket.Rsp) packet;
                final BShareSiteType authType = authStatusPacket.getSiteType();
                final BAuthStatus authStatus = authStatusPacket.getStatus();
                synchronized (ML) {
                    // The cache is updated before the callback is posted, so a listener that calls
                    // getAuthStatus from onAuthStatus sees the new value.
                    ML.authStatus.put(authType, authStatus);
                }
                notifyAuthStatus(authType, authStatus);
                break;
            case 190:
                BSetRiderNamePacket setRiderNamePacket = (BSetRiderNamePacket) packet;
                final int id = setRiderNamePacket.getId();
                final String name = setRiderNamePacket.getName();
                final int count = setRiderNamePacket.getCount();
                // Both clearing and setting a rider name arrive as type 190; notifySetRiderInfo
                // decides which callback fires from the id and the count.
                notifySetRiderInfo(id, name, count);
                break;
            case 189:
                BSetRiderLocationPacket setRiderLocationPacket = (BSetRiderLocationPacket) packet;
                final int id2 = setRiderLocationPacket.getId();
                final long timeMs = setRiderLocationPacket.getLocationTimeMs();
                final float lat = setRiderLocationPacket.getLat();
                final float lon = setRiderLocationPacket.getLon();
                notifySetRiderInfo(id2, timeMs, lat, lon);
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendClearAllRiderInfo() {
        L.i("sendClearAllRiderInfo");
        // Id 0xFFFF with an empty name and count 0 is the clear-all form; notifySetRiderInfo maps
        // an incoming id of 0xFFFF back to onClearAllRiderInfo.
        byte[] payload = BSetRiderNamePacket.encodeReqRsp(0xFFFF, "", 0);
        return executeWriteCommand(payload, 190, 0xFFFF).success();
    }

    @Override
    public boolean sendClearRiderInfo(int id) {
        L.i("sendClearRiderInfo", id);
        // Single-rider ids stop at 0xFFFE because 0xFFFF is used for clear-all.
        if ((id < 0) || (id > 0xFFFE))
            throw new IllegalArgumentException("id must be between 0 and 0xFFFE " + id);
        // An empty name with count 0 is the single-rider clear; an incoming packet with count 0 is
        // reported as onClearRiderInfo.
        byte[] payload = BSetRiderNamePacket.encodeReqRsp(id, "", 0);
        return executeWriteCommand(payload, 190, id).success();
    }

    @Override
    public boolean sendDeleteShareSite(BShareSiteType siteType) {
        L.i("sendDeleteShareSite", siteType);
        byte[] payload = BDeleteShareSitePacket.encodeReqRsp(siteType);
        return executeWriteCommand(payload, 154, siteType.getCode()).success();
    }

    @Override
    public boolean sendGetAllAuthStatus() {
        // Uses &= rather than &&, so a request is sent for every site type even after one fails.
        // The result is true only if all of them succeed; if the second of three fails, the third
        // is still sent and false is returned.
        boolean ok = true;
        for (BShareSiteType siteType : BShareSiteType.VALUES) {
            ok &= sendGetAuthStatus(siteType);
        }
        return ok;
    }

    @Override
    public boolean sendGetAuthStatus(BShareSiteType siteType) {
        L.i("sendGetAuthStatus", siteType);
        byte[] payload = BGetShareSiteAuthStatusPacket.encodeReq(siteType);
        return executeWriteCommand(payload, 156, siteType.getCode()).success();
    }

    /**
     * Send 1 or more GATT write requests to send BShareAuthData tokens.
     *
     * @param siteType    target Share Site type
     * @param accessToken access token
     * @param secret      may be null
     * @return true if tokens successfully sent
     * @see #sendSetAuthDataBasic(BShareSiteType, String, String)
     * @see #sendSetAuthDataWahooCloud(int, String, boolean)
     */
    @Override
    public boolean sendSetAuthDataTokens(BShareSiteType siteType, String accessToken, String secret) {
        L.i("sendSetAuthDataTokens", siteType);
        // When secret is null, only the access token is encoded, as a single string.
        if (secret != null) {
            return sendSetAuthDataStrings(siteType, accessToken, secret);
        } else {
            return sendSetAuthDataStrings(siteType, accessToken);
        }
    }

    /**
     * Send 1 or more GATT write requests to send BShareAuthData basic auth data.
     *
     * @param siteType target Share Site type
     * @param username user name
     * @param password password
     * @return true if data successfully sent
     * @see #sendSetAuthDataWahooCloud(int, String, boolean)
     * @see #sendSetAuthDataTokens(BShareSiteType, String, String)
     */
    @Override
    public boolean sendSetAuthDataBasic(BShareSiteType siteType, String username, String password) {
        L.i("sendSetAuthDataBasic", siteType);
        // Username and password are encoded as two strings, in that order.
        return sendSetAuthDataStrings(siteType, username, password);
    }

    /**
     * Send 1 or more GATT write requests to send a BShareAuthData Wahoo Cloud token.
     *
     * @param userId      target Wahoo Cloud user id
     * @param accessToken access token
     * @param isPublic    true if workout is public, false if private
     * @return true if token successfully sent
     * @see #sendSetAuthDataBasic(BShareSiteType, String, String)
     * @see #sendSetAuthDataTokens(BShareSiteType, String, String)
     */
    @Override
    public boolean sendSetAuthDataWahooCloud(int userId, String accessToken, boolean isPublic) {
        L.i("sendSetAuthDataWahooCloud", userId);
        // The user id is sent as a decimal string, followed by the token and a one-letter
        // visibility flag. For example, userId 42 with isPublic true sends "42", the token, and
        // "P".
        return sendSetAuthDataStrings(BShareSiteType.WAHOO_CLOUD,
                "" + userId, accessToken, isPublic ? "P" : "S");
    }

    @Override
    public boolean sendSetRiderInfo(int id, long timeMs, float lat, float lon) {
        L.i("sendSetRiderInfo", id, timeMs, lat, lon);
        if ((id < 0) || (id > 0xFFFE))
            throw new IllegalArgumentException("id must be between 0 and 0xFFFE " + id);
        // Latitude and longitude pass through Angle.fix180 before encoding, so the device receives
        // the adjusted values rather than the caller's raw ones.
        lat = (float) Angle.fix180(lat);
        lon = (float) Angle.fix180(lon);
        byte[] payload = BSetRiderLocationPacket.encodeReqRsp(id, timeMs, lat, lon);
        return executeWriteCommand(payload, 189, id).success();
    }

    @Override
    public boolean sendSetRiderInfo(int id, String name, int count) {
        L.i("sendSetRiderInfo", id, name, count);
        if ((id < 0) || (id > 0xFFFE))
            throw new IllegalArgumentException("id must be between 0 and 0xFFFE " + id);
        // Count must fit in one byte. Count 0 is accepted here, but it is then reported back to
        // listeners as a clear, not a set.
        if ((count < 0) || (count > 0xFF))
            throw new IllegalArgumentException("count must be between 0 and 0xFF " + count);
        byte[] payload = BSetRiderNamePacket.encodeReqRsp(id, name, count);
        return executeWriteCommand(payload, 190, id).success();
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        // When the flag is off, the device stays connected but the capability is never registered.
        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltShare);
        } else {
            L.e("onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }
    }

    private void notifyAuthStatus(final BShareSiteType type, final BAuthStatus status) {
        L.v("notifyAuthStatus", type, status);
        // Nothing is posted when there are no listeners, so a listener added after this check
        // misses this event.
        if (mListeners.isEmpty())
            return;
        // Listeners are called on mCallbackHandler, not on the packet thread; the set is read when
        // the runnable runs.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onAuthStatus(type, status);
                }
            }
        });
    }

    private void notifyDeleteShareSite(final BShareSiteType type) {
        L.v("notifyDeleteShareSite", type);
        if (mListeners.isEmpty())
            return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onDeleteShareSite(type);
                }
            }
        });
    }

    private void notifySetAuthData(final BShareSiteType siteType, final BAuthResult result) {
        L.ve(result.ok(), "notifySetAuthData", siteType, result);
        if (mListeners.isEmpty())
            return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSetAuthData(siteType, result);
                }
            }
        });
    }

    private void notifySetRiderInfo(final int id, final long timeMs, final float lat, final float lon) {
        L.v("notifySetRiderInfo", id, timeMs, lat, lon);
        if (mListeners.isEmpty())
            return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSetRiderInfo(id, timeMs, lat, lon);
                }
            }
        });
    }

    private void notifySetRiderInfo(final int id, final String name, final int count) {
        L.v("notifySetRiderInfo", id, name, count);
        if (mListeners.isEmpty())
            return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    // Checks run in order: id 0xFFFF wins whatever the count, then count 0. For
                    // example, id 3 with count 0 gives onClearRiderInfo(3), and id 3 with count 2
                    // gives onSetRiderInfo.
                    if (id == 0xFFFF) {
                        listener.onClearAllRiderInfo();
                    } else if (count == 0) {
                        listener.onClearRiderInfo(id);
                    } else {
                        listener.onSetRiderInfo(id, name, count);
                    }
                }
            }
        });
    }

    /**
     * Splits the strings into payloads that fit getMaxPacketSize and writes each one as a separate
     * type-153 command.
     */
    private boolean sendSetAuthDataStrings(BShareSiteType siteType, String... strings) {
        L.i("sendSetAuthDataStrings", siteType);

        boolean success_ = true;

        Array<byte[]> payloads = BShareAuthDataCodec.encodeReqParts(siteType, strings, getMaxPacketSize());
        // A null result means the strings could not be encoded, and no write is attempted.
        if (payloads == null) {
            L.e("sendSetAuthDataStrings encodeReqParts FAILED");
            return false;
        }

        int count = payloads.size();
        for (int partNum = 0; partNum < count; partNum++) {
            // Each part gets its own id: site code times 100 plus the part index. For example,
            // code 2, part 1 gives 201. Ids stay distinct per site only while there are fewer than
            // 100 parts.
            int seqNum = siteType.getCode() * 100 + partNum;
            byte[] payload = payloads.get(partNum);
            // Later parts are still written after a failed one; the method returns false if any
            // part failed.
            success_ &= executeWriteCommand(payload, 153, seqNum).success();
        }

        return success_;
    }
}
