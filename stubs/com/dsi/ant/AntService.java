/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.dsi.ant.channel.AdapterInfo;
import com.dsi.ant.channel.AntChannelProvider;

import java.util.ArrayList;
import java.util.Collection;

/** The ANT radio service, reached through a binder once bound. */
public class AntService {

    /** Package of the ANT radio service. */
    static final String SERVICE_PACKAGE = "com.dsi.ant.service.socket";

    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Binds the ANT radio service.
     *
     * @return false when the service is not installed, as on a phone without ANT
     */
    public static boolean bindService(Context context, ServiceConnection connection) {
        if (!isInstalled(context, SERVICE_PACKAGE)) {
            return false;
        }
        final Intent intent = new Intent().setPackage(SERVICE_PACKAGE).setAction("com.dsi.ant.bind.AntService");
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private final IBinder mBinder;

    public AntService(IBinder binder) {
        mBinder = binder;
    }

    /**
     * @throws RemoteException when the service is gone
     */
    public AntChannelProvider getChannelProvider() throws RemoteException {
        checkAlive();
        // Hands out a new provider without asking the service, whereas in the ANT SDK the provider
        // comes from the bound service over the binder.
        return new AntChannelProvider();
    }

    /**
     * @return the ANT adapters of the phone: none without an ANT radio
     */
    public Collection<AdapterInfo> getAdaptersInfo() throws RemoteException {
        checkAlive();
        return new ArrayList<>();
    }

    private void checkAlive() throws RemoteException {
        if (mBinder == null || !mBinder.isBinderAlive()) {
            throw new RemoteException("ANT radio service not connected");
        }
    }
}
