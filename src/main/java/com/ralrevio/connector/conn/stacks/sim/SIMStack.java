/*
 * Simulated network stack that "discovers" a fixed list of connection params, one static CP per
 * SIM device class, while discovery is on. startDiscovery sets the flag, stamps each CP with the
 * simulated RSSI and posts one onDeviceDiscovered per CP to the main handler. It then starts a
 * one-second poller that stamps the RSSI again while the flag stays set. stopDiscovery clears the
 * flag and stops the poller. Queued callbacks and polls check the flag, so they do nothing after a
 * stop. The CPs are shared statics, so every SIMStack writes the RSSI into the same objects.
 */
package com.ralrevio.connector.conn.stacks.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBlueSc;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxBikeRadar;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxDi2;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxHrBtle;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxPwrBtle;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxSpdBtle;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxSpdCadAnt;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceFoot;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceHrm;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceKickr;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceKickrBike;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceKickrRollr;
import com.ralrevio.connector.conn.devices.sim.SIMDevicePioneer;
import com.ralrevio.connector.conn.devices.sim.SIMDevicePwr;
import com.ralrevio.connector.conn.devices.sim.SIMDevicePwrSpdCad;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceRflkt;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceRpmCrank;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceRpmSpeed;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stack of the simulated (SIM) network. It needs no radio, so its hardware is always ready.
 * While discovering it "finds" every simulated device (the CP of each SIM device class), at the
 * signal strength a simulated device reports, and refreshes their RSSI once a second so they never
 * age out as lost.
 */
public class SIMStack extends Stack {

    private static final String TAG = "SIMStack";

    /**
     * The RSSI a simulated device reports, see SIMDevice.getRssi().
     */
    private static final int SIM_RSSI_DBM = -55;

    /**
     * This order is the order of the onDeviceDiscovered callbacks posted on start.
     */
    private static final List<ConnectionParams> SIM_CPS = Collections.unmodifiableList(Arrays.asList(
            SIMDeviceHrm.CP,
            SIMDeviceFoot.CP,
            SIMDevicePwr.CP,
            SIMDevicePwrSpdCad.CP,
            SIMDevicePioneer.CP,
            SIMDeviceKickrBike.CP,
            SIMDeviceKickr.CP,
            SIMDeviceKickrRollr.CP,
            SIMDeviceRflkt.CP,
            SIMDeviceRpmCrank.CP,
            SIMDeviceRpmSpeed.CP,
            SIMDeviceBlueSc.CP,
            SIMDeviceCruxHrBtle.CP,
            SIMDeviceCruxPwrBtle.CP,
            SIMDeviceCruxSpdBtle.CP,
            SIMDeviceCruxSpdCadAnt.CP,
            SIMDeviceCruxDi2.CP,
            SIMDeviceCruxBikeRadar.CP));

    /**
     * Guards mDiscovering, which start and stop write and which the poller, the posted callbacks
     * and getDiscoveredConnectionParams read.
     */
    private final Object mLock = new Object();

    /**
     * Guarded by mLock.
     */
    private boolean mDiscovering = false;

    /**
     * Discovery results are posted here rather than reported from inside startDiscovery.
     */
    private final Handler mCallbackHandler = Handler.main(TAG);

    /**
     * The period is 1000 ms, and the first check skips a poll that runs after stopDiscovery has
     * cleared the flag.
     */
    private final RunPoller mDiscoveryPoller = RunPoller.main(1000, TAG + ".Discovery", new Runnable() {
        @Override
        public void run() {
            if (!isDiscovering()) {
                return;
            }
            for (ConnectionParams cp : SIM_CPS) {
                cp.setRssi(SIM_RSSI_DBM);
            }
        }
    });

    public SIMStack(Context context, Observer observer) {
        super(context, observer);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void getDiscoveredConnectionParams(Set<ConnectionParams> connectionParams) {
        // Adds nothing when not discovering; otherwise it adds all 18 CPs.
        if (isDiscovering()) {
            connectionParams.addAll(SIM_CPS);
        }
    }

    @Override
    public HardwareConnectorState getHardwareState() {
        // Constant, since the simulated network has no radio that could be switched off.
        return HardwareConnectorState.HARDWARE_READY;
    }

    @Override
    public NetworkType getNetworkType() {
        return NetworkType.SIM;
    }

    @Override
    public boolean isDiscovering() {
        synchronized (mLock) {
            return mDiscovering;
        }
    }

    @Override
    public boolean isEnabled() {
        return getHardwareState().ready();
    }

    @Override
    public void refreshDiscoveryState(Set<NetworkType> discoveringNetworkTypes,
                                      Map<NetworkType, DiscoveryResultCode> discoveryResultCodes) {
        // A result code is put only when SIM is wanted, and a repeated request yields
        // DISCOVERY_ALREADY_IN_PROGRESS. Otherwise discovery is stopped, which does nothing if it
        // was already off.
        if (discoveringNetworkTypes.contains(NetworkType.SIM)) {
            discoveryResultCodes.put(NetworkType.SIM, startDiscovery());
        } else {
            stopDiscovery();
        }
    }

    @Override
    public void shutdown() {
        Log.i(TAG, "shutdown");
        super.shutdown();
        // The poller is stopped after the base forgets the connections, and callbacks still queued
        // are dropped by their flag check.
        stopDiscovery();
    }

    private DiscoveryResultCode startDiscovery() {
        synchronized (mLock) {
            // A second start returns here without posting callbacks again or restarting the
            // poller. The check and the set share one lock, so two concurrent starts give only one
            // SUCCESS.
            if (mDiscovering) {
                return DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS;
            }
            mDiscovering = true;
        }
        Log.i(TAG, "startDiscovery", SIM_CPS.size());
        // The RSSI is stamped before each callback is posted, so a listener sees a current value
        // at once.
        for (final ConnectionParams cp : SIM_CPS) {
            cp.setRssi(SIM_RSSI_DBM);
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A stop between the post and now drops the result.
                    if (isDiscovering()) {
                        mObserver.onDeviceDiscovered(cp);
                    }
                }
            });
        }
        // Started after the callbacks are queued; it keeps the RSSI current so the devices do not
        // age out while discovery stays on.
        mDiscoveryPoller.start();
        return DiscoveryResultCode.SUCCESS;
    }

    private void stopDiscovery() {
        synchronized (mLock) {
            // Stopping twice, or before any start, returns here without touching the poller.
            if (!mDiscovering) {
                return;
            }
            mDiscovering = false;
        }
        Log.i(TAG, "stopDiscovery");
        mDiscoveryPoller.stop();
    }
}
