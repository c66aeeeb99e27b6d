/*
 * Couples a service binding to the manager's started state: onStart binds the service class fixed
 * at construction through a ServiceBinder, and onStop unbinds it. When the binder connects, its
 * callback casts the service to StdService and hands it to onServiceBound. getService reads from
 * the same binder, so subclasses should call it on each use rather than keep the instance after
 * onStop.
 */
package com.ralrevio.support.managers;

import android.app.Service;
import android.content.Context;

import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.service.ServiceBinder;

/**
 * A manager that keeps its StdService bound while the manager is started. StdApp registers a
 * subclass under its own classes only, not under this base.
 */
public abstract class StdManagerWithService extends StdManager {

    private final Class<? extends StdService> mServiceClass;

    private final ServiceBinder mServiceBinder;

    protected StdManagerWithService(Context context, Class<? extends StdService> serviceClass) {
        super(context);
        mServiceClass = serviceClass;
        mServiceBinder = new ServiceBinder(serviceClass, "StdManagerWithService") {
            @Override
            public void onServiceBound(Service service) {
                Log.v(TAG(), "onServiceBound", service);
                StdManagerWithService.this.onServiceBound((StdService) service);
            }
        };
    }

    /**
     * @return the bound service, or null while not (yet) bound.
     */
    @Nullable
    protected StdService getService() {
        return (StdService) mServiceBinder.getService();
    }

    /**
     * Does nothing by default; subclasses override it to act once the service is connected.
     */
    protected void onServiceBound(StdService service) {
    }

    @Override
    protected void onStart() {
        Log.v(TAG(), "onStart bind", mServiceClass.getSimpleName());
        mServiceBinder.bind(getContext());
    }

    @Override
    protected void onStop() {
        Log.v(TAG(), "onStop unbind", mServiceClass.getSimpleName());
        mServiceBinder.unbind();
    }
}
