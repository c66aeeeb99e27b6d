/*
 * Binds to an Android service of a given class and exposes the Service object delivered through
 * that service's binder. bind records the context and calls bindService with BIND_AUTO_CREATE; the
 * connection callback takes the Service from an IServiceBinder and hands it to the subclass
 * through onServiceBound. unbind releases the binding and clears both fields. A non-null context
 * marks the binder as bound, so repeated bind calls only log a warning until unbind is called.
 */
package com.ralrevio.support.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrevio.common.log.Log;

public abstract class ServiceBinder {
    
    private final String TAG;
    
    private final Class<? extends Service> mClass;
    
    private Context mContext;
    
    private Service mService;
    
    public ServiceBinder(Class<? extends Service> clazz, String tag) {
        TAG = tag +"-ServiceBinder";
        mClass = clazz;
    }

    /**
     * No class is stored here, so only bind(Context, Class) works; bind(Context) throws
     * AssertionError.
     */
    public ServiceBinder(String tag) {
        TAG = tag +"-ServiceBinder";
        mClass = null;
    }
    
    public ServiceBinder bind(Context context) {
        // A stored context means a binding already exists; the call then only logs and returns
        // this.
        if (mContext == null) {
            if (mClass == null) {
                throw new AssertionError("You call the wrong bind() for the contructor");
            }
            Log.i(TAG, "bind",mClass);
            mContext = context;
            Intent i = new Intent(context, mClass);
            context.bindService(i, mServiceConnection , Context.BIND_AUTO_CREATE);
        } else {
            Log.w(TAG, "bind already bound");
        }
        return this;
    }
    
    public ServiceBinder bind(Context context, Class<? extends Service> clazz) {
        if (mContext == null) {
            Log.i(TAG, "bind",clazz.getSimpleName());
            mContext = context;
            Intent i = new Intent(context, clazz);
            context.bindService(i, mServiceConnection , Context.BIND_AUTO_CREATE);
        } else {
            Log.w(TAG, "bind already bound");
        }
        return this;
    }
    
    /**
     * Null until onServiceConnected has run, and null again after unbind or a service disconnect.
     */
    public Service getService() {
        return mService;
    }
    
    public abstract void onServiceBound(Service service);
    
    public void unbind() {
        if (mContext != null) {
            Log.i(TAG, "unbind");
            mContext.unbindService(mServiceConnection);
            mContext = null;
            mService = null;
        } else {
            Log.v(TAG, "unbind already unbound");
        }
        
    }
    
    /**
     * Any binder that is not an IServiceBinder makes onServiceConnected throw AssertionError, so
     * the bound service has to return one from onBind.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName cmp) {
            mService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName cmp, IBinder service) {
            if (service instanceof IServiceBinder) {
                mService = ((IServiceBinder)service).getService();
                onServiceBound(mService);
                
            } else {
                String msg = "Unexpected binder type " + service.getClass().getSimpleName(); 
                Log.e(TAG, "onServiceConnected msg");
                throw new AssertionError(msg);
            }
        }
    };
    
}
