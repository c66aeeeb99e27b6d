/*
 * Runs a connection-confirmation handshake with a connected device and reports its progress to
 * listeners. requestConfirmation takes exclusive mode, stores the role and names, moves to
 * WAITING_SETUP, starts a watchdog and sends the init request. processPacket then chains each
 * successful reply to the next request: init, app UUID, device name, app name, confirm. When the
 * confirm reply arrives, the device waits for the user, and a later confirm packet ends the
 * procedure in ACCEPTED or REJECTED. Every step shares the ML lock, and doStateChange stops the
 * watchdog and releases exclusive mode on ACCEPTED, FAILED or REJECTED.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionAppNamePacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionAppUuidPacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionConfirmPacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionDeviceNamePacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionInitPacket;
import com.ralrevio.connector.packets.wccp.WCCP_ConnectionConfirmPacket;
import com.ralrevio.connector.packets.wccp.WCCP_PingPacket;
import com.ralrevio.connector.packets.wccp.WCCP_ShutdownPacket;
import com.ralrevio.connector.util.Features;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class WCCP_Helper extends ControlPointHelper implements ConfirmConnection {

    private static final String TAG = "WCCP_Helper";

    private final static int WATCHDOG_POLL_PERIOD_MS = 1000;        // MUST be less than MESSAGE_TIMEOUT_MS

    /**
     * Limit compared against the watchdog's poll count. Each accepted reply calls resetPollCount,
     * so the limit applies to each handshake step, not to the whole handshake.
     */
    private final static int MESSAGE_TIMEOUT_MS = 30_000;

    /**
     * Same key passed to requestExclusiveMode and releaseExclusiveMode, so the release matches the
     * request.
     */
    private final static String EXCLUSIVE_MODE_ID = "WCCP_Helper";

    /**
     * Handshake inputs and progress, read and written only under synchronized(ML). processPacket,
     * doStateChange, the watchdog and the getters all take this same lock.
     */
    private static class MustLock {

        ConfirmConnection.Role role;
        String deviceName;
        UUID appUuid;
        String appName;
        ConfirmConnection.Error error;

        int connectionId = -1; // -1 == not yet assigned by the device

        State state = State.READY;

        /**
         * Delegates to State.isBusy. requestConfirmation refuses to start while this is true, and
         * handshake replies 96 to 100 are acted on only while it is true.
         */
        boolean running() {
            return state.isBusy();
        }

    }

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();
    private final MustLock ML = new MustLock();

    /**
     * Polls every WATCHDOG_POLL_PERIOD_MS. While a procedure is running and the poll count exceeds
     * MESSAGE_TIMEOUT_MS, the procedure fails with TIMEOUT, and doStateChange then stops this
     * poller. A poll that finds no procedure running stops the poller directly.
     */
    private final RunPoller mWatchDog = RunPoller.main(WATCHDOG_POLL_PERIOD_MS, TAG, new Runnable() {
        @Override
        public void run() {
            synchronized (ML) {
                if (ML.running()) {
                    if (mWatchDog.getPollCountMs() > MESSAGE_TIMEOUT_MS) {
                        Log.e(TAG, "onPoll TIMEOUT");
                        doStateChange(State.FAILED, Error.TIMEOUT);
                    }
                } else {
                    Log.e(TAG, "onPoll unexpected poll while not running");
                    mWatchDog.stop();
                }
            }
        }
    });

    public WCCP_Helper(ControlPointHelper.Observer observer) {
        // The control point number given here is the same one later passed to
        // requestExclusiveMode.
        super(observer, 57353);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public String getAppName() {
        synchronized (ML) {
            return ML.appName;
        }
    }

    @Override
    public UUID getAppUuid() {
        synchronized (ML) {
            return ML.appUuid;
        }
    }

    @Override
    public String getDeviceName() {
        synchronized (ML) {
            return ML.deviceName;
        }
    }

    @Override
    public Error getLastError() {
        synchronized (ML) {
            return ML.error;
        }
    }

    @Override
    public Role getRole() {
        synchronized (ML) {
            return ML.role;
        }
    }

    @Override
    public State getState() {
        synchronized (ML) {
            return ML.state;
        }
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        // The confirmation capability is registered as soon as the device connects, before any
        // handshake packet.
        registerCapability(Capability.CapabilityType.ConfirmConnection);
    }

    @Override
    public void processPacket(Packet packet) {
        synchronized (ML) {
            int packetType = packet.getPacketType();

            // All handling runs under ML, so a reply cannot interleave with requestConfirmation's
            // setup or with a watchdog timeout. Handshake replies that arrive while no procedure
            // is running are logged and dropped.
            switch (packetType) {
                case 96: {
                    if (ML.running()) {
                        WCCPR_ConnectionInitPacket ccrPacket = (WCCPR_ConnectionInitPacket) packet;
                        if (ccrPacket.getRspCode().success()) {
                            // The device assigns the connection id in its init reply. It is stored
                            // before the app UUID request so that every later reply can be checked
                            // against it.
                            int connectionId = ccrPacket.getConnectionId();
                            ML.connectionId = connectionId;
                            Log.i(TAG, "processPacket saving connectionId", connectionId);
                            sendSetConnectionAppUuid(connectionId, ML.appUuid);
                            mWatchDog.resetPollCount();
                        } else {
                            Log.e(TAG, "processPacket", packetType, "FAILED", ccrPacket.getRspCode());
                            doStateChange(State.FAILED, Error.DEVICE_ERROR);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packetType, "UNEXPECTED");
                    }
                    break;
                }
                // Fourth step: the app-name reply follows the device-name reply (100) and triggers
                // the confirm request (99). As in the other steps, a different connection id fails
                // the procedure with CONNECTION_ID_MISMATCH.
                case 97: {
                    if (ML.running()) {
                        WCCPR_ConnectionAppNamePacket anp = (WCCPR_ConnectionAppNamePacket) packet;
                        if (anp.getConnectionId() == ML.connectionId) {
                            sendConnectionConfirm(ML.connectionId);
                            mWatchDog.resetPollCount();
                        } else {
                            Log.e(TAG, "processPacket", packetType, "MISMATCH", ML.connectionId, anp.getConnectionId());
                            doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packetType, "UNEXPECTED");
                    }
                    break;
                }
                // Second step: once the app UUID is accepted with the stored connection id, the
                // device name is sent.
                case 98: {
                    if (ML.running()) {
                        WCCPR_ConnectionAppUuidPacket aup = (WCCPR_ConnectionAppUuidPacket) packet;
                        if (aup.getRspCode().success()) {
                            if (aup.getConnectionId() == ML.connectionId) {
                                sendSetConnectionDeviceName(ML.connectionId, ML.deviceName);
                                mWatchDog.resetPollCount();
                            } else {
                                Log.e(TAG, "processPacket", packetType, "MISMATCH", ML.connectionId, aup.getConnectionId());
                                doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                            }
                        } else {
                            Log.e(TAG, "processPacket", packetType, "FAILED", aup.getRspCode());
                            doStateChange(State.FAILED, Error.DEVICE_ERROR);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packetType, "UNEXPECTED");
                    }
                    break;
                }
                // Third step: the device-name reply leads to the app-name request.
                case 100: {
                    if (ML.running()) {
                        WCCPR_ConnectionDeviceNamePacket dnp = (WCCPR_ConnectionDeviceNamePacket) packet;
                        if (dnp.getConnectionId() == ML.connectionId) {
                            sendSetConnectionAppName(ML.connectionId, ML.appName);
                            mWatchDog.resetPollCount();
                        } else {
                            Log.e(TAG, "processPacket", packetType, "MISMATCH", ML.connectionId, dnp.getConnectionId());
                            doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packetType, "UNEXPECTED");
                    }
                    break;
                }
                // Last handshake reply. The watchdog is stopped before entering
                // WAITING_USER_CONFIRMATION, so the wait for the user is not bounded by
                // MESSAGE_TIMEOUT_MS. Exclusive mode stays held until a confirm packet (101) ends
                // the procedure.
                case 99: {
                    if (ML.running()) {
                        WCCPR_ConnectionConfirmPacket ccp = (WCCPR_ConnectionConfirmPacket) packet;
                        if (ccp.getRspCode().success()) {
                            if (ccp.getConnectionId() == ML.connectionId) {
                                Log.i(TAG, "processPacket", packetType, "waiting for user confirmation");
                                mWatchDog.stop();
                                doStateChange(State.WAITING_USER_CONFIRMATION, null);
                            } else {
                                Log.e(TAG, "processPacket", packetType, "MISMATCH", ML.connectionId, ccp.getConnectionId());
                                doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                            }
                        } else {
                            doStateChange(State.FAILED, Error.DEVICE_ERROR);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packetType, "UNEXPECTED");
                    }
                    break;
                }
                // Unlike replies 96 to 100, this packet is handled in any state, as long as its
                // connection id matches the stored one. SUCCESS leads to ACCEPTED, APP_CONNECTED
                // leaves the state unchanged, and any other result leads to REJECTED.
                case 101: {
                    WCCP_ConnectionConfirmPacket wccPacket = (WCCP_ConnectionConfirmPacket) packet;
                    if (wccPacket.getConnectionId() == ML.connectionId) {
                        WCCP_ConnectionConfirmPacket.Result result = wccPacket.getResult();
                        Log.i(TAG, "processPacket", packetType, result);
                        if (result == WCCP_ConnectionConfirmPacket.Result.SUCCESS) {
                            doStateChange(State.ACCEPTED, null);
                        } else if (result == WCCP_ConnectionConfirmPacket.Result.APP_CONNECTED) {
                            // No state change
                        } else {
                            doStateChange(State.REJECTED, null);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packetType, "MISMATCH", ML.connectionId, wccPacket.getConnectionId());
                        doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                    }
                    break;
                }
                // A ping from the device is answered with a ping response whatever the handshake
                // state.
                case 142: {
                    byte[] ping_rsp = WCCP_PingPacket.encodePingRsp();
                    executeWriteCommand(ping_rsp, 142);
                    break;
                }
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean requestConfirmation(
            Role role, String deviceName, UUID appUuid, String appName) {

        Log.d(TAG, "requestConfirmation", role, deviceName, appUuid, appName);

        // The ADMIN role is allowed only when feature 0 is enabled. Otherwise the method returns
        // false before touching exclusive mode or state.
        if (role == ConfirmConnection.Role.ADMIN) {
            if (!Features.isEnabled(0)) {
                Log.assert_("ADMIN connection require the ADMIN_CONFIRMED_CONNECTION feature to be enabled");
                return false;
            }
        }

        Log.i(TAG, "requestConfirmation requesting exclusive mode...");
        // If exclusive mode is refused, the method returns false and no state is changed.
        if (requestExclusiveMode(EXCLUSIVE_MODE_ID, 57353)) {
            synchronized (ML) {
                if (ML.running()) {
                    Log.e(TAG, "requestConfirmation procedure already running");
                    return false;
                }

                // The inputs are stored so that later replies and requestReconfirmation can reuse
                // them. The error from any previous attempt is cleared.
                ML.role = role;
                ML.deviceName = deviceName;
                ML.appUuid = appUuid;
                ML.appName = appName;
                ML.error = null;
            }

            // State is set to WAITING_SETUP and the watchdog is started before the init request is
            // written. This way a quick reply already sees running() true, and the first step is
            // covered by the timeout.
            doStateChange(State.WAITING_SETUP, null);

            mWatchDog.start();

            byte[] init_request = WCCPR_ConnectionInitPacket.encodeRequest(role);

            executeWriteCommand(init_request, 96);

            return true;

        } else {
            Log.e(TAG, "requestConfirmation failed to obtain exclusive mode");
            return false;
        }
    }

    @Override
    public boolean requestReconfirmation() {
        Log.d(TAG, "requestReconfirmation");

        synchronized (ML) {
            // Reconfirmation reuses the inputs stored by an earlier requestConfirmation that got
            // past the exclusive-mode step. If any of the four is missing, it returns false.
            if ((ML.role == null) || (ML.deviceName == null) || (ML.appUuid == null) || (ML.appName == null)) {
                Log.e(TAG, "requestReconfirmation insufficient data", ML.role, ML.deviceName, ML.appUuid, ML.appName);

                return false;
            }

            // Called while holding ML. Java monitors are reentrant, so requestConfirmation's own
            // synchronized(ML) does not block. The ADMIN check and exclusive mode are applied
            // again.
            return requestConfirmation(ML.role, ML.deviceName, ML.appUuid, ML.appName);
        }
    }

    public boolean sendShutdown() {
        Log.d(TAG, "sendShutdown");

        byte[] request = WCCP_ShutdownPacket.encodeRequest();

        // Unlike the handshake sends, this one reports the write outcome to the caller.
        return executeWriteCommand(request, 143).success();
    }

    //
    // PRIVATE
    //

    private void doStateChange(final ConfirmConnection.State newState, final ConfirmConnection.Error newError) {
        Log.i(TAG, "doStateChange", newState, newError);

        synchronized (ML) {
            // The error is overwritten on every change, so a transition passed a null error clears
            // the previous one.
            ML.error = newError;
            ML.state = newState;

            switch (newState) {
                case READY:
                    // Don't do anything
                    break;
                case WAITING_SETUP:
                    // Don't do anything
                    break;
                case WAITING_USER_CONFIRMATION:
                    // Don't do anything
                    break;
                // ACCEPTED, FAILED and REJECTED end the procedure by stopping the watchdog and
                // releasing exclusive mode. The other states leave both as they are.
                case ACCEPTED:
                case FAILED:
                case REJECTED:
                    mWatchDog.stop();
                    Log.i(TAG, "doStateChange releasing exclusive mode...");
                    releaseExclusiveMode(EXCLUSIVE_MODE_ID);
                    break;
                default:
                    Log.assert_("Unexpected enum constant " + newState);
                    break;
            }
        }

        if (!mListeners.isEmpty()) {
            //
            // Notify the listeners of the change
            //

            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : mListeners) {
                        listener.onConfirmationProcedureStateChange(newState, newError);
                        if (newState == ConfirmConnection.State.ACCEPTED) {
                            listener.onUserAccept();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true whatever the outcome of the write.
     */
    private boolean sendConnectionConfirm(int connectionId) {
        Log.d(TAG, "sendConnectionConfirm");

        byte[] cc_request = WCCPR_ConnectionConfirmPacket.encodeRequest(connectionId);

        executeWriteCommand(cc_request, 99);

        return true;
    }

    private boolean sendSetConnectionAppName(int connectionId, String appName) {
        Log.d(TAG, "sendSetConnectionAppName", appName);

        byte[] cc_request = WCCPR_ConnectionAppNamePacket.encodeRequest(connectionId, appName);

        // The encoder may return null, in which case nothing is written and false is returned.
        if (cc_request == null) {
            return false;
        }

        executeWriteCommand(cc_request, 97);

        return true;
    }

    private boolean sendSetConnectionAppUuid(int connectionId, UUID appUuid) {
        Log.d(TAG, "sendSetConnectionAppUuid", appUuid);

        byte[] cc_request = WCCPR_ConnectionAppUuidPacket.encodeRequest(connectionId, appUuid);

        if (cc_request == null) {
            return false;
        }

        executeWriteCommand(cc_request, 98);

        return true;
    }

    private boolean sendSetConnectionDeviceName(int connectionId, String deviceName) {
        Log.d(TAG, "sendSetConnectionDeviceName", deviceName);

        byte[] cc_request = WCCPR_ConnectionDeviceNamePacket.encodeRequest(connectionId, deviceName);

        if (cc_request == null) {
            return false;
        }

        executeWriteCommand(cc_request, 100);

        return true;
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceNotConnected() {
        super.onDeviceNotConnected();
        synchronized (ML) {
            Log.i(TAG, "onDeviceNotConnected resetting confirmed state due to connection loss");
            // Sets READY directly rather than through doStateChange, so listeners are not notified
            // of this change.
            ML.state = State.READY;
        }
    }
}
