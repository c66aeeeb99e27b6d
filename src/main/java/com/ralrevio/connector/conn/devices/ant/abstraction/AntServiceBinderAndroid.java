/*
 * Manages the binding to the ANT radio service and hands out configured channels. bind starts an
 * asynchronous bind. The ServiceConnection callbacks later store or clear the service and its
 * channel provider in ML, and acquireChannel reads the provider from there, returning null until
 * it has arrived. unbind clears that state before unbinding, and interrupt is unbind followed by
 * bind. All shared state lives in ML and is touched only while holding its lock.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dsi.ant.AntService;
import com.dsi.ant.channel.AdapterInfo;
import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.channel.AntChannelProvider;
import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.channel.ChannelNotAvailableException;
import com.ralrevio.common.log.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The binding to the ANT radio service. Once the service is connected, channels are acquired from
 * its channel provider and configured from an AntChannelCfg. Until then (or when the phone has no
 * ANT radio service) no channel is available.
 */
public class AntServiceBinderAndroid {

    private static final Logger L = new Logger("AntServiceBinderAndroid");

    /**
     * ANT reports RSSI as a signed byte in dBm. Some services hand it over unsigned, e.g. -56 dBm
     * as 200: values above 0 are brought back into the signed range.
     */
    public static int fixRssi(int rssi) {
        // Example: 180 becomes -76 and 255 becomes -1. Zero, negative values and values above 255
        // come back unchanged.
        if (rssi > 0 && rssi <= 255) {
            return rssi - 256;
        }
        return rssi;
    }

    private final Context mContext;

    /**
     * All three fields are read and written only while synchronized on ML.
     */
    private static class MustLock {
        boolean bound;
        AntService antService;
        AntChannelProvider channelProvider;
    }

    /**
     * Serves as both the state holder and the lock. It is final, so every thread locks the same
     * instance.
     */
    private final MustLock ML = new MustLock();

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            L.i("<< onServiceConnected", name);
            // The remote getChannelProvider call runs outside the lock, and only storing the pair
            // is locked, so readers never wait on the remote call.
            final AntService antService = new AntService(binder);
            try {
                final AntChannelProvider channelProvider = antService.getChannelProvider();
                synchronized (ML) {
                    ML.antService = antService;
                    ML.channelProvider = channelProvider;
                }
            } catch (RemoteException e) {
                // When getChannelProvider fails, this connection stores nothing, and
                // acquireChannel keeps returning null.
                L.e("onServiceConnected getChannelProvider RemoteException", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            L.w("<< onServiceDisconnected", name);
            // bound stays true, so bind keeps returning early. The Android binding stays active
            // and calls onServiceConnected again if the service comes back.
            synchronized (ML) {
                ML.antService = null;
                ML.channelProvider = null;
            }
        }
    };

    public AntServiceBinderAndroid(Context context) {
        // Prefers the application context so the binding does not hold on to a shorter-lived
        // caller. It falls back to the given context when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Binds the ANT radio service. The service connects later, asynchronously.
     */
    public void bind() {
        synchronized (ML) {
            // A second bind while bound does nothing, even before the service has connected.
            if (ML.bound) {
                L.v("bind already bound");
                return;
            }
            // bindService returns false when no ANT radio service can be bound. bound then stays
            // false, so a later bind tries again.
            ML.bound = AntService.bindService(mContext, mServiceConnection);
            L.ie(ML.bound, "bind", ML.bound ? "binding" : "ANT radio service not available");
        }
    }

    public void unbind() {
        synchronized (ML) {
            if (!ML.bound) {
                return;
            }
            // State is cleared under the lock first, so acquireChannel returns null from here on.
            // The platform unbind runs outside the lock.
            ML.bound = false;
            ML.antService = null;
            ML.channelProvider = null;
        }
        L.i("unbind");
        try {
            mContext.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            L.w("unbind not registered", e);
        }
    }

    /**
     * Drops the binding and binds again, which releases every channel held through it.
     */
    public void interrupt() {
        L.i("interrupt");
        // unbind has cleared the provider, so no channel can be acquired until the new
        // connection's onServiceConnected runs.
        unbind();
        bind();
    }

    /**
     * @return the service, or null until it is connected
     */
    public AntService getAntService() {
        synchronized (ML) {
            return ML.antService;
        }
    }

    /**
     * @return the ANT adapters of the phone, empty until the service is connected
     */
    public Collection<AdapterInfo> getAdaptersInfo() {
        // The service is read under the lock, then the remote call runs without holding it.
        final AntService antService = getAntService();
        if (antService == null) {
            return new ArrayList<>();
        }
        try {
            return antService.getAdaptersInfo();
        } catch (RemoteException e) {
            L.e("getAdaptersInfo RemoteException", e);
            return new ArrayList<>();
        }
    }

    /**
     * Acquires a channel on the network of the cfg and configures its frequency, message period,
     * proximity and search timeout.
     *
     * @return the channel, or null when none is available
     */
    public AntChannelAndroid acquireChannel(Context context, AntChannelCfg cfg, AntChannelCallbackAndroid listener) {
        final AntChannelProvider channelProvider;
        synchronized (ML) {
            // Takes a snapshot of the provider under the lock, so the remote calls below run
            // without holding it even if the service disconnects meanwhile.
            channelProvider = ML.channelProvider;
        }
        if (channelProvider == null) {
            L.w("acquireChannel service not connected", cfg);
            return null;
        }

        AntChannel antChannel = null;
        try {
            // When no channel is free this throws ChannelNotAvailableException before antChannel
            // is assigned, so there is nothing to release below.
            antChannel = channelProvider.acquireChannel(context, cfg.getAntNetworkType());
            // The same listener object is registered as both the channel handler and the adapter
            // handler.
            antChannel.setChannelEventHandler(listener);
            antChannel.setAdapterEventHandler(listener);
            antChannel.setRfFrequency(cfg.getFrequency());
            antChannel.setPeriod(cfg.getMessagePeriod());
            antChannel.setProximityThreshold(cfg.getProximity());
            // Only configs that ask for it get ANT_RECEIVER_TIMEOUT_SEC; for the others no search
            // timeout is set here.
            if (cfg.isUseSearchTimeout()) {
                antChannel.setSearchTimeout(AntChannelCfg.ANT_RECEIVER_TIMEOUT_SEC);
            }
            return new AntChannelAndroid(antChannel);
        } catch (ChannelNotAvailableException e) {
            L.w("acquireChannel no channel available", cfg, e.getMessage());
        } catch (RemoteException e) {
            L.e("acquireChannel RemoteException", cfg, e);
        } catch (AntCommandFailedException e) {
            L.e("acquireChannel", AntStrings.toString(e), cfg);
        }
        // A channel acquired but not configured goes back to the service.
        if (antChannel != null) {
            antChannel.release();
        }
        return null;
    }
}
