package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;

import com.dsi.ant.channel.AdapterInfo;
import com.ralrevio.common.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages access to the ANTService through a single static binder.
 */
public class AntServiceAndroid {

    private final static Logger L = new Logger("ANTService");

    /**
     * One binder is shared by the whole process. Null means unbound, and unbind() resets it to
     * null.
     */
    private static final AtomicReference<AntServiceBinderAndroid> sANTServiceBinder = new AtomicReference<>();

    /**
     * Returns a channel or null if one is unavailable.
     *
     * @param context     The context of the AntService
     * @param initData    Information needed to configure the channel.
     * @param listener    The callback to associate with this channel.
     *
     * @return a channel or null if one is unavailable.
     */
    public static AntChannelAndroid acquireChannel(Context context,
                                                   AntChannelCfg initData,
                                                   AntChannelCallbackAndroid listener) {
        // Read once into a local, so the null check and the call use the same binder even if
        // unbind() clears the reference in between.
        AntServiceBinderAndroid antServiceBinder = sANTServiceBinder.get();

        if (antServiceBinder == null) {
            L.i("acquireChannel not bound");
            return null;
        }

        return antServiceBinder.acquireChannel(context, initData, listener);
    }

    /**
     * Bind the AntService for all calls on this process.
     *
     * @param context the context of the intended service
     */
    public static void bind(Context context) {
        L.i("bind");

        // An existing binder is reused, so repeated bind() calls rebind it rather than creating a
        // second one.
        AntServiceBinderAndroid binder = sANTServiceBinder.get();

        if (binder == null) {
            binder = new AntServiceBinderAndroid(context);
            sANTServiceBinder.set(binder);
        }

        binder.bind();
    }

    /**
     * Returns the adapter info for this device.
     *
     * @return the adapter info for this device.
     */
    public synchronized static Collection<AdapterInfo> getAdaptersInfo() {
        AntServiceBinderAndroid antServiceBinder = sANTServiceBinder.get();

        if (antServiceBinder == null) {
            L.w("getAdaptersInfo not bound (yet)");
            // An empty list rather than null, so callers can iterate without checking.
            return new ArrayList<>();
        }

        return antServiceBinder.getAdaptersInfo();
    }

    public synchronized static void interrupt() {
        AntServiceBinderAndroid antServiceBinder = sANTServiceBinder.get();

        if (antServiceBinder == null) {
            return;
        }

        antServiceBinder.interrupt();
    }

    public static boolean isBound() {
        AntServiceBinderAndroid antServiceBinder = sANTServiceBinder.get();

        if (antServiceBinder == null) {
            return false;
        }

        // Having a binder is not enough; bound means the service itself is available. So this can
        // still be false just after bind().
        return antServiceBinder.getAntService() != null;
    }

    /**
     * Unbind the AntService for all calls on this process.
     * Does nothing if already unbound.
     */
    public static void unbind() {
        AtomicReference<AntServiceBinderAndroid> antServiceBinderAtomicReference = sANTServiceBinder;
        AntServiceBinderAndroid antServiceBinder = antServiceBinderAtomicReference.get();

        if (antServiceBinder != null) {
            L.i("unbind");
            antServiceBinder.unbind();
            // Cleared after unbinding, so the next bind() builds a fresh binder from its context.
            antServiceBinderAtomicReference.set(null);
        } else {
            L.e("unbind not bound");
        }
    }
}
